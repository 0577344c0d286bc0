/*
 * Stamps a row of short black marks and a small page number onto the sheets of an existing PDF,
 * then replaces the file with the stamped copy. addCode first builds a 12-slot bit pattern per
 * sheet from the breaks flags and a repeating three-bit counter. It then draws one line per set
 * slot through a PdfStamper that writes to a temporary file. In duplex mode one pattern covers two
 * pages and only the front page is marked.
 */
package brisaren.jade.pdf;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.fs.JadeFsFacade;

import java.io.FileOutputStream;

/**
 * Classe utilitaire pour generer les codes A4 sur les documents PDF.
 */
public final class JadePdfKernUtil {

    private static final float GAP = 14.400001f;
    private static final float INCH = 2.54f;
    private static final float LINE_LENGTH = 11.338583f;
    private static final float MARGIN_RIGHT = 216.56693f;
    private static final float MARGIN_TOP = 4.2519684f;
    private static final float PAGE_NUMBER_FROM_LEFT = 14.173228f;
    private static final float PAGE_NUMBER_FROM_TOP = 138.89764f;
    private static final int PPI = 72;
    private static final int[][] SEQ = new int[][] { { 1, 0, 0 }, { 0, 1, 0 }, { 1, 1, 0 }, { 0, 0, 1 }, { 1, 0, 1 },
            { 0, 1, 1 }, { 1, 1, 1 } };

