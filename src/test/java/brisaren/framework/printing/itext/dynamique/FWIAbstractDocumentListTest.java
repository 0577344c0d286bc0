/*
 * Builds a small list report, Langues, and runs it once for each output type, reading back the
 * single file that each run registers. The hooks feed the parent in order: the columns before
 * execution, then a group cell and its row, then three rows of two cells. Each _addDataTableRow
 * closes the cells added since the previous row. The PDF text is matched in order, while the RTF
 * and HTML files are checked to hold the middle row exactly once.
 */
package brisaren.framework.printing.itext.dynamique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenJobQueue;
import brisaren.jade.common.Jade;
import brisaren.jade.pdf.PdfTestFiles;
import brisaren.jade.publish.client.JadePublishDocument;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;

import org.junit.jupiter.api.Test;

/**
 * A list process writes its table, with header and footer lines, to PDF, RTF and HTML (each row once) and
 * registers the file.
 */
class FWIAbstractDocumentListTest {

    /** Two columns, a group row and three detail rows. */
    public static class Langues extends FWIAbstractDocumentList {
        private static final long serialVersionUID = 1L;

        public Langues(BSession session) {
            super(session, "langues", "ACME SA", "Liste des langues", "FRAMEWORK");
        }

        @Override
        public void _beforeExecuteReport() {
            _addDataTableColumn("Code");
            _addDataTableColumn("Libellé");
        }

        @Override
        protected void _bindDataTable() throws Exception {
            // The cell added before _addDataTableGroupRow becomes the content of the group row.
            _addCell("Europe");
            _addDataTableGroupRow();
            for (String[] row : new String[][] { { "FR", "Français" }, { "DE", "Allemand" }, { "IT", "Italien" } }) {
                _addCell(row[0]);
                _addCell(row[1]);
                _addDataTableRow();
            }
        }

        @Override
        protected void bindPageHeader() throws Exception {
            _addHeaderLine("ACME SA", "Liste des langues", null);
        }

        @Override
        public BrisarenJobQueue jobQueue() {
            return BrisarenJobQueue.READ_SHORT;
        }
    }

    private static String print(String type) throws Exception {
        // a fresh work folder, which the list makes
        FileUtils.deleteDirectory(new File(Jade.getInstance().getHomeDir() + "work"));
        BSession session = new BSession("FRAMEWORK");
        session._connectAnonymous();
        Langues list = new Langues(session);
        list.setFileType(type);
        list.run();
        // Exactly one attached document is expected; if not, the failure message is the list's
        // memory log, which tells why nothing was attached.
        assertEquals(1, list.getAttachedDocuments().size(), list.getMemoryLog().getMessagesInString());
        return ((JadePublishDocument) list.getAttachedDocuments().get(0)).getDocumentLocation();
    }

    @Test
    void writesTableToPdfRtfAndHtml() throws Exception {
        String text = PdfTestFiles.text(print(FWIAbstractDocumentList.PDF));
        assertTrue(text.matches("(?s).*ACME SA.*Liste des langues.*Code +Libellé.*Europe.*FR +Français.*IT +Italien.*"),
                text);
        // split with limit -1 keeps trailing empty strings, so a length of 2 means Allemand occurs
        // exactly once; a duplicated row gives 3.
        String rtf = new String(Files.readAllBytes(new File(print(FWIAbstractDocumentList.RTF)).toPath()), "ISO-8859-1");
        assertTrue(rtf.startsWith("{\\rtf") && rtf.split("Allemand", -1).length == 2, rtf);
        // Both files are read as ISO-8859-1, so every byte maps to one character and the search
        // for the ASCII word works whatever encoding the file uses.
        String html = new String(Files.readAllBytes(new File(print(FWIAbstractDocumentList.HTML)).toPath()), "ISO-8859-1");
        assertTrue(html.split("Allemand", -1).length == 2, html);
        // rows without gray keep the background colour (no black rows)
        assertTrue(!html.contains("#000000"), html);
    }
}
