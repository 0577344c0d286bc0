package brisaren.fx.gsc.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseDetailViewBean;

/**
 * Description du Bean pour un Role
 * 
 */
public final class FXRoleViewBean extends FXAbstractBaseDetailViewBean {

    private String description;
    private String idRole;

    /**
     * Both fields start empty rather than null. The setters store values as given.
     */
    public FXRoleViewBean() {
        super();
        idRole = "";
        description = "";
    }

    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }

    public String getIdRole() {
        return idRole;
    }

    /**
     * @param string
     *            The description to set.
     */
    public void setDescription(String string) {
        description = string;
    }

    public void setIdRole(String string) {
        idRole = string;
    }

}
