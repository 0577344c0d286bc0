/*
 * Holds a list of users for display as five parallel arrays (ids, first names, last names, emails
 * and visas), where index i of each describes the same user. Each array starts empty and passes
 * through JadeConversionUtil.copy on get and set.
 */
package brisaren.fx.user.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseListViewBean;
import brisaren.jade.client.util.JadeConversionUtil;

public final class FXUserListViewBean extends FXAbstractBaseListViewBean {

    private String[] emails = new String[] {};
    private String[] firstNames = new String[] {};
    private String[] ids = new String[] {};
    private String[] lastNames = new String[] {};
    private String[] visas = new String[] {};

    public String[] getEmails() {
        return JadeConversionUtil.copy(emails);
    }

    public String[] getFirstNames() {
        return JadeConversionUtil.copy(firstNames);
    }

    public String[] getIds() {
        return JadeConversionUtil.copy(ids);
    }

    public String[] getLastNames() {
        return JadeConversionUtil.copy(lastNames);
    }

    /**
     * The row count is ids.length. The other four arrays are expected to be filled in the same
     * order and to the same length, which nothing here enforces.
     */
    public int getSize() {
        return ids.length;
    }

    public String[] getVisas() {
        return JadeConversionUtil.copy(visas);
    }

    public void setEmails(String[] emails) {
        this.emails = JadeConversionUtil.copy(emails);
    }

    public void setFirstNames(String[] firstNames) {
        this.firstNames = JadeConversionUtil.copy(firstNames);
    }

    public void setIds(String[] ids) {
        this.ids = JadeConversionUtil.copy(ids);
    }

    public void setLastNames(String[] lastNames) {
        this.lastNames = JadeConversionUtil.copy(lastNames);
    }

    public void setVisas(String[] visas) {
        this.visas = JadeConversionUtil.copy(visas);
    }

}
