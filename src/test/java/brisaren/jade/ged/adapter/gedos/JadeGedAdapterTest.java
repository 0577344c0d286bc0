/*
 * Exercises the gedos adapter in one test: importDocument copies a PDF into a fixed target folder
 * together with a text index file, and an open-folder call returns either a service-selection page
 * or a command. The target folder is created beforehand so the copy has a destination. The same
 * document Properties are reused at the end for a refused import, so only document.type differs
 * from the import that succeeded.
 */
package brisaren.jade.ged.adapter.gedos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;
import brisaren.jade.ged.client.JadeGedFacade;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "gedos" adapter of brisaren.xml: a document copied to import.url with its index file, folders opened by the
 * consult.exe command once a service is chosen on the selection page; an unmapped document type is refused.
 */
class JadeGedAdapterTest {

    @Test
    void copiesTheDocumentWithItsIndexFile(@TempDir Path dir) throws Exception {
        Jade.getInstance();
        Files.createDirectories(Path.of("target/jade/gedos"));
        Properties document = new Properties();
        document.setProperty("document.type", "decision");
        document.setProperty("numero.affilie", "123.456");
        // Writes a small file starting with %PDF into the temporary folder; writeString returns
        // its path, which becomes filename.
        document.setProperty("filename", Files.writeString(dir.resolve("decision-3.pdf"), "%PDF").toString());

        JadeGedFacade.importDocument("gedos", document);

        // The copy gets a pdf_ prefix before the original name, and the index file has the same
        // name with a .txt extension.
        assertEquals("%PDF", Files.readString(Path.of("target/jade/gedos/pdf_decision-3.pdf")));
        // Each index entry is KEY=value followed by @, with one newline at the end; the document
        // type decision is written as DEC.
        assertEquals("SRNAME=AFF@DTID=DEC@NUMAFF=123.456@\n",
                Files.readString(Path.of("target/jade/gedos/pdf_decision-3.txt")));

        Properties folder = new Properties();
        folder.setProperty("action", "action.open.folder");
        folder.setProperty("numero.affilie", "123.456");
        String page = JadeGedFacade.call("gedos", folder).getCommand();
        // Without a service the adapter answers with a selection page whose query carries the
        // given properties; the page is passed as the failure message.
        assertTrue(page.startsWith("common/ged/selectService.jsp?") && page.contains("numero.affilie=123.456"), page);
        folder.setProperty("service", "affilies");
        // Once service is set, the command joins the service and the affiliate number with @ and
        // ends with a trailing @.
        assertEquals("consult.exe affilies@123.456@", JadeGedFacade.call("gedos", folder).getCommand());
        // a document type without mapping needs service and ged.document.type
        document.setProperty("document.type", "inconnu");
        assertThrows(Exception.class, () -> JadeGedFacade.importDocument("gedos", document));
    }
}
