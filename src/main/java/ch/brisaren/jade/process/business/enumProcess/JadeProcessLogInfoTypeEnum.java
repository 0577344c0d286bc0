/*
 * Kinds of log entries: entity and process errors, entity and process warnings, plus one
 * other-entity kind. Each constant holds an i18n key that toLabel resolves in the current thread's
 * language.
 */
package ch.brisaren.jade.process.business.enumProcess;

public enum JadeProcessLogInfoTypeEnum {

    ENTITY_ERROR("brisaren.jade.process.log.type.errorEntity"),
    PROCESS_ERROR("brisaren.jade.process.log.type.errorProcess"),
    OTHER_ENTITY("brisaren.jade.process.log.type.otherEntity"),
    ENTIY_WARNING("brisaren.jade.process.log.type.warningEntity"),
    PROCESS_WARNING("brisaren.jade.process.log.type.warningProcess");

    private final String idLabel;

    JadeProcessLogInfoTypeEnum(String idLabel) {
        this.idLabel = idLabel;
    }

    public String toLabel() {
        return JadeProcessUtilsEnumProcess.getLabel(idLabel);
    }

}
