/*
 * Bridges role-to-group assignments between FWSecureRoleGroup and the JadeRoleGroup bean for
 * FXIRoleGroupAdapter. An assignment is located by role, group and start date together: load and
 * update set those three before retrieve, and update then changes only the end date. Each method
 * opens its own session, with newSession(idUserActing) for writes and newSession() for reads.
 * After each framework call it turns any errors left on the session into an
 * FXSessionErrorException. Search results come from an FWSecureRoleGroups manager and are mapped
 * one by one through adaptToFXRoleGroup.
 */
package brisaren.fx.gsc.integration.adapter;

import brisaren.framework.secure.FWSecureRoleGroup;
import brisaren.framework.secure.FWSecureRoleGroups;
import brisaren.fx.common.business.exception.FXUnimplementedFeatureException;
import brisaren.fx.common.integration.adapter.FXAbstractSessionAwareAdapter;
import brisaren.fx.common.integration.exception.FXSessionErrorException;
import brisaren.fx.gsc.business.adapters.FXIRoleGroupAdapter;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BSession;
import brisaren.jade.admin.gsc.bean.JadeRoleGroup;

import java.util.Iterator;
import java.util.Map;

public final class FXFWSecureRoleGroupAdapter extends FXAbstractSessionAwareAdapter implements FXIRoleGroupAdapter {
    /**
     * Copies group, role, start date and end date unchanged into a new JadeRoleGroup, and the
     * dates pass through as the framework returns them.
     */
    private JadeRoleGroup adaptToFXRoleGroup(FWSecureRoleGroup fwRoleGroup) {
        JadeRoleGroup roleGroup = new JadeRoleGroup();
        roleGroup.setIdGroup(fwRoleGroup.getGroup());
        roleGroup.setIdRole(fwRoleGroup.getRole());
        roleGroup.setDateStart(fwRoleGroup.getDateStart());
        roleGroup.setDateEnd(fwRoleGroup.getDateEnd());
        return roleGroup;
    }

    @Override
    public void create(JadeRoleGroup roleGroup, String idUserActing) throws Exception {
        BSession session = newSession(idUserActing);
        FWSecureRoleGroup fwRoleGroup = new FWSecureRoleGroup();
        fwRoleGroup.setSession(session);
        fwRoleGroup.setDateStart(roleGroup.getDateStart());
        fwRoleGroup.setDateEnd(roleGroup.getDateEnd());
        fwRoleGroup.setRole(roleGroup.getIdRole());
        fwRoleGroup.setGroup(roleGroup.getIdGroup());
        // All four fields are set before the single add, and failure is then reported only through
        // the session error list below.
        fwRoleGroup.add();

        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

    @Override
    public void delete(String idRole, String idGroup, String dateStart, String idUserActing) throws Exception {
        throw new FXUnimplementedFeatureException("roleGroup delete");
    }

    @Override
    public JadeRoleGroup[] findForCriteres(Map criteres) throws Exception {
        BSession session = newSession();
        FWSecureRoleGroups fwRoleGroups = new FWSecureRoleGroups();
        fwRoleGroups.setSession(session);

        // Four keys are recognised, and each value is cast to String. The exact and Like filters
        // for one field can both be set, and other keys are skipped. For example, {forIdGroup=G1,
        // forIdRoleLike=AD} calls setForGroup("G1") and setForRoleLike("AD"). A null map throws
        // NullPointerException.
        Iterator it = criteres.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if ("forIdGroup".equals(entry.getKey())) {
                fwRoleGroups.setForGroup((String) entry.getValue());
            }
            if ("forIdRole".equals(entry.getKey())) {
                fwRoleGroups.setForRole((String) entry.getValue());
            }
            if ("forIdGroupLike".equals(entry.getKey())) {
                fwRoleGroups.setForGroupLike((String) entry.getValue());
            }
            if ("forIdRoleLike".equals(entry.getKey())) {
                fwRoleGroups.setForRoleLike((String) entry.getValue());
            }
        }

        // The manager size is changed to BManager.SIZE_NOLIMIT before find, because the setting
        // has to be in place when the query runs.
        fwRoleGroups.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwRoleGroups.find();

        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }

        // The array is built only after the error check, so a failed search never returns a
        // partial result, and no match gives an empty array.
        JadeRoleGroup[] roleGroups = new JadeRoleGroup[fwRoleGroups.size()];

        for (int i = 0; i < roleGroups.length; i++) {
            FWSecureRoleGroup fwRoleGroup = (FWSecureRoleGroup) fwRoleGroups.getEntity(i);
            roleGroups[i] = adaptToFXRoleGroup(fwRoleGroup);
        }

        return roleGroups;
    }

    @Override
    public JadeRoleGroup load(String idRole, String idGroup, String dateStart) throws Exception {
        BSession session = newSession();
        FWSecureRoleGroup fwRoleGroup = new FWSecureRoleGroup();
        fwRoleGroup.setSession(session);
        fwRoleGroup.setRole(idRole);
        fwRoleGroup.setGroup(idGroup);
        fwRoleGroup.setDateStart(dateStart);
        // Role, group and start date all form the lookup key, so the same role and group with a
        // different start date is a different record.
        fwRoleGroup.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }

        return adaptToFXRoleGroup(fwRoleGroup);
    }

    @Override
    public void update(JadeRoleGroup roleGroup, String idUserActing) throws Exception {
        BSession session = newSession(idUserActing);
        FWSecureRoleGroup fwRoleGroup = new FWSecureRoleGroup();
        fwRoleGroup.setSession(session);
        fwRoleGroup.setDateStart(roleGroup.getDateStart());
        fwRoleGroup.setRole(roleGroup.getIdRole());
        fwRoleGroup.setGroup(roleGroup.getIdGroup());
        // The existing assignment is located by its three key fields, and if retrieve fails
        // nothing is updated.
        fwRoleGroup.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        // Only the end date is taken from the caller after the retrieve, so the stored key fields
        // stay as they were loaded.
        fwRoleGroup.setDateEnd(roleGroup.getDateEnd());
        fwRoleGroup.update();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

}
