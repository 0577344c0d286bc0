/*
 * Maps FX role-to-user assignments onto framework FWSecureRoleUser records, each holding a role, a
 * user and a start and end date. Searches go through the FWSecureRoleUsers manager, single reads
 * and writes through one entity, and every framework call is followed by a session error check
 * that raises FXSessionErrorException. Role, user and start date identify an assignment and are
 * set before any retrieve. create and update replace the session field with a new "FRAMEWORK"
 * session for the acting user, which later reads on this adapter then share.
 */
package brisaren.fx.ud.adapter;

import brisaren.framework.secure.FWSecureRoleUser;
import brisaren.framework.secure.FWSecureRoleUsers;
import brisaren.fx.common.business.exception.FXUnimplementedFeatureException;
import brisaren.fx.common.integration.exception.FXSessionErrorException;
import brisaren.fx.gsc.business.adapters.FXIRoleUserAdapter;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BSessionUtil;
import brisaren.jade.admin.gsc.bean.JadeRoleUser;

import java.util.Iterator;
import java.util.Map;

public final class FXUDRoleUserAdapter implements FXIRoleUserAdapter {

    /**
     * Session used by every framework object built here; replaced by create and update.
     */
    private BSession session;

    public FXUDRoleUserAdapter(BSession session) {
        super();
        this.session = session;
    }

    /**
     * Role, user, start date and end date pass straight into the JadeRoleUser bean.
     */
    private JadeRoleUser adaptToFXRoleUser(FWSecureRoleUser fwRoleUser) {
        JadeRoleUser roleUser = new JadeRoleUser();
        roleUser.setIdRole(fwRoleUser.getRole());
        roleUser.setIdUser(fwRoleUser.getUser());
        roleUser.setDateStart(fwRoleUser.getDateStart());
        roleUser.setDateEnd(fwRoleUser.getDateEnd());
        return roleUser;
    }

    @Override
    public void create(JadeRoleUser roleUser, String idUserActing) throws Exception {
        session = BSessionUtil.createSession("FRAMEWORK", idUserActing);
        FWSecureRoleUser fwRoleUser = new FWSecureRoleUser();
        fwRoleUser.setSession(session);
        fwRoleUser.setDateStart(roleUser.getDateStart());
        fwRoleUser.setDateEnd(roleUser.getDateEnd());
        fwRoleUser.setRole(roleUser.getIdRole());
        fwRoleUser.setUser(roleUser.getIdUser());
        // add persists the assignment built from the bean; errors are read back from the session
        // right after.
        fwRoleUser.add();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

    @Override
    public void delete(String idRole, String idUser, String dateStart, String idUserActing) throws Exception {
        throw new FXUnimplementedFeatureException("roleUser delete");
    }

    @Override
    public JadeRoleUser[] findForCriteres(Map criteres) throws Exception {
        FWSecureRoleUsers fwRoleUserMgr = new FWSecureRoleUsers();
        fwRoleUserMgr.setSession(session);
        // Recognised keys are forIdUser, forIdRole, forIdUserLike and forIdRoleLike, each matched
        // exactly. Other keys do nothing, a non-String value throws ClassCastException, and a null
        // map throws NullPointerException. Example: {forIdUser=U7} sets only the exact user filter
        // U7.
        for (Iterator it = criteres.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if ("forIdUser".equals(entry.getKey())) {
                fwRoleUserMgr.setForUser((String) entry.getValue());
            }
            if ("forIdRole".equals(entry.getKey())) {
                fwRoleUserMgr.setForRole((String) entry.getValue());
            }
            if ("forIdUserLike".equals(entry.getKey())) {
                fwRoleUserMgr.setForUserLike((String) entry.getValue());
            }
            if ("forIdRoleLike".equals(entry.getKey())) {
                fwRoleUserMgr.setForRoleLike((String) entry.getValue());
            }
        }
        // The size must be changed before find, so the search runs with BManager.SIZE_NOLIMIT.
        fwRoleUserMgr.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwRoleUserMgr.find();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        // The array length equals the manager's size, and each slot holds the adapted entity at
        // that index.
        JadeRoleUser[] roleUsers = new JadeRoleUser[fwRoleUserMgr.size()];
        for (int i = 0; i < roleUsers.length; i++) {
            FWSecureRoleUser fwRoleUser = (FWSecureRoleUser) fwRoleUserMgr.getEntity(i);
            roleUsers[i] = adaptToFXRoleUser(fwRoleUser);
        }
        return roleUsers;
    }

    @Override
    public JadeRoleUser load(String idRole, String idUser, String dateStart) throws Exception {
        // The three key values are set before retrieve; the read goes through whichever session
        // the field holds now.
        FWSecureRoleUser fwRoleUser = new FWSecureRoleUser();
        fwRoleUser.setSession(session);
        fwRoleUser.setRole(idRole);
        fwRoleUser.setUser(idUser);
        fwRoleUser.setDateStart(dateStart);
        fwRoleUser.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        return adaptToFXRoleUser(fwRoleUser);
    }

    @Override
    public void update(JadeRoleUser roleUser, String idUserActing) throws Exception {
        session = BSessionUtil.createSession("FRAMEWORK", idUserActing);
        FWSecureRoleUser fwRoleUser = new FWSecureRoleUser();
        fwRoleUser.setSession(session);
        fwRoleUser.setDateStart(roleUser.getDateStart());
        fwRoleUser.setRole(roleUser.getIdRole());
        fwRoleUser.setUser(roleUser.getIdUser());
        // The assignment is read by its key fields before the change. Only the end date then comes
        // from the bean, and update writes it back.
        fwRoleUser.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        fwRoleUser.setDateEnd(roleUser.getDateEnd());
        fwRoleUser.update();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

}
