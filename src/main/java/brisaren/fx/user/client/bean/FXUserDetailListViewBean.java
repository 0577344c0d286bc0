/*
 * Holds the key/value detail entries of the user named by idUser as two parallel arrays, where
 * keys[i] pairs with values[i]. Both arrays pass through JadeConversionUtil.copy on get and set.
 */
package brisaren.fx.user.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseListViewBean;
import brisaren.jade.client.util.JadeConversionUtil;

public final class FXUserDetailListViewBean extends FXAbstractBaseListViewBean {

    private String idUser = "";
    private String[] keys = new String[] {};
    private String[] values = new String[] {};

    public String getIdUser() {
        return idUser;
    }

    public String[] getKeys() {
        return JadeConversionUtil.copy(keys);
    }

    /**
     * The row count is keys.length, and nothing checks that values has the same length.
     */
    public int getSize() {
        return keys.length;
    }

    public String[] getValues() {
        return JadeConversionUtil.copy(values);
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setKeys(String[] keys) {
        this.keys = JadeConversionUtil.copy(keys);
    }

    public void setValues(String[] values) {
        this.values = JadeConversionUtil.copy(values);
    }

}
