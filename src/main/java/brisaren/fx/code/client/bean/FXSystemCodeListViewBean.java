package brisaren.fx.code.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseListViewBean;
import brisaren.jade.client.util.JadeConversionUtil;

/**
 * List view bean for system codes. Entry i of each array describes the same code.
 */
public final class FXSystemCodeListViewBean extends FXAbstractBaseListViewBean {

    /**
     * The Boolean arrays may hold null elements; nothing here turns them into false.
     */
    private Boolean[] actifs = new Boolean[] {};
    private Boolean[] droitMutations = new Boolean[] {};
    private String[] groups = new String[] {};
    private String[] idCodes = new String[] {};
    private String[] libelles = new String[] {};
    private String[] orders = new String[] {};
    private String[] traductions = new String[] {};

    /**
     * getter pour l'actif.
     *
     * @return la valeur courante de l'attribut actif
     */
    public Boolean[] getActifs() {
        return JadeConversionUtil.copy(actifs);
    }

    /**
     * getter pour le droit de mutation.
     *
     * @return la valeur courante de l'attribut droit mutation
     */
    public Boolean[] getDroitMutations() {
        return JadeConversionUtil.copy(droitMutations);
    }

    /**
     * getter pour le group.
     *
     * @return la valeur courante de l'attribut group
     */
    public String[] getGroups() {
        return JadeConversionUtil.copy(groups);
    }

    /**
     * getter pour l'id code.
     *
     * @return la valeur courante de l'attribut id code
     */
    public String[] getIdCodes() {
        return JadeConversionUtil.copy(idCodes);
    }

    /**
     * getter pour le libelle.
     *
     * @return la valeur courante de l'attribut libelle
     */
    public String[] getLibelles() {
        return JadeConversionUtil.copy(libelles);
    }

    /**
     * getter pour l'order.
     *
     * @return la valeur courante de l'attribut order
     */
    public String[] getOrders() {
        return JadeConversionUtil.copy(orders);
    }

    /*
     * (non-Javadoc)
     *
     * @see brisaren.fx.common.client.bean.FXAbstractBaseListViewBean#getSize()
     */
    @Override
    public int getSize() {
        // on utilise l'array idCode comme référence de taille
        return idCodes.length;
    }

    /**
     * getter pour les traductions.
     *
     * @return la valeur courante de l'attribut traduction
     */
    public String[] getTraductions() {
        return JadeConversionUtil.copy(traductions);
    }

    /**
     * setter pour l'actif.
     *
     * @param actifs
     *            une nouvelle valeur pour cet attribut
     */
    public void setActifs(Boolean[] actifs) {
        this.actifs = JadeConversionUtil.copy(actifs);
    }

    /**
     * setter pour le Droit de mutation.
     *
     * @param droitMutations
     *            une nouvelle valeur pour cet attribut
     */
    public void setDroitMutations(Boolean[] droitMutations) {
        this.droitMutations = JadeConversionUtil.copy(droitMutations);
    }

    /**
     * setter pour le group.
     *
     * @param groups
     *            les nouvelles valeurs pour cet attribut
     */
    public void setGroups(String[] groups) {
        this.groups = JadeConversionUtil.copy(groups);
    }

    /**
     * setter pour l'id code.
     *
     * @param idCodes
     *            une nouvelle valeur pour cet attribut
     */
    public void setIdCodes(String[] idCodes) {
        // idCodes sets the row count returned by getSize(), so the other arrays should be set with
        // the same length.
        this.idCodes = JadeConversionUtil.copy(idCodes);
    }

    /**
     * setter pour le libelle.
     *
     * @param libelles
     *            une nouvelle valeur pour cet attribut
     */
    public void setLibelles(String[] libelles) {
        this.libelles = JadeConversionUtil.copy(libelles);
    }

    /**
     * setter pour l'order.
     *
     * @param orders
     *            les nouvelles valeurs pour cet attribut
     */
    public void setOrders(String[] orders) {
        this.orders = JadeConversionUtil.copy(orders);
    }

    /**
     * setter pour les traductions.
     *
     * @param traductions
     *            une nouvelle valeur pour cet attribut
     */
    public void setTraductions(String[] traductions) {
        this.traductions = JadeConversionUtil.copy(traductions);
    }
}
