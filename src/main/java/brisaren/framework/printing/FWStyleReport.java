/*
 * Implements the report contract with InetSoft. The constructor loads the XML template named after
 * the document's model, and the add and setElement methods change the loaded ReportSheet. writePDF
 * prints the sheet into a PDFPrinter, once per fusion data row or once if there is no fusion
 * table. getStartPreview writes the PDF and builds the GED command, then returns a script that
 * sends the browser to the PDF. The pdf field is the state shared by openPDF, writePDF and
 * closePDF, and only one file is open at a time.
 */
package brisaren.framework.printing;

import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

import inetsoft.report.Margin;
import inetsoft.report.PDFPrinter;
import inetsoft.report.ReportSheet;
import inetsoft.report.StyleFont;
import inetsoft.report.StyleSheet;
import inetsoft.report.io.Builder;
import inetsoft.report.lens.swing.JTableLens;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;

/**
 * 
 * <p>
 * Objet rapport contenant un rapport InetSoft.
 * </p>
 *  
 */
public class FWStyleReport implements FWReportWrapper {
    /**
     * this is the extension used by the modele used to build the report. This
     * file ise an XML file.
     */
    private static final String MODEL_EXTENSION = ".xml";
    /**
     * Method createNoHeaderTable.
     * 
     * @param data
     *            Vector Les donn?s brutes, pas encore en objet InetSoft
     * @return Table qui n'a pas une feuille d'ent?
     */
    public static JTableLens createNoHeaderTable(Vector data) {
        // The first row becomes the header and is removed from the caller's Vector; [[t1, t2], [a,
        // b]] leaves [[a, b]] as data, and a second call on the same Vector drops another row.
        Vector header = (Vector) data.elementAt(0); // enl?er le header
        data.remove(0);

        // cr?r le JTablelens sans header, et le type de police
        JTable testJTable = new JTable(data, header);
        JTableLens table = new JTableLens(testJTable);
        // Cells use a 10-point SansSerif font.
        table.setFont(new StyleFont("SansSerif", 0, 10));
        table.setRowAutoSize(true); // il faut remettre les cells en une seule
                                    // ligne
        table.setAlignment(0);
        // removes the header
        table.setHeaderRowCount(0);

        return table;
    }

    /**
     * Reads the XML template; it is used only in the constructor.
     */
    private Builder builder = null;
    private FWDocument document = null;
    private File file = null;
    /**
     * The first row holds keyword names and each later row holds one set of values; writePDF
     * consumes it.
     */
    private Vector fusionTable = null;
    /**
     * With null, writeGED writes only the PDF and builds no command.
     */
    protected FWGed ged = null;
    /**
     * Non-null exactly while a PDF file is open.
     */
    private PDFPrinter pdf = null;
    /**
     * Remains null if the template could not be read.
     */
    private ReportSheet report = null;

