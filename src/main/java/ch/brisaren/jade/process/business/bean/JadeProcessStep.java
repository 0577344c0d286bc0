/*
 * Mutable record of one step within a process execution: its state enum, the ids of the step and
 * of its execution, a step key, an order, a time and two entity counts. Apart from the state,
 * every field is a String and none is parsed or checked here, so counts, order and time stay text
 * and are null until set.
 */
package ch.brisaren.jade.process.business.bean;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessStepStateEnum;

public class JadeProcessStep {
    private JadeProcessStepStateEnum csState = null;
    private String idExecutionProcess = null;
    private String idStep = null;
    private String keyStep = null;
    private String nbEntite = null;
    /**
     * The field and its accessors keep the spelling Seleced, so bean property names derived from
     * getNbEntiteSeleced use it as written.
     */
    private String nbEntiteSeleced = null;
    /**
     * The order is held as text, so comparing two orders as strings puts "10" before "9".
     */
    private String ordre = null;
    private String time = null;

    public JadeProcessStepStateEnum getCsState() {
        return csState;
    }

    public String getIdExecutionProcess() {
        return idExecutionProcess;
    }

    public String getIdStep() {
        return idStep;
    }

    public String getKeyStep() {
        return keyStep;
    }

    public String getNbEntite() {
        return nbEntite;
    }

    public String getNbEntiteSeleced() {
        return nbEntiteSeleced;
    }

    public String getOrdre() {
        return ordre;
    }

    public String getTime() {
        return time;
    }

    public void setCsState(JadeProcessStepStateEnum csState) {
        this.csState = csState;
    }

    public void setIdExecutionProcess(String idExecutionProcess) {
        this.idExecutionProcess = idExecutionProcess;
    }

    public void setIdStep(String idStep) {
        this.idStep = idStep;
    }

    public void setKeyStep(String keyStep) {
        this.keyStep = keyStep;
    }

    public void setNbEntite(String nbEntite) {
        this.nbEntite = nbEntite;
    }

    public void setNbEntiteSeleced(String nbEntiteSeleced) {
        this.nbEntiteSeleced = nbEntiteSeleced;
    }

    public void setOrdre(String ordre) {
        this.ordre = ordre;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
