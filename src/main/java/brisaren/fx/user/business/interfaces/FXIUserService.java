/*
 * Extends JadeUserService with accessors so the FXIUserAdapter doing the storage can be injected
 * and read back.
 */
package brisaren.fx.user.business.interfaces;

import brisaren.fx.user.business.adapters.FXIUserAdapter;
import brisaren.jade.admin.user.service.JadeUserService;

public interface FXIUserService extends JadeUserService {
    public FXIUserAdapter getUserAdapter();

    public void setUserAdapter(FXIUserAdapter userAdapter);
}
