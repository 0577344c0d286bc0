/*
 * Builds an iText PdfPTable from a list of column definitions and then fills it with rows of
 * strings. Columns are first registered in a vector through addColumn or setColumnName. The PDF
 * table is built later by _getDefaultTable, which setDesignFinished(true) and _clearTable call.
 * That step fixes the column count and widths, writes one header cell per column and marks those
 * rows as header rows. addRow and addGroupRow then write body cells with a gray fill that
 * alternates by row parity. Every cell is written through the table's shared default cell, so
 * alignment, span and fill stay on it until a later cell overwrites them. addRow, addGroupRow,
 * clearCells and getRowCount use tableModel directly, so the table must be built before they are
 * called.
 */
package brisaren.framework.printing.itext.dynamique;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPRow;
import com.lowagie.text.pdf.PdfPRowCells;
import com.lowagie.text.pdf.PdfPTable;

import brisaren.framework.printing.itext.exception.FWIException;
import brisaren.globall.util.JAVector;

import java.awt.Color;
import java.util.Iterator;

/**
 * Le manager d'une table
 */
public class FWITableModel {
	public static final int CENTER = Element.ALIGN_CENTER;
	public static final int LEFT = Element.ALIGN_LEFT;
	public static final int RIGHT = Element.ALIGN_RIGHT;

	private int cellPadding = 2;
	private int cellSpacing = 1;
	/**
	 * Background for the body cells of the next row, used only while rowBackground is true; addRow
	 * and addGroupRow set it back to null after each row, so a color lasts for one row only.
	 */
	private Color colorBackGround = null;
	private JAVector columns = new JAVector();
	private Font defaultCellFont = new Font(Font.HELVETICA, 7, Font.NORMAL);
	private Font defaultColumnFont = new Font(Font.HELVETICA, 8, Font.NORMAL);
	private Font defaultGroupFont = new Font(Font.HELVETICA, 8, Font.BOLD);
	/**
	 * Only recorded here; setting it to true is what triggers building the PDF table.
	 */
	private boolean designFinished = false;
	/**
	 * Gray fill for header cells, applied only while rowBackground is true.
	 */
	private float headerGrayScale = 0.9f;
	/**
	 * Passed to the PDF table as its total width when the table is built, so it must be set before
	 * setDesignFinished(true).
	 */
	private float pageWidth = 0.0f;
	private boolean rowBackground = true;
	/**
	 * Gray fill for body rows whose 1-based position, header rows included, is even.
	 */
	private float rowOddGrayScale = 0.95f;
	private boolean showGrid = true;
	private Color tableBorderColor = Color.white;
	private int tableBorderSize = 1;
	/**
	 * Null until _getDefaultTable builds it; _clearTable sets it back to null to force a rebuild.
	 */
	private PdfPTable tableModel = null;

	/**
	 * constructeur FWITableModel
	 */
	public FWITableModel() {
	}

	/**
	 * Sets alignment, no-wrap and header gray fill on the shared default cell before adding the
	 * caption, so these settings carry over to whichever cell is added next unless that call
	 * overwrites them.
	 */
	protected final void _addHeaderCell(FWITableColumn column) throws FWIException {
		// Création d'un(e) phrase
		Phrase phrase = new Phrase(column.getColumnCaption(), column.getFontHeader());
		// Modifier la cellule par défaut du tableau
		tableModel.getDefaultCell().setHorizontalAlignment(column.getAlignementHorizontal());
		tableModel.getDefaultCell().setVerticalAlignment(column.getAlignementVertical());
		tableModel.getDefaultCell().setNoWrap(column.isNowrap());
		// Changer la couleur de fond si nécessaire
		if (rowBackground) {
			tableModel.getDefaultCell().setGrayFill(headerGrayScale);
		}
		// Ajouter le(s) phrase
		tableModel.addCell(phrase);
	}

	protected final void _addRowCell(FWITableColumn column, String content) throws FWIException {
		_addRowCell(column, content, null, 1, 0);
	}

	protected final void _addRowCell(FWITableColumn column, String content, float grayScale) throws FWIException {
		_addRowCell(column, content, null, 1, grayScale);
	}