    /**
     * Ajout des codes dans le fichier PDF
     * 
     * @param filename
     *            Nom du fichier dans lequel les codes doivent etre generes.
     * @param breaks
     *            Indique pour chaque page si elle ouvre un nouveau document ou non. true -> la page doit ouvrir un
     *            nouveau document.
     * @param duplex
     *            Indique que le document est recto- verso.
     * @param landscapeRotation
     *            Indique que le document est ne mode paysage (sans consideration de orientation des pages. S'il n'est
     *            pas mis a "true", l'orientation se fera normalement ("portrait").
     * @throws Exception
     *             Erreur lors de la lecture, de l'ecriture ou du renommage du fichier.
     */
    public static void addCode(final String filename, final boolean[] breaks, final boolean duplex,
            final boolean landscapeRotation) throws Exception {

        // A blank filename or a null breaks array makes the call a silent no-op; nothing is read
        // or written.
        if (!JadeStringUtil.isBlank(filename) && (breaks != null)) {

            final int numberOfPages = breaks.length;
            // The drawing loop reads these rows by sheet, so breaks must have at least as many
            // entries as the PDF has sheets.
            final int[][] codes = new int[numberOfPages][12];
            int currentSeq = 0;

            // Code from the byte 1 to the byte 9
            int sheet = 0;
            for (int i = 0; i < numberOfPages; i++) {
                int parity = 0;
                codes[sheet][0] = 1;
                parity++;
                codes[sheet][1] = 0;
                codes[sheet][2] = 1;
                parity++;
                // Slots 4 and 5 always hold opposite values, so a break sheet and a continuation
                // sheet differ in two marks.
                if (breaks[i]) {
                    codes[sheet][4] = 0;
                    codes[sheet][5] = 1;
                    parity++;
                } else {
                    codes[sheet][4] = 1;
                    parity++;
                    codes[sheet][5] = 0;
                }
                // The sequence cycles through the seven non-zero rows of SEQ and is not reset by
                // breaks, so it repeats every seven sheets.
                codes[sheet][6] = JadePdfKernUtil.SEQ[currentSeq][0];
                parity = parity + codes[sheet][6];
                codes[sheet][7] = JadePdfKernUtil.SEQ[currentSeq][1];
                parity = parity + codes[sheet][7];
                codes[sheet][8] = JadePdfKernUtil.SEQ[currentSeq][2];
                parity = parity + codes[sheet][8];
                currentSeq++;
                currentSeq = currentSeq % 7;
                codes[sheet][9] = 0;
                codes[sheet][10] = 0;
                codes[sheet][11] = 0;
                // parity counts every set slot except slot 3 (slots 0 and 2, one of 4 and 5, and
                // the sequence bits), so this bit makes each sheet's mark count even. Example: a
                // first sheet without a break uses {1,0,0}, parity is 4, slot 3 is 0, and marks
                // land in slots 0, 2, 4 and 6.
                codes[sheet][3] = parity % 2;
                if (duplex) {
                    // The back page is skipped, so its breaks entry is never read and each pattern
                    // covers two pages.
                    i++;
                }
                sheet++;
            }

            final PdfReader reader = new PdfReader(filename);
            final String tempFilename = filename + ".yyy";
            PdfStamper stamp = null;
            try {
                final int pages = reader.getNumberOfPages();
                stamp = new PdfStamper(reader, new FileOutputStream(tempFilename));

                sheet = 0;
                for (int i = 0; i < pages; i++) {

                    final PdfContentByte cb = stamp.getOverContent(i + 1);
                    cb.setRGBColorStroke(0, 0, 0);
                    final Rectangle pageSize = reader.getPageSizeWithRotation(i + 1);
                    final float width = pageSize.width();
                    final float height = pageSize.height();

                    for (int j = 0; j < 12; j++) {
                        if (codes[sheet][j] != 0) {
                            // Unless landscapeRotation is set, wide or square pages get horizontal
                            // marks near the right edge, stacked downward from y = MARGIN_RIGHT.
                            // At j = 11 a mark sits about 216.57 - 158.40 = 58.17 points above the
                            // bottom.
                            if (!landscapeRotation && (width >= height)) {
                                cb.moveTo(width - JadePdfKernUtil.MARGIN_TOP, JadePdfKernUtil.MARGIN_RIGHT
                                        - (j * JadePdfKernUtil.GAP));
                                cb.lineTo(width - JadePdfKernUtil.MARGIN_TOP - JadePdfKernUtil.LINE_LENGTH,
                                        JadePdfKernUtil.MARGIN_RIGHT - (j * JadePdfKernUtil.GAP));
                            } else {
                                // Otherwise the marks are vertical, hanging down from the top edge
                                // and spaced rightward from width - MARGIN_RIGHT.
                                cb.moveTo(width - JadePdfKernUtil.MARGIN_RIGHT + (j * JadePdfKernUtil.GAP), height
                                        - JadePdfKernUtil.MARGIN_TOP);
                                cb.lineTo(width - JadePdfKernUtil.MARGIN_RIGHT + (j * JadePdfKernUtil.GAP), height
                                        - JadePdfKernUtil.MARGIN_TOP - JadePdfKernUtil.LINE_LENGTH);
                            }
                            cb.stroke();
                        }
                    }

                    cb.beginText();
                    final BaseFont basefont = BaseFont.createFont(BaseFont.HELVETICA, "Cp1252", false);
                    cb.setFontAndSize(basefont, 6);
                    cb.setRGBColorFill(0, 0, 0);
                    if (!landscapeRotation && (width >= height)) {
                        // The label is the PDF page number i + 1, so in duplex only odd numbers
                        // appear. It stays unrotated on wide pages and is turned 90 degrees near
                        // the left edge otherwise.
                        cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, "" + (i + 1), width
                                - JadePdfKernUtil.PAGE_NUMBER_FROM_TOP, height
                                - JadePdfKernUtil.PAGE_NUMBER_FROM_LEFT, 0);
                    } else {
                        cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, "" + (i + 1),
                                JadePdfKernUtil.PAGE_NUMBER_FROM_LEFT, height - JadePdfKernUtil.PAGE_NUMBER_FROM_TOP, 90);
                    }
                    cb.endText();

                    if (duplex) {
                        i++;
                    }
                    sheet++;
                }
                // Closing writes the temporary file. Setting stamp to null keeps the finally block
                // from closing it twice, while an earlier failure still gets it closed there.
                stamp.close();
                stamp = null;

                JadeFsFacade.delete(filename);
                JadeFsFacade.rename(tempFilename, JadeFilenameUtil.extractFilename(filename));
            } finally {
                if (stamp != null) {
                    stamp.close();
                }
            }
        }
    }

    /**
     * Classe utilitaire. Impossible d'instancier cette classe
     */
    private JadePdfKernUtil() {
        super();
    }
}
