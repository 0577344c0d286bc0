/*
 * Combines an execution process record and a step record into one composite model. The id is read
 * from and written to the step part, while the spy value comes from the process part, so swapping
 * either part through its setter changes what those accessors return.
 */
package ch.brisaren.jade.process.business.models.process;

import ch.brisaren.jade.process.business.models.step.SimpleStep;

import brisaren.jade.persistence.model.JadeComplexModel;

public class ProcessStep extends JadeComplexModel {

    private SimpleExecutionProcess simpleExecutionProcess = null;
    private SimpleStep simpleStep = null;

    /**
     * Both parts are created here because the id and spy accessors dereference them without a null
     * check; passing null to either setter later makes those accessors throw NullPointerException.
     */
    public ProcessStep() {

        simpleExecutionProcess = new SimpleExecutionProcess();
        simpleStep = new SimpleStep();
    }

    @Override
    public String getId() {
        return simpleStep.getId();
    }

    public SimpleExecutionProcess getSimpleExecutionProcess() {
        return simpleExecutionProcess;
    }

    public SimpleStep getSimpleStep() {
        return simpleStep;
    }

    @Override
    public String getSpy() {
        return simpleExecutionProcess.getSpy();
    }

    @Override
    public void setId(final String id) {
        simpleStep.setId(id);
    }

    public void setSimpleExecutionProcess(final SimpleExecutionProcess simpleExecutionProcess) {
        this.simpleExecutionProcess = simpleExecutionProcess;
    }

    public void setSimpleStep(final SimpleStep simpleStep) {
        this.simpleStep = simpleStep;
    }

    @Override
    public void setSpy(final String spy) {
        simpleExecutionProcess.setSpy(spy);
    }

}
