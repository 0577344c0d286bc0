/*
 * Tests the sedex service against inbox, outbox and repository folders in a JUnit temporary
 * directory shared by the whole class. start() points the runtime at those folders and configures
 * manual reception with message type 2011 mapped to SedexTestHandler; configure always runs reset,
 * initialize and start in that order. Reception tests drop zip files in the inbox, call
 * doReception, then check what the handler kept and where each file was backed up; the daemon test
 * changes the configuration and restores it in finally.
 */
package brisaren.jade.sedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;
import brisaren.jade.sedex.message.GroupedSedexMessage;
import brisaren.jade.sedex.message.JadeSedexZipMessageService;
import brisaren.jade.sedex.message.SimpleSedexMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reception passes and sending over an inbox, an outbox and a repository in a temporary folder. The service goes
 * through the steps the runtime gives a brisaren.xml node: reset, initialize, start.
 */
class JadeSedexServiceTest {

    @TempDir
    static Path folder;

    private static void configure(String properties) throws Exception {
        JadeSedexService service = JadeSedexService.getInstance();
        service.reset();
        // The properties are wrapped in a sedex root element, and the parsed root is what
        // initialize reads.
        service.initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(("<sedex>" + properties + "</sedex>").getBytes()))
                .getDocumentElement());
        service.start();
    }

    @BeforeAll
    static void start() throws Exception {
        for (String dir : new String[] { "inbox", "outbox", "repository" }) {
            Files.createDirectories(folder.resolve(dir));
        }
        // Each directory is passed with a trailing slash appended.
        Jade.getInstance().setSedexInputDir(folder.resolve("inbox") + "/");
        Jade.getInstance().setSedexOutputDir(folder.resolve("outbox") + "/");
        Jade.getInstance().setSedexRepositoryDir(folder.resolve("repository") + "/");
        // Manual reception is what lets the tests call doReception themselves.
        configure("<reception>manual</reception>"
                + "<property name=\"handler.2011\" value=\"brisaren.jade.sedex.SedexTestHandler\"/>");
    }

    private static void zip(String name, String type) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(folder.resolve("inbox/" + name).toFile()));
        zip.putNextEntry(new ZipEntry("message.xml"));
        // messageType in the header is what reception dispatches on; 2011 reaches the test
        // handler.
        zip.write(("<message><header><messageType>" + type + "</messageType></header></message>").getBytes());
        zip.putNextEntry(new ZipEntry("attachments/acte.pdf"));
        zip.write("%PDF".getBytes());
        zip.close();
    }

    @Test
    void receptionDispatchesByMessageTypeAndBacksUp() throws Exception {
        assertTrue(SedexTestHandler.setUp);
        zip("mapped.zip", "2011");
        zip("unmapped.zip", "9999");
        // A file that is not a zip, to see what reception does with unknown inbox content.
        folder.resolve("inbox/who.are.you").toFile().createNewFile();

        JadeSedexService.getInstance().doReception();

        // Only the 2011 message reaches the handler; 9999 has no mapping.
        assertEquals(1, SedexTestHandler.RECEIVED.size());
        SimpleSedexMessage message = (SimpleSedexMessage) SedexTestHandler.RECEIVED.get(0);
        // Attachment names are the map values, without the attachments/ folder.
        assertTrue(message.attachments.containsValue("acte.pdf"));
        assertTrue(Files.exists(folder.resolve("repository/inbox/ok/mapped.zip")));
        // Each zip is moved into the repository folder of its outcome: ok when handled, nohandler
        // when no handler is mapped.
        assertTrue(Files.exists(folder.resolve("repository/inbox/nohandler/unmapped.zip")));
        assertFalse(Files.exists(folder.resolve("inbox/mapped.zip")));
        // The unrecognised file leaves exactly one inbox name starting with "i.am." behind.
        assertEquals(1, folder.resolve("inbox").toFile().list((dir, name) -> name.startsWith("i.am.")).length);
    }

    @Test
    void groupedMessageGetsOnlyItsOwnAttachmentsUnderTheirNames() throws Exception {
        File file = folder.resolve("grouped.zip").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Ids 1 and 10 are chosen because "attachments_1" is a prefix of "attachments_10", so
            // a prefix-only match would give message 1 both PDFs.
            for (String id : new String[] { "1", "10" }) {
                zip.putNextEntry(new ZipEntry("message_" + id + ".xml"));
                zip.write("<message/>".getBytes());
                zip.putNextEntry(new ZipEntry("attachments_" + id + "/acte.pdf"));
                zip.write("%PDF".getBytes());
            }
        }
        GroupedSedexMessage message = (GroupedSedexMessage) JadeSedexZipMessageService.getInstance()
                .readMessage(List.of(file.getPath()));
        assertEquals(2, message.simpleMessages.size());
        for (SimpleSedexMessage simple : message) {
            // Each simple message must list exactly one attachment, under its bare file name.
            assertEquals(List.of("acte.pdf"), new ArrayList<>(simple.attachments.values()));
        }
    }

    @Test
    void directoryReadsNonAsciiNames() throws Exception {
        // The directory XML is passed as a string; the first argument selects the participant
        // getLocalEntry returns.
        JadeSedexDirectory directory = new JadeSedexDirectory("1-1",
                "<participants><participant sedexId=\"1-1\"><longName>Zürich</longName></participant></participants>");
        assertEquals("Zürich", directory.getLocalEntry().getLongName());
    }

    @Test
    void sendingZipsTheMessageIntoTheOutputFolder() throws Exception {
        SimpleSedexMessage message = new SimpleSedexMessage();
        // fileLocation is the path of the message XML; attachment keys are source paths and values
        // the names inside the zip.
        message.fileLocation = Files.writeString(folder.resolve("message.xml"), "<message/>").toString();
        message.attachments.put(Files.writeString(folder.resolve("a.pdf"), "%PDF").toString(), "acte.pdf");

        JadeSedexService.getInstance().getMessageService().sendMessage(Jade.getInstance().getSedexOutputDir(), message);

        File[] sent = folder.resolve("outbox").toFile().listFiles();
        // The outbox starts empty, so the single file there is the one this call wrote.
        assertEquals(1, sent.length);
        try (ZipFile zip = new ZipFile(sent[0])) {
            assertTrue((zip.getEntry("message.xml") != null) && (zip.getEntry("attachments/acte.pdf") != null));
        }
        // The sent zip is also kept, under the same name, in repository/outbox/ok.
        assertTrue(Files.exists(folder.resolve("repository/outbox/ok/" + sent[0].getName())));
    }

    @Test
    void manualReceptionIsRefusedWhenTheDaemonReceives() throws Exception {
        // Initialised for daemon reception but not started, which is enough for doReception to
        // refuse.
        JadeSedexService.getInstance().reset();
        JadeSedexService.getInstance().initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream("<sedex><reception>daemon</reception></sedex>".getBytes()))
                .getDocumentElement());
        try {
            assertThrows(NoManualReceptionAllowedException.class, () -> JadeSedexService.getInstance().doReception());
        } finally {
            // Restores manual reception even if the assertion fails; createDirectories accepts
            // folders that already exist.
            start();
        }
    }
}
