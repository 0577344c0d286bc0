/*
 * Registers a mapping in JadeMappingService from one number to another, imports a freshly built
 * PDF through the rsd adapter, and checks the copy in the import folder. Its page 1 must carry a
 * text line naming the mapped number. The same Properties then drive an open-folder call whose
 * viewer URL must also use the mapped number. The mapping is removed in finally so it does not
 * stay in the shared singleton for other tests.
 */
package brisaren.jade.ged.adapter.rsd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;
import brisaren.jade.ged.client.JadeGedFacade;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "rsd" adapter of brisaren.xml: the folder id is mapped through table JADERSDM, a PDF is stamped with its index
 * line on page 1 and copied to import.url, a folder is opened by URL.
 */
class JadeGedAdapterTest {

    @Test
    void stampsThePdfAndOpensTheMappedFolder(@TempDir Path dir) throws Exception {
        Jade.getInstance();
        File importDir = Files.createDirectories(Path.of("target/jade/rsd")).toFile();
        // Earlier copies starting with decision-4 are deleted first, because the copy is found by
        // that prefix only and exactly one match is expected.
        for (File old : importDir.listFiles((d, name) -> name.startsWith("decision-4"))) {
            old.delete();
        }
        // Must be set before importDocument, which looks up the folder id while it stamps the PDF.
        JadeMappingService.getInstance().setMapping("123.45.678.113", "756.1234.5678.97");
        try {
            File pdf = dir.resolve("decision-4.pdf").toFile();
            Document document = new Document();
            PdfWriter.getInstance(document, new FileOutputStream(pdf));
            document.open();
            document.add(new Paragraph("Decision"));
            document.close();
            Properties properties = new Properties();
            properties.setProperty("document.type", "decision");
            properties.setProperty("numero.avs", "123.45.678.113");
            properties.setProperty("filename", pdf.getPath());

            JadeGedFacade.importDocument("rsd", properties);

            File[] stamped = importDir.listFiles((d, name) -> name.startsWith("decision-4"));
            assertEquals(1, stamped.length);
            // The raw content stream of page 1 is decoded as ISO-8859-1, so every byte maps to one
            // char and the Tj text operator can be searched as a string.
            String content = new String(new PdfReader(stamped[0].getPath()).getPageContent(1),
                    StandardCharsets.ISO_8859_1);
            // The stamped line must hold the mapped number, not the one given as numero.avs.
            assertTrue(content.contains("($DOCDEC$DOSAVS-756.1234.5678.97)Tj"), content);

            // The properties of the import are reused, so the open-folder call sees the same
            // numero.avs and must map it the same way.
            properties.setProperty("action", "action.open.folder");
            properties.setProperty("user", "jdupont");
            String url = JadeGedFacade.call("rsd", properties).getCommand();
            // foldername and memberccbid both carry AVS- followed by the mapped number; only the
            // start and end are checked, so the parameters in between are not compared.
            assertTrue(url.startsWith("http://127.0.0.1:8080/rsd/viewer?username=jdupont&foldername=AVS-756.1234.5678.97&"
                    + "memberccbid=AVS-756.1234.5678.97&"), url);
            assertTrue(url.endsWith("&serveralias=RSD&fonctionname=viewfoldercontent&applicationmode=As400"
                    + "&freeinformation=&localfilepath="), url);
        } finally {
            // Runs whether or not an assertion failed, so the mapping never outlives the test.
            JadeMappingService.getInstance().removeMapping("123.45.678.113");
        }
    }
}
