/*
 * Imports a file through the gedjade adapter and then opens its folder, using the same index
 * values for both, so the folder URL must point at the directory the file was copied into. The
 * copy is stored under the import root as service, then affiliate number, then the original file
 * name. An import with a document type the adapter does not map must be refused.
 */
package brisaren.jade.ged.adapter.jade;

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
 * The "gedjade" adapter of brisaren.xml: documents copied under import.url by service and index, folders opened by
 * URL.
 */
class JadeGedAdapterTest {

    /**
     * Returns a new Properties on each call; the service and the affiliate number decide the
     * target folder of the import and of the open-folder call.
     */
    private static Properties affilie(String documentType) {
        Properties properties = new Properties();
        properties.setProperty("service", "affilies");
        properties.setProperty("document.type", documentType);
        properties.setProperty("numero.affilie", "123.456");
        return properties;
    }

    @Test
    void storesADocumentByIndexAndOpensItsFolder(@TempDir Path dir) throws Exception {
        Jade.getInstance();
        // the folder of the service exists; the adapter creates the folder of the index values
        Files.createDirectories(Path.of("target/jade/ged/affilies"));
        Properties document = affilie("decision");
        document.setProperty("filename", Files.writeString(dir.resolve("decision-1.pdf"), "%PDF").toString());

        JadeGedFacade.importDocument("gedjade", document);

        // Traced path: service affilies, then number 123.456, then the original name
        // decision-1.pdf.
        assertEquals("%PDF", Files.readString(Path.of("target/jade/ged/affilies/123.456/decision-1.pdf")));
        Properties folder = affilie("decision");
        folder.setProperty("action", "action.open.folder");
        String url = JadeGedFacade.call("gedjade", folder).getCommand();
        // The path parameter is the absolute folder path with a trailing slash, so the expected
        // value is built with toAbsolutePath from the same working directory.
        assertTrue(url.endsWith("ged?folder=affilies&path=" + Path.of("target/jade/ged/affilies/123.456")
                .toAbsolutePath() + "/"), url);
        // An unmapped document type must make importDocument throw.
        assertThrows(Exception.class, () -> JadeGedFacade.importDocument("gedjade", affilie("inconnu")));
    }
}
