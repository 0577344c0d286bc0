package brisaren.jade.pdf;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.fs.JadeFsFacade;

import java.awt.Color;
import java.io.FileOutputStream;

/**
 * Utility class to add Neopost mark lines on PDF pages. Only static methods can be found in this util class.
 */
public final class JadePdfNeopostUtil {
    /**
     * Gap between lines in points (0.5 cm)
     */
    private static final float GAP = 14.173228f;

    /**
     * 1 inch in cm
     */
    private static final float INCH = 2.54f;

    /**
     * Lines length in points (0.8 cm)
     */
    private static final float LINE_LENGTH = 22.677166f;
    /**
     * Lines width in points (0.05 cm)
     */
    private static final float LINE_WIDTH = 1.4173229f;
    /**
     * Right margin in points (0.5 cm)
     */
    private static final float MARGIN_RIGHT = 14.173228f;

    /**
     * Top margin in points (5.5 cm)
     */
    private static final float MARGIN_TOP = 155.9055f;

    /**
     * Points per inch
     */
    private static final int PPI = 72;

    /**
     * Sequence of numbers on 3 bits
     */
    private static final int SEQ[][] = { { 0, 0, 0 }, { 1, 0, 0 }, { 0, 1, 0 }, { 1, 1, 0 }, { 0, 0, 1 }, { 1, 0, 1 },
            { 0, 1, 1 }, { 1, 1, 1 } };

    /**
     * Add Neopost templates lines to the given file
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
        // One row of six marks per entry of breaks. Bit 0 is always set, bit 1 marks a page break,
        // bit 2 is the parity bit and bits 3 to 5 hold a sequence number.
        final int[][] codes = new int[numberOfPages][6];
        int currentSeq = 0;
        for (int i = 0; i < numberOfPages; i++) {
            int parity = 0;
            codes[i][0] = 1;
            parity++;
            if (breaks[i]) {
                codes[i][1] = 1;
                parity++; // page break
            } else {
                codes[i][1] = 0;
            }
            // Bits 3 to 5 take the next 3-bit sequence number, least significant bit first. It
            // counts 0 to 7, then wraps back to 0.
            codes[i][3] = JadePdfNeopostUtil.SEQ[currentSeq][0];
            parity += codes[i][3];
            codes[i][4] = JadePdfNeopostUtil.SEQ[currentSeq][1];
            parity += codes[i][4];
            codes[i][5] = JadePdfNeopostUtil.SEQ[currentSeq][2];
            parity += codes[i][5];
            currentSeq++;
            currentSeq %= 8;
            // The parity bit makes the count of set marks even. Example: no break and sequence 0
            // give bits 0, 1, 3, 4, 5 = 1, 0, 0, 0, 0, so parity is 1 and bit 2 is 1: two marks
            // are drawn.
            codes[i][2] = parity % 2;
            // In duplex mode one entry is skipped per sheet. Only even rows are filled, odd rows
            // stay all zero, and the sequence advances once per sheet.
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
                // iText numbers pages from 1, hence the increment before use.
                final PdfContentByte cb = stamp.getOverContent(i);
                final Rectangle pageSize = reader.getPageSizeWithRotation(i); // the rotation of the page
                final float width = pageSize.width();
                final float height = pageSize.height();
                for (int j = 0; j < 6; j++) {
                    // breaks must hold an entry for every page drawn, or this read throws
                    // ArrayIndexOutOfBoundsException.
                    if (codes[i - 1][j] != 0) {
                        cb.setColorStroke(Color.black);
                        cb.setLineWidth(JadePdfNeopostUtil.LINE_WIDTH);
                        // PDF coordinates start at the bottom left. Portrait pages, or any page
                        // when landscapeRotation is set, get horizontal marks 0.8 cm long ending
                        // 0.5 cm from the right edge. The first mark is 5.5 cm below the top, each
                        // next one 0.5 cm lower.
                        if ((landscapeRotation) || (width < height)) {
                            cb.moveTo(width - JadePdfNeopostUtil.MARGIN_RIGHT,
                                    height - JadePdfNeopostUtil.MARGIN_TOP - (j * JadePdfNeopostUtil.GAP));
                            cb.lineTo(width - JadePdfNeopostUtil.MARGIN_RIGHT - JadePdfNeopostUtil.LINE_LENGTH, height
                                    - JadePdfNeopostUtil.MARGIN_TOP - (j * JadePdfNeopostUtil.GAP));
                        } else {
                            // A landscape page printed unrotated gets vertical marks rising from
                            // 0.5 cm above the bottom edge. The first is 5.5 cm from the right
                            // edge, each next one 0.5 cm further left.
                            cb.moveTo(width - JadePdfNeopostUtil.MARGIN_TOP - (j * JadePdfNeopostUtil.GAP),
                                    JadePdfNeopostUtil.MARGIN_RIGHT);
                            cb.lineTo(width - JadePdfNeopostUtil.MARGIN_TOP - (j * JadePdfNeopostUtil.GAP),
                                    JadePdfNeopostUtil.MARGIN_RIGHT + JadePdfNeopostUtil.LINE_LENGTH);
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
    private JadePdfNeopostUtil() {
        super();
    }

}
