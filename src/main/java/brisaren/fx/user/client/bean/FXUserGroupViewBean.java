/*
 * Form data for one user-to-group link: start and end dates, the visa, a single group bean and an
 * array of group beans. The group field starts as an empty FXGroupViewBean and groups starts as an
 * empty array.
 */
package brisaren.fx.user.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseDetailViewBean;

public final class FXUserGroupViewBean extends FXAbstractBaseDetailViewBean {

    private String dateEnd = "";
    private String dateStart = "";
    private FXGroupViewBean group = new FXGroupViewBean();
    private FXGroupViewBean[] groups = new FXGroupViewBean[] {};

    private String visa = "";

    public String getDateEnd() {
        return dateEnd;
    }

    public String getDateStart() {
        return dateStart;
    }

    public FXGroupViewBean getGroup() {
        return group;
    }

    /**
     * Returns a new array holding the same FXGroupViewBean references, so reordering the result
     * leaves the field alone, but changing a returned bean changes the stored one. A null field
     * gives null.
     */
    public FXGroupViewBean[] getGroups() {
        if (groups == null) {
            return null;
        }
        FXGroupViewBean[] dest = new FXGroupViewBean[groups.length];
        for (int i = 0; i < groups.length; i++) {
            dest[i] = groups[i];
        }
        return dest;
    }

    public String getVisa() {
        return visa;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public void setGroup(FXGroupViewBean bean) {
        group = bean;
    }

    /**
     * Mirrors getGroups: null is stored as null, and otherwise a new array of the same bean
     * references is stored.
     */
    public void setGroups(FXGroupViewBean[] beans) {
        if (beans == null) {
            groups = null;
        } else {
            groups = new FXGroupViewBean[beans.length];
            for (int i = 0; i < beans.length; i++) {
                groups[i] = beans[i];
            }
        }
    }

    public void setVisa(String visa) {
        this.visa = visa;
    }

}
