/*
 * Exercises the PDF utilities on small PDFs written by PdfTestFiles into a fresh temporary
 * directory per test, reading text back with pdftotext. The tests cover merging with duplex
 * padding, splitting, page counting, TIFF conversion, Kern and Koelliker OMR codes, and merging
 * with a size limit.
 */
package brisaren.jade.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JadePdfUtilTest {
    @TempDir
    File dir;

    @Test
    void mergeDuplexSplitAndCount() throws Exception {
        String a = PdfTestFiles.write(dir, "a.pdf", "Lettre A1");
        String b = PdfTestFiles.write(dir, "b.pdf", "Lettre B1", "Lettre B2", "Lettre B3");
        String merged = new File(dir, "merged.pdf").getPath();
        // each document starts on a new sheet: a blank page follows each odd-paged letter
        JadePdfUtil.merge(merged, new String[] { a, b }, new String[] { JadePdfUtil.DUPLEX_ON_LAST });
        // The one-page letter A gets a blank page and the three-page letter B gets one too: 1 + 1
        // + 3 + 1 = 6 pages.
        assertEquals(6, JadePdfUtil.getNumberOfPages(merged));
        String text = PdfTestFiles.text(merged);
        assertTrue(text.indexOf("Lettre A1") < text.indexOf("Lettre B1") && text.contains("Lettre B3"), text);

        String[] pages = JadePdfUtil.splitPages(b);
        assertEquals(3, pages.length);
        assertTrue(PdfTestFiles.text(pages[1]).contains("Lettre B2"));
        // An empty path counts as zero pages instead of throwing.
        assertEquals(0, JadePdfUtil.getNumberOfPages(""));
    }

    @Test
    void convertsTiffAndAddsOmrMarks() throws Exception {
        File tiff = new File(dir, "scan.tif");
        // ImageIO.write returns false when no TIFF writer is present, so a missing writer fails
        // here and not inside the conversion; TYPE_BYTE_BINARY gives a one-bit image.
        assertTrue(ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_BYTE_BINARY), "tiff", tiff));
        String pdf = JadePdfUtil.convertTiffToPDF(tiff.getPath());
        assertEquals(1, JadePdfUtil.getNumberOfPages(pdf));

        String letters = PdfTestFiles.write(dir, "omr.pdf", "Envoi 1", "Envoi 1 suite", "Envoi 2");
        long before = new File(letters).length();
        // One flag per page, three for three pages; the file is rewritten in place, growing in
        // size while keeping its page count and text.
        JadePdfKernUtil.addCode(letters, new boolean[] { true, false, true }, false, false);
        assertEquals(3, JadePdfUtil.getNumberOfPages(letters));
        assertTrue(new File(letters).length() > before);
        assertTrue(PdfTestFiles.text(letters).contains("Envoi 2"));
    }

    @Test
    void convertsTiffNamedTiffBesideTheSource() throws Exception {
        File tiff = new File(dir, "scan.tiff");
        assertTrue(ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_BYTE_BINARY), "tiff", tiff));
        // The output takes the source's name with the .tiff extension replaced by .pdf, in the
        // same folder, and the source TIFF stays readable.
        assertEquals(new File(dir, "scan.pdf").getPath(), JadePdfUtil.convertTiffToPDF(tiff.getPath()));
        assertTrue(ImageIO.read(tiff) != null);
    }

    @Test
    void mergeGivesAnInputLargerThanMaxSizeItsOwnPart() throws Exception {
        String a = PdfTestFiles.write(dir, "a.pdf", "Lettre A1");
        String b = PdfTestFiles.write(dir, "b.pdf", "Lettre B1");
        // A limit of 1 is below the size of either input, so each input becomes its own part: two
        // parts, the first holding letter A.
        String[] parts = JadePdfUtil.merge(new File(dir, "out.pdf").getPath(), new String[] { a, b }, 1, null);
        assertEquals(2, parts.length);
        assertTrue(PdfTestFiles.text(parts[0]).contains("Lettre A1"));
    }

    @Test
    void koellikerCodesADuplexFileWithAnOddPageCount() throws Exception {
        String letters = PdfTestFiles.write(dir, "koelliker.pdf", "Envoi 1", "Envoi 1 suite", "Envoi 1 fin");
        // Coding a three-page file as duplex adds no page, so the count stays 3.
        JadePdfKoellikerUtil.addCode(letters, new boolean[] { false, false, true }, true, false, true, true);
        assertEquals(3, JadePdfUtil.getNumberOfPages(letters));
    }
}
