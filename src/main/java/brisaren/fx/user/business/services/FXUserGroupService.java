/*
 * Implements the user-group membership service by delegating each call through getUserGroupAdapter
 * to an injected FXIUserGroupAdapter, renaming methods on the way, for example findForIdUser
 * becomes findForUserId. It keeps no state besides the adapter and does no validation, so the user
 * id, group id and start date go on exactly as received. setUserGroupAdapter must run before any
 * other call.
 */
package brisaren.fx.user.business.services;

import brisaren.fx.user.business.adapters.FXIUserGroupAdapter;
import brisaren.fx.user.business.interfaces.FXIUserGroupService;
import brisaren.jade.admin.user.bean.JadeUserGroup;

public final class FXUserGroupService implements FXIUserGroupService {

    /**
     * Null until setUserGroupAdapter runs; every delegating method reads it through the getter.
     */
    private FXIUserGroupAdapter userGroupAdapter = null;

    @Override
    public void create(JadeUserGroup userGroup, String idUserActing) throws Exception {
        getUserGroupAdapter().create(userGroup, idUserActing);
    }

    @Override
    public void delete(String idUser, String idGroup, String dateStart, String idUserActing) throws Exception {
        // All three key parts are forwarded because together they pick one membership; the acting
        // user id is passed along untouched.
        getUserGroupAdapter().delete(idUser, idGroup, dateStart, idUserActing);
    }

    @Override
    public String[] findAllIdGroupForIdUser(String idUser) throws Exception {
        // Service name findAllIdGroupForIdUser maps onto the adapter's findAllGroupIdsForUserId.
        return getUserGroupAdapter().findAllGroupIdsForUserId(idUser);
    }

    @Override
    public String[] findAllIdUserForIdGroup(String idGroup) throws Exception {
        // Likewise findAllIdUserForIdGroup maps onto findAllUserIdsForGroupId.
        return getUserGroupAdapter().findAllUserIdsForGroupId(idGroup);
    }

    @Override
    public JadeUserGroup[] findForIdGroup(String idGroup) throws Exception {
        return getUserGroupAdapter().findForGroupId(idGroup);
    }

    @Override
    public JadeUserGroup[] findForIdUser(String idUser) throws Exception {
        return getUserGroupAdapter().findForUserId(idUser);
    }

    @Override
    public FXIUserGroupAdapter getUserGroupAdapter() {
        return userGroupAdapter;
    }

    @Override
    public JadeUserGroup load(String idUser, String idGroup, String dateStart) throws Exception {
        return getUserGroupAdapter().load(idUser, idGroup, dateStart);
    }

    @Override
    public void setUserGroupAdapter(FXIUserGroupAdapter userGroupAdapter) {
        this.userGroupAdapter = userGroupAdapter;
    }

    @Override
    public void update(JadeUserGroup userGroup, String idUserActing) throws Exception {
        getUserGroupAdapter().update(userGroup, idUserActing);
    }
}
