/*
 * Lists the states a process entity can be in, each bound to an i18n key. toLabel turns that key
 * into text in the current thread's language through JadeProcessUtilsEnumProcess.getLabel.
 */
package ch.brisaren.jade.process.business.enumProcess;

public enum JadeProcessEntityStateEnum {

    COMPUT("brisaren.jade.process.entity.state.comput"),
    ERROR("brisaren.jade.process.entity.state.error"),
    INIT("brisaren.jade.process.entity.state.init"),
    INJECT("brisaren.jade.process.entity.inject"),
    PREPARATION_STEP("brisaren.jade.process.entity.state.preaparationStep"),
    WARNING("brisaren.jade.process.entity.state.warning");

    private final String idLabel;

    JadeProcessEntityStateEnum(String idLabel) {
        this.idLabel = idLabel;
    }

    public String toLabel() {
        return JadeProcessUtilsEnumProcess.getLabel(idLabel);
    }

}
