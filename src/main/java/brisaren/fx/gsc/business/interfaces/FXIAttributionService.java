/*
 * Attribution service contract that also exposes a getter and setter for an attribution storage
 * adapter.
 */
package brisaren.fx.gsc.business.interfaces;

import brisaren.fx.gsc.business.adapters.FXIAttributionAdapter;
import brisaren.jade.admin.gsc.service.JadeAttributionService;

public interface FXIAttributionService extends JadeAttributionService {

    public FXIAttributionAdapter getAttributionAdapter();

    public void setAttributionAdapter(FXIAttributionAdapter attributionAdapter);

}
