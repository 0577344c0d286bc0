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
 * Classe utilitaire pour generer les codes A4 sur les documents PDF.
 */
public final class JadePdfKern2500Util {

    private static final float GAP = 11.905511f;
    private static final float INCH = 2.54f;
    private static final float LANDSCAPE_MARGIN_LEFT = 819.2126f;
    private static final float LANDSCAPE_MARGIN_TOP = 342.99213f;
    private static final float LINE_LENGTH = 19.84252f;
    private static final float LINE_WIDTH = 0.5669291338582677f;
    private static final float PORTRAIT_MARGIN_LEFT = 342.99213f;
    private static final float PORTRAIT_MARGIN_TOP = 2.8346457f;
    private static final int PPI = 72;
    /**
     * Seven three-bit patterns, none all zero, cycled one per sheet through marks 5 to 7.
     */
    private static final int[][] SEQ = new int[][] { { 1, 0, 0 }, { 0, 1, 0 }, { 1, 1, 0 }, { 0, 0, 1 }, { 1, 0, 1 },
            { 0, 1, 1 }, { 1, 1, 1 } };
    private static final float UNIT = 28.346456692913385f;

    /**
     * Ajout du code dans le fichier PDF.
     * 
     * @param filename
     *            Nom du fichier dans lequel sera generé les le codes.
     * @param breaks
     *            Indique pour chaque page si elle ouvre un nouveau document ou non. true -> la page doit ouvrir un
     *            nouveau document.
     * @param duplex
     *            Indique que le document est recto-verso.
     * @param landscapeRotation
     *            Force le mode Landscape mais il ne doit pas seulement fonctionné dans ce mode.
     * 
     * @throws Exception
     *             Erreur lors de l'ajout.
     */
    public static void addCode(final String filename, final boolean[] breaks, final boolean duplex,
            final boolean landscapeRotation) throws Exception {

        // A blank file name or null breaks leaves the file untouched.
        if (!JadeStringUtil.isBlank(filename) && (breaks != null)) {

            final int numberOfPages = breaks.length;
            // One row of twelve marks per sheet; rows past the last sheet stay zero. Both loops
            // index codes by sheet, so breaks must cover every page of the file.
            final int[][] codes = new int[numberOfPages][12];
            int currentSeq = 0;

            // Déterminer le code à poser pour chaque page, tenir compte du mode recto-verso
            int sheet = 0;
            for (int i = 0; i < numberOfPages; i++) {
                int parity = 0;
                codes[sheet][0] = 1;
                codes[sheet][1] = 1;

                parity++;
                // Exactly one of marks 3 and 4 is drawn: mark 4 for a page that opens a new
                // document, mark 3 for one that continues.
                if (breaks[i]) {
                    codes[sheet][3] = 0;
                    codes[sheet][4] = 1;
                    parity++;
                } else {
                    codes[sheet][3] = 1;
                    parity++;
                    codes[sheet][4] = 0;
                }
                codes[sheet][5] = JadePdfKern2500Util.SEQ[currentSeq][0];
                parity = parity + codes[sheet][5];
                codes[sheet][6] = JadePdfKern2500Util.SEQ[currentSeq][1];
                parity = parity + codes[sheet][6];
                codes[sheet][7] = JadePdfKern2500Util.SEQ[currentSeq][2];
                parity = parity + codes[sheet][7];
                currentSeq++;
                // Wraps after SEQ[6], so the eighth sheet repeats SEQ[0]. The cycle does not
                // restart at a break.
                currentSeq = currentSeq % 7;
                // parity counts marks 0 and 1 once, the break mark once and the sequence marks, so
                // the total drawn is always odd. With SEQ[0], parity is 3, mark 2 is 1 and five
                // marks are drawn.
                codes[sheet][2] = parity % 2;
                // In duplex mode the back page is skipped, so each sheet gets one code taken from
                // its front page's break flag.
                if (duplex) {
                    i++;
                }
                sheet++;
            }

            // The stamped copy is written to filename with .yyy appended and replaces the original
            // only after close succeeds.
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

                    // Dessiner le code!
                    for (int j = 0; j < 12; j++) {
                        if (codes[sheet][j] != 0) {
                            cb.setColorStroke(Color.black);
                            cb.setLineWidth(JadePdfKern2500Util.LINE_WIDTH);

                            // A page at least as wide as tall gets horizontal strokes unless
                            // landscapeRotation forces the vertical layout.
                            if (!landscapeRotation && (width >= height)) {
                                // Page en paysage : traits horizontaux empilés verticalement
                                float x, y, lineX, lineY;
                                x = JadePdfKern2500Util.LANDSCAPE_MARGIN_LEFT;
                                // Mark 0 sits on the margin and mark j ≥ 1 at (j + 1) × GAP, so
                                // the slot right after mark 0 stays empty. For example, j = 1 is
                                // 23.81 points down and j = 2 is 35.72.
                                y = height
                                        - (JadePdfKern2500Util.LANDSCAPE_MARGIN_TOP + (j == 0 ? 0f : (j + 1) * JadePdfKern2500Util.GAP));
                                lineX = JadePdfKern2500Util.LANDSCAPE_MARGIN_LEFT + JadePdfKern2500Util.LINE_LENGTH;
                                lineY = height
                                        - (JadePdfKern2500Util.LANDSCAPE_MARGIN_TOP + (j == 0 ? 0f : (j + 1) * JadePdfKern2500Util.GAP));

                                cb.moveTo(x, y);
                                cb.lineTo(lineX, lineY);
                            } else {
                                // Page en portrait ou rotation forcée : traits verticaux de gauche a droite

                                float x, y, lineX, lineY;
                                // Same spacing as the horizontal layout, measured rightward from
                                // PORTRAIT_MARGIN_LEFT.
                                x = JadePdfKern2500Util.PORTRAIT_MARGIN_LEFT
                                        + (j == 0 ? 0f : (j + 1) * JadePdfKern2500Util.GAP);
                                y = height - JadePdfKern2500Util.PORTRAIT_MARGIN_TOP;
                                lineX = JadePdfKern2500Util.PORTRAIT_MARGIN_LEFT
                                        + (j == 0 ? 0f : (j + 1) * JadePdfKern2500Util.GAP);
                                lineY = height - JadePdfKern2500Util.PORTRAIT_MARGIN_TOP
                                        - JadePdfKern2500Util.LINE_LENGTH;

                                cb.moveTo(x, y);
                                cb.lineTo(lineX, lineY);
                            }

                            cb.stroke();
                        }
                    }

                    // Must skip pages exactly as the code loop did, so that sheet selects the
                    // matching row.
                    if (duplex) {
                        i++;
                    }
                    sheet++;
                }
                // Closing writes the temp file; stamp is nulled so finally does not close it a
                // second time.
                stamp.close();
                stamp = null;

                // Supprimer l'ancien et renommer le nouveau document.
                JadeFsFacade.delete(filename);
                // rename receives only the file name part of filename as the new name.
                JadeFsFacade.rename(tempFilename, JadeFilenameUtil.extractFilename(filename));
            } finally {
                if (stamp != null) {
                    stamp.close();
                }
            }
        }
    }

    /**
     * Classe utilitaire.Impossible d'instancier cette classe.
     */
    private JadePdfKern2500Util() {
        super();
    }
}
