/*
 * Form data for one group: its id, description, memeDroitsQueGroupe value and the ids of its
 * users. The string fields start empty and the user-id array starts as an empty array, while
 * setters store whatever they receive.
 */
package brisaren.fx.user.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseDetailViewBean;
import brisaren.jade.client.util.JadeConversionUtil;

public final class FXGroupViewBean extends FXAbstractBaseDetailViewBean {

    private String description = "";
    private String idGroup = "";
    private String[] idUsers = new String[] {};
    private String memeDroitsQueGroupe = "";

    public String getDescription() {
        return description;
    }

    public String getIdGroup() {
        return idGroup;
    }

    /**
     * Unlike the plain string fields, the user ids pass through JadeConversionUtil.copy on both
     * get and set.
     */
    public String[] getIdUsers() {
        return JadeConversionUtil.copy(idUsers);
    }

    public String getMemeDroitsQueGroupe() {
        return memeDroitsQueGroupe;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIdGroup(String idGroup) {
        this.idGroup = idGroup;
    }

    public void setIdUsers(String[] idUsers) {
        this.idUsers = JadeConversionUtil.copy(idUsers);
    }

    public void setMemeDroitsQueGroupe(String memeDroitsQueGroupe) {
        this.memeDroitsQueGroupe = memeDroitsQueGroupe;
    }

}
