/*
 * Holds the criteria for searching joined code and translation rows, and
 * JadePersistenceManager.search fills its results with instances of the class named by
 * whichModelClass. The service sets either forIdCodeSysteme or forFamilleCodeSysteme. It then sets
 * forInactif to false and removes the size limit before searching.
 */
package ch.brisaren.jade.business.models.codesysteme;

import brisaren.jade.persistence.model.JadeSearchComplexModel;

public class ComplexCodeSystemeSearchModel extends JadeSearchComplexModel {
    /**
     * These criteria start as null, whereas the criteria of the simple search models start as
     * empty strings.
     */
    private String forFamilleCodeSysteme;

    private String forIdCodeSysteme;

    private Boolean forInactif;
    private String forLangue;
    private String likeTraduction;
    private String likeTraductionCourte;

    public String getForFamilleCodeSysteme() {
        return forFamilleCodeSysteme;
    }

    public String getForIdCodeSysteme() {
        return forIdCodeSysteme;
    }

    public Boolean getForInactif() {
        return forInactif;
    }

    public String getForLangue() {
        return forLangue;
    }

    public String getLikeTraduction() {
        return likeTraduction;
    }

    public String getLikeTraductionCourte() {
        return likeTraductionCourte;
    }

    public void setForFamilleCodeSysteme(String forFamilleCodeSysteme) {
        this.forFamilleCodeSysteme = forFamilleCodeSysteme;
    }

    public void setForIdCodeSysteme(String forIdCodeSysteme) {
        this.forIdCodeSysteme = forIdCodeSysteme;
    }

    public void setForInactif(Boolean forInactif) {
        this.forInactif = forInactif;
    }

    public void setForLangue(String forLangue) {
        this.forLangue = forLangue;
    }

    public void setLikeTraduction(String likeTraduction) {
        this.likeTraduction = likeTraduction;
    }

    public void setLikeTraductionCourte(String likeTraductionCourte) {
        this.likeTraductionCourte = likeTraductionCourte;
    }

    @Override
    public Class<?> whichModelClass() {
        // The service casts each search result to ComplexCodeSysteme, so this value must stay in
        // step with that cast.
        return ComplexCodeSysteme.class;
    }

}
