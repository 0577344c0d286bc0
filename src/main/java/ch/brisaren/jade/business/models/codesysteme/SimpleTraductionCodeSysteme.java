/*
 * Holds one translation of a code: the code id it belongs to, a language letter, the translated
 * text and a user code. getId and setId are aliases for idCodeSysteme.
 */
package ch.brisaren.jade.business.models.codesysteme;

import brisaren.jade.persistence.model.JadeSimpleModel;

public class SimpleTraductionCodeSysteme extends JadeSimpleModel {
    private String codeUtilisateur;
    private String idCodeSysteme = "";
    private String langue = "";
    private String traduction = "";

    public SimpleTraductionCodeSysteme() {
        super();
        codeUtilisateur = "";
    }

    public String getCodeUtilisateur() {
        return codeUtilisateur;
    }

    @Override
    public String getId() {
        return getIdCodeSysteme();
    }

    public String getIdCodeSysteme() {
        return idCodeSysteme;
    }

    public String getLangue() {
        return langue;
    }

    public String getTraduction() {
        return traduction;
    }

    public void setCodeUtilisateur(String codeUtilisateur) {
        this.codeUtilisateur = codeUtilisateur;
    }

    @Override
    public void setId(String id) {
        setIdCodeSysteme(id);
    }

    public void setIdCodeSysteme(String idCodeSysteme) {
        this.idCodeSysteme = idCodeSysteme;
    }

    public void setLangue(String langue) {
        this.langue = langue;
    }

    public void setTraduction(String traduction) {
        this.traduction = traduction;
    }

}
