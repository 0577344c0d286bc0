/*
 * Draws the system-code list through the inherited drawRadio, passing the orientation, which
 * defaults to "V".
 */
package brisaren.fweb.taglib;

import java.io.IOException;

public final class FWSystemCodeRadioTag extends FWSystemCodeTag {
    private static final long serialVersionUID = 1L;

    private String orientation = "V";

    @Override
    public void drawTag() throws IOException {
        drawRadio(orientation);
    }

    public void setOrientation(String newOrientation) {

        orientation = newOrientation;

    }

}
