package brisaren.framework.printing.itext.dynamique;

import com.lowagie.text.Font;
import com.lowagie.text.pdf.PdfPTable;

import brisaren.framework.printing.itext.exception.FWIException;
import brisaren.globall.util.JAVector;

import java.awt.Color;

/**
 * Table dynamique dont la définition et les lignes sont stockées dans un FWIDynamicTableModel.
 */
public class FWIDocumentTable {

    /**
     * Each table owns its own model. Column definitions and rows are kept there, not in this
     * class.
     */
    private FWIDynamicTableModel model = new FWIDynamicTableModel();
    /**
     * Cells from addCell collect here until addRow or addGroupRow hands them over. Null means
     * there are no pending cells.
     */
    private JAVector newRow = null;

    public FWIDocumentTable() {
        super();
        _initialize();
    }

    /**
     * Font par défaut pour les cellules
     * 
     * @return com.lowagie.text.Font
     */
    protected com.lowagie.text.Font _getDefaultCellFont() {
        return _getModel()._getDefaultCellFont();
    }

    /**
     * Alignement par défaut des colonnes
     * 
     * @return int
     */
    protected int _getDefaultColumnAlignment() {
        return _getModel()._getDefaultColumnAlignment();
    }

    /**
     * Font par défaut pour les colonnes
     * 
     * @return com.lowagie.text.Font
     */

    protected com.lowagie.text.Font _getDefaultColumnFont() {
        return _getModel()._getDefaultColumnFont();
    }

    /**
     * Retourne une largeur par defaut
     * 
     * @return int
     */

    protected int _getDefaultColumnWidth() {
        return _getModel()._getDefaultColumnWidth();
    }

    /**
     * Font par défaut pour les groupes
     * 
     * @return com.lowagie.text.Font
     */

    protected com.lowagie.text.Font _getDefaultGroupFont() {
        return _getModel()._getDefaultGroupFont();
    }

    /**
     * Retourne le modèle de la table
     * 
     * @return brisaren.framework.printing.itext.dynamique.FWIDynamicTableModel
     */
    protected final FWIDynamicTableModel _getModel() {
        return model;
    }

    /**
     * Permet de générer la table définie dans le modèle
     * 
     * @return PdfPTable
     */
    protected final PdfPTable _getTable() throws FWIException {
        // Builds the table from whatever the model holds at the moment of the call.
        return _getModel()._getDefaultTable();
    }

    /**
     * Initialisation des composants de la classe
     */
    protected final void _initialize() {

        // Discards any cells that were added but not yet passed to a row.
        newRow = null;

    }

    /**
     * @param obj
     *            Object représentant une cellule
     */
    public final void addCell(Object obj) {
        if (newRow == null) {
            newRow = new JAVector();
        }
        newRow.add(obj);

    }

    /**
     * Ajoute une colonne à la table
     * 
     * @param columnName
     *            String
     * @exception FWIException
     *                La description de l'exception
     */
    public final void addColumn(String columnName) throws FWIException {
        addColumn(columnName, _getDefaultColumnAlignment(), _getDefaultColumnFont());
    }

    /**
     * Ajoute une colonne
     * 
     * @param columnName
     *            java.lang.String
     * @param alignment
     *            int
     * @exception FWIException
     *                La description de l'exception
     * 
     */
    public final void addColumn(String columnName, int alignment) throws FWIException {
        addColumn(columnName, alignment, _getDefaultColumnFont());
    }

    /**
     * Permet d'ajouter une colonne
     * 
     * @param columnName
     *            java.lang.String
     * @param alignment
     *            int
     * @param font
     *            com.lowagie.text.Font
     * @exception FWIException
     *                La description de l'exception
     */

    public final void addColumn(String columnName, int alignment, Font font) throws FWIException {
        // Without an explicit width the column is given a width of 0.
        addColumn(columnName, alignment, 0, font);
    }

    /**
     * Ajoute une colonne à la table
     * 
     * @param columnName
     *            String
     * @param alignment
     *            int
     * @param width
     *            int
     * @exception FWIException
     *                La description de l'exception
     */
    public final void addColumn(String columnName, int alignment, int width) throws FWIException {
        addColumn(columnName, alignment, width, _getDefaultColumnFont());
    }

