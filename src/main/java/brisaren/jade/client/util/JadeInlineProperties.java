/*
 * Holds key/value properties parsed from Properties-format text, plus a non-negative preference
 * that orders instances so higher preferences sort first.
 */
package brisaren.jade.client.util;

import brisaren.jade.common.JadeCodingUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Properties;

public class JadeInlineProperties extends Properties implements Comparable {

	private static final long serialVersionUID = 1L;
	private int oPreferenceValue;

	public int compareTo(Object o) {
		if (o == null) {
			throw new NullPointerException("compared object is null");
		} else if (o instanceof JadeInlineProperties) {
			// Subtracts this preference from the other's, so higher values come first: this=5 and
			// other=2 gives -3. Both values stay at zero or above through setPreference, so the
			// difference cannot overflow.
			return ((JadeInlineProperties) o).getPreference() - this.getPreference();
		} else {
			throw new ClassCastException("compared object is not a " + JadeInlineProperties.class);
		}
	}

	/**
	 * Returns the preference value (default: 0)
	 */
	public final int getPreference() {

		return this.oPreferenceValue;
	}

	public void setPreference(int pPreference) {
		if (pPreference < 0) {
			throw new IllegalArgumentException("preference property must be >= 0: " + pPreference);
		} else {
			this.oPreferenceValue = pPreference;
		}
	}

	/**
	 * 
	 * @param pPairsString
	 *            key/value pairs in the java.util.Properties format
	 * 
	 */
	public void setValues(String pPairsString) {
		Reader xReader = new StringReader(pPairsString);
		try {
			// Merges parsed pairs into the existing entries: keys already present are overwritten,
			// and other keys are kept.
			load(xReader);
		} catch (IOException xEx) {
			throw new IllegalStateException(
					"unexpected exception: IOException while reading from a StringReader: " + xEx.getMessage());
		} finally {
			try {
				xReader.close();
			} catch (IOException e) {
				JadeCodingUtil.catchException(this, "setValues()", e);

			}
		}
	}
}