	protected final void _addRowCell(FWITableColumn column, String content, Font font) throws FWIException {
		_addRowCell(column, content, font, 1, 0);
	}

	/**
	 * A null font falls back to the column's row font; the colspan is set again on every call, so
	 * a span given here applies only to this cell.
	 */
	protected final void _addRowCell(FWITableColumn column, String content, Font font, int collSpan, float grayscale)
			throws FWIException {
		// Création d'un(e) phrase
		Phrase phrase = new Phrase(content, font == null ? column.getFontRow() : font);
		// Modifier la cellule par défaut du tableau
		tableModel.getDefaultCell().setHorizontalAlignment(column.getAlignementHorizontal());
		tableModel.getDefaultCell().setVerticalAlignment(column.getAlignementVertical());
		tableModel.getDefaultCell().setColspan(collSpan);
		// Changer la couleur de fond si nécessaire
		if (rowBackground) {
			tableModel.getDefaultCell().setBackgroundColor(getColorBackGround());
			// a gray scale of 0 means no gray (in iText 2 it would be black over the background)
			if (grayscale > 0) {
				tableModel.getDefaultCell().setGrayFill(grayscale);
			}
		}
		// Ajouter le(s) phrase
		tableModel.addCell(phrase);
	}

	/**
	 * Drops the current table, body rows included, and rebuilds it from the current columns,
	 * leaving only the header.
	 */
	protected final PdfPTable _clearTable() throws FWIException {
		// Vider la table
		tableModel = null;
		// Réinitialiser les valeurs par défaut
		return _getDefaultTable();
	}

	protected final Font _getDefaultCellFont() {
		return defaultCellFont;
	}

	/**
	 * @return la valeur par défaut d'alignement
	 */
	protected final int _getDefaultColumnAlignment() {
		return FWITableModel.CENTER;
	}

	/**
	 * @return la fonte par défaut des colonnes
	 */
	protected final Font _getDefaultColumnFont() {
		return defaultColumnFont;
	}

	/**
	 * retourne la valeur par défaut de la largeur
	 */
	protected final int _getDefaultColumnWidth() {
		return 0; // initialisé à 0, on ne travail pas en pourcent
	}

	protected final Font _getDefaultGroupFont() {
		return defaultGroupFont;
	}

	/**
	 * Builds the table only once; later calls return the same instance until _clearTable resets
	 * it.
	 */
	protected final PdfPTable _getDefaultTable() throws FWIException {
		// Construction du tableau
		if (tableModel == null) {
			// Définir la taille de cellule si elle est définie
			boolean allColumnsWidthsDefined = true;
			// Fixed widths are used only if every column has a nonzero width; the first zero stops
			// the scan. For example, widths 30, 0, 20 stop at index 1, so the table is created
			// with 3 equal columns.
			float[] widths = new float[columns.size()];
			for (int i = 0; i < columns.size(); i++) {
				FWITableColumn col = (FWITableColumn) columns.get(i);
				widths[i] = (float) col.getWidth();
				if (widths[i] == 0) {
					allColumnsWidthsDefined = false;
					break;
				}
			}

			// Créer l'objet réel PDF
			if (allColumnsWidthsDefined) {
				// PdfPTable treats these widths as relative, so 30 and 20 give the columns a 3:2
				// ratio of the table width.
				tableModel = new PdfPTable(widths);
			} else {
				tableModel = new PdfPTable(columns.size());
			}

			// Paramètre la cellule par défaut du tableau
			setCellDefaultAttribute(tableModel.getDefaultCell());

			// Paramètre la tableau
			tableModel.setWidthPercentage(100.0f);
			tableModel.setTotalWidth(getPageWidth());

			// Ajouter l'entête
			Iterator itHeader = columns.iterator();
			// One caption cell per column fills exactly one table row.
			while (itHeader.hasNext()) {
				FWITableColumn column = (FWITableColumn) itHeader.next();
				_addHeaderCell(column);
			}

			// Paramètre l'entête
			tableModel.setHeaderRows(tableModel.size());
		}
		return tableModel;
	}

