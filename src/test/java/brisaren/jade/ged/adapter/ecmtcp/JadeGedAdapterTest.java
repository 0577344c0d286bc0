/*
 * Starts an EcmTcpResponder on its own thread before all tests and sends open-folder calls through
 * JadeGedFacade to the ecmtcp adapter. The test expects the adapter to deliver its command over
 * TCP to that responder, which leaves each message it receives as a file in the shared temporary
 * folder. A test then compares that file with the command of the returned call definition. A
 * folder type the adapter does not know must raise an exception.
 */
package brisaren.jade.ged.adapter.ecmtcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;
import brisaren.jade.ged.client.JadeGedFacade;
import brisaren.jade.ged.message.JadeGedCallDefinition;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ecmtcp.EcmTcpResponder;

/**
 * The "ecmtcp" adapter of brisaren.xml through JadeGedFacade, against the stand-in responder on 127.0.0.1:2340.
 */
class JadeGedAdapterTest {

    /**
     * Static, so one class-level temporary folder exists before the BeforeAll method hands it to
     * the responder, and both tests share it.
     */
    @TempDir
    static Path calls;
    private static EcmTcpResponder responder;

    @BeforeAll
    static void startResponder() throws Exception {
        responder = new EcmTcpResponder(2340, calls.toFile());
        // The responder runs on its own thread so the test thread can make calls while it listens;
        // close in the AfterAll method ends it.
        new Thread(responder).start();
        Jade.getInstance();
    }

    @AfterAll
    static void stopResponder() throws Exception {
        responder.close();
    }

    /**
     * Builds an open-folder request for one affiliate number; only the folder type varies between
     * the two tests.
     */
    private static Properties openFolder(String type) {
        Properties properties = new Properties();
        properties.setProperty("action", "action.open.folder");
        properties.setProperty("folder.type", type);
        properties.setProperty("numaffilie", "123.456");
        // the workstation whose viewer opens the folder
        properties.setProperty("ADRESSE_IP", "127.0.0.1");
        properties.setProperty("PORT_TCP", "2341");
        return properties;
    }

    @Test
    void opensAFolderThroughTheResponder() throws Exception {
        JadeGedCallDefinition call = JadeGedFacade.call("ecmtcp", openFolder("affilie"));

        // The file is read right after call returns, so the message must already be received and
        // written by then; exactly one file is expected in the folder.
        File[] received = calls.toFile().listFiles();
        assertEquals(1, received.length);
        assertEquals(call.getCommand(), Files.readString(received[0].toPath()));
        // The folder type affilie must show up in the message as AFFILIES, next to the affiliate
        // number.
        assertTrue(call.getCommand().contains("123.456") && call.getCommand().contains("AFFILIES"));
    }

    @Test
    void refusesAnUndefinedFolderType() {
        assertThrows(Exception.class, () -> JadeGedFacade.call("ecmtcp", openFolder("inconnu")));
    }
}
