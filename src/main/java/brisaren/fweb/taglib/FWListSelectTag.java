/*
 * Draws the rows given through setData as an HTML select with one option per row.
 */
package brisaren.fweb.taglib;

import java.io.IOException;

public final class FWListSelectTag extends FWListTag {
	
	private static final long serialVersionUID = 1L;

	public void drawTag() throws IOException {
		drawSelect();
	}

}
