/*
 * Declares the storage operations for users that FXUserService forwards to. Writes carry the
 * acting user's id, and lookups go by id, by visa, over all users, or by a criteria map that
 * returns either ids or full JadeUser objects.
 */
package brisaren.fx.user.business.adapters;

import brisaren.jade.admin.user.bean.JadeUser;

import java.util.Map;

public interface FXIUserAdapter {
    public void create(JadeUser user, String idUserActing) throws Exception;

    public void delete(String idUser, String idUserActing) throws Exception;

    public String[] findAllUserIds() throws Exception;

    public JadeUser[] findAllUsers() throws Exception;

    public String[] findUserIdsForCritere(Map critereMap) throws Exception;

    public JadeUser[] findUsersForCritere(Map critereMap) throws Exception;

    public JadeUser load(String idUser) throws Exception;

    public JadeUser loadForVisa(String visa) throws Exception;

    public void update(JadeUser user, String idUserActing) throws Exception;
}
