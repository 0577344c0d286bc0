/*
 * Holds one role-to-group association for a detail view: a role id, a group id, and start and end
 * dates kept as plain strings, plus arrays of role and group ids. Every string field starts as an
 * empty string and both arrays start empty, so no field is null on a fresh bean. The array
 * accessors pass values through JadeConversionUtil.copy on both read and write, while the
 * single-value setters store the given reference unchanged, null included.
 */
package brisaren.fx.gsc.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseDetailViewBean;
import brisaren.jade.client.util.JadeConversionUtil;

/**
 * Description du Bean pour Association Role/Groupe
 * 
 */
public final class FXRoleGroupViewBean extends FXAbstractBaseDetailViewBean {

    private String dateEnd;
    private String dateStart;
    private String idGroup;
    /**
     * These array forms of the role and group ids are independent: nothing here ties their lengths
     * to each other or to idRole and idGroup.
     */
    private String[] idGroups;
    private String idRole;

    private String[] idRoles;

    public FXRoleGroupViewBean() {
        super();
        idRole = "";
        idGroup = "";
        dateStart = "";
        dateEnd = "";
        idRoles = new String[0];
        idGroups = new String[0];
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public String getDateStart() {
        return dateStart;
    }

    public String getIdGroup() {
        return idGroup;
    }

    /**
     * @return the idGroups
     */
    public String[] getIdGroups() {
        return JadeConversionUtil.copy(idGroups);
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

    public void setDateEnd(String string) {
        dateEnd = string;
    }

    public void setDateStart(String string) {
        dateStart = string;
    }

    public void setIdGroup(String string) {
        idGroup = string;
    }

    /**
     * @param strings
     *            the idGroups to set
     */
    public void setIdGroups(String[] strings) {
        idGroups = JadeConversionUtil.copy(strings);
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

}
