/*
 * Declares the storage operations that a group service hands its work to: create, update and
 * delete a JadeGroup with the acting user's id, and load groups by id, list them all or filter
 * them by a criteria map.
 */
package brisaren.fx.user.business.adapters;

import brisaren.jade.admin.user.bean.JadeGroup;

import java.util.Map;

public interface FXIGroupAdapter {
    public void create(JadeGroup group, String idUserActing) throws Exception;

    public void delete(String idGroup, String idUserActing) throws Exception;

    public String[] findAllGroupIds() throws Exception;

    public JadeGroup[] findAllGroups() throws Exception;

    public JadeGroup[] findForCriteres(Map criteres) throws Exception;

    public JadeGroup load(String idGroup) throws Exception;

    public void update(JadeGroup group, String idUserActing) throws Exception;
}
