/*
 * Declares storage operations for JadeUserDetail entries, each addressed by a user id plus a key;
 * writes also take the acting user's id.
 */
package brisaren.fx.user.business.adapters;

import brisaren.jade.admin.user.bean.JadeUserDetail;

public interface FXIUserDetailAdapter {
    public void create(JadeUserDetail userDetail, String idUserActing) throws Exception;

    public void delete(String idUser, String key, String idUserActing) throws Exception;

    public JadeUserDetail[] findForIdUser(String idUser) throws Exception;

    public JadeUserDetail load(String idUser, String key) throws Exception;

    public void update(JadeUserDetail userDetail, String idUserActing) throws Exception;
}
