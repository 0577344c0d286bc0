package brisaren.framework.printing.itext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.printing.itext.exception.FWIException;
import brisaren.framework.printing.itext.types.FWIDocumentType;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenJobQueue;
import brisaren.jade.common.Jade;
import brisaren.jade.pdf.PdfTestFiles;
import brisaren.jade.publish.client.JadePublishDocument;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A document fills the shipped template model/fxRoot/model/FWIListe.jasper and exports it (PDF with a bookmark
 * per document and the watermark, HTML, CSV, TXT, XML, XLS); the result is
 * registered for publishing.
 */
class FWIDocumentManagerTest {

    /** Two documents of the list template, one row each. */
    public static class Liste extends FWIDocumentManager {
        private static final long serialVersionUID = 1L;
        private int count = 0;

        public Liste(BSession session) throws FWIException {
            super(session, "fxRoot", "liste");
        }

        @Override
        public void beforeBuildReport() {
            setParametres("P_TITLE", "Liste " + count);
        }

        @Override
        public void beforeExecuteReport() {
            setTemplateFile("FWIListe");
        }

        @Override
        public void createDataSource() {
            List rows = new ArrayList();
            rows.add(setNewRow(new Vector(Arrays.asList("FR" + count, "Français " + count))));
            setDataSource(rows);
        }

        @Override
        public BrisarenJobQueue jobQueue() {
            return BrisarenJobQueue.READ_SHORT;
        }

        @Override
        public boolean next() {
            return ++count <= 2;
        }
    }

    /** The template is found through brisaren.xml's externalModelDir; the exporter makes its missing work folder. */
    @BeforeEach
    void freshWorkFolder() throws Exception {
        FileUtils.deleteDirectory(new File(Jade.getInstance().getHomeDir(), "fxRoot/work"));
    }

    private static String export(FWIDocumentType type) throws Exception {
        BSession session = new BSession("FRAMEWORK");
        session._connectAnonymous();
        Liste liste = new Liste(session);
        liste.setFileType(type);
        liste.setDocumentTitle("Liste");
        liste.run();
        assertEquals(1, liste.getAttachedDocuments().size());
        return ((JadePublishDocument) liste.getAttachedDocuments().get(0)).getDocumentLocation();
    }

    @Test
    void fillsTemplateAndExportsEachFormat() throws Exception {
        // a bookmark for each document (OUTLINE_ALL), the home's watermark under each page
        File watermark = new File(Jade.getInstance().getHomeDir(), "images/watermark.jpg");
        watermark.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "jpg", watermark);
        String pdf;
        try {
            pdf = export(FWIDocumentType.PDF);
        } finally {
            watermark.delete();
        }
        assertTrue(pdf.endsWith(".pdf"), pdf);
        String text = PdfTestFiles.text(pdf);
        assertTrue(text.matches("(?s).*Liste 1.*FR1 +Français 1.*Liste 2.*FR2 +Français 2.*"), text);
        List bookmarks = SimpleBookmark.getBookmark(new PdfReader(pdf));
        assertEquals("Liste-2", ((Map) bookmarks.get(1)).get("Title"));
        assertTrue(new String(Files.readAllBytes(new File(pdf).toPath()), "ISO-8859-1").contains("/Subtype/Image"));

        assertTrue(new String(Files.readAllBytes(new File(export(FWIDocumentType.HTML)).toPath()), "UTF-8")
                .contains("FR2"));
        assertTrue(new String(Files.readAllBytes(new File(export(FWIDocumentType.CSV)).toPath()), "UTF-8")
                .contains("FR1"));
        assertTrue(new String(Files.readAllBytes(new File(export(FWIDocumentType.TXT)).toPath()), "UTF-8")
                .contains("Liste 2"));
        assertTrue(new String(Files.readAllBytes(new File(export(FWIDocumentType.XML)).toPath()), "UTF-8")
                .contains("jasperPrint"));
        assertTrue(new File(export(FWIDocumentType.XLS)).length() > 0);
    }
}
