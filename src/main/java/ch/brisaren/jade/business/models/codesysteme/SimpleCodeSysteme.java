/*
 * Holds the code part of a code: its id, family, inactive flag and order. getId and setId are
 * aliases for idCodeSysteme.
 */
package ch.brisaren.jade.business.models.codesysteme;

import brisaren.jade.persistence.model.JadeSimpleModel;

public class SimpleCodeSysteme extends JadeSimpleModel {
    /**
     * Family and order start empty and inactif starts false, while idCodeSysteme stays null until
     * set. JadeCodeSystemeImpl.getOrdre reports a blank order as null.
     */
    private String familleCodeSysteme = "";
    private String idCodeSysteme;
    private Boolean inactif = Boolean.FALSE;
    private String ordre = "";

    public String getFamilleCodeSysteme() {
        return familleCodeSysteme;
    }

    @Override
    public String getId() {
        return getIdCodeSysteme();
    }

    public String getIdCodeSysteme() {
        return idCodeSysteme;
    }

    public Boolean getInactif() {
        return inactif;
    }

    public String getOrdre() {
        return ordre;
    }

    public boolean isInactif() {
        // Unboxes inactif, whose default is Boolean.FALSE.
        return inactif;
    }

    public void setFamilleCodeSysteme(String familleCodeSysteme) {
        this.familleCodeSysteme = familleCodeSysteme;
    }

    @Override
    public void setId(String id) {
        setIdCodeSysteme(id);
    }

    public void setIdCodeSysteme(String idCodeSysteme) {
        this.idCodeSysteme = idCodeSysteme;
    }

    public void setInactif(Boolean inactif) {
        this.inactif = inactif;
    }

    public void setOrdre(String ordre) {
        this.ordre = ordre;
    }

}
