package inetsoft.report;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for the commercial report library (inetsoft.report, not obtainable): a PDF file to which reports are
 * printed one after another with iText, each starting on a new page, until close().
 */
public class PDFPrinter {
    private Document doc = null;
    private final File file;
    private OutputStream out = null;

    public PDFPrinter(File file) {
        this.file = file;
    }

    public void close() throws Exception {
        try {
            if (doc != null) {
                doc.close();
            }
        } finally {
            doc = null;
            if (out != null) {
                out.close();
                out = null;
            }
        }
    }

    public PDFPrinter getPrintJob() {
        return this;
    }

    void print(StyleSheet sheet) throws Exception {
        if (doc == null) {
            out = new FileOutputStream(file);
            doc = sheet.openDocument(false);
            PdfWriter.getInstance(doc, out).setPageEvent(sheet.pageEvents());
            doc.open();
        } else {
            doc.newPage();
        }
        sheet.render(doc, true);
    }
}
