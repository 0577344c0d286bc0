package brisaren.fx.code.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseListViewBean;
import brisaren.jade.client.util.JadeConversionUtil;

/**
 * The view bean used by typeCode list page.
 */
public final class FXTypeCodeListViewBean extends FXAbstractBaseListViewBean {

    /**
     * These are parallel columns: entry i of each array belongs to the same type code.
     */
    private Boolean[] droitMutations = new Boolean[] {};
    private String[] groups = new String[] {};
    private String[] idCodes = new String[] {};
    private String[] libelles = new String[] {};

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

    /*
     * (non-Javadoc)
     *
     * @see brisaren.fx.common.client.bean.FXAbstractBaseListViewBean#getSize()
     */
    @Override
    public int getSize() {
        // The row count comes from idCodes, so the other arrays must be at least as long for every
        // row to be read.
        return idCodes.length;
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
        // This sets the row count reported by getSize().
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
}
