/*
 * Right service contract extended with a getter and setter for the adapter that reads rights.
 */
package brisaren.fx.gsc.business.interfaces;

import brisaren.fx.gsc.business.adapters.FXIRightAdapter;
import brisaren.jade.admin.gsc.service.JadeRightService;

public interface FXIRightService extends JadeRightService {

    public FXIRightAdapter getRightAdapter();

    public void setRightAdapter(FXIRightAdapter rightAdapter);

}
