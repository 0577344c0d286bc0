/*
 * Maps FX role-group links onto framework FWSecureRoleGroup records. Each link ties a role to a
 * group with a start and an end date. Every method binds an entity or the FWSecureRoleGroups
 * manager to the session field, runs the operation, and raises FXSessionErrorException with the
 * session's error text when errors remain. A link is addressed by role, group and start date,
 * which load and update set before retrieve. create and update open a fresh "FRAMEWORK" session
 * for the acting user and store it in the field, so later searches and loads use that session.
 */
package brisaren.fx.ud.adapter;

import brisaren.framework.secure.FWSecureRoleGroup;
import brisaren.framework.secure.FWSecureRoleGroups;
import brisaren.fx.common.business.exception.FXUnimplementedFeatureException;
import brisaren.fx.common.integration.exception.FXSessionErrorException;
import brisaren.fx.gsc.business.adapters.FXIRoleGroupAdapter;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BSessionUtil;
import brisaren.jade.admin.gsc.bean.JadeRoleGroup;

import java.util.Iterator;
import java.util.Map;

public final class FXUDRoleGroupAdapter implements FXIRoleGroupAdapter {

    /**
     * Shared by all methods; the constructor supplies it and create and update replace it.
     */
    private BSession session;

    public FXUDRoleGroupAdapter(BSession session) {
        super();
        this.session = session;
    }

    /**
     * Group, role, start date and end date are copied across unchanged, and the dates stay
     * strings.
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
        session = BSessionUtil.createSession("FRAMEWORK", idUserActing);
        FWSecureRoleGroup fwRoleGroup = new FWSecureRoleGroup();
        fwRoleGroup.setSession(session);
        fwRoleGroup.setDateStart(roleGroup.getDateStart());
        fwRoleGroup.setDateEnd(roleGroup.getDateEnd());
        fwRoleGroup.setRole(roleGroup.getIdRole());
        fwRoleGroup.setGroup(roleGroup.getIdGroup());
        // The link is stored with all four values from the bean. A failure shows only through the
        // session errors checked next.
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
        FWSecureRoleGroups fwRoleGroups = new FWSecureRoleGroups();
        fwRoleGroups.setSession(session);
        // Four exact keys are recognised: forIdGroup, forIdRole, forIdGroupLike and forIdRoleLike.
        // Anything else is skipped, and values must be Strings or the cast throws. Example:
        // {forIdGroup=G1, forIdRoleLike=R} sets an exact group filter G1 and a like filter R on
        // the role.
        for (Iterator it = criteres.entrySet().iterator(); it.hasNext();) {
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
        // The manager size is set to BManager.SIZE_NOLIMIT ahead of find, so it is in place when
        // the search runs.
        fwRoleGroups.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwRoleGroups.find();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        // One bean per entity the manager holds, in its order; no match yields an empty array,
        // never null.
        JadeRoleGroup[] roleGroups = new JadeRoleGroup[fwRoleGroups.size()];
        for (int i = 0; i < roleGroups.length; i++) {
            FWSecureRoleGroup fwRoleGroup = (FWSecureRoleGroup) fwRoleGroups.getEntity(i);
            roleGroups[i] = adaptToFXRoleGroup(fwRoleGroup);
        }
        return roleGroups;
    }

    @Override
    public JadeRoleGroup load(String idRole, String idGroup, String dateStart) throws Exception {
        // Role, group and start date together form the lookup key. The read uses the current
        // session field.
        FWSecureRoleGroup fwRoleGroup = new FWSecureRoleGroup();
        fwRoleGroup.setSession(session);
        fwRoleGroup.setRole(idRole);
        fwRoleGroup.setGroup(idGroup);
        fwRoleGroup.setDateStart(dateStart);
        fwRoleGroup.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        return adaptToFXRoleGroup(fwRoleGroup);
    }

    @Override
    public void update(JadeRoleGroup roleGroup, String idUserActing) throws Exception {
        session = BSessionUtil.createSession("FRAMEWORK", idUserActing);
        FWSecureRoleGroup fwRoleGroup = new FWSecureRoleGroup();
        fwRoleGroup.setSession(session);
        fwRoleGroup.setDateStart(roleGroup.getDateStart());
        fwRoleGroup.setRole(roleGroup.getIdRole());
        fwRoleGroup.setGroup(roleGroup.getIdGroup());
        // The stored link is read by its three key fields first. Only the end date is then copied
        // from the bean, so update cannot change role, group or start date.
        fwRoleGroup.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        fwRoleGroup.setDateEnd(roleGroup.getDateEnd());
        fwRoleGroup.update();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

}
