/*
 * Holds the detail-form values for one system code, with the code, language and label of a user
 * code carried next to it. Each field is exposed through a plain getter and setter with no
 * conversion. The Boolean fields start as null rather than false, and idSelection starts as null
 * while the other String fields start as empty strings.
 */
package brisaren.fx.code.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseDetailViewBean;

public final class FXSystemCodeViewBean extends FXAbstractBaseDetailViewBean {

    /**
     * A null value means the flag was never set, and stays distinct from an explicit false.
     */
    private Boolean actif = null;
    private Boolean defaultValue = null;
    private Boolean droitMutation = null;
    private String group = "";
    private String idCode = "";
    /**
     * Unlike the other String fields this starts as null, so a caller that only tests for an empty
     * string will not see it as empty.
     */
    private String idSelection = null;
    private String libelle = "";
    private String order = "";
    /**
     * The three userCode fields hold one user code, its language id and its label, for display
     * alongside the system code.
     */
    private String userCodeCode = "";
    private String userCodeIdLangue = "";
    private String userCodeLibelle = "";

    public Boolean getActif() {
        return actif;
    }

    public Boolean getDefaultValue() {
        return defaultValue;
    }

    public Boolean getDroitMutation() {
        return droitMutation;
    }

    public String getGroup() {
        return group;
    }

    public String getIdCode() {
        return idCode;
    }

    public String getIdSelection() {
        return idSelection;
    }

    public String getLibelle() {
        return libelle;
    }

    public String getOrder() {
        return order;
    }

    public String getUserCodeCode() {
        return userCodeCode;
    }

    public String getUserCodeIdLangue() {
        return userCodeIdLangue;
    }

    public String getUserCodeLibelle() {
        return userCodeLibelle;
    }

    public void setActif(Boolean actif) {
        this.actif = actif;
    }

    public void setDefaultValue(Boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDroitMutation(Boolean droitMutation) {
        this.droitMutation = droitMutation;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public void setIdSelection(String idSelection) {
        this.idSelection = idSelection;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    /**
     * @param order
     *            the order to set
     */
    public void setOrder(String order) {
        this.order = order;
    }

    public void setUserCodeCode(String userCodeCode) {
        this.userCodeCode = userCodeCode;
    }

    public void setUserCodeIdLangue(String userCodeIdLangue) {
        this.userCodeIdLangue = userCodeIdLangue;
    }

    public void setUserCodeLibelle(String userCodeLibelle) {
        this.userCodeLibelle = userCodeLibelle;
    }
}
