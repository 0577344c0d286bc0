/*
 * Builds a five-page PDF in which each page holds a label and an image of noise that does not
 * compress, splits it with a size limit of 50000, and checks the parts. Every part but the last
 * has an even page count, all five pages are kept, and their labels come out in order. A one-page
 * file split with a limit of 1 gives null.
 */
package brisaren.framework.printing.itext.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import brisaren.jade.pdf.JadePdfUtil;
import brisaren.jade.pdf.PdfTestFiles;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FWISplitPDFTest {
    @TempDir
    File dir;

    @Test
    void splitsWithoutSeparatingRectoFromVerso() throws Exception {
        // five pages of about 30 KB each (an image of noise does not compress)
        File pdf = new File(dir, "lot.pdf");
        Document doc = new Document();
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            PdfWriter.getInstance(doc, out);
            doc.open();
            // A fixed seed gives the same noise, and so the same file sizes, on every run.
            Random random = new Random(1);
            for (int p = 1; p <= 5; p++) {
                BufferedImage noise = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 10000; i++) {
                    // Fills the 100 by 100 image one pixel at a time: i % 100 is the column and i
                    // / 100 the row, so i = 250 sets column 50 of row 2.
                    noise.setRGB(i % 100, i / 100, random.nextInt());
                }
                doc.newPage();
                doc.add(new Paragraph("P" + p));
                doc.add(Image.getInstance(noise, null));
            }
            doc.close();
        }
        String[] parts = FWISplitPDF.splitPDF(pdf.getPath(), 50000);
        assertTrue(parts.length > 1);
        int total = 0;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            int pages = JadePdfUtil.getNumberOfPages(parts[i]);
            // every part but the last holds whole sheets
            assertTrue((i == parts.length - 1) || (pages % 2 == 0), "part " + i + ": " + pages);
            total += pages;
            text.append(PdfTestFiles.text(parts[i]));
        }
        assertEquals(5, total);
        // Runs of whitespace are collapsed to one space, so labels that the extraction splits
        // across lines still match.
        assertTrue(text.toString().replaceAll("\\s+", " ").matches(".*P1 .*P2 .*P3 .*P4 .*P5.*"), text.toString());

        assertNull(FWISplitPDF.splitPDF(PdfTestFiles.write(dir, "one.pdf", "seule"), 1));
    }
}
