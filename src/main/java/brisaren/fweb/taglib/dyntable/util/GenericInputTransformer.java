/*
 * Maps a dynamic-table tag to the GenericInput subclass that renders it, so that
 * Column.registerInputTag can work with any supported tag.
 */
package brisaren.fweb.taglib.dyntable.util;

import brisaren.fweb.taglib.dyntable.GenericInputTag;
import brisaren.fweb.taglib.dyntable.InputNSSTextTag;
import brisaren.fweb.taglib.dyntable.InputTextTag;
import brisaren.fweb.taglib.dyntable.OptionTag;
import brisaren.fweb.taglib.dyntable.SelectTag;

public final class GenericInputTransformer {
    /**
     * Method transform.
     * 
     * @param genericInputTag
     * @return GenericInput
     */
    public static GenericInput transform(GenericInputTag genericInputTag) {
        GenericInput input = null;

        // The checks run in this order and the first match wins. A tag of none of the four types
        // yields null, which Column.registerInputTag adds to its list as is.
        if (genericInputTag instanceof InputTextTag) {
            input = new InputText((InputTextTag) genericInputTag);
        } else if (genericInputTag instanceof SelectTag) {
            input = new Select((SelectTag) genericInputTag);
        } else if (genericInputTag instanceof OptionTag) {
            input = new Option((OptionTag) genericInputTag);
        } else if (genericInputTag instanceof InputNSSTextTag) {
            input = new InputNSSText((InputNSSTextTag) genericInputTag);
        }
        return input;
    }

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private GenericInputTransformer() {
    }
}
