/*
 * Contract for looking up the administration services for attributions, groups, rights, role-group
 * and role-user links, roles, user details, user-group links and users, plus reset().
 * JadeAdminServiceLocatorProvider stores one implementation, either instantiated from a configured
 * class name or built as an FXServiceLocator for a user directory, and hands it out through
 * getLocator().
 */
package brisaren.jade.admin;

import brisaren.jade.admin.gsc.service.JadeAttributionService;
import brisaren.jade.admin.gsc.service.JadeRightService;
import brisaren.jade.admin.gsc.service.JadeRoleGroupService;
import brisaren.jade.admin.gsc.service.JadeRoleService;
import brisaren.jade.admin.gsc.service.JadeRoleUserService;
import brisaren.jade.admin.user.service.JadeGroupService;
import brisaren.jade.admin.user.service.JadeUserDetailService;
import brisaren.jade.admin.user.service.JadeUserGroupService;
import brisaren.jade.admin.user.service.JadeUserService;

public interface JadeAdminServiceLocator {
    public JadeAttributionService getAttributionService();

    public JadeGroupService getGroupService();

    public JadeRightService getRightService();

    public JadeRoleGroupService getRoleGroupService();

    public JadeRoleService getRoleService();

    public JadeRoleUserService getRoleUserService();

    public JadeUserDetailService getUserDetailService();

    public JadeUserGroupService getUserGroupService();

    public JadeUserService getUserService();

    public void reset();
}
