/*
 * Wires one row model, one Swing table over it and one report lens over that table, all created
 * together and never replaced, so rows put in _getModel are what the table and lens show.
 */
package brisaren.framework.printing;

import inetsoft.report.lens.swing.JTableLens;

import javax.swing.JTable;

/**
 * Table d'une liste (FWAbstractDocumentList) : les lignes sont dans un FWDynamicTableModel, affiché par une JTable que
 * la lentille du rapport présente.
 */
public class FWDocumentTable {
    private final JTableLens lens;
    private final FWDynamicTableModel model = new FWDynamicTableModel();
    private final JTable table;

    public FWDocumentTable() {
        table = new JTable(model);
        lens = new JTableLens(table);
    }

    public JTableLens _getLens() {
        return lens;
    }

    public FWDynamicTableModel _getModel() {
        return model;
    }

    public JTable _getTable() {
        return table;
    }
}
