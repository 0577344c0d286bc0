/*
 * Feeds the list tags from a caller-supplied Vector of String arrays; in each row the first
 * element becomes the value and the second the label.
 */
package brisaren.fweb.taglib;

import java.util.Enumeration;
import java.util.Vector;

public abstract class FWListTag extends FWList {
	private Vector data = new Vector();

	public void prepareListe() {
		Enumeration enumeration = data.elements();
		vValeurs.removeAllElements();
		vLibelles.removeAllElements();
		while (enumeration.hasMoreElements()) {
			String[] values = (String[]) enumeration.nextElement();
			vValeurs.add(values[0]);
			vLibelles.add(values[1]);
		}
	}

	public final void setData(Vector data)
	{
		this.data = data;
	}

}
