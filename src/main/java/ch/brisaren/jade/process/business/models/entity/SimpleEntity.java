/*
 * Models one entity handled by a process run. It records the entity's state, its current step and
 * the token for that step, the execution it belongs to, reference ids, a manual flag and free
 * search and value strings. Its identity is stored in idEntite: the inherited getId/setId pair and
 * getIdEntite/setIdEntite both read and write that one field.
 */
package ch.brisaren.jade.process.business.models.entity;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessEntityStateEnum;

import brisaren.jade.persistence.model.JadeSimpleModel;

public class SimpleEntity extends JadeSimpleModel {

    /**
     * Like the other fields it starts null; only isManual has a non-null default.
     */
    private JadeProcessEntityStateEnum csEtat = null;
    private String description = null;
    /**
     * The execution time is stored as a String, so any parsing or arithmetic on it happens outside
     * this class.
     */
    private String executeStepTime = null;
    private String idCurrentStep = null;
    private String idEntite = null;
    private String idExecutionProcess = null;
    private String idRef = null;
    /**
     * Despite the suffix in its name, this id is a String. Nothing here checks that it holds
     * digits.
     */
    private String idRefInteger = null;
    /**
     * Defaults to false, not null, so a new entity counts as not manual until it is set. A later
     * setIsManual(null) still leaves null in place.
     */
    private Boolean isManual = false;
    private String recherche = null;
    private String tockenCurrentStep = null;
    /**
     * value1 and value1Recheche are independent fields. Setting one never updates the other, so a
     * caller that needs both to match must set both.
     */
    private String value1 = null;
    private String value1Recheche = null;

    public JadeProcessEntityStateEnum getCsEtat() {
        return csEtat;
    }

    public String getDescription() {
        return description;
    }

    public String getExecuteStepTime() {
        return executeStepTime;
    }

    /**
     * Returns idEntite, so it always agrees with getIdEntite.
     */
    @Override
    public String getId() {
        return idEntite;
    }

    public String getIdCurrentStep() {
        return idCurrentStep;
    }

    public String getIdEntite() {
        return idEntite;
    }

    public String getIdExecutionProcess() {
        return idExecutionProcess;
    }

    public String getIdRef() {
        return idRef;
    }

    public String getIdRefInteger() {
        return idRefInteger;
    }

    public Boolean getIsManual() {
        return isManual;
    }

    public String getRecherche() {
        return recherche;
    }

    public String getTockenCurrentStep() {
        return tockenCurrentStep;
    }

    public String getValue1() {
        return value1;
    }

    public String getValue1Recheche() {
        return value1Recheche;
    }

    public void setCsEtat(JadeProcessEntityStateEnum csEtat) {
        this.csEtat = csEtat;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExecuteStepTime(String executeStepTime) {
        this.executeStepTime = executeStepTime;
    }

    /**
     * Writes the same field as setIdEntite, so whichever of the two is called last decides the id.
     */
    @Override
    public void setId(String id) {
        idEntite = id;
    }

    public void setIdCurrentStep(String idCurrentStep) {
        this.idCurrentStep = idCurrentStep;
    }

    public void setIdEntite(String idEntite) {
        this.idEntite = idEntite;
    }

    public void setIdExecutionProcess(String idExecutionProcess) {
        this.idExecutionProcess = idExecutionProcess;
    }

    public void setIdRef(String idRef) {
        this.idRef = idRef;
    }

    public void setIdRefInteger(String idRefInteger) {
        this.idRefInteger = idRefInteger;
    }

    public void setIsManual(Boolean isManual) {
        this.isManual = isManual;
    }

    public void setRecherche(String recherche) {
        this.recherche = recherche;
    }

    public void setTockenCurrentStep(String tockenCurrentStep) {
        this.tockenCurrentStep = tockenCurrentStep;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public void setValue1Recheche(String value1Recheche) {
        this.value1Recheche = value1Recheche;
    }

}
