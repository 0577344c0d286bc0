package brisaren.jade.pdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeClassCastException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Classe utilitaire pour generer les codes Köllicker sur les documents PDF.
 * 
 */
public final class JadePdfKoellikerUtil {
    /**
     * Distances in PDF points; the stroke width is set in stampCodeOnPDF.
     */
    private static final float GAP = 8.503937f;
    private static final float INCH = 2.54f;
    private static final float LINE_LENGTH = 17.858269f;
    private static final float MARGIN_LEFT = 19.842518f;
    private static final float MARGIN_RIGHT = 554.7402f;
    private static final float MARGIN_TOP = 212.59842f;
    private static final int PPI = 72;

    /**
     * Ajout des codes dans le fichier PDF.
     * 
     * @param filename
     *            Nom du fichier dans lequel sera géneré le code.
     * @param breaks
     *            Indique pour chaque page si elle ouvre un nouveau document ou non. true -> la page doit ouvrir un
     *            nouveau document.
     * @param duplex
     *            Indique que le document est recto-verso.
     * @param landscapeRotation
     *            Indique que le document s'insere dans la grille en mode paysage.
     * @param useSequence
     *            Indique que nous utilisons les codes de sequence dans le code.
     * @param useParity
     *            Indique que nous utilisons la parité pour la validation de tous les codes possible.
     * @throws Exception
     *             PDF invalide.
     */
    public static void addCode(final String filename, final boolean[] breaks, final boolean duplex,
            final boolean landscapeRotation, final boolean useSequence, final boolean useParity) throws Exception {

        // A blank file name or null breaks leaves the file untouched.
        if (!JadeStringUtil.isBlank(filename) && (breaks != null)) {

            final int numberOfPages = breaks.length;
            // Two base marks (start and break), three sequence marks, one parity mark and one
            // closing mark whenever either option is on. Both options give 7, sequence only gives
            // 6, and neither gives 2.
            int nbCodes = 2;
            if (useSequence) {
                nbCodes = nbCodes + 3;
            }
            if (useParity) {
                ++nbCodes;
            }
            if (useSequence || useParity) {
                nbCodes++;
            }

            // buildCode and stampCodeOnPDF both size or walk rows by nbCodes, so both must receive
            // the same value.
            final int[][] codes = JadePdfKoellikerUtil.buildCode(numberOfPages, nbCodes, breaks, duplex, useSequence,
                    useParity);

            JadePdfKoellikerUtil.stampCodeOnPDF(filename, duplex, landscapeRotation, nbCodes, codes);
        }
    }

    /**
     * Genere les codes à base des paramêtres passés.
     * 
     * @param numberOfPages
     *            Nombre de pages du fichier à traiter
     * @param nbCodes
     *            Nombre de traits à dessiner à la fin du document.
     * @param breaks
     *            Indique pour chaque page si elle ouvre un nouveau document ou non. true -> la page doit ouvrir un
     *            nouveau document.
     * @param duplex
     *            Indique que le document est recto-verso.
     * @param useSequence
     *            Indique que nous utilisons les codes de sequence dans le code.
     * @param useParity
     *            Indique que nous utilisons la parité pour la validation de tous les codes possible.
     * @return Tableau contenant pour chaque feuille la liste de ses signes.
     */
    private static int[][] buildCode(final int numberOfPages, final int nbCodes, final boolean[] breaks,
            final boolean duplex, final boolean useSequence, final boolean useParity) {
        // Counts sheets since the last break, starting at 1.
        int sequenceNumber = 1;
        // Sized by page count, so rows past the last sheet stay zero. The file must not have more
        // sheets than breaks has entries.
        final int[][] codes = new int[numberOfPages][nbCodes];
        int sheet = 0;
        for (int i = 0; i < numberOfPages; i++) {
            // parité indique le nombre de 1 impaire.
            int parity = 0;
            // Marks are appended in order, so later fields move left when an option is off.
            // Without sequence, the parity mark is at index 2.
            int curCodeIdx = 0;
            codes[sheet][curCodeIdx++] = 1;
            parity++;
            // Mark 1 is drawn only on a page that opens a new document.
            if (breaks[i]) {
                codes[sheet][curCodeIdx++] = 1;
                parity++;
            } else {
                codes[sheet][curCodeIdx++] = 0;
            }

            if (useSequence) {
                // The three sequence marks spell (sequenceNumber − 1) modulo 8 in binary, most
                // significant first. sequenceNumber 6 gives 1-0-1, and 9 wraps to 0-0-0.
                if (((sequenceNumber - 1) % 8) > 3) {
                    codes[sheet][curCodeIdx++] = 1;
                    parity++;
                } else {
                    codes[sheet][curCodeIdx++] = 0;
                }

                if (((sequenceNumber - 1) % 4) > 1) {
                    codes[sheet][curCodeIdx++] = 1;
                    parity++;
                } else {
                    codes[sheet][curCodeIdx++] = 0;
                }

                if ((sequenceNumber % 2) == 0) {
                    codes[sheet][curCodeIdx++] = 1;
                    parity++;
                } else {
                    codes[sheet][curCodeIdx++] = 0;
                }
            }

            if (useParity) {
                // The extra increment stores the bit that makes the count of ones, parity mark
                // included, odd. Three ones before it store 0.
                parity++;
                codes[sheet][curCodeIdx++] = parity % 2;
            }

            if (useSequence || useParity) {
                parity++;
                // Closing mark, always drawn when any optional field is present.
                codes[sheet][curCodeIdx++] = 1;
            }

            // A break on this sheet's front page restarts the count at 1 for the next sheet;
            // otherwise it advances.
            if (breaks[i]) {
                sequenceNumber = 1;
            } else {
                sequenceNumber++;
            }
            // In duplex mode the back page is skipped.
            if (duplex) {
                i++;
            }
            sheet++;
        }
        return codes;
    }

