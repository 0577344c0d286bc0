/*
 * Runs a two-name script document end to end on the FRAMEWORK session and its database. It checks
 * the preview script, merges the exported documents into one PDF, and reads a template property
 * before and after the database source is switched on. Courrier keeps its bound names in a list:
 * next() drops the head, and the report hooks always read the head, so each document built takes
 * the next name. The test inserts rows into FWPARP and FWDPAR and clears the property cache, and
 * restore deletes those rows and clears the cache again, so later tests read file-based
 * properties.
 */
package brisaren.framework.printing.itext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.printing.itext.exception.FWIException;
import brisaren.framework.printing.itext.export.FWIBatchExporter;
import brisaren.framework.printing.itext.fill.FWIImportProperties;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenJobQueue;
import brisaren.jade.pdf.PdfTestFiles;
import brisaren.jade.publish.document.JadePublishDocumentInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A script document gives the preview of its export, the batch exporter puts its documents in one PDF, and
 * template properties come from brisarenJasper.properties or, with P_DOC_DB, from the document configuration.
 */
class FWIScriptDocumentTest {
    @TempDir
    File dir;

    /** One document of the list template per bound name. */
    public static class Courrier extends FWIScriptDocument {
        private static final long serialVersionUID = 1L;
        /**
         * Queue of bound names; index 0 is the name of the document being built, and next()
         * removes it.
         */
        private final List<String> names = new ArrayList<String>();

        public Courrier(BSession session) throws FWIException {
            super(session, "fxRoot", "courrier");
        }

        @Override
        public void beforeBuildReport() {
            // The title is read from the head of the list, so with Dupont and then Meier bound,
            // the first document is titled Courrier Dupont and the second Courrier Meier; with no
            // name bound, get(0) throws.
            setParametres("P_TITLE", "Courrier " + names.get(0));
        }

        @Override
        public void beforeExecuteReport() {
            setTemplateFile("FWIListe");
        }

        @Override
        public void bindData(String data) {
            names.add(data);
        }

        @Override
        public void createDataSource() {
            List rows = new ArrayList();
            // A single row holding the label and the current name, wrapped by setNewRow before it
            // joins the data source.
            rows.add(setNewRow(new Vector(Arrays.asList("Nom", names.get(0)))));
            setDataSource(rows);
        }

        @Override
        public BrisarenJobQueue jobQueue() {
            return BrisarenJobQueue.READ_SHORT;
        }

        @Override
        public boolean next() {
            // size() comes from the parent class; only when it is above zero is the current name
            // dropped, and the result is true while any name is left.
            if (size() > 0) {
                names.remove(0);
            }
            return !names.isEmpty();
        }
    }

    @AfterEach
    void restore() throws Exception {
        // Removes the flag row and the configuration row the test inserts, so a failed assertion
        // still leaves the tables as they were; the cache reset makes the next lookup read its
        // source again.
        sql("DELETE FROM FWPARP WHERE PPACDI = 'P_DOC_DB'", "DELETE FROM FWDPAR WHERE IDPARAM = 9901");
        FWIImportProperties.resetCache();
    }

    /**
     * Runs the statements in order on one new connection, which try-with-resources closes with the
     * statement; the first statement that fails throws, and the rest are skipped.
     */
    private static void sql(String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/brisaren", "brisaren",
                "brisaren"); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.executeUpdate(statement);
            }
        }
    }

    @Test
    void previewBatchExportAndTemplateProperties() throws Exception {
        BSession session = new BSession("FRAMEWORK");
        session._connectAnonymous();
        Courrier courrier = new Courrier(session);
        courrier.bindData("Dupont");
        courrier.bindData("Meier");
        courrier.execute();

        // Only the file name is kept, because the preview URL is the document's URL followed by
        // that name.
        String file = new File(courrier.getExporter().getExportNewFilePath()).getName();
        assertEquals("<script language='javascript'>location.replace('" + courrier.getUrl() + file + "')</script>",
                courrier.getStartPreview());
        File batch = new File(dir, "lot.pdf");
        try (FileOutputStream out = new FileOutputStream(batch)) {
            // Writes every document of the exporter into the single batch file; the stream is
            // closed before the PDF is read back.
            new FWIBatchExporter(courrier.getExporter()).createOutputBatch(out);
        }
        // (?s) lets .* cross line breaks, and the pattern also requires Dupont's title to come
        // before Meier's.
        assertTrue(PdfTestFiles.text(batch.getPath()).matches("(?s).*Courrier Dupont.*Courrier Meier.*"));

        JadePublishDocumentInfo info = new JadePublishDocumentInfo();
        info.setTemplateName("FWIListe");
        info.setDocumentTypeNumber("5001");
        // With no P_DOC_DB row, the header file name is the file-based value.
        assertEquals("header.jpg", courrier.getTemplateProperty(info, FWIImportProperties.HEADER_FILENAME));
        // Turns the P_DOC_DB parameter on and gives the header.filename parameter a different
        // default value in configuration 1.
        sql("INSERT INTO FWPARP (PPARAP, PPARIA, PPACDI, PCOSID, PPADDE, PPARPD, PPARPF, PPARVA) "
                + "VALUES ('FX', 0, 'P_DOC_DB', 1, 0, 0, 0, 'TRUE')",
                "INSERT INTO FWDPAR (IDPARAM, IDCONF, PARAM, DEFVAL) VALUES (9901, 1, 'header.filename', 'entete.png')");
        // Without this reset, the cached file-based value would still be returned.
        FWIImportProperties.resetCache();
        assertEquals("entete.png", courrier.getTemplateProperty(info, FWIImportProperties.HEADER_FILENAME));
    }
}
