/*
 * Declares storage operations for user-group memberships held as JadeUserGroup records, queried
 * from either side: by user for group ids or records, by group for user ids or records.
 */
package brisaren.fx.user.business.adapters;

import brisaren.jade.admin.user.bean.JadeUserGroup;

public interface FXIUserGroupAdapter {

    public void create(JadeUserGroup userGroup, String idUserActing) throws Exception;

    /**
     * A membership is identified by user id, group id and start date together, so delete and load
     * need all three.
     */
    public void delete(String idUser, String idGroup, String dateStart, String idUserActing) throws Exception;

    public String[] findAllGroupIdsForUserId(String idUser) throws Exception;

    public String[] findAllUserIdsForGroupId(String idGroup) throws Exception;

    public JadeUserGroup[] findForGroupId(String idGroup) throws Exception;

    public JadeUserGroup[] findForUserId(String idUser) throws Exception;

    public JadeUserGroup load(String idUser, String idGroup, String dateStart) throws Exception;

    public void update(JadeUserGroup userGroup, String idUserActing) throws Exception;
}
