/*
 * Holds user-to-group links for display as six parallel arrays, one per column: group id,
 * description, user id, user visa, start date and end date. Row i is made of element i of each
 * array, so callers must fill all six in the same order and to the same length. Every array passes
 * through JadeConversionUtil.copy on get and set, and dates stay strings in whatever format the
 * caller supplies.
 */
package brisaren.fx.user.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseListViewBean;
import brisaren.jade.client.util.JadeConversionUtil;

public final class FXUserGroupListViewBean extends FXAbstractBaseListViewBean {

    private String[] dateEnds = new String[] {};
    private String[] dateStarts = new String[] {};
    private String[] descriptions = new String[] {};
    private String[] groupIds = new String[] {};
    private String[] userIds = new String[] {};
    private String[] userVisas = new String[] {};

    public String[] getDateEnds() {
        return JadeConversionUtil.copy(dateEnds);
    }

    public String[] getDateStarts() {
        return JadeConversionUtil.copy(dateStarts);
    }

    public String[] getDescriptions() {
        return JadeConversionUtil.copy(descriptions);
    }

    public String[] getGroupIds() {
        return JadeConversionUtil.copy(groupIds);
    }

    /**
     * The row count is taken from groupIds only, so if another array is shorter, reading row i
     * from it can run past its end.
     */
    public int getSize() {
        return groupIds.length;
    }

    public String[] getUserIds() {
        return JadeConversionUtil.copy(userIds);
    }

    public String[] getUserVisas() {
        return JadeConversionUtil.copy(userVisas);
    }

    public void setDateEnds(String[] dateEnds) {
        this.dateEnds = JadeConversionUtil.copy(dateEnds);
    }

    public void setDateStarts(String[] dateStarts) {
        this.dateStarts = JadeConversionUtil.copy(dateStarts);
    }

    public void setDescriptions(String[] descriptions) {
        this.descriptions = JadeConversionUtil.copy(descriptions);
    }

    public void setGroupIds(String[] groupIds) {
        this.groupIds = JadeConversionUtil.copy(groupIds);
    }

    public void setUserIds(String[] userIds) {
        this.userIds = JadeConversionUtil.copy(userIds);
    }

    public void setUserVisas(String[] userVisas) {
        this.userVisas = JadeConversionUtil.copy(userVisas);
    }
}