    /**
     * Ouvre le mod?le XML du document parent.
     * 
     * @param parent
     *            .
     */
    public FWStyleReport(Object parent) {
        // The parent must be an FWDocument whose model name was already set by FWReportBuilder.
        document = (FWDocument) parent;
        FileInputStream fis = null;

        try {
            // A relative path resolved against the working directory; a model "MyDoc" opens
            // MyDoc.xml.
            fis = new FileInputStream(document.getModelName() + FWStyleReport.MODEL_EXTENSION);

            if (fis == null) {
                throw new java.io.FileNotFoundException(document.getModelName());
            }

            // 1 : mod?le au format XML
            builder = Builder.getBuilder(1, fis);

            // lecture du rapport
            report = builder.read("");
            report.setMargin(new Margin(0.1, 1, .4, 1));
        } catch (Exception e) {
            // Failures are only logged, so builder and report may stay null.
            JadeLogger.error(this, "FWStyleReport() failed to open the model <" + document.getModelName() + ">!!!");
            JadeLogger.error(this, e);
        } finally {
            // The stream is closed whatever happened, and a failing close is ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (java.io.IOException e) {
                }
            }
        }
    }

    /**
     * Method addFusion. Stores the fusion table used by writePDF.
     * 
     * @param table
     *            .
     */
    public final void addFusion(Vector table) {
        setFusionTable(table);
    }

    /**
     * .
     * 
     * @param newGed
     *            .
     */
    public final void addGed(FWGed newGed) {
        ged = newGed;
    }

    /**
     * Ajoute une ligne. <br>
     * En fait, la m?hode Javadoc correcte devrait ?re ?xecuter un code
     * similaire ?addText("<br>") Ajoute une nouvelle ligne.
     */
    public final void addNewline() {
        ((StyleSheet) report).addNewline(1);
    }

    /**
     * Met en place la table. Cette table doit ?re un Vector de Vector
     * contenant un titre de colonne en premi?e ligne.
     * 
     * @param table
     *            .
     */
    public final void addTable(Vector table) {
        ((StyleSheet) report).addTable(createNoHeaderTable(table));
    }

    /**
     * Ajoute le texte au rapport.
     * 
     * @param text
     *            .
     * @return text .
     */
    public final String addText(String text) {
        ((StyleSheet) report).addText(text);
        // Returns the text unchanged, as the interface expects a String.
        return text;
    }

    /**
     * Ferme le fichier PDF.
     */
    public final void closePDF() throws Exception {
        // pdf is cleared even when close throws, so the next openPDF starts fresh; the exception
        // still reaches the caller.
        if (pdf != null) {
            try {
                pdf.close();
            } finally {
                pdf = null;
            }
        }
    }

    /**
     * construit le nom du fichier telle qu'il est connu par les fonctions Javascript.
     * 
     * @return String
     */
    public final String getFilenameJS(String ext) {
        StringBuffer finalName = new StringBuffer();

        // ajoute le chemin d'acc? au fichier
        if (document.isFollowDocs()) {
            finalName.append(document.getFollowSavePath());
        } else {
            finalName.append(document.getUrlWorkPath());
        }

        // ajoute le nom du fichier
        finalName.append(document.getFileNameOnly());

        // ajoute l'extension
        if ((ext != null) && !ext.equals("")) {
            finalName.append('.');
            finalName.append(ext);
        }

        return finalName.toString();
    }

    /**
     * Returns the fusionTable.
     * 
     * @return Vector
     */
    public final Vector getFusionTable() {
        return fusionTable;
    }

    /**
     * Returns the report.
     * 
     * @return ReportSheet
     */
    public final ReportSheet getReport() {
        return report;
    }

    /**
     * Le type de moteur de rapport utilis?
     * 
     * @return .
     */
    public final int getReportType() {
        // A fixed engine identifier for this implementation.
        return 1;
    }

    /**
     * Fonction VBScript utilis?e pour le lancement de la visualisation.
     * 
     * @return .
     */
    public final String getScriptFunction() {
        // Defines a VBScript sub startAcro(file) that opens the file through Acrobat automation
        // objects; type 1 of getStartAcroString calls it.
        StringBuffer cmd = new StringBuffer();

        cmd.append("    sub startAcro (file)\n");
        cmd.append("    \tDim AcroApp\n");
        cmd.append("  \t\tDim AVDoc\n");
        cmd.append("  \t\tDim PDDoc\n");
        cmd.append("  \t\tSet AcroApp = CreateObject(\"AcroExch.App\")\n");
        cmd.append("  \t\tSet AVDoc = CreateObject(\"AcroExch.AVDoc\")\n");
        cmd.append("  \t\tCall AVDoc.Open(file, \"\")\n");
        cmd.append("  \t\tSet AVDoc = AcroApp.GetActiveDoc\n");
        cmd.append("  \t\tAcroApp.show\n");
        cmd.append("  \tend sub\n");

        return cmd.toString();
    }

    /**
     * Cette m?hode contient la commande effective dans le code Javascript
     * envoy?au client si une command JS est utilis?
     * 
     * @param type
     *            type de lancement.
     * @return .
     */
    public final String getStartAcroString(int type) {
        String tmp = null;

        // appelle de la fonction en fonction du type
        switch (type) {
            // Type 1 calls startAcro from getScriptFunction; type 2 replaces the browser location
            // with the PDF URL.
            case 1:
                tmp = "<script language='javascript'>startAcro('";

                break;

            case 2:
                tmp = "<script language='javascript'>location.replace('";

                break;

        }

        // ajoute le nom du fichier et la fin du script
        return tmp + getFilenameJS("pdf") + "')</script>";
    }

    /**
     * ?crit le PDF (et la commande GED) puis retourne le script de
     * visualisation.
     * 
     * @return .
     */
    public final String getStartPreview() {
        try {
            // Failures from the PDF or GED step go to catchException, and the preview script is
            // returned anyway.
            writeGED();
        } catch (Exception e) {
            JadeCodingUtil.catchException(this,"getStartPreview",e );
        }

        // Always uses the location.replace form; the GED command built by writeGED is discarded
        // here.
        return getStartAcroString(2);
    }

    /**
     * Ouvre le fichier PDF. Interdit d'ouvrir deux fichiers en m?e temps.
     * 
     * @exception Exception
     *                Dans le cas ?(file == null), il ne peut pas ?re
     *                ouvert.
     */
    public final void openPDF() throws Exception {
        // fermer si n?essaire
        if (pdf != null) {
            // A failure while closing is ignored so a stale handle does not block the new file.
            try {
                closePDF();
            } catch (Exception e) {
            }
        }

        // file must have been set through setFile beforehand.
        pdf = new PDFPrinter(file); // ouverture
    }

    /**
     * Method setElement.
     * 
     * @param elem
     *            .
     * @param value
     *            .
     */
    public final void setElement(String elem, String value) {
        // Replaces the keyword in the loaded sheet with the text.
        report.setElement(elem, value);
    }

    /**
     * Method setElement.
     * 
     * @param elem
     *            .
     * @param table
     *            .
     */
    public final void setElement(String elem, Vector table) {
        // The table's first row is removed as header and discarded, which changes the caller's
        // Vector.
        report.setElement(elem, createNoHeaderTable(table));
    }

    /**
     * Set the file which will holds thr current report.
     * 
     * @param newFile
     *            The file to set
     */
    public final void setFile(File newFile) {
        file = newFile;
    }

    /**
     * Sets the fusionTable.
     * 
     * @param newFusionTable
     *            The fusionTable to set
     */
    public final void setFusionTable(Vector newFusionTable) {
        fusionTable = newFusionTable;
    }

    /**
     * Sets the report.
     * 
     * @param newReport
     *            The report to set
     */
    public final void setReport(ReportSheet newReport) {
        report = newReport;
    }

    /**
     * Method writeGED.
     * 
     * @return StringBuffer pass? antre le r? sseur et la m?hode
     *         FWDocument.
     * @exception Exception
     *                si le fichier ne peut ?re ouvert/scann?
     */
    public final String writeGED() throws Exception {
        // The PDF is written first so the file named in the command exists.
        writePDF(); // ?re s?r le document et cette m?hode_--

        // si pas de GED, rep exit
        if (ged == null) {
            return null;
        }

        StringBuffer command = new StringBuffer();

        // le PATH+Le nom du programme utility situ?sur le serveur
        command.append(document.getGedPath());
        command.append("adddocument.exe ");

        // l'application auquel appartient le document. Clef dans la DB s'il y a
        // une table pour le doc.
        command.append(ged.getApplication());
        command.append('@');

        // le type de document. Peut ?re une clef comme un noim.
        command.append(ged.getType());
        command.append('@');

        // le nom du fichier auquel on ajoute le .pdf
        command.append(document.getWorkPath());
        command.append(document.getFileNameOnly());
        command.append(".pdf@");

        // le nom des champs de scan s'ils sont pr?ents
        Vector firstRow = (Vector) ged.getData().firstElement();
        String col = null;

        for (Enumeration eCols = firstRow.elements(); eCols.hasMoreElements();) {
            col = (String) eCols.nextElement();
            command.append(col);
            command.append('@');
        }

        return command.toString();
    }

    /**
     * Cette m?hode ?re le document PDF. Si elle est utilis? seule,
     * assurez-vous qu'il n'y ait pas un fichier encore ouvert. Ce document
     * sera de la taille configur? au d?t de l'ex?ution.
     * 
     * @exception Exception
     *                si le fichier ne peut ?re ouvert/?rit/ferm.
     */
    public final void writePDF() throws Exception {
        // Records whether the caller had already opened the PDF; if so it is left open so more
        // pages can be appended.
        boolean pdfAlreadyOpened = true;

        if (pdf == null) {
            openPDF();
            pdfAlreadyOpened = false;
        }

        Vector table = getFusionTable();

        if (table != null) {
            int rowCount = 0;
            int colCount = 0;

            // parcours des lignes et colonnes et remplace occurence par occurence
            for (Enumeration row = table.elements(); row.hasMoreElements();) {
                Vector tCol = (Vector) row.nextElement();
                colCount = 0;

                for (Enumeration col = tCol.elements(); col.hasMoreElements();) {
                    String elem = (String) col.nextElement();

                    // la premi?re ligne contient les noms des champs
                    if (rowCount > 0) {
                        // remplace l'valeur courante par l'element courante
                        setElement((String) ((Vector) table.elementAt(0)).elementAt(colCount++), elem);
                    }
                }

                // on l'?ry une page contenant des ?l?ents?fusionner
                if (rowCount > 0) {
                    // The print runs after all keywords of the row are set; the header row is
                    // never printed.
                    getReport().print(pdf.getPrintJob());
                }

                rowCount++;
            }
        } else { // pas de fusion
            // Without fusion, the sheet is printed exactly once as it stands.
            getReport().print(pdf.getPrintJob());
        }

        // ferme le fichier
        if (!pdfAlreadyOpened){
            // Closes only a file opened by this call.
            closePDF();
        }
    }
}
