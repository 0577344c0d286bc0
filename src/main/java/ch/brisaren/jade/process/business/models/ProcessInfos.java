/*
 * Carries a snapshot of one process run as plain mutable state: its state enum and a translated
 * label, entity counts, timing for the current step, a progress value, log entries and a job uid.
 * No method computes or checks anything. Each setter replaces one field and the matching getter
 * returns it unchanged, so values stay consistent only if the code filling the object keeps them
 * so. Fields can be set in any order, and any field never set keeps its initial value.
 */
package ch.brisaren.jade.process.business.models;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessStateEnum;
import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfos;

public class ProcessInfos {

    /**
     * Every counter, time, label and identifier starts null rather than zero or empty, so a reader
     * can tell "never set" from a real zero. Unboxing one of these before it is set, for example
     * into an int, throws NullPointerException.
     */
    private Long averageTimeEntite = null;
    private JadeProcessStateEnum csEtatProcess = null;
    private String csEtatTranslate = null;
    private Long expectedTimeCurrentStep = null;
    private String idCurrentStep = null;
    /**
     * The three Boolean flags start false instead of null. Their setters still accept null, and a
     * flag set to null makes its getter return null, so unboxing that result into a boolean would
     * throw.
     */
    private Boolean isCurrentStepExecutable = false;
    private Boolean isStepValidable = false;
    /**
     * The array reference is stored and returned as is, so the caller of setLogs and every reader
     * of getLogs share one array, and a change to its elements by either is seen by the other.
     */
    private SimpleLogInfos[] logs = null;
    private Integer nbEntite = null;
    private Integer nbEntiteManual = null;
    private Integer nbEntiteNotTreat = null;
    private Integer nbEntiteOnError = null;
    private Integer nbEntiteSelected = null;
    private Integer nbEntiteTreatCurrentStep = null;
    /**
     * The step number is held as text, not as a number, so comparing or sorting it follows string
     * rules: "10" sorts before "9".
     */
    private String numberStep = null;
    private Boolean processHasExceptionError = false;

    /**
     * The type is Float, and nothing here fixes its range or scale. Whoever fills the field and
     * whoever displays it must agree on the meaning, for example 0 to 1 or 0 to 100.
     */
    private Float progress = null;

    /**
     * Two separate fields hold the time of the current step, an Integer and a Long. Each has its
     * own getter and setter, and neither is derived from the other.
     */
    private Integer timeCurrentStep = null;
    private Long timeCurrentStep2 = null;
    private String uidJob = null;

    public Long getAverageTimeEntite() {
        return averageTimeEntite;
    }

    public JadeProcessStateEnum getCsEtatProcess() {
        return csEtatProcess;
    }

    public String getCsEtatTranslate() {
        return csEtatTranslate;
    }

    public Long getExpectedTimeCurrentStep() {
        return expectedTimeCurrentStep;
    }

    public String getIdCurrentStep() {
        return idCurrentStep;
    }

    public Boolean getIsStepValidable() {
        return isStepValidable;
    }

    public SimpleLogInfos[] getLogs() {
        return logs;
    }

    public Integer getNbEntite() {
        return nbEntite;
    }

    public Integer getNbEntiteManual() {
        return nbEntiteManual;
    }

    public Integer getNbEntiteNotTreat() {
        return nbEntiteNotTreat;
    }

    public Integer getNbEntiteOnError() {
        return nbEntiteOnError;
    }

    public Integer getNbEntiteSelected() {
        return nbEntiteSelected;
    }

    public Integer getNbEntiteTreatCurrentStep() {
        return nbEntiteTreatCurrentStep;
    }

    public String getNumberStep() {
        return numberStep;
    }

    public Boolean getProcessHasExceptionError() {
        return processHasExceptionError;
    }

    public Float getProgress() {
        return progress;
    }

    public Integer getTimeCurrentStep() {
        return timeCurrentStep;
    }

    public Long getTimeCurrentStep2() {
        return timeCurrentStep2;
    }

    public String getUidJob() {
        return uidJob;
    }

    /**
     * Reads the field written by setIsCurrentStepExecutable. Unlike the other accessors it follows
     * the "is" prefix, while its setter keeps the "setIs" form.
     */
    public Boolean isCurrentStepExecutable() {
        return isCurrentStepExecutable;
    }

    public void setAverageTimeEntite(Long averageTimeEntite) {
        this.averageTimeEntite = averageTimeEntite;
    }

    public void setCsEtatProcess(JadeProcessStateEnum csEtatProcess) {
        this.csEtatProcess = csEtatProcess;
    }

    public void setCsEtatTranslate(String csEtatTranslate) {
        this.csEtatTranslate = csEtatTranslate;
    }

    public void setExpectedTimeCurrentStep(Long expectedTimeCurrentStep) {
        this.expectedTimeCurrentStep = expectedTimeCurrentStep;
    }

    public void setIdCurrentStep(String idCurrentStep) {
        this.idCurrentStep = idCurrentStep;
    }

    public void setIsCurrentStepExecutable(Boolean isCurrentStepExecutable) {
        this.isCurrentStepExecutable = isCurrentStepExecutable;
    }

    public void setIsStepValidable(Boolean isStepValidable) {
        this.isStepValidable = isStepValidable;
    }

    public void setLogs(SimpleLogInfos[] logs) {
        this.logs = logs;
    }

    public void setNbEntite(Integer nbEntite) {
        this.nbEntite = nbEntite;
    }

    public void setNbEntiteManual(Integer nbEntiteManual) {
        this.nbEntiteManual = nbEntiteManual;
    }

    public void setNbEntiteNotTreat(Integer nbEntiteNotTreat) {
        this.nbEntiteNotTreat = nbEntiteNotTreat;
    }

    public void setNbEntiteOnError(Integer nbEntiteOnError) {
        this.nbEntiteOnError = nbEntiteOnError;
    }

    public void setNbEntiteSelected(Integer nbEntiteSelected) {
        this.nbEntiteSelected = nbEntiteSelected;
    }

    public void setNbEntiteTreatCurrentStep(Integer nbEntiteTreatCurrentStep) {
        this.nbEntiteTreatCurrentStep = nbEntiteTreatCurrentStep;
    }

    public void setNumberStep(String numberStep) {
        this.numberStep = numberStep;
    }

    public void setProcessHasExceptionError(Boolean processHasExceptionError) {
        this.processHasExceptionError = processHasExceptionError;
    }

    public void setProgress(Float progress) {
        this.progress = progress;
    }

    public void setTimeCurrentStep(Integer timeCurrentStep) {
        this.timeCurrentStep = timeCurrentStep;
    }

    public void setTimeCurrentStep2(Long timeCurrentStep2) {
        this.timeCurrentStep2 = timeCurrentStep2;
    }

    public void setUidJob(String uidJob) {
        this.uidJob = uidJob;
    }

}
