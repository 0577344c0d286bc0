/*
 * Checks that JadeRunnableSubmitJob hands its job to the job server and that the job then runs on
 * another thread. Each job records itself in the static RUNS map under its label, and waitForRun
 * polls that map. The first test configures the submitter through daemon XML, whose label
 * attribute ends up in the job's label field. The second sets the properties and a session
 * directly and expects the job's session to carry the same application and user.
 */
package brisaren.jade.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import brisaren.globall.db.BSession;
import brisaren.globall.db.BSessionUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.daemon.daemons.JadeDaemonRunOnce;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/**
 * A daemon whose Runnable is the submitter hands its job to the job server of brisaren.xml, the daemon's properties
 * as the job's fields; a submitter given a session passes the session's user and application on to the job.
 */
class JadeRunnableSubmitJobTest {

    /**
     * Concurrent because jobs write it from job server threads. It is never cleared, so each test
     * uses its own label.
     */
    static final Map<String, String> RUNS = new ConcurrentHashMap<String, String>();

    /** The submitted job: records its label. */
    public static class LabelJob implements Runnable {
        /**
         * Filled through setLabel from the "label" property; protected so SessionJob can record
         * under it.
         */
        protected String label;

        public void setLabel(String label) {
            this.label = label;
        }

        @Override
        public void run() {
            RUNS.put(label, "-");
        }
    }

    /** The submitted job that takes the session the job server builds for it. */
    public static class SessionJob extends LabelJob {
        /**
         * Set through setSession when the job server builds the job.
         */
        private BSession session;

        public void setSession(BSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            // For a session of application FRAMEWORK and user admin this records
            // "FRAMEWORK/admin".
            RUNS.put(label, session.getApplicationId() + "/" + session.getUserId());
        }
    }

    private static String waitForRun(String label) throws InterruptedException {
        // Up to 100 polls 100 ms apart, about 10 s in all. If the job never runs, null is returned
        // and the caller's assertEquals fails.
        for (int i = 0; (i < 100) && !RUNS.containsKey(label); i++) {
            Thread.sleep(100);
        }
        return RUNS.get(label);
    }

    @Test
    void aDaemonSubmitsItsJobToTheJobServer() throws Exception {
        Jade.getInstance();
        // The daemon element names the submitter as the daemon class, LabelJob as the class to
        // submit, and label="daemon" as a field to copy.
        String xml = "<daemon name=\"submit\" classname=\"" + JadeRunnableSubmitJob.class.getName()
                + "\" submitclassname=\"" + LabelJob.class.getName() + "\" minutes=\"0\" label=\"daemon\"/>";
        JadeDaemonRunOnce daemon = new JadeDaemonRunOnce("submit");
        daemon.initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement());

        // The daemon is run once directly instead of being scheduled.
        daemon.run();

        assertEquals("-", waitForRun("daemon"));
    }

    @Test
    void theJobGetsASessionOfTheSubmittersUser() throws Exception {
        Jade.getInstance();
        Properties properties = new Properties();
        properties.setProperty("submitclassname", SessionJob.class.getName());
        properties.setProperty("label", "session");
        JadeRunnableSubmitJob submitter = new JadeRunnableSubmitJob();
        submitter.setProperties(properties);
        // The job must receive a session with this application and user, not a default one.
        submitter.setSession(BSessionUtil.createSession("FRAMEWORK", "admin"));

        submitter.run();

        assertEquals("FRAMEWORK/admin", waitForRun("session"));
    }
}
