/*
 * Implements the user-detail service by passing each call straight to an injected
 * FXIUserDetailAdapter. Unlike the other services here, it reads the field directly and not
 * through its getter. Until setUserDetailAdapter has been called, every delegating method throws
 * NullPointerException.
 */
package brisaren.fx.user.business.services;

import brisaren.fx.user.business.adapters.FXIUserDetailAdapter;
import brisaren.fx.user.business.interfaces.FXIUserDetailService;
import brisaren.jade.admin.user.bean.JadeUserDetail;

public final class FXUserDetailService implements FXIUserDetailService {
    /**
     * Null until injected; this is the only state the service keeps.
     */
    private FXIUserDetailAdapter userDetailAdapter = null;

    @Override
    public void create(JadeUserDetail userDetail, String idUserActing) throws Exception {
        userDetailAdapter.create(userDetail, idUserActing);
    }

    @Override
    public void delete(String idUser, String key, String idUserActing) throws Exception {
        userDetailAdapter.delete(idUser, key, idUserActing);
    }

    @Override
    public JadeUserDetail[] findForIdUser(String idUser) throws Exception {
        return userDetailAdapter.findForIdUser(idUser);
    }

    /**
     * Named getUserUserDetailAdapter as FXIUserDetailService declares it; returns the adapter that
     * setUserDetailAdapter stored.
     */
    @Override
    public FXIUserDetailAdapter getUserUserDetailAdapter() {
        return userDetailAdapter;
    }

    @Override
    public JadeUserDetail load(String idUser, String key) throws Exception {
        return userDetailAdapter.load(idUser, key);
    }

    @Override
    public void setUserDetailAdapter(FXIUserDetailAdapter userDetailAdapter) {
        this.userDetailAdapter = userDetailAdapter;
    }

    @Override
    public void update(JadeUserDetail userDetail, String idUserActing) throws Exception {
        userDetailAdapter.update(userDetail, idUserActing);
    }
}