	protected final void _setDefaultCellFont(Font font) {
		this.defaultCellFont = font;
	}

	protected final void _setDefaultColumnFont(Font font) {
		this.defaultColumnFont = font;
	}

	protected final void _setDefaultGroupFont(Font font) {
		this.defaultGroupFont = font;
	}

	public final void addColumn(String columnName) throws FWIException {
		addColumn(columnName, _getDefaultColumnAlignment(), _getDefaultColumnWidth(), _getDefaultColumnFont());
	}

	/**
	 * The new column's index is the current column count; a width of 0 marks the column as having
	 * no fixed width, and the font is used for body cells, not for the header.
	 */
	public synchronized void addColumn(String columnName, int alignment, int width, Font font) throws FWIException {
		FWITableColumn col = new FWITableColumn(columnName, columns.size());
		col.setAlignementHorizontal(alignment);
		col.setWidth(width);
		col.setFontRow(font);
		columns.add(col);
	}

	/**
	 * Pads the caller's vector with empty strings up to the column count, then writes every
	 * element with the group font.
	 */
	public final void addGroupRow(JAVector row) throws FWIException {
		// Counts header rows too: with only the header present, size() is 1, so nbRow is 2 and
		// this row gets the odd-row gray fill.
		int nbRow = tableModel.size() + 1;
		// add all columns
		for (int i = row.size(); i < columns.size(); i++) {
			row.add("");
		}

		// Only the first cell is given a span of 1; every later cell is passed a span of 0.
		int span = 1;
		for (int x = 0; x < row.size(); x++) {
			if (nbRow % 2 == 0) {
				_addRowCell((FWITableColumn) columns.get(x), (String) row.get(x), _getDefaultGroupFont(), span,
						rowOddGrayScale);
			} else {
				_addRowCell((FWITableColumn) columns.get(x), (String) row.get(x), _getDefaultGroupFont());
			}

			span = 0;
		}

		// Remettre à zero la couleur de fond
		colorBackGround = null;
	}

	public final void addHiddenColumn() throws FWIException {
		addColumn(null, _getDefaultColumnAlignment(), _getDefaultColumnWidth(), _getDefaultColumnFont());
	}

	public final void addNewColumn() throws FWIException {
		addColumn(null, _getDefaultColumnAlignment(), _getDefaultColumnWidth(), _getDefaultColumnFont());
	}

	/**
	 * Adds a row of empty strings, one per column, so it takes the usual alternating fill.
	 */
	public final void addNewRow() throws FWIException {
		JAVector row = new JAVector(getColumnCount());
		for (int i = 0; i < getColumnCount(); i++) {
			row.add("");
		}
		addRow(row);
	}

	/**
	 * Writes one cell per element of row, each matched to the column at the same index; the gray
	 * fill depends on the row's parity.
	 */
	public final void addRow(JAVector row) throws FWIException {
		// Example: with one header row and one body row, size() is 2 and nbRow is 3, which is odd,
		// so these cells get no gray fill from this call.
		int nbRow = tableModel.size() + 1;
		for (int i = 0; i < row.size(); i++) {
			FWITableColumn col = (FWITableColumn) columns.get(i);
			if (nbRow % 2 == 0) {
				_addRowCell(col, (String) row.get(i), rowOddGrayScale);
			} else {
				_addRowCell(col, (String) row.get(i));
			}
		}

		// Remettre à zero la couleur de fond
		colorBackGround = null;
	}

	/**
	 * deleteBodyRows removes the body rows and keeps the header rows set in _getDefaultTable.
	 */
	public final void clearCells() {
		tableModel.deleteBodyRows();
	}

	protected final Chunk getCellChunk(String content, int col) {
		FWITableColumn model = (FWITableColumn) columns.get(col);
		return getChunk(content, model.getFontRow());
	}

	public final int getCellPadding() {
		return cellPadding;
	}

	public final int getCellSpacing() {
		return cellSpacing;
	}

	protected final Chunk getChunk(String content, Font font) {
		return new Chunk(content, font);
	}

	public final Color getColorBackGround() {
		return colorBackGround;
	}

