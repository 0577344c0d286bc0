/*
 * Draws the prepared code list as an HTML select with one option per code.
 */
package brisaren.fweb.taglib;

import java.io.IOException;

public final class FWCodeSelectTag extends FWCodeTag {

	private static final long serialVersionUID = 1L;

	public void drawTag() throws IOException {
		drawSelect();
	}


}
