/*
 * Search criteria for code rows alone, by family and by id, and whichModelClass types the results
 * as SimpleCodeSysteme.
 */
package ch.brisaren.jade.business.models.codesysteme;

import brisaren.jade.persistence.model.JadeSearchSimpleModel;

public class SimpleCodeSystemeSearchModel extends JadeSearchSimpleModel {
    /**
     * Both criteria default to the empty string rather than null.
     */
    private String forFamilleCodeSysteme = "";
    private String forIdCodeSysteme = "";

    public String getForFamilleCodeSysteme() {
        return forFamilleCodeSysteme;
    }

    public String getForIdCodeSysteme() {
        return forIdCodeSysteme;
    }

    public void setForFamilleCodeSysteme(String forFamilleCodeSysteme) {
        this.forFamilleCodeSysteme = forFamilleCodeSysteme;
    }

    public void setForIdCodeSysteme(String forIdCodeSysteme) {
        this.forIdCodeSysteme = forIdCodeSysteme;
    }

    @Override
    public Class<?> whichModelClass() {
        return SimpleCodeSysteme.class;
    }
}
