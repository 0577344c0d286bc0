package brisaren.jade.daemon;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/**
 * Daemons declared like in brisaren.xml run their Runnable, with the smallest delays their configuration allows.
 */
class JadeDaemonLocatorTest {

    /** The daemon's Runnable; its properties come from the daemon element: each run counts down its label's latch. */
    public static class Counter implements Runnable {
        static final Map<String, CountDownLatch> RUNS = new ConcurrentHashMap<String, CountDownLatch>();
        private String label;

        public void setLabel(String newLabel) {
            label = newLabel;
        }

        @Override
        public void run() {
            RUNS.get(label).countDown();
        }
    }

    private static String daemon(String name, String cls, String attributes) {
        Counter.RUNS.put(name, new CountDownLatch(1));
        return "<daemon name=\"" + name + "\" class=\"brisaren.jade.daemon.daemons." + cls + "\" classname=\""
                + Counter.class.getName() + "\" label=\"" + name + "\" " + attributes + "/>";
    }

    /** Stops a daemon waiting for its next run: its loop ends when its thread is interrupted. */
    private static void stop(JadeDaemonLocator locator, String name) throws Exception {
        JadeDaemonThread thread = locator.getDaemonThread(name);
        thread.interrupt();
        thread.join(5000);
        assertFalse(locator.isDaemonRunning(name));
    }

    @Test
    void runOnceRepeatedAndDaily() throws Exception {
        Jade.getInstance();
        long begin = System.currentTimeMillis();
        String time = new SimpleDateFormat("HH:mm:ss").format(new Date(begin + 2000));
        String xml = "<brisaren.jade.daemon.JadeDaemonLocator><daemons>"
                + daemon("once", "JadeDaemonRunOnce", "minutes=\"0\"")
                + daemon("repeated", "JadeDaemonRunRepeated", "minutes=\"1\"")
                + daemon("daily", "JadeDaemonRunDaily", "time=\"" + time + "\"")
                + "</daemons></brisaren.jade.daemon.JadeDaemonLocator>";
        JadeDaemonLocator locator = JadeDaemonLocator.getInstance();
        locator.initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement());
        locator.start();

        // run once: after its 0 minutes, then its thread ends
        assertTrue(Counter.RUNS.get("once").await(10, TimeUnit.SECONDS));
        for (int i = 0; (i < 50) && locator.isDaemonRunning("once"); i++) {
            Thread.sleep(100);
        }
        assertFalse(locator.isDaemonRunning("once"));
        // repeated: at once, then it waits its minute for the next run
        assertTrue(Counter.RUNS.get("repeated").await(10, TimeUnit.SECONDS));
        assertTrue(locator.isDaemonRunning("repeated"));
        stop(locator, "repeated");
        // daily: at its time of day, two seconds from the start
        assertTrue(Counter.RUNS.get("daily").await(10, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - begin >= 1000);
        stop(locator, "daily");
    }

    /** shutdown, called from another thread, ends the daemon's thread and leaves the caller uninterrupted. */
    @Test
    void shutdownStopsTheDaemonThread() throws Exception {
        Jade.getInstance();
        String xml = "<brisaren.jade.daemon.JadeDaemonLocator><daemons>"
                + daemon("stopped", "JadeDaemonRunRepeated", "minutes=\"1\"")
                + "</daemons></brisaren.jade.daemon.JadeDaemonLocator>";
        JadeDaemonLocator locator = JadeDaemonLocator.getInstance();
        locator.initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement());
        locator.startDaemon("stopped");
        assertTrue(Counter.RUNS.get("stopped").await(10, TimeUnit.SECONDS));
        JadeDaemonThread thread = locator.getDaemonThread("stopped");
        locator.getDaemon("stopped").shutdown();
        assertFalse(Thread.interrupted());
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
