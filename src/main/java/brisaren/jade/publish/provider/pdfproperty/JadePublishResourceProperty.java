package brisaren.jade.publish.provider.pdfproperty;

import java.awt.Color;

/**
 * Définition d'une propriété PDF utilisée par JadePublishResourceImpl
 * 
 */
public final class JadePublishResourceProperty {

	/**
	 * Zero means unset. A zero left offset makes the right offset apply, and a zero bottom offset
	 * makes the top offset apply, so 0 cm itself cannot be requested from the left or bottom.
	 */
	private float cmFromBottom = 0;
	private float cmFromLeft = 0;
	private float cmFromRight = 0;
	private float cmFromTop = 0;
	/**
	 * These defaults match the ones used when the XML omits the font attributes.
	 */
	private Color fontColor = Color.black;
	private String fontName = "Helvetica";
	private int fontSize = 6;
	/**
	 * Stays null until set. The name is looked up as a getter on JadePublishDocumentInfo, then in
	 * its document property bag. On pages of merged child documents, or of a document without
	 * children, page.number, page.count and page.number.and.count are computed per page instead.
	 */
	private String propertyName = null;

	/**
	 * Returns the centimeters from bottom.
	 * 
	 * @return Returns the centimeters from bottom.
	 */
	public float getCentimetersFromBottom() {
		return cmFromBottom;
	}

	/**
	 * Returns the centimeters from left.
	 * 
	 * @return Returns the centimeters from left.
	 */
	public float getCentimetersFromLeft() {
		return cmFromLeft;
	}

	/**
	 * Returns the centimeters from right.
	 * 
	 * @return Returns the centimeters from right.
	 */
	public float getCentimetersFromRight() {
		return cmFromRight;
	}

	/**
	 * Returns the centimeters from top.
	 * 
	 * @return Returns the centimeters from top.
	 */
	public float getCentimetersFromTop() {
		return cmFromTop;
	}

	/**
	 * Returns the fontColor.
	 * 
	 * @return Returns the fontColor.
	 */
	public Color getFontColor() {
		return fontColor;
	}

	/**
	 * Returns the fontName.
	 * 
	 * @return Returns the fontName.
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * Returns the fontSize.
	 * 
	 * @return Returns the fontSize.
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * Returns the propertyName.
	 * 
	 * @return Returns the propertyName.
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * Sets the centimeters from bottom.
	 * <p>
	 * Valeur par défault = 0.
	 * 
	 * @param centimeters
	 *            The centimeters from bottom to set.
	 */
	public void setCentimetersFromBottom(float centimeters) {
		cmFromBottom = centimeters;
	}

	/**
	 * Sets the centimeters from left.
	 * <p>
	 * Valeur par défault = 0.
	 * 
	 * @param centimeters
	 *            The centimeters from left to set.
	 */
	public void setCentimetersFromLeft(float centimeters) {
		cmFromLeft = centimeters;
	}

	/**
	 * Sets the centimeters from right.
	 * <p>
	 * Valeur par défault = 0.
	 * 
	 * @param centimeters
	 *            The centimeters from right to set.
	 */
	public void setCentimetersFromRight(float centimeters) {
		cmFromRight = centimeters;
	}

	/**
	 * Sets the centimeters from top.
	 * <p>
	 * Valeur par défault = 0.
	 * 
	 * @param centimeters
	 *            The centimeters from top to set.
	 */
	public void setCentimetersFromTop(float centimeters) {
		cmFromTop = centimeters;
	}

	/**
	 * Sets the fontColor.
	 * <p>
	 * Valeur par défault = Color.black.
	 * 
	 * @param color
	 *            The fontColor to set.
	 */
	public void setFontColor(Color color) {
		fontColor = color;
	}

	/**
	 * Sets the fontName.
	 * <p>
	 * Valeur par défault = Helvetica.
	 * 
	 * @param name
	 *            The fontName to set.
	 */
	public void setFontName(String name) {
		fontName = name;
	}

	/**
	 * Sets the fontSize.
	 * <p>
	 * Valeur par défault = 6.
	 * 
	 * @param size
	 *            The fontSize to set.
	 */
	public void setFontSize(int size) {
		fontSize = size;
	}

	/**
	 * Sets the propertyName.
	 * <p>
	 * Doit correspondre à un attribut (propriété) de <code>JadePublishDocumentInfo</code>.
	 * 
	 * @param propertyName
	 *            The propertyName to set.
	 */
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
}
