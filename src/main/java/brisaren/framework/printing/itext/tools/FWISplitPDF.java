package brisaren.framework.printing.itext.tools;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PRAcroForm;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.io.JadeByteCountingOutputStream;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * D?coupage d'un pdf en plusieurs fichiers
 * 
 * exemple, on passe un pdf de 10.5 Mo avec un d?coupage pour chaque fichier de 10 Mo et compte tenu d'un 80% de marge
 * d'image 8 Mo, cette m?thode va g?n?rer : fichier_*_1.pdf - 7.9Mo fichier_*_2.pdf - 2.1 Mo
 */
public final class FWISplitPDF {
    /**
     * Cette m?thode de mise ? l'?chelle de l'image d'une page se fait ? 80% (marges environ 20%)
     */
    public static String[] splitPDF(String pdfInput, long pdfMaxSize) throws Exception {
        ArrayList listeDesPdfCrees = new ArrayList();

        PdfReader inputPdf = new PdfReader(pdfInput);
        // Converts named destinations into explicit ones, so links still resolve once pages are
        // copied into separate files.
        inputPdf.consolidateNamedDestinations();

        int totalPages = inputPdf.getNumberOfPages();

        // A single page cannot be split, so the caller gets null instead of an array. A document
        // with no pages skips both branches and gets the conversion of the empty list.
        if (totalPages == 1) {
            return null; // ne rien faire !!! Le pdf ne possede qu'une page c'est inutile de vouloir le couper en deux
        } else if (totalPages > 1) {
            int noSplit = 0;
            int currentPage = 0;

            /**
             * Il se peut que la taille physique d?passe 10 Mo ?tant donn? que ce n'est pas lors de l'?criture du pdf
             * qu'il le casse, mais en m?moire et que géneriquement il y a un surdimensionnement de 20%, on va dire que
             * la marge de s?curit? sera 80% environ de la taille demand?e sinon on va en avoir certain avec des fichier
             * pesant 13Mo
             */
            long max80between = (long) (pdfMaxSize * 0.8);

            while (currentPage < totalPages) {
                noSplit++;
                // Parts are named from the input file with the suffixes 1, 2, ... in the order
                // they are created.
                String filenameOutput = JadeFilenameUtil.addFilenameSuffix(pdfInput, "" + noSplit);

                Document document = new Document(inputPdf.getPageSizeWithRotation(1));
                JadeByteCountingOutputStream jadeByteCountingOutputStream = new JadeByteCountingOutputStream(
                        new FileOutputStream(filenameOutput));
                PdfCopy writer = new PdfCopy(document, jadeByteCountingOutputStream);

                document.open();
                // The size is checked before each page is added, so a part can go past the
                // threshold by the last page copied. Example: pdfMaxSize 10 Mo gives a threshold
                // of 8 Mo.
                while (currentPage < totalPages
                        && jadeByteCountingOutputStream.getCount() < max80between) {
                    currentPage++;
                    writer.addPage(writer.getImportedPage(inputPdf, currentPage));
                }
                /*
                 * lors d'un doubleSide, il ne faut pas s?parer deux pages de la m?me enveloppe. Exemple 1. 10 Mo ->
                 * premi?re page 2. 2.1 Mo -> deuxi?me page mais sur une autre feuille... il y a 5 passages dans le pdf
                 * donc on test qu'il ne s'agit pas de la derni?re page et si elle est impaire pour vite vite rajouter
                 * une page. fichier 1 doit contenir 6 Pages Fichier 2 doit contenir 4 Pages
                 */
                if (currentPage > 0 && currentPage < totalPages && currentPage %2 == 1) {
                    // currentPage is the 1-based count of pages copied so far. An odd count would
                    // split a recto from its verso, so one more page is taken. Example: stopping
                    // after page 5 of 10 adds page 6 and leaves pages 7-10 for the next part. Each
                    // part therefore starts on an odd page.
                    currentPage++;
                    writer.addPage(writer.getImportedPage(inputPdf, currentPage));
                }

                PRAcroForm acroForm = inputPdf.getAcroForm();
                if (acroForm != null) {
                    // Every part gets its own copy of the form fields.
                    writer.copyAcroForm(inputPdf);
                }
                // The part's file is finished here, before its name is added to the result.
                document.close();
                listeDesPdfCrees.add(filenameOutput);
            }
        }
        return JadeConversionUtil.toStringArray(listeDesPdfCrees);
    }

    /**
     * On annulle le constructeur
     */
    private FWISplitPDF() {
        super();
    }
}
