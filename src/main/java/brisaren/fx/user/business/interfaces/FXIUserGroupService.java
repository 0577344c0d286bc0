/*
 * Extends JadeUserGroupService with accessors so the FXIUserGroupAdapter doing the storage can be
 * injected and read back.
 */
package brisaren.fx.user.business.interfaces;

import brisaren.fx.user.business.adapters.FXIUserGroupAdapter;
import brisaren.jade.admin.user.service.JadeUserGroupService;

public interface FXIUserGroupService extends JadeUserGroupService {
    public FXIUserGroupAdapter getUserGroupAdapter();

    public void setUserGroupAdapter(FXIUserGroupAdapter userGroupAdapter);
}
