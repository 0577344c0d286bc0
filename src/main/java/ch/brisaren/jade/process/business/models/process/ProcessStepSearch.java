/*
 * Holds the filter values for searching composite process-step records, with one optional field
 * per criterion, all kept as strings. Each setter only stores its argument and each getter returns
 * it unchanged, so no criterion is validated or converted here. whichModelClass ties the search to
 * ProcessStep, so the results it describes are of that composite type.
 */
package ch.brisaren.jade.process.business.models.process;

import brisaren.jade.persistence.model.JadeSearchComplexModel;

public class ProcessStepSearch extends JadeSearchComplexModel {

    public static final String WITH_CURRENT_STEP = "withCurrentStep";
    private String forCsEtat = null;
    /**
     * The date and count criteria have no initializer but still start null by the language
     * default, the same as the fields set to null explicitly.
     */
    private String forDateCreation;
    private String forDateDebutExecution;
    private String forDateFinExecution;
    private String forDescription = null;
    private String forIdExecutionProcess = null;
    private String forIdStep = null;
    private String forIdUser = null;
    private String forNameProcess = null;
    private String forNbEntity;

    /**
     * The state filter is a plain string here, whereas the simple execution process search holds
     * its state criterion as an enum value.
     */
    public String getForCsEtat() {
        return forCsEtat;
    }

    public String getForDateCreation() {
        return forDateCreation;
    }

    public String getForDateDebutExecution() {
        return forDateDebutExecution;
    }

    public String getForDateFinExecution() {
        return forDateFinExecution;
    }

    public String getForDescription() {
        return forDescription;
    }

    public String getForIdExecutionProcess() {
        return forIdExecutionProcess;
    }

    public String getForIdStep() {
        return forIdStep;
    }

    public String getForIdUser() {
        return forIdUser;
    }

    public String getForNameProcess() {
        return forNameProcess;
    }

    public String getForNbEntity() {
        return forNbEntity;
    }

    public void setForCsEtat(final String forCsEtat) {
        this.forCsEtat = forCsEtat;
    }

    public void setForDateCreation(final String forDateCreation) {
        this.forDateCreation = forDateCreation;
    }

    public void setForDateDebutExecution(final String forDateDebutExecution) {
        this.forDateDebutExecution = forDateDebutExecution;
    }

    public void setForDateFinExecution(final String forDateFinExecution) {
        this.forDateFinExecution = forDateFinExecution;
    }

    public void setForDescription(final String forDescription) {
        this.forDescription = forDescription;
    }

    public void setForIdExecutionProcess(final String forIdExecutionProcess) {
        this.forIdExecutionProcess = forIdExecutionProcess;
    }

    public void setForIdStep(final String forIdStep) {
        this.forIdStep = forIdStep;
    }

    public void setForIdUser(final String forIdUser) {
        this.forIdUser = forIdUser;
    }

    public void setForNameProcess(final String forNameProcess) {
        this.forNameProcess = forNameProcess;
    }

    public void setForNbEntity(final String forNbEntity) {
        this.forNbEntity = forNbEntity;
    }

    /**
     * Returns the composite ProcessStep class rather than a simple model, which matches the
     * complex search base class this extends.
     */
    @Override
    public Class<ProcessStep> whichModelClass() {
        return ProcessStep.class;
    }

}
