package brisaren.fx.code.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseListViewBean;
import brisaren.jade.client.util.JadeConversionUtil;

/**
 * List view bean for the param list page. Each array is one column, and entry i of every array
 * belongs to row i, so the setters must be given arrays of equal length.
 */
public final class FXParamListViewBean extends FXAbstractBaseListViewBean {

    /**
     * Every array starts empty, so the getters and getSize() give an empty result rather than null
     * until a setter is called.
     */
    private String[] codeSystemLabels = new String[] {};
    private String[] dateDebutValidites = new String[] {};
    private String[] designations = new String[] {};
    private String[] idActeurs = new String[] {};
    private String[] idCles = new String[] {};
    private String[] idCodeSystems = new String[] {};
    private String[] idTypeCodes = new String[] {};
    private String[] modules = new String[] {};
    private String[] plageValeurDebuts = new String[] {};
    private String[] plageValeurFins = new String[] {};
    private String[] typeCodeLabels = new String[] {};
    private String[] unites = new String[] {};
    private String[] valeurAlphas = new String[] {};
    private String[] valeurNumeriques = new String[] {};

    /**
     * getter pour l'attribut code system labels.
     *
     * @return la valeur courante de l'attribut code system labels
     */
    public String[] getCodeSystemLabels() {
        return JadeConversionUtil.copy(codeSystemLabels);
    }

    /**
     * getter pour l'attribut date debut validites.
     *
     * @return la valeur courante de l'attribut date debut validites
     */
    public String[] getDateDebutValidites() {
        return JadeConversionUtil.copy(dateDebutValidites);
    }

    /**
     * getter pour l'attribut designations.
     *
     * @return la valeur courante de l'attribut designations
     */
    public String[] getDesignations() {
        return JadeConversionUtil.copy(designations);
    }

    /**
     * getter pour l'attribut id acteurs.
     *
     * @return la valeur courante de l'attribut id acteurs
     */
    public String[] getIdActeurs() {
        return JadeConversionUtil.copy(idActeurs);
    }

    /**
     * getter pour l'attribut id cles.
     *
     * @return la valeur courante de l'attribut id cles
     */
    public String[] getIdCles() {
        return JadeConversionUtil.copy(idCles);
    }

    /**
     * getter pour l'attribut id code systems.
     *
     * @return la valeur courante de l'attribut id code systems
     */
    public String[] getIdCodeSystems() {
        return JadeConversionUtil.copy(idCodeSystems);
    }

    /**
     * getter pour l'attribut id type codes.
     *
     * @return la valeur courante de l'attribut id type codes
     */
    public String[] getIdTypeCodes() {
        return JadeConversionUtil.copy(idTypeCodes);
    }

    /**
     * getter pour l'attribut modules.
     *
     * @return la valeur courante de l'attribut modules
     */
    public String[] getModules() {
        return JadeConversionUtil.copy(modules);
    }

    /**
     * getter pour l'attribut plage valeur debuts.
     *
     * @return la valeur courante de l'attribut plage valeur debuts
     */
    public String[] getPlageValeurDebuts() {
        return JadeConversionUtil.copy(plageValeurDebuts);
    }

    /**
     * getter pour l'attribut plage valeur fins.
     *
     * @return la valeur courante de l'attribut plage valeur fins
     */
    public String[] getPlageValeurFins() {
        return JadeConversionUtil.copy(plageValeurFins);
    }

    /**
     * Returns the list size of this list. It can be used for instance to know how many field should be printed.
     *
     * @return the list size of this list
     */
    @Override
    public int getSize() {
        // The row count comes from modules alone. Reading row i from any other array shorter than
        // modules throws ArrayIndexOutOfBoundsException.
        return modules.length;
    }

    /**
     * getter pour l'attribut type code labels.
     *
     * @return la valeur courante de l'attribut type code labels
     */
    public String[] getTypeCodeLabels() {
        return JadeConversionUtil.copy(typeCodeLabels);
    }

    /**
     * getter pour l'attribut unites.
     *
     * @return la valeur courante de l'attribut unites
     */
    public String[] getUnites() {
        return JadeConversionUtil.copy(unites);
    }

    /**
     * getter pour l'attribut valeur alphas.
     *
     * @return la valeur courante de l'attribut valeur alphas
     */
    public String[] getValeurAlphas() {
        return JadeConversionUtil.copy(valeurAlphas);
    }

