package brisaren.fx.code.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseDetailViewBean;

/**
 * Detail view bean for a single param entry. Its fields mirror the columns of FXParamListViewBean,
 * one value each.
 */
public final class FXParamViewBean extends FXAbstractBaseDetailViewBean {

    /**
     * All fields start as empty strings, so getters return "" rather than null for anything never
     * set.
     */
    private String dateDebutValidite = "";
    private String designation = "";
    private String idActeur = "";
    private String idCle = "";
    private String idCodeSystem = "";
    private String idTypeCode = "";
    private String module = "";
    private String plageValeurDebut = "";
    private String plageValeurFin = "";
    private String unite = "";
    private String valeurAlpha = "";
    private String valeurNumerique = "";

    /**
     * Retourne la valeur de l'attribut date debut validite.
     *
     * @return la valeur courante de l'attribut date debut validite
     */
    public String getDateDebutValidite() {
        return dateDebutValidite;
    }

    /**
     * Retourne la valeur de l'attribut designation.
     *
     * @return la valeur courante de l'attribut designation
     */
    public String getDesignation() {
        return designation;
    }

    /**
     * Retourne la valeur de l'attribut id acteur.
     *
     * @return la valeur courante de l'attribut id acteur
     */
    public String getIdActeur() {
        return idActeur;
    }

    /**
     * Retourne la valeur de l'attribut id cle.
     *
     * @return la valeur courante de l'attribut id cle
     */
    public String getIdCle() {
        return idCle;
    }

    /**
     * Retourne la valeur de l'attribut id code system.
     *
     * @return la valeur courante de l'attribut id code system
     */
    public String getIdCodeSystem() {
        return idCodeSystem;
    }

    /**
     * Retourne la valeur de l'attribut id type code.
     *
     * @return la valeur courante de l'attribut id type code
     */
    public String getIdTypeCode() {
        return idTypeCode;
    }

    /**
     * Retourne la valeur de l'attribut module.
     *
     * @return la valeur courante de l'attribut module
     */
    public String getModule() {
        return module;
    }

    /**
     * Retourne la valeur de l'attribut plage valeur debut.
     *
     * @return la valeur courante de l'attribut plage valeur debut
     */
    public String getPlageValeurDebut() {
        return plageValeurDebut;
    }

    /**
     * Retourne la valeur de l'attribut plage valeur fin.
     *
     * @return la valeur courante de l'attribut plage valeur fin
     */
    public String getPlageValeurFin() {
        return plageValeurFin;
    }

    /**
     * Retourne la valeur de l'attribut unite.
     *
     * @return la valeur courante de l'attribut unite
     */
    public String getUnite() {
        return unite;
    }

    /**
     * Retourne la valeur de l'attribut valeur alpha.
     *
     * @return la valeur courante de l'attribut valeur alpha
     */
    public String getValeurAlpha() {
        return valeurAlpha;
    }

    /**
     * Retourne la valeur de l'attribut valeur numerique.
     *
     * @return la valeur courante de l'attribut valeur numerique
     */
    public String getValeurNumerique() {
        return valeurNumerique;
    }

    /**
     * Modifie la valeur de l'attribut date debut validite.
     *
     * @param dateDebutValidite
     *            une nouvelle valeur pour cet attribut
     */
    public void setDateDebutValidite(String dateDebutValidite) {
        // The setters store the value as given, without checks. Passing null makes the matching
        // getter return null.
        this.dateDebutValidite = dateDebutValidite;
    }

    /**
     * Modifie la valeur de l'attribut designation.
     *
     * @param designation
     *            une nouvelle valeur pour cet attribut
     */
    public void setDesignation(String designation) {
        this.designation = designation;
    }

    /**
     * Modifie la valeur de l'attribut id acteur.
     *
     * @param idActeur
     *            une nouvelle valeur pour cet attribut
     */
    public void setIdActeur(String idActeur) {
        this.idActeur = idActeur;
    }

    /**
     * Modifie la valeur de l'attribut id cle.
     *
     * @param idCle
     *            une nouvelle valeur pour cet attribut
     */
    public void setIdCle(String idCle) {
        this.idCle = idCle;
    }

    /**
     * Modifie la valeur de l'attribut id code system.
     *
     * @param idCodeSystem
     *            une nouvelle valeur pour cet attribut
     */
    public void setIdCodeSystem(String idCodeSystem) {
        this.idCodeSystem = idCodeSystem;
    }

    /**
     * Modifie la valeur de l'attribut id type code.
     *
     * @param idTypeCode
     *            une nouvelle valeur pour cet attribut
     */
    public void setIdTypeCode(String idTypeCode) {
        this.idTypeCode = idTypeCode;
    }

    /**
     * Modifie la valeur de l'attribut module.
     *
     * @param module
     *            une nouvelle valeur pour cet attribut
     */
    public void setModule(String module) {
        this.module = module;
    }

    /**
     * Modifie la valeur de l'attribut plage valeur debut.
     *
     * @param plageValeurDebut
     *            une nouvelle valeur pour cet attribut
     */
    public void setPlageValeurDebut(String plageValeurDebut) {
        this.plageValeurDebut = plageValeurDebut;
    }

    /**
     * Modifie la valeur de l'attribut plage valeur fin.
     *
     * @param plageValeurFin
     *            une nouvelle valeur pour cet attribut
     */
    public void setPlageValeurFin(String plageValeurFin) {
        this.plageValeurFin = plageValeurFin;
    }

    /**
     * Modifie la valeur de l'attribut unite.
     *
     * @param unite
     *            une nouvelle valeur pour cet attribut
     */
    public void setUnite(String unite) {
        this.unite = unite;
    }

    /**
     * Modifie la valeur de l'attribut valeur alpha.
     *
     * @param valeurAlpha
     *            une nouvelle valeur pour cet attribut
     */
    public void setValeurAlpha(String valeurAlpha) {
        this.valeurAlpha = valeurAlpha;
    }

    /**
     * Modifie la valeur de l'attribut valeur numerique.
     *
     * @param valeurNumerique
     *            une nouvelle valeur pour cet attribut
     */
    public void setValeurNumerique(String valeurNumerique) {
        this.valeurNumerique = valeurNumerique;
    }
}
