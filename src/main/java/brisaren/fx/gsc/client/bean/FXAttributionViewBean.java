package brisaren.fx.gsc.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseDetailViewBean;
import brisaren.jade.client.util.JadeConversionUtil;

/**
 * Description du Bean Attribution
 * 
 */
public final class FXAttributionViewBean extends FXAbstractBaseDetailViewBean {

    private String[] allRoleIds;

    private String idElement;

    private String[] idOtherRights;

    private String[] idRights;
    private String idRole;
    private String[] otherRightNames;

    private String[] rightNames;

    /**
     * Every field starts as an empty string or an empty array rather than null. A bean that was
     * never filled therefore reads as empty.
     */
    public FXAttributionViewBean() {
        super();
        idElement = "";
        idRole = "";
        idRights = new String[0];
        rightNames = new String[0];
        idOtherRights = new String[0];
        otherRightNames = new String[0];
        allRoleIds = new String[0];
    }

    /**
     * @return the allRoleIds
     */
    public String[] getAllRoleIds() {
        // Every array getter and setter goes through JadeConversionUtil.copy and never hands out
        // the field itself.
        return JadeConversionUtil.copy(allRoleIds);
    }

    /**
     * @return element concerne par cette attribution
     */
    public String getIdElement() {
        return idElement;
    }

    /**
     * @return the idOtherRights
     */
    public String[] getIdOtherRights() {
        return JadeConversionUtil.copy(idOtherRights);
    }

    /**
     * @return Returns the idRights.
     */
    public String[] getIdRights() {
        return JadeConversionUtil.copy(idRights);
    }

    /**
     * @return role concerne par cette attribution
     */
    public String getIdRole() {
        return idRole;
    }

    /**
     * @return the otherRightNames
     */
    public String[] getOtherRightNames() {
        return JadeConversionUtil.copy(otherRightNames);
    }

    /**
     * @return Returns the rightNames.
     */
    public String[] getRightNames() {
        return JadeConversionUtil.copy(rightNames);
    }

    /**
     * @param strings
     *            the allRoleIds to set
     */
    public void setAllRoleIds(String[] strings) {
        allRoleIds = JadeConversionUtil.copy(strings);
    }

    /**
     * Stores the value as given, with no check for null or blank. A null set here is returned
     * unchanged by getIdElement.
     */
    public void setIdElement(String string) {
        idElement = string;
    }

    /**
     * @param strings
     *            the idOtherRights to set
     */
    public void setIdOtherRights(String[] strings) {
        idOtherRights = JadeConversionUtil.copy(strings);
    }

    /**
     * @param strings
     *            The idRights to set.
     */
    public void setIdRights(String[] strings) {
        idRights = JadeConversionUtil.copy(strings);
    }

    /**
     * Stores the value as given, with no check for null or blank.
     */
    public void setIdRole(String string) {
        idRole = string;
    }

    /**
     * @param strings
     *            the otherRightNames to set
     */
    public void setOtherRightNames(String[] strings) {
        otherRightNames = JadeConversionUtil.copy(strings);
    }

    /**
     * @param strings
     *            The rightNames to set.
     */
    public void setRightNames(String[] strings) {
        rightNames = JadeConversionUtil.copy(strings);
    }

}
