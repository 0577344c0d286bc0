/*
 * Implements the group service by forwarding every call unchanged to an injected FXIGroupAdapter,
 * reached through getGroupAdapter. It holds no other state and adds no checks, so results, nulls
 * and exceptions come straight from the adapter. setGroupAdapter must be called before any other
 * method, or the null field makes each delegating call throw NullPointerException.
 */
package brisaren.fx.user.business.services;

import brisaren.fx.user.business.adapters.FXIGroupAdapter;
import brisaren.fx.user.business.interfaces.FXIGroupService;
import brisaren.jade.admin.user.bean.JadeGroup;

import java.util.Map;

public final class FXGroupService implements FXIGroupService {

    /**
     * Starts null; once set through setGroupAdapter, it is shared by every call on this instance.
     */
    private FXIGroupAdapter groupAdapter = null;

    @Override
    public void create(JadeGroup group, String idUserActing) throws Exception {
        getGroupAdapter().create(group, idUserActing);
    }

    @Override
    public void delete(String idGroup, String idUserActing) throws Exception {
        getGroupAdapter().delete(idGroup, idUserActing);
    }

    @Override
    public JadeGroup[] findAllGroups() throws Exception {
        return getGroupAdapter().findAllGroups();
    }

    /**
     * The service name findAllIdGroups maps onto the adapter's findAllGroupIds.
     */
    @Override
    public String[] findAllIdGroups() throws Exception {
        return getGroupAdapter().findAllGroupIds();
    }

    @Override
    public JadeGroup[] findForCriteres(Map criteres) throws Exception {
        return getGroupAdapter().findForCriteres(criteres);
    }

    @Override
    public FXIGroupAdapter getGroupAdapter() {
        return groupAdapter;
    }

    @Override
    public JadeGroup load(String idGroup) throws Exception {
        return getGroupAdapter().load(idGroup);
    }

    @Override
    public void setGroupAdapter(FXIGroupAdapter groupAdapter) {
        this.groupAdapter = groupAdapter;
    }

    @Override
    public void update(JadeGroup group, String idUserActing) throws Exception {
        getGroupAdapter().update(group, idUserActing);
    }
}
