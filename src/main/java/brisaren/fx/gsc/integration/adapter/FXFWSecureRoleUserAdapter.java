/*
 * Bridges role-to-user assignments between FWSecureRoleUser and the JadeRoleUser bean for
 * FXIRoleUserAdapter. A record is identified by role, user and start date, and load and update set
 * exactly those before retrieve. After a retrieve, update copies only the end date from the
 * caller. Each method opens its own session, with newSession(idUserActing) for writes and
 * newSession() for reads, and converts errors left on that session into an
 * FXSessionErrorException. Searches read entries from an FWSecureRoleUsers manager and map each
 * through adaptToFXRoleUser.
 */
package brisaren.fx.gsc.integration.adapter;

import brisaren.framework.secure.FWSecureRoleUser;
import brisaren.framework.secure.FWSecureRoleUsers;
import brisaren.fx.common.business.exception.FXUnimplementedFeatureException;
import brisaren.fx.common.integration.adapter.FXAbstractSessionAwareAdapter;
import brisaren.fx.common.integration.exception.FXSessionErrorException;
import brisaren.fx.gsc.business.adapters.FXIRoleUserAdapter;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BSession;
import brisaren.jade.admin.gsc.bean.JadeRoleUser;

import java.util.Iterator;
import java.util.Map;

public final class FXFWSecureRoleUserAdapter extends FXAbstractSessionAwareAdapter implements FXIRoleUserAdapter {

    /**
     * Copies role, user, start date and end date into a new JadeRoleUser without converting any
     * value.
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
        BSession session = newSession(idUserActing);
        FWSecureRoleUser fwRoleUser = new FWSecureRoleUser();
        fwRoleUser.setSession(session);
        fwRoleUser.setDateStart(roleUser.getDateStart());
        fwRoleUser.setDateEnd(roleUser.getDateEnd());
        fwRoleUser.setRole(roleUser.getIdRole());
        fwRoleUser.setUser(roleUser.getIdUser());
        // The end date is set along with the key fields before add, and the only failure signal
        // checked is the session error list that follows.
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
        BSession session = newSession();
        FWSecureRoleUsers fwRoleUserMgr = new FWSecureRoleUsers();
        fwRoleUserMgr.setSession(session);

        // Recognised keys are forIdUser, forIdRole, forIdUserLike and forIdRoleLike, and each
        // value is cast to String, so a non-String value throws ClassCastException. Other keys are
        // ignored. For example, {forIdUser=U7} calls only setForUser("U7"), leaving the role
        // filters unset.
        Iterator it = criteres.entrySet().iterator();
        while (it.hasNext()) {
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

        // The size setting must be changed before find for it to apply to this query.
        fwRoleUserMgr.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwRoleUserMgr.find();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }

        // The loop bound is the array length taken from size() after find, so each fetched entry
        // is mapped exactly once.
        JadeRoleUser[] roleUsers = new JadeRoleUser[fwRoleUserMgr.size()];

        for (int i = 0; i < roleUsers.length; i++) {
            FWSecureRoleUser fwRoleUser = (FWSecureRoleUser) fwRoleUserMgr.getEntity(i);
            roleUsers[i] = adaptToFXRoleUser(fwRoleUser);
        }

        return roleUsers;
    }

    @Override
    public JadeRoleUser load(String idRole, String idUser, String dateStart) throws Exception {
        BSession session = newSession();
        FWSecureRoleUser fwRoleUser = new FWSecureRoleUser();
        fwRoleUser.setSession(session);
        fwRoleUser.setRole(idRole);
        fwRoleUser.setUser(idUser);
        fwRoleUser.setDateStart(dateStart);
        // Retrieve needs all three key parts, so a wrong start date misses a record even when the
        // role and user match.
        fwRoleUser.retrieve();

        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }

        return adaptToFXRoleUser(fwRoleUser);
    }

    @Override
    public void update(JadeRoleUser roleUser, String idUserActing) throws Exception {
        BSession session = newSession(idUserActing);
        FWSecureRoleUser fwRoleUser = new FWSecureRoleUser();
        fwRoleUser.setSession(session);
        fwRoleUser.setDateStart(roleUser.getDateStart());
        fwRoleUser.setRole(roleUser.getIdRole());
        fwRoleUser.setUser(roleUser.getIdUser());
        // The record is loaded by role, user and start date first, and a retrieval error stops the
        // method before update.
        fwRoleUser.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        // Only the end date is overwritten, so the fields that located the record remain unchanged
        // by update.
        fwRoleUser.setDateEnd(roleUser.getDateEnd());
        fwRoleUser.update();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

}
