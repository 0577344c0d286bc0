/*
 * Presents one code row joined with one of its translations as a single model, and every getter
 * and setter forwards to the held SimpleCodeSysteme or SimpleTraductionCodeSysteme. The service
 * receives search results of this type and groups them by idCodeSysteme. A code translated into
 * several languages therefore arrives as several instances sharing that id.
 */
package ch.brisaren.jade.business.models.codesysteme;

import brisaren.jade.persistence.model.JadeComplexModel;

public class ComplexCodeSysteme extends JadeComplexModel {
    /**
     * Both parts are created at construction, so the forwarding accessors work on a fresh instance
     * before any value is set.
     */
    private SimpleCodeSysteme simpleCodeSysteme = new SimpleCodeSysteme();
    private SimpleTraductionCodeSysteme simpleTraduction = new SimpleTraductionCodeSysteme();

    public String getCodeUtilisateur() {
        return simpleTraduction.getCodeUtilisateur();
    }

    public String getFamilleCodeSysteme() {
        return simpleCodeSysteme.getFamilleCodeSysteme();
    }

    @Override
    public String getId() {
        // The id is read from the code part only, and setIdCodeSysteme keeps the translation part
        // equal to it.
        return simpleCodeSysteme.getId();
    }

    public String getIdCodeSysteme() {
        return simpleCodeSysteme.getIdCodeSysteme();
    }

    public Boolean getInactif() {
        return simpleCodeSysteme.getInactif();
    }

    public String getLangue() {
        return simpleTraduction.getLangue();
    }

    public String getOrdre() {
        return simpleCodeSysteme.getOrdre();
    }

    public SimpleCodeSysteme getSimpleCodeSysteme() {
        return simpleCodeSysteme;
    }

    public SimpleTraductionCodeSysteme getSimpleTraduction() {
        return simpleTraduction;
    }

    @Override
    public String getSpy() {
        return null;
    }

    public String getTraduction() {
        return simpleTraduction.getTraduction();
    }

    public boolean isInactif() {
        // Unboxes the Boolean held by the code part, which starts as Boolean.FALSE.
        return getInactif();
    }

    public void setCodeUtilisateur(String codeUtilisateur) {
        simpleTraduction.setCodeUtilisateur(codeUtilisateur);
    }

    public void setFamilleCodeSysteme(String familleCodeSysteme) {
        simpleCodeSysteme.setFamilleCodeSysteme(familleCodeSysteme);
    }

    @Override
    public void setId(String id) {
        // Goes through setIdCodeSysteme so that both parts receive the id.
        setIdCodeSysteme(id);
    }

    public void setIdCodeSysteme(String idCodeSysteme) {
        // The id is written to both parts because it links the code to its translation, and
        // setting only one would leave them describing different codes.
        simpleCodeSysteme.setIdCodeSysteme(idCodeSysteme);
        simpleTraduction.setIdCodeSysteme(idCodeSysteme);
    }

    public void setInactif(Boolean inactif) {
        simpleCodeSysteme.setInactif(inactif);
    }

    public void setLangue(String langue) {
        simpleTraduction.setLangue(langue);
    }

    public void setOrdre(String ordre) {
        simpleCodeSysteme.setOrdre(ordre);
    }

    @Override
    public void setSpy(String spy) {
    }

    public void setTraduction(String traduction) {
        simpleTraduction.setTraduction(traduction);
    }

}
