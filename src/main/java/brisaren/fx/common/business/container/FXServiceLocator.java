/*
 * Supplies the FX implementations of the Jade admin services. Each locator builds its own set of
 * services when it is created, the getters return whatever each field holds, and the setters
 * replace one service without checks, so a null passed in is returned as is. reset resets the user
 * right provider shared through FXApplication and then resets the locator provider; FXMainServlet
 * calls reset on the configured locator after changes to groups, roles and attributions.
 */
package brisaren.fx.common.business.container;

import brisaren.fx.gsc.business.rightcheckers.FXIUserRightProvider;
import brisaren.fx.gsc.business.services.FXAttributionService;
import brisaren.fx.gsc.business.services.FXRightService;
import brisaren.fx.gsc.business.services.FXRoleGroupService;
import brisaren.fx.gsc.business.services.FXRoleService;
import brisaren.fx.gsc.business.services.FXRoleUserService;
import brisaren.fx.user.business.services.FXGroupService;
import brisaren.fx.user.business.services.FXUserDetailService;
import brisaren.fx.user.business.services.FXUserGroupService;
import brisaren.fx.user.business.services.FXUserService;
import brisaren.jade.admin.JadeAdminServiceLocator;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.gsc.service.JadeAttributionService;
import brisaren.jade.admin.gsc.service.JadeRightService;
import brisaren.jade.admin.gsc.service.JadeRoleGroupService;
import brisaren.jade.admin.gsc.service.JadeRoleService;
import brisaren.jade.admin.gsc.service.JadeRoleUserService;
import brisaren.jade.admin.user.service.JadeGroupService;
import brisaren.jade.admin.user.service.JadeUserDetailService;
import brisaren.jade.admin.user.service.JadeUserGroupService;
import brisaren.jade.admin.user.service.JadeUserService;

public final class FXServiceLocator implements JadeAdminServiceLocator {

    /**
     * Etat des services.
     */
    private JadeAttributionService attributionService = new FXAttributionService();
    private JadeGroupService groupService = new FXGroupService();
    private JadeRightService rightService = new FXRightService();
    private JadeRoleGroupService roleGroupService = new FXRoleGroupService();
    private JadeRoleService roleService = new FXRoleService();
    private JadeRoleUserService roleUserService = new FXRoleUserService();

    /**
     * The user services are built per locator like the rights services above, so two locators
     * never share a service instance unless a setter makes them.
     */
    private JadeUserDetailService userDetailService = new FXUserDetailService();
    private JadeUserGroupService userGroupService = new FXUserGroupService();
    private JadeUserService userService = new FXUserService();

    /**
     * Constructor.
     * 
     * @see brisaren.jade.admin.JadeAdminServiceLocator
     */
    public FXServiceLocator() {
        super();
    }

    @Override
    public JadeAttributionService getAttributionService() {
        return attributionService;
    }

    @Override
    public JadeGroupService getGroupService() {
        return groupService;
    }

    @Override
    public JadeRightService getRightService() {
        return rightService;
    }

    @Override
    public JadeRoleGroupService getRoleGroupService() {
        return roleGroupService;
    }

    @Override
    public JadeRoleService getRoleService() {
        return roleService;
    }

    @Override
    public JadeRoleUserService getRoleUserService() {
        return roleUserService;
    }

    @Override
    public JadeUserDetailService getUserDetailService() {
        return userDetailService;
    }

    @Override
    public JadeUserGroupService getUserGroupService() {
        return userGroupService;
    }

    @Override
    public JadeUserService getUserService() {
        return userService;
    }

    /**
     * Method reset
     * 
     * Vide tous les buffers des implémentation spécifiques
     */
    @Override
    public void reset() {
        // The provider is fetched through FXApplication, so a provider set there with
        // setUserRightProvider is the one reset, and one is created if none exists yet.
        FXIUserRightProvider provider = FXApplication.getUserRightProvider();
        provider.reset();
        // The provider-wide reset comes second, after the shared rights provider; this locator's
        // own service fields are left as they are.
        JadeAdminServiceLocatorProvider.resetProvider();
    }

    public void setAttributionService(JadeAttributionService service) {
        // Setters take no lock; a replaced service is seen only by later getter calls on this
        // locator.
        attributionService = service;
    }

    public void setGroupService(JadeGroupService service) {
        groupService = service;
    }

    public void setRightService(JadeRightService service) {
        rightService = service;
    }

    public void setRoleGroupService(JadeRoleGroupService service) {
        roleGroupService = service;
    }

    public void setRoleService(JadeRoleService service) {
        roleService = service;
    }

    public void setRoleUserService(JadeRoleUserService service) {
        roleUserService = service;
    }

    public void setUserDetailService(JadeUserDetailService service) {
        userDetailService = service;
    }

    public void setUserGroupService(JadeUserGroupService service) {
        userGroupService = service;
    }

    public void setUserService(JadeUserService service) {
        userService = service;
    }

    @Override
    public String toString() {
        // The name is returned wrapped in double quotes.
        return "\"FXServiceLocator\"";
    }
}
