package brisaren.framework.printing.itext.dynamique;

import com.lowagie.text.Element;
import com.lowagie.text.Font;

import brisaren.jade.client.util.JadeStringUtil;

/**
 * <B> Cette classe permet de définir une colonne de table </B><BR>
 * <BR>
 */
public final class FWITableColumn {

    // Texte spécial permettant d'identifier les colonnes à cacher
    private static final String HIDDEN_COLUMN = "";

    private int alignementHorizontal = Element.ALIGN_CENTER;
    private int alignementVertical = Element.ALIGN_MIDDLE;
    /**
     * A default-constructed column carries the hidden-column marker as its caption.
     */
    private String columnCaption = HIDDEN_COLUMN;

    private int columnPosition = 0;

    /**
     * No constructor sets the header font, so every column starts with this one until
     * setFontHeader is called.
     */
    private Font fontHeader = new Font(Font.TIMES_ROMAN, 9f, Font.BOLD);
    private Font fontRow = new Font(Font.HELVETICA, 8f, Font.NORMAL);

    private boolean nowrap = true;

    // Largeur de la colonne
    private double width = 0;

    /**
     * Constructeur par défaut.
     */
    public FWITableColumn() {
        super();
    }

    /**
     * Constructeur de la classe
     * 
     * 
     * @param columnName
     *            String
     * @param pos
     *            int
     */
    public FWITableColumn(String columnName, int pos) {
        super();
        columnCaption = columnName;
        columnPosition = pos;

    }

    /**
     * Constructeur
     * 
     * @param columnName
     *            java.lang.String
     * @param alignment
     *            int
     * @param width
     *            int
     * @param font
     *            Font
     * @param pos
     *            int
     */
    public FWITableColumn(String columnName, int alignment, int width, Font font, int pos) {
        super();

        // A blank name is normalised to HIDDEN_COLUMN. The other constructor and setColumnCaption
        // store the caption as given.
        columnCaption = (!JadeStringUtil.isBlank(columnName)) ? columnName : HIDDEN_COLUMN;
        columnPosition = pos;
        alignementHorizontal = alignment;
        // The int width is widened to double. No range check is made, so 0 and negative values are
        // kept.
        this.width = width;
        // The given font applies to row cells only. The header keeps its default font.
        fontRow = font;
    }

    /**
     * Returns the alignementHorizontal.
     * 
     * @return int
     */
    public int getAlignementHorizontal() {
        return alignementHorizontal;
    }

    /**
     * Returns the alignementVertical.
     * 
     * @return int
     */
    public int getAlignementVertical() {
        return alignementVertical;
    }

    /**
     * Returns the columnCaption.
     * 
     * @return String
     */
    public String getColumnCaption() {
        return columnCaption;
    }

    /**
     * Returns the columnPosition.
     * 
     * @return int
     */
    public int getColumnPosition() {
        return columnPosition;
    }

    /**
     * Returns the header font.
     * 
     * @return Font
     */
    public Font getFontHeader() {
        return fontHeader;
    }

    public Font getFontRow() {
        return fontRow;
    }

    /**
     * Returns the width.
     * 
     * @return double
     */
    public double getWidth() {
        return width;
    }

    /**
     * Returns the nowrap.
     * 
     * @return boolean
     */
    public boolean isNowrap() {
        return nowrap;
    }

    /**
     * Sets the alignementHorizontal.
     * 
     * @param alignement
     *            The alignementHorizontal to set
     */
    public void setAlignementHorizontal(int alignement) {
        alignementHorizontal = alignement;
    }

    /**
     * Sets the alignementVertical.
     * 
     * @param alignement
     *            The alignementVertical to set
     */
    public void setAlignementVertical(int alignement) {
        this.alignementVertical = alignement;
    }

    /**
     * Sets the columnCaption.
     * 
     * @param caption
     *            The columnCaption to set
     */
    public void setColumnCaption(String caption) {
        // Stored without the blank-to-HIDDEN_COLUMN normalisation done by the five-argument
        // constructor.
        columnCaption = caption;
    }

    /**
     * Sets the columnPosition.
     * 
     * @param position
     *            The columnPosition to set
     */
    public void setColumnPosition(int position) {
        columnPosition = position;
    }

    /**
     * Sets the header font.
     * 
     * @param font
     *            The font to set
     */
    public void setFontHeader(Font font) {
        fontHeader = font;
    }

    public void setFontRow(Font font) {
        fontRow = font;
    }

    /**
     * Sets the nowrap.
     * 
     * @param noWrap
     *            The nowrap to set
     */
    public void setNowrap(boolean noWrap) {
        this.nowrap = noWrap;
    }

    /**
     * Sets the width.
     * 
     * @param width
     *            The width to set
     */
    public void setWidth(double width) {
        this.width = width;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return columnCaption;
    }

}
