package brisaren.fx.gsc.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseListViewBean;
import brisaren.jade.client.util.JadeConversionUtil;

/**
 * Description du Bean de liste des Associations Role/Groupe d'un Utilisateur
 * 
 */
public final class FXRoleGroupListViewBean extends FXAbstractBaseListViewBean {

    private String[] dateEnds;

    private String[] dateStarts;
    private String[] idGroups;
    private String[] idRoles;

    /**
     * The four arrays are set independently and nothing here keeps their lengths equal. A caller
     * that reads them by index must set all four with the same length.
     */
    public FXRoleGroupListViewBean() {
        super();
        idGroups = new String[0];
        idRoles = new String[0];
        dateStarts = new String[0];
        dateEnds = new String[0];
    }

    /**
     * @return the dateEnds
     */
    public String[] getDateEnds() {
        return JadeConversionUtil.copy(dateEnds);
    }

    /**
     * @return the dateStarts
     */
    public String[] getDateStarts() {
        return JadeConversionUtil.copy(dateStarts);
    }

    /**
     * @return Returns the idGroups.
     */
    public String[] getIdGroups() {
        return JadeConversionUtil.copy(idGroups);
    }

    /**
     * @return the idRoles
     */
    public String[] getIdRoles() {
        return JadeConversionUtil.copy(idRoles);
    }

    /**
     * The size counts idRoles only. dateStarts, dateEnds and idGroups may be shorter or longer.
     */
    public int getSize() {
        return idRoles.length;
    }

    /**
     * @param strings
     *            the dateEnds to set
     */
    public void setDateEnds(String[] strings) {
        dateEnds = JadeConversionUtil.copy(strings);
    }

    /**
     * @param strings
     *            the dateStarts to set
     */
    public void setDateStarts(String[] strings) {
        dateStarts = JadeConversionUtil.copy(strings);
    }

    /**
     * @param strings
     *            The idGroups to set.
     */
    public void setIdGroups(String[] strings) {
        idGroups = JadeConversionUtil.copy(strings);
    }

    /**
     * @param strings
     *            the idRoles to set
     */
    public void setIdRoles(String[] strings) {
        idRoles = JadeConversionUtil.copy(strings);
    }

}
