/*
 * Reaches the configured system in three ways: directly in this JVM, through the RMI name
 * BRISAREN_RMI, and after a separate batch JVM has run. The local check also prints the server
 * status into a buffer and looks for the FX application in it. WebAppServer.base() is called first
 * in both RMI checks.
 */
package brisaren.globall.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;
import brisaren.globall.db.BrisarenServer;
import brisaren.globall.db.BrisarenServerDebug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.rmi.registry.LocateRegistry;

import org.junit.jupiter.api.Test;

/**
 * Local and RMI access to the system and its applications, and the printed system status.
 */
class BrisarenSystemTest {

    @Test
    void localSystemAndApplications() throws Exception {
        BISystem system = BrisarenSystem.getSystem("BRISAREN");
        assertSame(BrisarenServer.getCurrentSystem(), system);
        // The static lookup takes lowercase fx and returns the same object the system gives for
        // FX; an unknown application id throws.
        BIApplication fx = BrisarenSystem.getApplication("fx");
        assertEquals("FX", fx.getId());
        assertSame(system.getApplication("FX"), fx);
        assertThrows(Exception.class, () -> BrisarenSystem.getApplication("NOSUCHAPP"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The status is written only to the in-memory buffer, which is then read as a string.
        BrisarenServerDebug.printInfo(null, out);
        String status = out.toString();
        assertTrue(status.contains("REGISTERED APPLICATIONS") && status.contains("Application 'FX'"), status);
    }

    @Test
    void sessionThroughRmi() throws Exception {
        // <Jade><rmiPort> of brisaren.xml: the system starts the registry on that port and binds itself under its id;
        // the application's calls go through BApplication_Stub
        WebAppServer.base();
        BIApplication fx = BrisarenSystem.getSystem("BRISAREN_RMI").getApplication("FX");
        assertEquals("FX", fx.getId());
        assertEquals("BRISAREN", fx.getSystem().getId());
        // Opening a session through the remote application with the admin credentials returns that
        // user's id.
        assertEquals(WebAppServer.ADMIN, fx.newSession(WebAppServer.ADMIN, WebAppServer.ADMIN_PASSWORD).getUserId());
    }

    @Test
    void aBatchJobLeavesTheServersRmiName() throws Exception {
        // the batch job's JVM opens the system on the shipped brisaren.xml, which has no rmiPort: it binds nothing
        WebAppServer.base();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Starts a second JVM on this run's class path; its output is discarded and only its exit
        // code is kept.
        Process job = new ProcessBuilder(java, "-cp", System.getProperty("surefire.test.class.path"),
                "brisaren.globall.tools.BrisarenCommandLineJob", "classname=brisaren.NoSuchJob", "application=FX")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(255, job.waitFor());
        // After the child JVM has exited, the name BRISAREN still resolves on this registry and
        // answers for FX.
        BISystem system = (BISystem) LocateRegistry.getRegistry("127.0.0.1", 18099).lookup("BRISAREN");
        assertEquals("FX", system.getApplication("FX").getId());
    }
}
