/*
 * Builds a print task whose container holds two data sets for the rappel template, marks the
 * merged result for publishing as the rappels type, and queues it through the print server facade.
 * The test then polls for the published file and checks that both documents appear in order, one
 * per page.
 */
package brisaren.jade.print.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.brisaren.topaz.datajuicer.DocumentData;

import brisaren.jade.common.Jade;
import brisaren.jade.pdf.PdfTestFiles;
import brisaren.jade.print.client.JadePrintServerFacade;
import brisaren.jade.print.message.JadePrintTaskDefinition;
import brisaren.jade.publish.document.JadePublishDocumentInfo;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The print server declared in brisaren.xml builds each document of a task from its OpenDocument template
 * (the shipped model/topazTemplates/rappel.odt), merges them and publishes the merged PDF (the "system" attribution
 * writes it to target/jade/published/).
 */
class JadePrintServerTest {

    @Test
    void buildsMergesAndPublishes() throws Exception {
        File published = new File(Jade.getInstance().getHomeDir(), "published/rappels.pdf");
        // A file left by an earlier run would satisfy the poll below at once, so it is removed
        // first.
        published.delete();

        JadePrintDocumentContainer container = new JadePrintDocumentContainer();
        for (String nom : new String[] { "Dupont", "Meier" }) {
            DocumentData data = new DocumentData("rappel");
            data.addData("nom", nom);
            // Each DocumentData names the template and carries the nom value printed into that
            // document.
            container.addDocument(data, null);
        }
        JadePublishDocumentInfo merged = new JadePublishDocumentInfo();
        merged.setDocumentType("rappels");
        merged.setPublishDocument(true);
        container.setMergedDocDestination(merged);
        JadePrintTaskDefinition task = new JadePrintTaskDefinition();
        task.setRunnableProperty("DOC_ALL", container);
        JadePrintServerFacade.addPrintTask(task);

        // Polls every 100 ms for at most 300 rounds, about 30 seconds.
        for (int i = 0; (i < 300) && !published.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(published.exists(), published.getPath());
        // The file may still be being written when it first exists, so the text is read only after
        // a short pause.
        Thread.sleep(500);
        // (?s) lets .* span newlines and \f is the form feed pdftotext puts between pages, so
        // Dupont must be on the first page and Meier on the next.
        assertTrue(PdfTestFiles.text(published.getPath()).matches("(?s)\\s*Rappel pour Dupont\\s*\f\\s*Rappel pour Meier.*"));
    }
}
