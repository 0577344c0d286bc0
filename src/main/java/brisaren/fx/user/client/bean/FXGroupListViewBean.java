/*
 * Holds a list of groups for display as two parallel arrays, group ids and descriptions, where
 * index i of each belongs to the same row; arrays go in and out through JadeConversionUtil.copy.
 */
package brisaren.fx.user.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseListViewBean;
import brisaren.jade.client.util.JadeConversionUtil;

public final class FXGroupListViewBean extends FXAbstractBaseListViewBean {

    private String[] descriptions = new String[] {};
    private String[] ids = new String[] {};

    public String[] getDescriptions() {
        return JadeConversionUtil.copy(descriptions);
    }

    public String[] getIds() {
        return JadeConversionUtil.copy(ids);
    }

    /**
     * The row count comes from ids alone, and nothing checks that descriptions has the same
     * length.
     */
    public int getSize() {
        return ids.length;
    }

    public void setDescriptions(String[] descriptions) {
        this.descriptions = JadeConversionUtil.copy(descriptions);
    }

    public void setIds(String[] ids) {
        this.ids = JadeConversionUtil.copy(ids);
    }

}
