/*
 * Extends JadeGroupService with accessors so the FXIGroupAdapter doing the storage can be injected
 * and read back.
 */
package brisaren.fx.user.business.interfaces;

import brisaren.fx.user.business.adapters.FXIGroupAdapter;
import brisaren.jade.admin.user.service.JadeGroupService;

public interface FXIGroupService extends JadeGroupService {
    public FXIGroupAdapter getGroupAdapter();

    public void setGroupAdapter(FXIGroupAdapter groupAdapter);
}
