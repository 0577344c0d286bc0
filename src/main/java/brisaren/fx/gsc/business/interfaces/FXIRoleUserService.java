/*
 * Role-user service contract extended with a getter and setter for its role-to-user association
 * storage adapter.
 */
package brisaren.fx.gsc.business.interfaces;

import brisaren.fx.gsc.business.adapters.FXIRoleUserAdapter;
import brisaren.jade.admin.gsc.service.JadeRoleUserService;

public interface FXIRoleUserService extends JadeRoleUserService {

    public FXIRoleUserAdapter getRoleUserAdapter();

    public void setRoleUserAdapter(FXIRoleUserAdapter roleUserAdapter);

}
