/*
 * Draws the system-code list by delegating to the inherited drawSelect method.
 */
package brisaren.fweb.taglib;

import java.io.IOException;

public final class FWSystemCodeSelectTag extends FWSystemCodeTag {
    private static final long serialVersionUID = 1L;

    @Override
    public void drawTag() throws IOException {
        drawSelect();
    }
}
