/*
 * Role-group service contract extended with a getter and setter for its role-to-group association
 * storage adapter.
 */
package brisaren.fx.gsc.business.interfaces;

import brisaren.fx.gsc.business.adapters.FXIRoleGroupAdapter;
import brisaren.jade.admin.gsc.service.JadeRoleGroupService;

public interface FXIRoleGroupService extends JadeRoleGroupService {

    public FXIRoleGroupAdapter getRoleGroupAdapter();

    public void setRoleGroupAdapter(FXIRoleGroupAdapter roleGroupAdapter);

}
