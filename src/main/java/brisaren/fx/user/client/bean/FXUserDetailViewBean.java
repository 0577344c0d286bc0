/*
 * Form data for a single key/value detail entry of the user named by idUser, the one-row
 * counterpart of FXUserDetailListViewBean. Fields start as empty strings and setters store
 * whatever they receive, including null.
 */
package brisaren.fx.user.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseDetailViewBean;

public final class FXUserDetailViewBean extends FXAbstractBaseDetailViewBean {
    private String idUser = "";
    private String key = "";
    private String value = "";

    public String getIdUser() {
        return idUser;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
