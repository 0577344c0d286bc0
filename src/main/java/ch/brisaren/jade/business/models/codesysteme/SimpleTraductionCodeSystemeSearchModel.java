/*
 * Search criteria for translation rows by code id, language and translation text, and
 * whichModelClass types the results as SimpleTraductionCodeSysteme.
 */
package ch.brisaren.jade.business.models.codesysteme;

import brisaren.jade.persistence.model.JadeSearchSimpleModel;

public class SimpleTraductionCodeSystemeSearchModel extends JadeSearchSimpleModel {
    /**
     * All three criteria start as empty strings, unlike the complex search model, whose criteria
     * start as null.
     */
    private String forIdCodeSysteme = "";
    private String forLangue = "";
    private String likeTraduction = "";

    public String getForIdCodeSysteme() {
        return forIdCodeSysteme;
    }

    public String getForLangue() {
        return forLangue;
    }

    public String getLikeTraduction() {
        return likeTraduction;
    }

    public void setForIdCodeSysteme(String forIdCodeSysteme) {
        this.forIdCodeSysteme = forIdCodeSysteme;
    }

    public void setForLangue(String forLangue) {
        this.forLangue = forLangue;
    }

    public void setLikeTraduction(String likeTraduction) {
        this.likeTraduction = likeTraduction;
    }

    @Override
    public Class<?> whichModelClass() {
        return SimpleTraductionCodeSysteme.class;
    }
}
