/*
 * Starts an SMTP server and creates the published and archive directories before the first Jade
 * access, then hands a report process to BProcessLauncher. The job server runs it under the admin
 * session, and the process writes its report to the persistence directory and attaches it. The
 * check waits in turn for the completion mail, the end of the job and the published copy. A plain
 * object with only a getter, a setter and run is also launched, and null is refused.
 */
package brisaren.globall.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.client.util.JadeFieldDefinition;
import brisaren.jade.common.Jade;
import brisaren.jade.job.client.JadeJobServerFacade;
import brisaren.jade.job.message.JadeJobInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * A BProcess started by BProcessLauncher.startJob runs on the job server ("batch" queue) with its session, publishes
 * its attached document and sends its completion mail to the SMTP server of brisaren.xml (GreenMail on 127.0.0.1).
 */
class BProcessLauncherTest {

    /** Writes a report, attaches it and asks for the completion mail. */
    public static class ReportProcess extends BProcess {
        private static final long serialVersionUID = 1L;
        /**
         * Report name; also the base name of the attached file and part of the mail subject.
         */
        private String report;

        public String getReport() {
            return report;
        }

        public void setReport(String report) {
            this.report = report;
        }

        @Override
        protected void _executeCleanUp() {
        }

        @Override
        protected boolean _executeProcess() throws Exception {
            // The file goes to the Jade persistence directory, is named after the report with a
            // .txt ending, and holds the session's user id.
            File file = new File(Jade.getInstance().getPersistenceDir(), report + ".txt");
            Files.write(file.toPath(), ("report for " + getSession().getUserId()).getBytes(StandardCharsets.ISO_8859_1));
            registerAttachedDocument(createDocumentInfo(), file.getPath());
            // true reports the run as successful.
            return true;
        }

        @Override
        protected String getEMailObject() {
            return "Report " + report + " done";
        }

        @Override
        public BrisarenJobQueue jobQueue() {
            // This queue shows up as batch in the job definition.
            return BrisarenJobQueue.UPDATE_LONG;
        }
    }

    private static GreenMail server;

    @BeforeAll
    static void start() {
        // Runs until stop in AfterAll; only mail received over SMTP is captured.
        server = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        server.start();
        // Made before the first Jade.getInstance call.
        new File("target/jade/published").mkdirs();
        new File("target/jade/archive").mkdirs();
        Jade.getInstance();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void aProcessRunsOnTheJobServerPublishesItsDocumentAndSendsItsCompletionMail() throws Exception {
        ReportProcess process = new ReportProcess();
        process.setSession(BSessionUtil.createSession("FRAMEWORK", "admin"));
        // The time suffix gives each run its own report name, so a file published by an earlier
        // run is never taken for this one.
        String report = "report" + System.currentTimeMillis();
        process.setReport(report);
        process.setEMailAddress("anna@brisaren.test");
        process.setForceCompletionMail(true);

        // The returned job info carries the job definition, whose queue and owner the assertions
        // check.
        JadeJobInfo job = BProcessLauncher.startJob(process);
        assertEquals("batch", job.getJobDefinition().getQueueName());
        assertEquals("admin", job.getJobDefinition().getOwnerID());

        // Waits up to ten seconds for one mail.
        assertTrue(server.waitForIncomingEmail(10000, 1));
        MimeMessage mail = server.getReceivedMessages()[0];
        assertEquals("Report " + report + " done", mail.getSubject());
        assertEquals("anna@brisaren.test", mail.getAllRecipients()[0].toString());
        // Polls the job every 100 ms for up to about ten seconds until it stops running.
        for (int i = 0; (i < 100) && JadeJobServerFacade.getJobInfo(job.getUID()).isRunning(); i++) {
            Thread.sleep(100);
        }
        assertEquals("out", JadeJobServerFacade.getJobInfo(job.getUID()).getCurrentState());
        assertEquals(0, JadeJobServerFacade.getJobInfo(job.getUID()).getReturnCode());
        // The published name is the binary class name, an underscore and the report file name.
        File published = new File("target/jade/published", "BProcessLauncherTest$ReportProcess_" + report + ".txt");
        for (int i = 0; (i < 100) && !published.isFile(); i++) {
            Thread.sleep(100);
        }
        // Read in ISO-8859-1, the charset the report was written in.
        assertEquals("report for admin", new String(Files.readAllBytes(published.toPath()), StandardCharsets.ISO_8859_1));
    }

    /** A plain runnable: neither a BProcess nor a JadeJob. */
    public static class PlainRunnable {
        private String report;

        public String getReport() {
            return report;
        }

        public void setReport(String report) {
            this.report = report;
        }

        public void run() {
        }
    }

    @Test
    void aPlainRunnableKeepsItsFieldValues() throws Exception {
        PlainRunnable runnable = new PlainRunnable();
        runnable.setReport("plain");
        JadeJobInfo job = BProcessLauncher.startJob(runnable);
        // The job definition carries the object's fields by name, with the value that was set
        // before the launch.
        assertEquals("plain", ((JadeFieldDefinition) job.getJobDefinition().getRunnableFields().get("report"))
                .getValue());
    }

    @Test
    void aNullProcessIsRefused() {
        // Any exception type satisfies the check.
        assertThrows(Exception.class, () -> BProcessLauncher.startJob(null));
    }
}
