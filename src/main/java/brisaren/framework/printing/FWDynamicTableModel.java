/*
 * Holds a Swing table model whose column names sit in one Vector and whose rows sit in another,
 * each row being a Vector of cell values. The two lists grow on their own. Adding a column never
 * widens rows already stored. setColumnName pads the column list with unnamed columns, and
 * setValueAt pads the row list with rows of empty strings sized to the column count at that
 * moment. Reads past the end return an empty name or null instead of throwing.
 */
package brisaren.framework.printing;

import brisaren.jade.common.JadeCodingUtil;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel permettant de construire un tableau dynamiquement.
 * 
 * Type de classe: IMPLEMENTATION
 */
public final class FWDynamicTableModel extends AbstractTableModel {
    /**
     * A hidden column is stored as an empty name, so in the column list it looks the same as one
     * added by addNewColumn.
     */
    private static final String HIDDEN_COLUMN = "";
    private static final long serialVersionUID = 1L;
    /**
     * Each element is a row Vector; rows are not resized when columns are added later, so row
     * lengths can differ from getColumnCount.
     */
    private Vector cells = new Vector();
    private Vector columns = new Vector();

    /**
     * Constructor for FWDynamicTableModel.
     */
    public FWDynamicTableModel() {
        super();
    }

    /**
     * Ajoute une colonne dont le nom est donn?.
     * 
     * @param columnName
     *            Le nom de la nouvelle colonne
     */
    public void addColumn(String columnName) {
        columns.add(columnName);
    }

    /**
     * Ajoute une colonne cach?e.
     */
    public void addHiddenColumn() {
        columns.add(HIDDEN_COLUMN);
    }

    /**
     * Ajoute une nouvelle colonne (sans nom).
     */
    public void addNewColumn() {
        addColumn("");
    }

    /**
     * Ajoute une nouvelle ligne vide.
     */
    public void addNewRow() {
        // The row is sized from the current column count; with 3 columns it becomes three ""
        // strings.
        Vector row = new Vector(getColumnCount());

        for (int i = 0; i < getColumnCount(); i++) {
            row.add("");
        }

        addRow(row);
    }

    /**
     * Ajoute un Vector en tant que nouvelle ligne.<br>
     * La taille du Vector doit correspondre au nombre de colonnes ant?rieurement ajout?es. Dans le cas contraire des
     * erreurs peuvent survenir lors de la visualisation.
     * 
     * @param row
     *            Le Vector ? ajouter en tant que nouvelle ligne.
     */
    public void addRow(Vector row) {
        // The row is stored by reference and its length is not checked, so later changes to the
        // caller's Vector show up in the model.
        cells.add(row);
    }

    /**
     * Efface les contenu des cellules.
     */
    public void clearCells() {
        cells.clear();
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return columns.size();
    }

    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int column) {
        // An index at or past the end yields "" instead of an exception; a negative index still
        // reaches elementAt and throws.
        if (column >= getColumnCount()) {
            return ""; // liste trop courte
        }

        return columns.elementAt(column).toString();
    }

    /**
     * Retourne la liste des noms de colonne. Permet de raccourcir certaines op?rations.
     * 
     * @return Vector contenant les en-t?tes de colonne
     */
    public Vector getColumns() {
        // Returns the model's own list, so changes made by the caller alter the columns directly.
        return columns;
    }

    /**
     * Retourne une ligne.
     * 
     * @param row
     *            Index de la ligne
     * @return Vector correspondant ? la ligne
     */
    public Vector getRowAt(int row) {
        // Past the end, null is returned; getValueAt depends on this, since dereferencing the null
        // row throws inside its try.
        if (row >= getRowCount()) {
            return null; // liste trop courte
        }

        return (Vector) cells.elementAt(row);
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        return cells.size();
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int column) {
        // Any failure gives null: a missing row, or a column past that row's length (a 2-cell row
        // read at column 5 throws and returns null).
        try {
            return getRowAt(row).elementAt(column);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * D?finit le nom d'une colonne. Cr?ation de colonne si n?cessaire.
     * 
     * @param column
     *            Index de la colonne
     * @param columnName
     *            Nouveau nom de la colonne
     */
    public void setColumnName(int column, String columnName) {
        // Cr?ation de nouvelles colonnes si n?cessaire.
        if (column >= getColumnCount()) {
            // Pads with unnamed columns up to the index; with 2 columns, setColumnName(4, "x")
            // adds indices 2, 3 and 4, then names index 4.
            while (getColumnCount() <= column) {
                addNewColumn();
            }
        }

        try {
            columns.setElementAt(columnName, column);
        } catch (Exception e) {
            // A negative index skips the padding and fails in setElementAt; the exception goes to
            // JadeCodingUtil.catchException instead of propagating.
            JadeCodingUtil.catchException(this, "setColumnName", e);
        }
    }

    /**
     * Remplace la valeur d'une cellule avec gestion d'exception.
     * 
     * @param obj
     *            Nouvelle valeur
     * @param row
     *            Index de la ligne
     * @param column
     *            Index de la colonne
     */
    public void setValueAt(Object obj, int row, int column) {
        // Cr?ation de nouvelles lignes si n?cessaire.
        if (row >= getRowCount()) {
            // Pads with empty rows sized to the current column count; with 0 rows and 3 columns,
            // setValueAt(v, 2, 1) creates three rows of three "" before setting row 2, column 1.
            while (getRowCount() <= row) {
                addNewRow();
            }
        }

        // puis remplacement
        try {
            // A column at or past the row's length makes setElementAt throw, which is handled
            // below; the row is not widened.
            getRowAt(row).setElementAt(obj, column);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "setValueAt", e);
        }
    }

}