	public final int getColumnCount() {
		return columns.size();
	}

	/**
	 * An index at or beyond the column count gives an empty string; otherwise the result is the
	 * column object's toString.
	 */
	public final String getColumnName(int column) {
		if (column >= getColumnCount()) {
			return "";
		}

		return columns.elementAt(column).toString(); // peut etre caster
														// l'objet et prendre
														// le getCaption of mm
	}

	public final JAVector getColumns() {
		return columns;
	}

	protected final Chunk getHeaderChunk(int col) {
		FWITableColumn model = (FWITableColumn) columns.get(col);
		return getChunk(model.getColumnCaption(), model.getFontHeader());
	}

	public final float getPageWidth() {
		return pageWidth;
	}

	/**
	 * Rebuilds a row's text by joining the content of every chunk in each cell's phrase, one
	 * string per cell; header rows are counted in idx.
	 */
	@Deprecated
	public final JAVector getRowAt(int idx) {
		PdfPRow row = tableModel.getRow(idx);
		PdfPCell[] cells = PdfPRowCells.getCells(row);
		JAVector v = new JAVector(cells.length);
		int i = 0; // index colonne
		for (i = 0; i < cells.length; i++) {
			PdfPCell cell = cells[i];
			Phrase phrase = cell.getPhrase();
			Iterator list = phrase.getChunks().iterator();
			StringBuffer sb = new StringBuffer();
			while (list.hasNext()) {
				Chunk chunk = (Chunk) list.next();
				sb.append(chunk.content());
			}
			v.add(sb.toString());
		}
		return v;
	}

	public final int getRowCount() {
		return tableModel.size();
	}

	public final Color getTableBorderColor() {
		return tableBorderColor;
	}

	public final int getTableBorderSize() {
		return tableBorderSize;
	}

	@Deprecated
	public final Object getValueAt(int row, int column) {
		JAVector v = getRowAt(row);
		return v.get(column);
	}

	public final boolean isDesignFinished() {
		return designFinished;
	}

	public final boolean isRowBackground() {
		return rowBackground;
	}

	public final boolean isShowGrid() {
		return showGrid;
	}

	/**
	 * Applied once to the default cell when the table is built. With the grid shown, the border
	 * value comes from tableBorderSize; otherwise it is 0. Vertical alignment is middle and
	 * no-wrap is on until a cell call changes them.
	 */
	private void setCellDefaultAttribute(PdfPCell cell) {
		if (isShowGrid()) {
			cell.setBorder(getTableBorderSize());
		} else {
			cell.setBorder(0);
		}
		cell.setPadding(getCellPadding());
		cell.setBorderColor(getTableBorderColor());
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setNoWrap(true);
	}

	public final void setCellPadding(int padding) {
		cellPadding = padding;
	}

	public final void setCellSpacing(int spacing) {
		cellSpacing = spacing;
	}

	public final void setColorBackGround(Color color) {
		colorBackGround = color;
	}

	/**
	 * Grows the column list with unnamed default columns until the index exists. For example, with
	 * 2 columns, setColumnName(4, ...) adds columns 2, 3 and 4 and then names column 4.
	 */
	public final void setColumnName(int column, String columnName) throws FWIException {
		if (column >= getColumnCount()) {
			while (getColumnCount() <= column) {
				addNewColumn();
			}
		}

		// Modifier le nom du champs
		FWITableColumn model = (FWITableColumn) columns.get(column);
		model.setColumnCaption(columnName);
	}

	/**
	 * Setting false only records the flag; an already built table is kept.
	 */
	public final void setDesignFinished(boolean designFinished) throws FWIException {
		this.designFinished = designFinished;
		if (designFinished) {
			tableModel = _getDefaultTable();
		}
	}

	public final void setPageWidth(float width) {
		pageWidth = width;
	}

	public final void setRowBackground(boolean rowBackground) {
		this.rowBackground = rowBackground;
	}

	public final void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public final void setTableBorderColor(Color color) {
		tableBorderColor = color;
	}

	public final void setTableBorderSize(int size) {
		tableBorderSize = size;
	}
}
