/*
 * Bridges the FX role interface to framework secure-role records. Each method builds an
 * FWSecureRole entity or an FWSecureRoles manager and binds it to the session field. It runs the
 * framework operation, then turns any errors left on the session into an FXSessionErrorException
 * carrying the error text. Results go back as JadeRole beans built by adaptToFXRole. The write
 * methods create, delete and update first replace the session field with one created for the
 * acting user under "FRAMEWORK", so later reads on the same adapter run through that newest
 * session instead of the one passed to the constructor.
 */
package brisaren.fx.ud.adapter;

import brisaren.framework.secure.FWSecureRole;
import brisaren.framework.secure.FWSecureRoles;
import brisaren.fx.common.integration.exception.FXSessionErrorException;
import brisaren.fx.gsc.business.adapters.FXIRoleAdapter;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BSessionUtil;
import brisaren.jade.admin.gsc.bean.JadeRole;

import java.util.Iterator;
import java.util.Map;

public final class FXUDRoleAdapter implements FXIRoleAdapter {

    /**
     * Session that every entity and manager here is bound to; the constructor sets it and each
     * write method overwrites it.
     */
    private BSession session;

    public FXUDRoleAdapter(BSession session) {
        super();
        this.session = session;
    }

    /**
     * The framework role code becomes idRole and its comment becomes description; no other field
     * is carried over.
     */
    private JadeRole adaptToFXRole(FWSecureRole entity) {
        JadeRole role = new JadeRole();
        role.setIdRole(entity.getRole());
        role.setDescription(entity.getComment());
        return role;
    }

    @Override
    public void create(JadeRole role, String idUserActing) throws Exception {
        session = BSessionUtil.createSession("FRAMEWORK", idUserActing);
        FWSecureRole fwRole = new FWSecureRole();
        fwRole.setSession(session);
        fwRole.setRole(role.getIdRole());
        fwRole.setComment(role.getDescription());
        fwRole.add();
        // The caller's bean receives the id the framework entity reports after add, so the caller
        // holds the stored identifier.
        role.setIdRole(fwRole.getId());
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

    @Override
    public void delete(String idRole, String idUserActing) throws Exception {
        session = BSessionUtil.createSession("FRAMEWORK", idUserActing);
        FWSecureRole fwRole = new FWSecureRole();
        fwRole.setSession(session);
        fwRole.setRole(idRole);
        // The role is looked up by code before deleting; if that lookup leaves errors on the
        // session, delete is never called.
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
        FWSecureRoles fwRoleMgr = new FWSecureRoles();
        fwRoleMgr.setSession(session);
        fwRoleMgr.find(0);
        // Sized from the manager, so there is one bean per entity found, kept in the manager's
        // order; no match gives an empty array.
        JadeRole[] roles = new JadeRole[fwRoleMgr.size()];
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        for (int i = 0; i < fwRoleMgr.size(); i++) {
            roles[i] = adaptToFXRole((FWSecureRole) fwRoleMgr.getEntity(i));
        }
        return roles;
    }

    @Override
    public JadeRole[] findRolesForCriteres(Map criteres) throws Exception {
        FWSecureRoles fwRolesMgr = new FWSecureRoles();
        fwRolesMgr.setSession(session);
        // Only the exact keys forIdRole and forIdRoleLike set filters, and other keys are ignored.
        // Values are cast to String, so a non-String value throws ClassCastException, and a null
        // map throws NullPointerException. Example: {forIdRoleLike=ADM, x=1} calls only
        // setForRoleLike("ADM").
        for (Iterator it = criteres.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if ("forIdRole".equals(entry.getKey())) {
                fwRolesMgr.setForRole((String) entry.getValue());
            }
            if ("forIdRoleLike".equals(entry.getKey())) {
                fwRolesMgr.setForRoleLike((String) entry.getValue());
            }
        }
        fwRolesMgr.find(0);
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        JadeRole[] roles = new JadeRole[fwRolesMgr.size()];
        for (int i = 0; i < fwRolesMgr.size(); i++) {
            roles[i] = adaptToFXRole((FWSecureRole) fwRolesMgr.getEntity(i));
        }
        return roles;
    }

    @Override
    public JadeRole load(String idRole) throws Exception {
        // Reads through the current session field without opening a new session.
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
        session = BSessionUtil.createSession("FRAMEWORK", idUserActing);
        FWSecureRole fwRole = new FWSecureRole();
        fwRole.setSession(session);
        fwRole.setRole(role.getIdRole());
        // The stored role is read first by its code. Only the description is then taken from the
        // bean, because the code stays the lookup key.
        fwRole.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        fwRole.setRole(role.getIdRole());
        fwRole.setComment(role.getDescription());
        fwRole.update();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }
}
