package brisaren.globall.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.globall.db.BSystem;
import brisaren.globall.db.BrisarenServer;
import brisaren.globall.db.BrisarenServerDebug;
import brisaren.jade.common.Jade;

import java.io.ByteArrayOutputStream;
import java.rmi.server.UnicastRemoteObject;

import org.junit.jupiter.api.Test;

/**
 * Job 6: local and RMI access to the system and its applications, and the printed system status.
 */
class BrisarenSystemTest {

    @Test
    void localSystemAndApplications() throws Exception {
        BISystem system = BrisarenSystem.getSystem("BRISAREN");
        assertSame(BrisarenServer.getCurrentSystem(), system);
        BIApplication fx = BrisarenSystem.getApplication("fx");
        assertEquals("FX", fx.getId());
        assertSame(system.getApplication("FX"), fx);
        assertThrows(Exception.class, () -> BrisarenSystem.getApplication("NOSUCHAPP"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BrisarenServerDebug.printInfo(null, out);
        String status = out.toString();
        assertTrue(status.contains("REGISTERED APPLICATIONS") && status.contains("Application 'FX'"), status);
    }

    @Test
    void systemThroughRmiWhenRmiPortIsSet() throws Exception {
        // <Jade><rmiPort>: a new system starts the registry on that port and binds itself under its id
        Jade.getInstance().setRmiPort(18099);
        BSystem served = null;
        try {
            served = new BSystem();
            BISystem remote = BrisarenSystem.getSystem("BRISAREN_RMI");
            assertEquals("BRISAREN", remote.getId());
            assertEquals("FX", remote.getApplication("FX").getId());
        } finally {
            Jade.getInstance().setRmiPort(0);
            if (served != null) {
                UnicastRemoteObject.unexportObject(served, true);
            }
        }
    }
}
