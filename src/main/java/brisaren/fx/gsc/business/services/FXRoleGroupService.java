/*
 * Manages the links between roles and groups by handing create, update, delete, load and criteria
 * search to an injected adapter. A link is addressed by its role, group and start date.
 * findAllIdRoleForIdGroup builds on findForCriteres and reduces the links it finds to their role
 * ids, so it depends on the same adapter having been set first.
 */
package brisaren.fx.gsc.business.services;

import brisaren.fx.gsc.business.adapters.FXIRoleGroupAdapter;
import brisaren.fx.gsc.business.interfaces.FXIRoleGroupService;
import brisaren.jade.admin.gsc.bean.JadeRoleGroup;

import java.util.HashMap;
import java.util.Map;

public final class FXRoleGroupService implements FXIRoleGroupService {

    /** L'adapter associé */
    private FXIRoleGroupAdapter roleGroupAdapter = null;

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleGroupService#create(brisaren.jade.admin.gsc.bean.JadeRoleGroup,
     * java.lang.String)
     */
    @Override
    public void create(JadeRoleGroup roleGroup, String idUserActing) throws Exception {
        roleGroupAdapter.create(roleGroup, idUserActing);

    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleGroupService#delete(java.lang.String, java.lang.String,
     * java.lang.String, java.lang.String)
     */
    @Override
    public void delete(String idRole, String idGroup, String dateStart, String idUserActing) throws Exception {
        // The link is identified by the role, group and dateStart triple. dateStart is passed on
        // as a string, with no parsing here.
        roleGroupAdapter.delete(idRole, idGroup, dateStart, idUserActing);

    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleGroupService#findAllIdRoleForIdGroup(java.lang.String)
     */
    @Override
    public String[] findAllIdRoleForIdGroup(String idGroup) throws Exception {

        Map criteres = new HashMap();
        // "forIdGroup" is the criteria key the adapter must recognise in order to filter the links
        // by group.
        criteres.put("forIdGroup", idGroup);

        JadeRoleGroup[] roles = findForCriteres(criteres);
        // A null result from the search is returned as null rather than as an empty array, so
        // callers have to check for null.
        if (roles != null) {
            String[] ids = new String[roles.length];
            for (int i = 0; i < roles.length; i++) {
                // Ids come out in search order, one per link. A role linked to the group twice,
                // with different start dates, appears twice.
                ids[i] = roles[i].getIdRole();
            }
            return ids;
        } else {
            return null;
        }

    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleGroupService#findForCriteres(java.util.Map)
     */
    @Override
    public JadeRoleGroup[] findForCriteres(Map criteres) throws Exception {
        return roleGroupAdapter.findForCriteres(criteres);
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleGroupService#getRoleGroupAdapter()
     */
    @Override
    public FXIRoleGroupAdapter getRoleGroupAdapter() {
        return roleGroupAdapter;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleGroupService#load(java.lang.String, java.lang.String,
     * java.lang.String)
     */
    @Override
    public JadeRoleGroup load(String idRole, String idGroup, String dateStart) throws Exception {
        // Loads the single link named by the full key of role, group and start date.
        return roleGroupAdapter.load(idRole, idGroup, dateStart);
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleGroupService#setRoleGroupAdapter(brisaren.fx.gsc.business.adapters.FXIRoleGroupAdapter)
     */
    @Override
    public void setRoleGroupAdapter(FXIRoleGroupAdapter roleGroupAdapter) {
        this.roleGroupAdapter = roleGroupAdapter;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleGroupService#update(brisaren.jade.admin.gsc.bean.JadeRoleGroup,
     * java.lang.String)
     */
    @Override
    public void update(JadeRoleGroup roleGroup, String idUserActing) throws Exception {
        roleGroupAdapter.update(roleGroup, idUserActing);

    }

}
