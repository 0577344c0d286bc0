package brisaren.fx.gsc.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseListViewBean;
import brisaren.jade.client.util.JadeConversionUtil;

/**
 * Description du Bean de liste des associations Role/Utilisateur
 * 
 */
public final class FXRoleUserListViewBean extends FXAbstractBaseListViewBean {

    private String[] dateEnds;

    private String[] dateStarts;
    private String[] idRoles;
    private String[] idUsers;
    private String[] roleNames;
    private String[] userNames;

    private String[] userVisas;

    /**
     * The seven arrays start empty and are set independently. Nothing keeps their lengths equal,
     * so callers that pair entries by index must set them all together with the same length.
     */
    public FXRoleUserListViewBean() {
        super();
        idUsers = new String[0];
        idRoles = new String[0];
        userVisas = new String[0];
        userNames = new String[0];
        roleNames = new String[0];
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
     * @return the idRoles
     */
    public String[] getIdRoles() {
        return JadeConversionUtil.copy(idRoles);
    }

    /**
     * @return the idUsers
     */
    public String[] getIdUsers() {
        return JadeConversionUtil.copy(idUsers);
    }

    /**
     * @return the roleNames
     */
    public String[] getRoleNames() {
        return JadeConversionUtil.copy(roleNames);
    }

    /**
     * The size counts idUsers only, not idRoles or the name, visa and date arrays. Those may
     * differ in length.
     */
    public int getSize() {
        return idUsers.length;
    }

    /**
     * @return the userNames
     */
    public String[] getUserNames() {
        return JadeConversionUtil.copy(userNames);
    }

    /**
     * @return the userVisas
     */
    public String[] getUserVisas() {
        return JadeConversionUtil.copy(userVisas);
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
     *            The idRoles to set.
     */
    public void setIdRoles(String[] strings) {
        idRoles = JadeConversionUtil.copy(strings);
    }

    /**
     * @param strings
     *            The idUsers to set.
     */
    public void setIdUsers(String[] strings) {
        idUsers = JadeConversionUtil.copy(strings);
    }

    /**
     * @param strings
     *            the roleNames to set
     */
    public void setRoleNames(String[] strings) {
        roleNames = JadeConversionUtil.copy(strings);
    }

    /**
     * @param strings
     *            the userNames to set
     */
    public void setUserNames(String[] strings) {
        userNames = JadeConversionUtil.copy(strings);
    }

    /**
     * @param strings
     *            the userVisas to set
     */
    public void setUserVisas(String[] strings) {
        userVisas = JadeConversionUtil.copy(strings);
    }

}
