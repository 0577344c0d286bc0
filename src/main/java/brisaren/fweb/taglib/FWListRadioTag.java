/*
 * Draws the rows given through setData as radio buttons, one per line unless orientation is set to
 * something other than "V".
 */
package brisaren.fweb.taglib;

import java.io.IOException;

public final class FWListRadioTag extends FWListTag {

	private static final long serialVersionUID = 1L;

	private String orientation = "V";

	/** Permet de dessiner un radio
	 * 
	 */
	public void drawTag() throws IOException {
		drawRadio(orientation);
	}

	public void setOrientation(String newOrientation) {
		orientation = newOrientation;
	}

}
