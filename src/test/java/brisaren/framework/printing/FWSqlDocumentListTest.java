package brisaren.framework.printing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.globall.db.BSession;
import brisaren.jade.pdf.PdfTestFiles;
import brisaren.jade.publish.client.JadePublishDocument;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The older report path lists the rows of a query through the report library's stand-in, as PDF and HTML.
 */
class FWSqlDocumentListTest {

    private static String print(String type) throws Exception {
        BSession session = new BSession("FRAMEWORK");
        session._connectAnonymous();
        FWSqlDocumentList list = new FWSqlDocumentList(session, "langues", "ACME SA", "Langues",
                "SELECT PLAIDE, PLALIB FROM FWLANP ORDER BY PLAORD");
        list.setFileType(type);
        list.run();
        assertEquals(1, list.getAttachedDocuments().size(), list.getMemoryLog().getMessagesInString());
        return ((JadePublishDocument) list.getAttachedDocuments().get(0)).getDocumentLocation();
    }

    @Test
    void listsQueryRows() throws Exception {
        String text = PdfTestFiles.text(print(FWAbstractDocumentList.PDF));
        assertTrue(text.matches("(?s).*PLAIDE +PLALIB.*F +Français.*D +Deutsch.*Référence: FWSqlDocumentList.*1/1.*"),
                text);
        String html = new String(Files.readAllBytes(new File(print(FWAbstractDocumentList.HTML)).toPath()), "UTF-8");
        assertTrue(html.contains("Deutsch"), html);
    }
}
