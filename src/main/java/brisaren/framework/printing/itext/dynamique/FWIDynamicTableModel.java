/*
 * Adds nothing to FWITableModel; FWIDocumentTable stores its column definitions and rows in it.
 */
package brisaren.framework.printing.itext.dynamique;

public class FWIDynamicTableModel extends FWITableModel {

}
