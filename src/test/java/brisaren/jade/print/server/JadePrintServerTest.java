package brisaren.jade.print.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.brisaren.topaz.datajuicer.DocumentData;

import brisaren.jade.common.Jade;
import brisaren.jade.pdf.PdfTestFiles;
import brisaren.jade.print.client.JadePrintServerFacade;
import brisaren.jade.print.message.JadePrintTaskDefinition;
import brisaren.jade.publish.document.JadePublishDocumentInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/**
 * Job 6: the print server builds each document of a task from its OpenDocument template, merges them and publishes the
 * merged PDF (the "system" attribution writes it to target/jade/published/).
 */
class JadePrintServerTest {

    private static void odt(File file, String text) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("content.xml"));
            zip.write(("<office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\" "
                    + "xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\"><office:body><office:text>"
                    + "<text:p>" + text + "</text:p></office:text></office:body></office:document-content>")
                    .getBytes("UTF-8"));
        }
    }

    @Test
    void buildsMergesAndPublishes() throws Exception {
        File templates = new File(Jade.getInstance().getExternalModelDir() + "topazTemplates");
        templates.mkdirs();
        odt(new File(templates, "rappel.odt"), "Rappel pour ${nom}");
        JadePrintServer server = JadePrintServer.getInstance();
        if (!server.isAlive()) {
            server.initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
                    "<JadePrintServer><pdf.merge.maxsize>0</pdf.merge.maxsize></JadePrintServer>".getBytes()))
                    .getDocumentElement());
            server.start();
        }
        File published = new File(Jade.getInstance().getHomeDir(), "published/rappels.pdf");
        published.delete();

        JadePrintDocumentContainer container = new JadePrintDocumentContainer();
        for (String nom : new String[] { "Dupont", "Meier" }) {
            DocumentData data = new DocumentData("rappel");
            data.addData("nom", nom);
            container.addDocument(data, null);
        }
        JadePublishDocumentInfo merged = new JadePublishDocumentInfo();
        merged.setDocumentType("rappels");
        merged.setPublishDocument(true);
        container.setMergedDocDestination(merged);
        JadePrintTaskDefinition task = new JadePrintTaskDefinition();
        task.setRunnableProperty("DOC_ALL", container);
        JadePrintServerFacade.addPrintTask(task);

        for (int i = 0; (i < 300) && !published.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(published.exists(), published.getPath());
        Thread.sleep(500);
        assertTrue(PdfTestFiles.text(published.getPath()).matches("(?s)\\s*Rappel pour Dupont\\s*\f\\s*Rappel pour Meier.*"));
    }
}