    /**
     * getter pour l'attribut valeur numeriques.
     *
     * @return la valeur courante de l'attribut valeur numeriques
     */
    public String[] getValeurNumeriques() {
        return JadeConversionUtil.copy(valeurNumeriques);
    }

    /**
     * setter pour l'attribut code system labels.
     *
     * @param codeSystemLabels
     *            une nouvelle valeur pour cet attribut
     */
    public void setCodeSystemLabels(String[] codeSystemLabels) {
        // Each setter replaces the whole column and does not merge with the previous values.
        this.codeSystemLabels = JadeConversionUtil.copy(codeSystemLabels);
    }

    /**
     * setter pour l'attribut date debut validites.
     *
     * @param dateDebutValidites
     *            une nouvelle valeur pour cet attribut
     */
    public void setDateDebutValidites(String[] dateDebutValidites) {
        this.dateDebutValidites = JadeConversionUtil.copy(dateDebutValidites);
    }

    /**
     * setter pour l'attribut designations.
     *
     * @param designations
     *            une nouvelle valeur pour cet attribut
     */
    public void setDesignations(String[] designations) {
        this.designations = JadeConversionUtil.copy(designations);
    }

    /**
     * setter pour l'attribut id acteurs.
     *
     * @param idActeurs
     *            une nouvelle valeur pour cet attribut
     */
    public void setIdActeurs(String[] idActeurs) {
        this.idActeurs = JadeConversionUtil.copy(idActeurs);
    }

    /**
     * setter pour l'attribut id cles.
     *
     * @param idCles
     *            une nouvelle valeur pour cet attribut
     */
    public void setIdCles(String[] idCles) {
        this.idCles = JadeConversionUtil.copy(idCles);
    }

    /**
     * setter pour l'attribut id code systems.
     *
     * @param idCodeSystems
     *            une nouvelle valeur pour cet attribut
     */
    public void setIdCodeSystems(String[] idCodeSystems) {
        this.idCodeSystems = JadeConversionUtil.copy(idCodeSystems);
    }

    /**
     * setter pour l'attribut id type codes.
     *
     * @param idTypeCodes
     *            une nouvelle valeur pour cet attribut
     */
    public void setIdTypeCodes(String[] idTypeCodes) {
        this.idTypeCodes = JadeConversionUtil.copy(idTypeCodes);
    }

    /**
     * setter pour l'attribut modules.
     *
     * @param modules
     *            une nouvelle valeur pour cet attribut
     */
    public void setModules(String[] modules) {
        // Because modules sets the row count reported by getSize(), it should be set with the same
        // length as the other columns.
        this.modules = JadeConversionUtil.copy(modules);
    }

    /**
     * setter pour l'attribut plage valeur debuts.
     *
     * @param plageValeurDebuts
     *            une nouvelle valeur pour cet attribut
     */
    public void setPlageValeurDebuts(String[] plageValeurDebuts) {
        this.plageValeurDebuts = JadeConversionUtil.copy(plageValeurDebuts);
    }

    /**
     * setter pour l'attribut plage valeur fins.
     *
     * @param plageValeurFins
     *            une nouvelle valeur pour cet attribut
     */
    public void setPlageValeurFins(String[] plageValeurFins) {
        this.plageValeurFins = JadeConversionUtil.copy(plageValeurFins);
    }

    /**
     * setter pour l'attribut type code labels.
     *
     * @param typeCodeLabels
     *            une nouvelle valeur pour cet attribut
     */
    public void setTypeCodeLabels(String[] typeCodeLabels) {
        this.typeCodeLabels = JadeConversionUtil.copy(typeCodeLabels);
    }

    /**
     * setter pour l'attribut unites.
     *
     * @param unites
     *            une nouvelle valeur pour cet attribut
     */
    public void setUnites(String[] unites) {
        this.unites = JadeConversionUtil.copy(unites);
    }

    /**
     * setter pour l'attribut valeur alphas.
     *
     * @param valeurAlphas
     *            une nouvelle valeur pour cet attribut
     */
    public void setValeurAlphas(String[] valeurAlphas) {
        this.valeurAlphas = JadeConversionUtil.copy(valeurAlphas);
    }

    /**
     * setter pour l'attribut valeur numeriques.
     *
     * @param valeurNumeriques
     *            une nouvelle valeur pour cet attribut
     */
    public void setValeurNumeriques(String[] valeurNumeriques) {
        this.valeurNumeriques = JadeConversionUtil.copy(valeurNumeriques);
    }
}
