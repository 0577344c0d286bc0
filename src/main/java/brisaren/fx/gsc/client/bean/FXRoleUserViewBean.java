/*
 * Holds one role-to-user association for a detail view: a role id, a visa, and start and end dates
 * as strings, plus an array of role ids that passes through JadeConversionUtil.copy on read and
 * write. The single-value setters keep the given reference as it is.
 */
package brisaren.fx.gsc.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseDetailViewBean;
import brisaren.jade.client.util.JadeConversionUtil;

/**
 * Description du Bean de Association Role/Utilisateur
 * 
 */
public final class FXRoleUserViewBean extends FXAbstractBaseDetailViewBean {

    private String dateEnd;
    private String dateStart;
    private String idRole;
    /**
     * The constructor does not assign this field, so it holds null until setIdRoles is called. The
     * other fields start as empty strings.
     */
    private String[] idRoles;

    private String visa;

    public FXRoleUserViewBean() {
        super();
        idRole = "";
        visa = "";
        dateStart = "";
        dateEnd = "";
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public String getDateStart() {
        return dateStart;
    }

    public String getIdRole() {
        return idRole;
    }

    /**
     * @return the idRoles
     */
    public String[] getIdRoles() {
        return JadeConversionUtil.copy(idRoles);
    }

    public String getVisa() {
        return visa;
    }

    public void setDateEnd(String string) {
        dateEnd = string;
    }

    public void setDateStart(String string) {
        dateStart = string;
    }

    public void setIdRole(String string) {
        idRole = string;
    }

    /**
     * @param strings
     *            the idRoles to set
     */
    public void setIdRoles(String[] strings) {
        idRoles = JadeConversionUtil.copy(strings);
    }

    public void setVisa(String string) {
        visa = string;
    }

}