    /**
     * Ajout du code dans le fichier PDF.
     * 
     * @param filename
     *            Nom du fichier dans lequel sera géneré le code.
     * @param duplex
     *            Indique que le document est recto-verso.
     * @param landscapeRotation
     *            true si le document s'insere dans la grille en mode paysage.
     * @param nbCodes
     *            Nombre de traits à dessiner à la fin du document.
     * @param codes
     *            Tableau contenant pour chaque code, la liste de ses signes.
     * @throws IOException
     *             Fichier invalide.
     * @throws DocumentException
     *             PDF invalide.
     * @throws FileNotFoundException
     *             Fichier invalide.
     * @throws JadeServiceLocatorException
     *             Exception possible JadeFsFacade.
     * @throws JadeServiceActivatorException
     *             Exception possible JadeFsFacade.
     * @throws JadeClassCastException
     *             Exception possible JadeFsFacade.
     */
    private static void stampCodeOnPDF(final String filename, final boolean duplex, final boolean landscapeRotation,
            final int nbCodes, final int[][] codes) throws IOException, DocumentException, FileNotFoundException,
            JadeServiceLocatorException, JadeServiceActivatorException, JadeClassCastException {

        final PdfReader reader = new PdfReader(filename);
        // The stamped copy goes to filename with .yyy appended and replaces the original only
        // after close succeeds.
        final String tempFilename = filename + ".yyy";
        PdfStamper stamp = null;
        try {
            final int pages = reader.getNumberOfPages();
            stamp = new PdfStamper(reader, new FileOutputStream(tempFilename));

            int sheet = 0;
            // Pages are skipped exactly as in buildCode, so sheet selects the matching row.
            for (int i = 0; i < pages; i++) {

                final PdfContentByte cb = stamp.getOverContent(i + 1);
                cb.setRGBColorStroke(0, 0, 0);
                // About 1.42 points.
                cb.setLineWidth(0.5f * JadePdfKoellikerUtil.PPI / 25.4f); // 0.5mm
                final Rectangle pageSize = reader.getPageSizeWithRotation(i + 1);
                final float width = pageSize.width();
                final float height = pageSize.height();

                // Render the bits for the Code.
                for (int j = 0; j < nbCodes; j++) {
                    if (codes[sheet][j] != 0) {
                        // A page at least as wide as tall gets vertical strokes stepping left from
                        // MARGIN_TOP. Otherwise, or when landscapeRotation is set, strokes are
                        // horizontal and step down. With 7 marks, the last is 6 × 8.50 = 51.02
                        // points from the first.
                        if (!landscapeRotation && (width >= height)) {
                            // portrait
                            cb.moveTo(width - JadePdfKoellikerUtil.MARGIN_TOP - (j * JadePdfKoellikerUtil.GAP),
                                    height - JadePdfKoellikerUtil.MARGIN_RIGHT);
                            cb.lineTo(width - JadePdfKoellikerUtil.MARGIN_TOP - (j * JadePdfKoellikerUtil.GAP),
                                    height - JadePdfKoellikerUtil.MARGIN_RIGHT - JadePdfKoellikerUtil.LINE_LENGTH);
                        } else {
                            // landscape
                            cb.moveTo(JadePdfKoellikerUtil.MARGIN_RIGHT, height
                                    - JadePdfKoellikerUtil.MARGIN_TOP - (j * JadePdfKoellikerUtil.GAP));
                            cb.lineTo(JadePdfKoellikerUtil.MARGIN_RIGHT + JadePdfKoellikerUtil.LINE_LENGTH, height
                                    - JadePdfKoellikerUtil.MARGIN_TOP - (j * JadePdfKoellikerUtil.GAP));
                        }
                        cb.stroke();
                    }
                }

                if (duplex) {
                    i++;
                }
                sheet++;
            }
            // Closing writes the temp file; stamp is nulled so finally does not close it a second
            // time.
            stamp.close();
            stamp = null;

            JadeFsFacade.delete(filename);
            // rename receives only the file name part of filename as the new name.
            JadeFsFacade.rename(tempFilename, JadeFilenameUtil.extractFilename(filename));
        } finally {
            if (stamp != null) {
                stamp.close();
            }
        }
    }

    /**
     * Classe utilitaire.Impossible d'instancier cette classe.
     */
    private JadePdfKoellikerUtil() {
        super();
    }

}
