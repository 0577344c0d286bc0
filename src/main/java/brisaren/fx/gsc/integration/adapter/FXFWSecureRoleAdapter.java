/*
 * Maps role records between the framework's FWSecureRole entity and the JadeRole bean, covering
 * create, delete, find, load and update for FXIRoleAdapter. Each method opens its own BSession
 * through the inherited newSession. Writes pass the acting user id and reads pass none. The method
 * binds a framework entity or list manager to that session, runs the framework calls and then
 * checks the session's error list, turning any errors into an FXSessionErrorException. Reads
 * convert each FWSecureRole through adaptToFXRole, and no state is kept between calls.
 */
package brisaren.fx.gsc.integration.adapter;

import brisaren.framework.secure.FWSecureRole;
import brisaren.framework.secure.FWSecureRoles;
import brisaren.fx.common.integration.adapter.FXAbstractSessionAwareAdapter;
import brisaren.fx.common.integration.exception.FXSessionErrorException;
import brisaren.fx.gsc.business.adapters.FXIRoleAdapter;
import brisaren.globall.db.BSession;
import brisaren.jade.admin.gsc.bean.JadeRole;

import java.util.Iterator;
import java.util.Map;

public final class FXFWSecureRoleAdapter extends FXAbstractSessionAwareAdapter implements FXIRoleAdapter {
    /**
     * Only getRole and getComment are read: the role id is kept as the id, and the comment becomes
     * the bean's description.
     */
    private JadeRole adaptToFXRole(FWSecureRole entity) {
        JadeRole role = new JadeRole();
        role.setIdRole(entity.getRole());
        role.setDescription(entity.getComment());
        return role;
    }

    @Override
    public void create(JadeRole role, String idUserActing) throws Exception {
        BSession session = newSession(idUserActing);
        FWSecureRole fwRole = new FWSecureRole();
        fwRole.setSession(session);
        fwRole.setRole(role.getIdRole());
        fwRole.setComment(role.getDescription());
        fwRole.add();
        // The caller's role object is changed in place with fwRole.getId(), and this is how the
        // caller learns the id after the add.
        role.setIdRole(fwRole.getId());
        // Failure is read from the session's error list, not from add's outcome, so this check
        // must come after the add call.
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

    @Override
    public void delete(String idRole, String idUserActing) throws Exception {
        BSession session = newSession(idUserActing);
        FWSecureRole fwRole = new FWSecureRole();
        fwRole.setSession(session);
        fwRole.setRole(idRole);
        // The role is loaded by id before deleting, and a retrieval error throws before delete is
        // ever called.
        fwRole.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        fwRole.delete();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

    @Override
    public JadeRole[] findAllRoles() throws Exception {
        BSession session = newSession();
        FWSecureRoles fwRoleMgr = new FWSecureRoles();
        fwRoleMgr.setSession(session);
        fwRoleMgr.find(0);
        // The array is sized from the manager after find. If the session holds errors, the array
        // is dropped and the exception is thrown instead.
        JadeRole[] roles = new JadeRole[fwRoleMgr.size()];
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        } else {
            for (int i = 0; i < fwRoleMgr.size(); i++) {
                roles[i] = adaptToFXRole((FWSecureRole) fwRoleMgr.getEntity(i));
            }
        }
        return roles;
    }

    @Override
    public JadeRole[] findRolesForCriteres(Map criteres) throws Exception {

        BSession session = newSession();
        FWSecureRoles fwRolesMgr = new FWSecureRoles();
        fwRolesMgr.setSession(session);

        // Only forIdRole and forIdRoleLike are applied, each cast to String. Other keys are
        // ignored, a non-String value for either key throws ClassCastException, and a null map
        // throws NullPointerException. For example, {forIdRole=ADMIN, other=x} calls only
        // setForRole("ADMIN").
        Iterator it = criteres.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if ("forIdRole".equals(entry.getKey())) {
                fwRolesMgr.setForRole((String) entry.getValue());
            }
            if ("forIdRoleLike".equals(entry.getKey())) {
                fwRolesMgr.setForRoleLike((String) entry.getValue());
            }
        }

        // All filters have to be set on the manager before find runs so that the search uses them.
        fwRolesMgr.find(0);

        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }

        // An empty match yields a zero-length array rather than null.
        JadeRole[] roles = new JadeRole[fwRolesMgr.size()];

        for (int i = 0; i < fwRolesMgr.size(); i++) {
            roles[i] = adaptToFXRole((FWSecureRole) fwRolesMgr.getEntity(i));
        }

        return roles;
    }

    @Override
    public JadeRole load(String idRole) throws Exception {
        // Like the finds, load uses a session without an acting user, and the role id is the only
        // key set before retrieve.
        BSession session = newSession();
        FWSecureRole fwRole = new FWSecureRole();
        fwRole.setSession(session);
        fwRole.setRole(idRole);
        fwRole.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        return adaptToFXRole(fwRole);
    }

    @Override
    public void update(JadeRole role, String idUserActing) throws Exception {
        BSession session = newSession(idUserActing);
        FWSecureRole fwRole = new FWSecureRole();
        fwRole.setSession(session);
        fwRole.setRole(role.getIdRole());
        // The stored role is loaded by id first, so a retrieval error aborts before any change is
        // written.
        fwRole.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        fwRole.setRole(role.getIdRole());
        // Only the description from the caller is written, as the comment. The id stays the lookup
        // key.
        fwRole.setComment(role.getDescription());
        fwRole.update();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }
}
