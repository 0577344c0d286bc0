/*
 * States a process execution can hold, among them INIT, several waiting states, RUNNING_STEP,
 * FINISHED, ABORTED and EXCEPTION_ERROR. The constants are declared in alphabetical order, so
 * ordinal() and compareTo follow name order; do not use them to rank how far a run has got.
 */
package ch.brisaren.jade.process.business.enumProcess;

public enum JadeProcessStateEnum {

    ABORTED("brisaren.jade.process.executionProcess.state.aborted"),
    COMPUTING_POPULATION("brisaren.jade.process.executionProcess.state.computingPopulation"),
    EXCEPTION_ERROR("brisaren.jade.process.executionProcess.state.exceptionError"),
    FINICHED_RUNNING_STEP("brisaren.jade.process.executionProcess.state.finichedRunnigStep"),
    FINISHED("brisaren.jade.process.executionProcess.state.finished"),
    INIT("brisaren.jade.process.executionProcess.state.init"),
    POPULATION_CREATED("brisaren.jade.process.executionProcess.state.populationCreated"),
    RUNNING_STEP("brisaren.jade.process.executionProcess.state.runningStep"),
    WAITING_FOR_VALIDATE("brisaren.jade.process.executionProcess.state.waitingForValidate"),
    WAITING_TO_CREATE_ENTITYS("brisaren.jade.process.executionProcess.state.waitingToCreateEntity"),
    WAITING_TO_EXECUTE_STEP("brisaren.jade.process.executionProcess.state.waitingToExecuteStep"),
    WAITING_TO_RUN("brisaren.jade.process.executionProcess.state.waitingToRun");

    private final String idLabel;

    JadeProcessStateEnum(String idLabel) {
        this.idLabel = idLabel;
    }

    /**
     * Each call looks the key up again, so the text follows the language of the thread that calls
     * it.
     */
    public String toLabel() {
        return JadeProcessUtilsEnumProcess.getLabel(idLabel);
    }

}
