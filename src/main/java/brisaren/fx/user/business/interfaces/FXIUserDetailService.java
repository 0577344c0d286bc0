/*
 * Extends JadeUserDetailService with adapter accessors whose names differ,
 * getUserUserDetailAdapter against setUserDetailAdapter, so implementations must use these exact
 * names.
 */
package brisaren.fx.user.business.interfaces;

import brisaren.fx.user.business.adapters.FXIUserDetailAdapter;
import brisaren.jade.admin.user.service.JadeUserDetailService;

public interface FXIUserDetailService extends JadeUserDetailService {
    public FXIUserDetailAdapter getUserUserDetailAdapter();

    public void setUserDetailAdapter(FXIUserDetailAdapter userDetailAdapter);
}
