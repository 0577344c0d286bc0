package inetsoft.report;

import inetsoft.report.lens.swing.JTableLens;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the commercial report library (inetsoft.report, not obtainable): a report made of texts, new lines,
 * page breaks and tables; elements read from a template carry an id that setElement fills.
 */
public abstract class ReportSheet {
    static final int BREAK = 2;
    static final int NEWLINE = 1;
    static final int TABLE = 3;
    static final int TEXT = 0;

    /**
     * One element of a report.
     */
    static final class Item {
        int alignment = 1;
        int count = 0;
        java.awt.Font font = null;
        String id = null;
        int kind;
        JTableLens lens = null;
        String text = null;

        Item(int kind) {
            this.kind = kind;
        }
    }

    final List<Item> body = new ArrayList<Item>();
    Margin margin = new Margin(0.5, 0.5, 0.5, 0.5);

    private Item find(String id) {
        for (Item item : body) {
            if (id.equals(item.id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Adds this report's pages to the printer's PDF.
     */
    public void print(PDFPrinter printer) throws Exception {
        printer.print((StyleSheet) this);
    }

    public void setElement(String id, JTableLens table) {
        Item item = find(id);
        if (item != null) {
            item.kind = TABLE;
            item.lens = table;
        }
    }

    public void setElement(String id, String value) {
        Item item = find(id);
        if (item != null) {
            item.kind = TEXT;
            item.text = value;
        }
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
        ((StyleSheet) this).updatePrintBox();
    }
}
