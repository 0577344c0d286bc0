/*
 * Imports a PDF through the ados GED adapter configured in brisaren.xml. It checks that the
 * document and a generated XML index land in target/jade/ados, then asks the adapter to open an
 * affiliate folder and checks the returned command. The properties type decision and affiliate
 * 123.456 must map to type DEC and category AFF in the index.
 */
package brisaren.jade.ged.adapter.ados;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;
import brisaren.jade.ged.client.JadeGedFacade;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "ados" adapter of brisaren.xml: a document and its XML index file copied to import.url, folders opened by URL.
 */
class JadeGedAdapterTest {

    @Test
    void copiesTheDocumentWithItsIndexFile(@TempDir Path dir) throws Exception {
        Jade.getInstance();
        // The folder is relative to the working directory and is created beforehand for the
        // adapter to copy into.
        Files.createDirectories(Path.of("target/jade/ados"));
        Properties document = new Properties();
        document.setProperty("document.type", "decision");
        document.setProperty("numero.affilie", "123.456");
        // writeString returns the path it wrote, so filename holds the full path of the source
        // PDF.
        document.setProperty("filename", Files.writeString(dir.resolve("decision-2.pdf"), "%PDF").toString());

        JadeGedFacade.importDocument("ados", document);

        // The copy keeps the original name behind a pdf_ prefix, and the index shares that base
        // name with .xml.
        assertEquals("%PDF", Files.readString(Path.of("target/jade/ados/pdf_decision-2.pdf")));
        String index = Files.readString(Path.of("target/jade/ados/pdf_decision-2.xml"));
        assertTrue(index.contains("<numero>123.456</numero>") && index.contains("<type>DEC</type>")
                && index.contains("<category>AFF</category>"), index);

        Properties folder = new Properties();
        folder.setProperty("action", "action.open.folder");
        folder.setProperty("service", "affilies");
        folder.setProperty("numero.affilie", "123.456");
        // The command is a relative URL that puts the affiliate number in the query and ends with
        // a trailing &.
        assertEquals("/jade/ados/ados.html?numero=123.456&", JadeGedFacade.call("ados", folder).getCommand());
    }
}