    /**
     * Permet d'ajouter une colonne. Une largeur de -1 affiche le texte de la colonne en blanc.
     * 
     * @param columnName
     *            java.lang.String
     * @param alignment
     *            int
     * @param width
     *            int
     * @param font
     *            com.lowagie.text.Font
     * @exception FWIException
     *                La description de l'exception
     */
    public final void addColumn(String columnName, int alignment, int width, Font font) throws FWIException {

        // A white copy of the given Font is used, so other users of that same instance keep
        // their colour.
        if (width == -1) {
            font = new Font(font);
            font.setColor(Color.white);
        }

        _getModel().addColumn(columnName, alignment, width, font);

    }

    /**
     * Ajoute une nouvelle ligne de groupe
     * 
     * @exception FWIException
     *                La description de l'exception
     */
    public final void addGroupRow() throws FWIException {
        // Without pending cells no group row is added at all. addRow behaves differently and adds
        // an empty row.
        if (newRow != null) {
            addGroupRow(newRow);
        }
        newRow = null;
    }

    /**
     * Ajoute une rangé de groups
     * 
     * @param rowGroup
     *            JAVector
     * @exception FWIException
     *                La description de l'exception
     */
    public final void addGroupRow(JAVector rowGroup) throws FWIException {
        _getModel().addGroupRow(rowGroup);
    }

    /**
     * Ajoute une nouvelle ligne
     * 
     * @exception FWIException
     *                La description de l'exception
     */
    public final void addRow() throws FWIException {
        // Even with no pending cells a row is still added, made only of empty cells by the padding
        // in addRow(JAVector).
        if (newRow == null) {
            newRow = new JAVector();
        }
        addRow(newRow);
        newRow = null;
    }

    /**
     * Ajoute une ligne à la table, complétée par des cellules vides jusqu'au nombre de colonnes
     * 
     * @param row
     *            JAVector
     * @exception FWIException
     *                La description de l'exception
     */
    public final void addRow(JAVector row) throws FWIException {
        // The vector passed in is padded in place. Example: with 4 columns and a single cell,
        // three empty strings are appended. A row that is already long enough is passed on
        // unchanged.
        while (row.size() < _getModel().getColumnCount()) {
            row.add("");
        }

        _getModel().addRow(row);
    }

    /**
     * Permet de changer la taille de la font par défaut des cellules
     * 
     * @param newSize
     *            La nouvelle taille
     */

    public final void changeDefaultCellFontSize(int newSize) {
        // Only family and style are carried over to the new font. A colour set on the previous
        // default is not kept.
        _getModel()._setDefaultCellFont(
                new Font(_getModel()._getDefaultCellFont().family(), newSize, _getModel()._getDefaultCellFont().style()));

    }

    /**
     * Permet de changer la taille de la font par défaut des colonnes
     * 
     * @param newSize
     *            La nouvelle taille
     */

    public final void changeDefaultColumnFontSize(int newSize) {
        _getModel()._setDefaultColumnFont(
                new Font(_getModel()._getDefaultColumnFont().family(), newSize, _getModel()._getDefaultColumnFont()
                        .style()));

    }

    /**
     * Permet de changer la taille de la font par défaut des groupes
     * 
     * @param newSize
     *            La nouvelle taille
     */

    public final void changeDefaultGroupFontSize(int newSize) {
        _getModel()._setDefaultGroupFont(
                new Font(_getModel()._getDefaultGroupFont().family(), newSize, _getModel()._getDefaultGroupFont()
                        .style()));

    }

    /**
     * Indique la fin de la définition de la table
     * 
     * @exception FWIException
     *                La description de l'exception
     */
    public final void endTableDefinition() throws FWIException {
        _getModel().setDesignFinished(true);
    }

    /**
     * Sans effet.
     * 
     * @exception FWIException
     *                La description de l'exception
     */

    @Deprecated
    public final void hideColumnBackground() throws FWIException {
    }

    /**
     * Sans effet.
     * 
     * @exception FWIException
     *                La description de l'exception
     */

    @Deprecated
    public final void hideColumns() throws FWIException {
    }

    public final void hideGrid() {
        _getModel().setShowGrid(false);
    }

    /**
     * Permet de changer la font par défaut des cellules
     * 
     * @param font
     *            La nouvelle font
     */

    public final void setDefaultCellFont(Font font) {
        _getModel()._setDefaultCellFont(font);
    }

    /**
     * Permet de modifier la font par défaut des colonnes
     * 
     * @param font
     *            com.lowagie.text.Font
     */

    public final void setDefaultColumnFont(Font font) {
        _getModel()._setDefaultColumnFont(font);
    }

    /**
     * Permet de changer la font par défaut des groupes
     * 
     * @param font
     *            La nouvelle font
     */

    public final void setDefaultGroupFont(Font font) {
        _getModel()._setDefaultGroupFont(font);
    }

}
