/*
 * Drives the job and publish queues through the FX pages. Jobs run in the background, so their
 * states are polled instead of read once. Each page is fetched through one helper that fails on
 * any error message. A poller repeats an action until a regex matches, and a row finder applies
 * the poller to a queue's job list. The job id is then taken from the selectedId link of the
 * matched row.
 */
package brisaren.fx.job.application.handler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Job and publish queues, their jobs and the test job.
 */
class FXJobQueueActionHandlerTest {
    /**
     * JUnit makes one instance per test, so each test gets its own browser and logs in before its
     * first request.
     */
    private final WebAppServer.Browser browser = new WebAppServer.Browser();

    private String get(String action) throws Exception {
        String page = browser.get("/fx?userAction=" + action).body();
        // Any page carrying the message element fails the test at once, even while polling.
        assertFalse(page.contains("id=\"message\""), page);
        return page;
    }

    /** Waits until the page of the action matches the pattern, and returns the match. */
    private String waitFor(String action, String pattern) throws Exception {
        String page = null;
        // At most 100 tries 100 ms apart, about ten seconds, before failing with the last page
        // seen.
        for (int i = 0; i < 100; i++) {
            page = get(action);
            // find rather than matches, so the pattern may sit anywhere in the page and only the
            // matched part is returned.
            Matcher m = Pattern.compile(pattern).matcher(page);
            if (m.find()) {
                return m.group();
            }
            Thread.sleep(100);
        }
        throw new AssertionError(pattern + " not in " + page);
    }

    /** Waits until a row of the job list of the queue matches the pattern after the job's id link. */
    private String waitRow(String pkg, String queue, String pattern) throws Exception {
        // A row starts at a table row whose first cell links by selectedId. [^\n]* keeps the match
        // on one line, so the pattern must appear in that same row.
        return waitFor("fx." + pkg + ".job.lister&showOut=true&queueName=" + queue,
                "<tr><td><a [^>]*selectedId=[^\\n]*" + pattern);
    }

    /**
     * Takes the first selectedId value, up to an ampersand or a quote. If there is none, find
     * fails and group throws.
     */
    private static String id(String row) {
        Matcher m = Pattern.compile("selectedId=([^&\"]+)").matcher(row);
        m.find();
        return m.group(1);
    }

    @Test
    void testJobHeldReleasedAbortedRemoved() throws Exception {
        browser.login();
        // the test job waits in the held queue "inter"
        assertTrue(get("fx.job.queue.hold&queueName=inter").contains("<h1>Queues</h1>"));
        assertTrue(get("fx.job.queue.afficher&queueName=inter").contains("<span id=\"hold\">true</span>"));
        get("fx.job.queue.test");
        String id = id(waitRow("job", "inter", "FXAbortTest"));
        get("fx.job.job.hold&selectedId=" + id + "&queueName=inter");
        assertTrue(get("fx.job.job.afficher&selectedId=" + id).contains("<span id=\"state\">hold</span>"));
        get("fx.job.job.release&selectedId=" + id + "&queueName=inter");
        get("fx.job.queue.release&queueName=inter");
        // Both the job and the queue are released before the row is expected to read running.
        waitRow("job", "inter", id + "[^\\n]*<td>running</td>");
        get("fx.job.job.abort&selectedId=" + id);
        waitRow("job", "inter", id + "[^\\n]*<td>aborted</td>");
        // The queue page must show no job running before the job is removed.
        waitFor("fx.job.queue.afficher&queueName=inter", "En cours: 0 ");
        get("fx.job.job.remove&selectedId=" + id);
        assertFalse(get("fx.job.job.lister&queueName=inter&showOut=true").contains("selectedId=" + id));
        get("fx.job.queue.restart&queueName=inter");
        // After restart, the cell after the queue name reads false, where the hold action had set
        // true on the display page.
        assertTrue(get("fx.job.queue.lister").contains(">inter</a></td><td>false</td>"));
    }

    @Test
    void publishTestJobListedAndRestarted() throws Exception {
        // mkdirs creates the folder if it is absent and does nothing when it already exists.
        new File("target/jade/published").mkdirs();
        browser.login();
        get("fx.publish.queue.test");
        // An empty queueName selects the default publish list. The row must show an archive job
        // marked out, coming from the publish test.
        String id = id(waitRow("publish", "", "<td>archive</td><td>out</td>[^\\n]*FXPublishTest"));
        assertTrue(get("fx.publish.job.afficher&selectedId=" + id).contains("Fichier: logs.txt"));
        assertTrue(get("fx.publish.queue.lister").contains(">publish</a></td><td>false</td>"));
        // restarted into the default queue "publish"
        get("fx.publish.job.restart&selectedId=" + id + "&queueName=");
        // The restarted job appears in the same list as Restart publishing.
        waitRow("publish", "", "Restart publishing");
    }
}
