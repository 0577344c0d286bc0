package brisaren.jade.daemon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;

import java.io.ByteArrayInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/**
 * Daemons declared like in brisaren.xml run their Runnable.
 */
class JadeDaemonLocatorTest {

    /** The daemon's Runnable; its properties come from the daemon element. */
    public static class Counter implements Runnable {
        static final CountDownLatch ONCE = new CountDownLatch(1);
        static final CountDownLatch REPEATED = new CountDownLatch(2);
        static String label;

        public void setLabel(String newLabel) {
            label = newLabel;
        }

        @Override
        public void run() {
            (ONCE.getCount() > 0 ? ONCE : REPEATED).countDown();
        }
    }

    @Test
    void runOnce() throws Exception {
        Jade.getInstance();
        String xml = "<brisaren.jade.daemon.JadeDaemonLocator><daemons>"
                + "<daemon name=\"once\" class=\"brisaren.jade.daemon.daemons.JadeDaemonRunOnce\" classname=\""
                + Counter.class.getName() + "\" minutes=\"0\" label=\"hello\"/>"
                + "</daemons></brisaren.jade.daemon.JadeDaemonLocator>";
        JadeDaemonLocator locator = JadeDaemonLocator.getInstance();
        locator.initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement());
        locator.start();
        assertTrue(Counter.ONCE.await(10, TimeUnit.SECONDS));
        assertEquals("hello", Counter.label);
        assertTrue(locator.getDaemon("once") instanceof brisaren.jade.daemon.daemons.JadeDaemonRunOnce);
        locator.shutdown();
    }
}
