package brisaren.jade.pdf;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.fs.JadeFsFacade;

import java.io.FileOutputStream;

/**
 * Utility class to add tags on PDF pages for Pitney Bowes duplex document handling.
 * 
 */
public final class JadePdfPitneyUtil {
    /**
     * Gap between lines in points (0.42 cm)
     */
    private static final float GAP = 11.905512f;

    /**
     * 1 inch in cm
     */
    private static final float INCH = 2.54f;

    /**
     * Lines length in points (1.4 cm)
     */
    private static final float LINE_LENGTH = 39.685036f;

    /**
     * Left margin in points (0.5 cm)
     */
    private static final float MARGIN_LEFT = 14.173228f;

    /**
     * Top margin in points (2.5 cm)
     */
    private static final float MARGIN_TOP = 70.86614f;

    /**
     * Points per inch
     */
    private static final int PPI = 72;

    /**
     * Add Pitney Bowes templates lines to the given file
     * 
     * @param filename
     *            the file name, must not be blank
     * @param breaks
     *            a boolean array indicating for each page if there is a page break ,must not be null
     * @param duplex
     *            true if the file will be print duplex
     * @param landscapeRotation
     *            true if the file will be print in landscape orientation
     * @throws Exception
     */
    public static void addCode(final String filename, final boolean[] breaks, final boolean duplex,
            final boolean landscapeRotation) throws Exception {
        // A blank name or a null breaks array is a no-op: no file is read or written.
        if (JadeStringUtil.isBlank(filename) || (breaks == null)) {
            return;
        }
        final int numberOfPages = breaks.length;
        // Six marks per entry. Bit 0 is always set, bit 1 marks a page break, bit 2 the start of a
        // document, bit 3 is always clear, bit 4 is parity and bit 5 is always set.
        final int[][] codes = new int[numberOfPages][6];
        // The first page, and every page that follows a break, starts a new document.
        boolean nextIsBeginning = true;
        for (int i = 0; i < numberOfPages; i++) {
            int parity = 0;
            codes[i][0] = 1;
            parity++;
            if (nextIsBeginning) { // beginning of an archive
                codes[i][2] = 1;
                parity++;
            } else {
                codes[i][2] = 0;
            }
            if (breaks[i]) {
                codes[i][1] = 1;
                parity++; // page break
                nextIsBeginning = true;
            } else {
                codes[i][1] = 0;
                nextIsBeginning = false;
            }
            codes[i][3] = 0;
            codes[i][5] = 1;
            // This counts bit 5. The next increment, together with the always-set bit 0, makes bit
            // 4 give bits 1 to 5 an even count. Example: a first page without break sets bits 0, 2
            // and 5, so parity is 4 and bit 4 is 0, leaving two marks set among bits 1 to 5.
            parity++;
            parity++; // even parity for the 5 bits
            codes[i][4] = parity % 2;
            // In duplex mode one entry is skipped per sheet. Only even rows are filled, and a
            // break flagged on an odd entry is never read.
            if (duplex) {
                i++; // next sheet
            }
        }
        // The stamped copy is written to a temporary file beside the original. The original is
        // replaced only after the stamper has closed, so an exception leaves it untouched.
        final PdfReader reader = new PdfReader(filename);
        final String tempFilename = filename + ".yyy";
        PdfStamper stamp = null;
        try {
            final int pages = reader.getNumberOfPages();
            stamp = new PdfStamper(reader, new FileOutputStream(tempFilename));
            int i = 0;
            int sheet = 0;
            while (i < pages) {
                i += 1;
                final PdfContentByte cb = stamp.getOverContent(i);
                // Black lines 0.5 pt wide, set once per page for all of its marks.
                cb.setRGBColorStroke(0x00, 0x00, 0x00);
                cb.setLineWidth(0.5f);
                final Rectangle pageSize = reader.getPageSizeWithRotation(i); // the rotation of the page
                final float width = pageSize.width();
                final float height = pageSize.height();
                for (int j = 0; j < 6; j++) {
                    if (codes[i - 1][j] != 0) {
                        // the marks are drawn in reverse order
                        if (!landscapeRotation && !(width < height)) {
                            // A landscape page printed unrotated gets vertical marks 1.4 cm long,
                            // hanging from 0.5 cm below the top edge. Mark 5 is 2.5 cm from the
                            // right edge and each lower bit is 0.42 cm further left.
                            cb.moveTo(width - JadePdfPitneyUtil.MARGIN_TOP
                                    - (JadePdfPitneyUtil.GAP * (5 - j)), height - JadePdfPitneyUtil.MARGIN_LEFT);
                            cb.lineTo(
                                    width - JadePdfPitneyUtil.MARGIN_TOP - (JadePdfPitneyUtil.GAP * (5 - j)),
                                    height - JadePdfPitneyUtil.MARGIN_LEFT - JadePdfPitneyUtil.LINE_LENGTH);
                        } else {
                            // Otherwise the marks are horizontal, starting 0.5 cm from the left
                            // edge. Mark 5 is 2.5 cm below the top; mark 0 is 5 × 11.905512 =
                            // 59.53 pt lower, 130.39 pt below the top.
                            cb.moveTo(JadePdfPitneyUtil.MARGIN_LEFT, height
                                    - JadePdfPitneyUtil.MARGIN_TOP
                                    - (JadePdfPitneyUtil.GAP * (5 - j)));
                            cb.lineTo(
                                    JadePdfPitneyUtil.MARGIN_LEFT + JadePdfPitneyUtil.LINE_LENGTH,
                                    height - JadePdfPitneyUtil.MARGIN_TOP - (JadePdfPitneyUtil.GAP * (5 - j)));
                        }
                        cb.stroke();
                    }
                }
                if (duplex) {
                    i += 1; // next page of a sheet
                }
                sheet += 1;
            }
            // Closing writes the temporary file. Clearing the reference keeps the finally block
            // from closing it a second time.
            stamp.close();
            stamp = null;
            // replace the file
            JadeFsFacade.delete(filename);
            JadeFsFacade.rename(tempFilename, JadeFilenameUtil.extractFilename(filename));
        } finally {
            if (stamp != null) {
                stamp.close();
            }
        }
    }

    /**
     * The constructor of this class.
     */
    private JadePdfPitneyUtil() {
        super();
    }

}
