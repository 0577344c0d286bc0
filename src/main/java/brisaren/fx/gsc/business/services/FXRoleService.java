/*
 * Handles roles. Create, update, delete, load and search go to an injected role adapter.
 * findAllIdRoleForIdUser ignores that adapter and asks the admin service locator for three
 * services: role–user links, user–group links and role–group links. It merges a user's direct
 * roles with the roles of each group the user belongs to into a set, so each role id appears at
 * most once.
 */
package brisaren.fx.gsc.business.services;

import brisaren.fx.gsc.business.adapters.FXIRoleAdapter;
import brisaren.fx.gsc.business.interfaces.FXIRoleService;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.gsc.bean.JadeRole;
import brisaren.jade.client.util.JadeConversionUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class FXRoleService implements FXIRoleService {

    /** L'adapter sur le role. */
    private FXIRoleAdapter roleAdapter = null;

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleService#create(brisaren.jade.admin.gsc.bean.JadeRole,
     * java.lang.String)
     */
    @Override
    public void create(JadeRole role, String idUserActing) throws Exception {
        roleAdapter.create(role, idUserActing);

    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleService#delete(java.lang.String, java.lang.String)
     */
    @Override
    public void delete(String idRole, String idUserActing) throws Exception {
        roleAdapter.delete(idRole, idUserActing);

    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleService#findAllIdRoleForIdUser(java.lang.String)
     */
    @Override
    public String[] findAllIdRoleForIdUser(String idUser) throws Exception {

        // The set removes a role reached both directly and through a group, or through two groups.
        // As a result, the returned order follows the set's iteration order rather than the order
        // of the lookups.
        Set roles = new HashSet();

        // Récupération des roles associés directement
        String[] userRoles = JadeAdminServiceLocatorProvider.getLocator().getRoleUserService().findAllIdRoleForIdUser(
                idUser);
        // A null result from the direct lookup is skipped, so a user with no direct roles still
        // gets the roles of their groups.
        if (userRoles != null) {
            for (int i = 0; i < userRoles.length; i++) {
                roles.add(userRoles[i]);
            }
        }

        // Récupération des roles indirects via les groupes
        String[] userGroups = JadeAdminServiceLocatorProvider.getLocator().getUserGroupService()
                .findAllIdGroupForIdUser(idUser);
        // Each group costs one more call to the role–group service, and the locator is fetched
        // again for every group.
        if (userGroups != null) {
            for (int i = 0; i < userGroups.length; i++) {
                // For example, direct roles {A, B} and groups G1 = {B, C} and G2 = {C} give the
                // set {A, B, C}, which is three ids.
                String[] groupRoles = JadeAdminServiceLocatorProvider.getLocator().getRoleGroupService()
                        .findAllIdRoleForIdGroup(userGroups[i]);
                if (groupRoles != null) {
                    for (int j = 0; j < groupRoles.length; j++) {
                        roles.add(groupRoles[j]);
                    }
                }
            }
        }

        return JadeConversionUtil.toStringArray(roles);
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleService#findAllRoles()
     */
    @Override
    public JadeRole[] findAllRoles() throws Exception {

        return roleAdapter.findAllRoles();
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleService#findForCriteres(java.util.Map)
     */
    @Override
    public JadeRole[] findForCriteres(Map criteres) throws Exception {
        // Passes the criteria map unchanged to the adapter's findRolesForCriteres.
        return roleAdapter.findRolesForCriteres(criteres);
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleService#getRoleAdapter()
     */
    @Override
    public FXIRoleAdapter getRoleAdapter() {
        return roleAdapter;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleService#load(java.lang.String)
     */
    @Override
    public JadeRole load(String idRole) throws Exception {
        return roleAdapter.load(idRole);
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleService#setRoleAdapter(brisaren.fx.gsc.business.adapters.FXIRoleAdapter)
     */
    @Override
    public void setRoleAdapter(FXIRoleAdapter adapter) {
        roleAdapter = adapter;

    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleService#update(brisaren.jade.admin.gsc.bean.JadeRole,
     * java.lang.String)
     */
    @Override
    public void update(JadeRole role, String idUserActing) throws Exception {
        roleAdapter.update(role, idUserActing);

    }

}
