/*
 * Role service contract extended with a getter and setter for the adapter that stores roles.
 */
package brisaren.fx.gsc.business.interfaces;

import brisaren.fx.gsc.business.adapters.FXIRoleAdapter;
import brisaren.jade.admin.gsc.service.JadeRoleService;

public interface FXIRoleService extends JadeRoleService {

    public FXIRoleAdapter getRoleAdapter();

    public void setRoleAdapter(FXIRoleAdapter roleAdapter);

}
