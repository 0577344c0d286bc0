/*
 * Marks a process property as computed or provided. toLabel resolves each constant's i18n key into
 * display text for the current language.
 */
package ch.brisaren.jade.process.business.enumProcess;

public enum JadeProcessPropertieTypeEnum {

    COMPUTED("brisaren.jade.process.propertie.type.computed"), PROVIDED("brisaren.jade.process.propertie.type.provided");

    private final String idLabel;

    JadeProcessPropertieTypeEnum(String idLabel) {
        this.idLabel = idLabel;
    }

    public String toLabel() {
        return JadeProcessUtilsEnumProcess.getLabel(idLabel);
    }

}
