/*
 * States of one process step: INIT, RUNNING, VALIDATE, DONE, DONE_WITH_ENTITY_LOG, BUSINESS_ERROR
 * and ABORTED. As in the entity-state enum, ordinals follow alphabetical declaration order, and
 * toLabel localises the constant's key.
 */
package ch.brisaren.jade.process.business.enumProcess;

public enum JadeProcessStepStateEnum {

    ABORTED("brisaren.jade.process.step.state.aborted"), BUSINESS_ERROR("brisaren.jade.process.step.state.businessError"),
    DONE("brisaren.jade.process.step.state.done"),
    DONE_WITH_ENTITY_LOG("brisaren.jade.process.step.state.doneWithEntityLog"),
    INIT("brisaren.jade.process.step.state.init"), RUNNING("brisaren.jade.process.step.state.running"),
    VALIDATE("brisaren.jade.process.step.state.validate");

    private final String idLabel;

    JadeProcessStepStateEnum(String idLabel) {
        this.idLabel = idLabel;
    }

    public String toLabel() {
        return JadeProcessUtilsEnumProcess.getLabel(idLabel);
    }

}
