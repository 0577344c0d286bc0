package brisaren.fx.code.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseDetailViewBean;

import java.io.Serializable;

/**
 * The view bean used by typeCode action handler.
 */
public final class FXTypeCodeViewBean extends FXAbstractBaseDetailViewBean implements Serializable {

    /**
     * generated id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both rights start as null, not false, until a setter is called.
     */
    private Boolean droitMutation = null;
    private Boolean droitVisualisation = null;
    /**
     * The strings start as "", so getters return "" rather than null for unset fields.
     */
    private String group = "";
    private String idCode = "";
    private String libelle = "";
    private String nomPays = "";
    private String userCodeCode = "";
    private String userCodeIdLangue = "";
    private String userCodeLibelle = "";

    /**
     * Returns the value of droitMutation.
     *
     * @return the droitMutation value
     */
    public Boolean getDroitMutation() {
        return droitMutation;
    }

    /**
     * Returns the value of droitVisualisation.
     *
     * @return the droitVisualisation value
     */
    public Boolean getDroitVisualisation() {
        return droitVisualisation;
    }

    /**
     * Returns the value of group.
     *
     * @return the group value
     */
    public String getGroup() {
        return group;
    }

    /**
     * Returns the value of idCode.
     *
     * @return the idCode value
     */
    public String getIdCode() {
        return idCode;
    }

    /**
     * Returns the value of libelle.
     *
     * @return the libelle value
     */
    public String getLibelle() {
        return libelle;
    }

    /**
     * Returns the value of nomPays.
     *
     * @return the nomPays value
     */
    public String getNomPays() {
        return nomPays;
    }

    /**
     * Returns the value of userCodeCode.
     *
     * @return the userCodeCode value
     */
    public String getUserCodeCode() {
        return userCodeCode;
    }

    /**
     * Returns the value of userCodeIdLangue.
     *
     * @return the userCodeIdLangue value
     */
    public String getUserCodeIdLangue() {
        return userCodeIdLangue;
    }

    /**
     * Returns the value of userCodeLibelle.
     *
     * @return the userCodeLibelle value
     */
    public String getUserCodeLibelle() {
        return userCodeLibelle;
    }

    /**
     * Sets the value of droitMutation.
     *
     * @param droitMutation
     *            the droitMutation value to set
     */
    public void setDroitMutation(Boolean droitMutation) {
        this.droitMutation = droitMutation;
    }

    /**
     * Sets the value of droitVisualisation.
     *
     * @param droitVisualisation
     *            the droitVisualisation to set
     */
    public void setDroitVisualisation(Boolean droitVisualisation) {
        this.droitVisualisation = droitVisualisation;
    }

    /**
     * Sets the value of group.
     *
     * @param group
     *            the group to set
     */
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Sets the value of idCode.
     *
     * @param idCode
     *            the idCode value to set
     */
    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    /**
     * Sets the value of libelle.
     *
     * @param libelle
     *            the libelle value to set
     */
    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    /**
     * Stores nomPays as given; a null value is kept.
     */
    public void setNomPays(String nomPays) {
        this.nomPays = nomPays;
    }

    /**
     * Sets the value of userCodeCode.
     *
     * @param userCodeCode
     *            the userCodeCode value to set
     */
    public void setUserCodeCode(String userCodeCode) {
        this.userCodeCode = userCodeCode;
    }

    /**
     * Sets the value of userCodeIdLangue.
     *
     * @param userCodeIdLangue
     *            the userCodeIdLangue value to set
     */
    public void setUserCodeIdLangue(String userCodeIdLangue) {
        this.userCodeIdLangue = userCodeIdLangue;
    }

    /**
     * Sets the value of userCodeLibelle.
     *
     * @param userCodeLibelle
     *            the userCodeLibelle value to set
     */
    public void setUserCodeLibelle(String userCodeLibelle) {
        this.userCodeLibelle = userCodeLibelle;
    }
}
