/*
 * Helpers for the printing tests: write builds a PDF with the OpenPDF classes, one page per given
 * text, and text reads a PDF's text back by running pdftotext, which must be on the PATH.
 */
package brisaren.jade.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes small PDFs for the printing tests and reads their text back with pdftotext (Debian's poppler-utils).
 */
public final class PdfTestFiles {

    public static String text(String pdf) throws Exception {
        // "-" sends the text to standard output; merging standard error into it means error
        // messages end up in the returned text rather than filling an unread pipe.
        Process p = new ProcessBuilder("pdftotext", "-layout", pdf, "-").redirectErrorStream(true).start();
        String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // All output is read before waiting, so a full pipe cannot stall the process; the exit
        // code is ignored.
        p.waitFor();
        return text;
    }

    /**
     * @return the path of a new PDF with one page for each text.
     */
    public static String write(File dir, String name, String... pages) throws Exception {
        File file = new File(dir, name);
        Document doc = new Document();
        try (FileOutputStream out = new FileOutputStream(file)) {
            PdfWriter.getInstance(doc, out);
            doc.open();
            for (int i = 0; i < pages.length; i++) {
                // A new page is started before every text but the first, so n texts give exactly n
                // pages.
                if (i > 0) {
                    doc.newPage();
                }
                doc.add(new Paragraph(pages[i]));
            }
            // Closing the document writes the end of the PDF before the stream closes.
            doc.close();
        }
        return file.getPath();
    }

    private PdfTestFiles() {
    }
}
