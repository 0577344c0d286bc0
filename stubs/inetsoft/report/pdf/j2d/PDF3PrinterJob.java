package inetsoft.report.pdf.j2d;

import inetsoft.report.StyleSheet;
import inetsoft.report.j2d.StyleBook;

import java.awt.print.PageFormat;
import java.io.OutputStream;

/**
 * Stand-in for the commercial report library (inetsoft.report, not obtainable): prints a StyleBook to a PDF stream
 * with iText.
 */
public class PDF3PrinterJob {
    private StyleBook book = null;
    private final OutputStream out;

    public PDF3PrinterJob(OutputStream out) {
        this.out = out;
    }

    public void print() throws Exception {
        StyleSheet.writePdf(book.getReport(), book.getPageFormat().getOrientation() == PageFormat.LANDSCAPE, out);
    }

    public void setPageable(StyleBook book) {
        this.book = book;
    }
}
