/*
 * Runs BrisarenCommandLineJob in a child JVM as the database user created once for the class, then
 * checks the child's exit status and the files its jobs wrote. CodeJob is the job under test. The
 * command line fills its code and marker fields from name=value arguments, run writes the session
 * user to the marker file, and the return code becomes the exit status. The first test also leaves
 * a job definition behind in this runtime so that the child restores it and runs it as the same
 * user. The second test checks that an unknown class and a wrong password both end with status 255
 * without running the job.
 */
package brisaren.globall.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import brisaren.globall.db.BSession;
import brisaren.globall.db.BTransaction;
import brisaren.jade.client.util.JadeFieldDefinition;
import brisaren.jade.common.Jade;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.jdbc.JadeJdbcDriverManager;
import brisaren.jade.job.JadeJob;
import brisaren.jade.job.client.JadeJobReturnCodeProducer;
import brisaren.jade.job.client.JadeJobServerFacade;
import brisaren.jade.job.message.JadeJobDefinition;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The README's command: BrisarenCommandLineJob runs a job class by name in its own JVM, with the shipped brisaren.xml,
 * a session of the given user and the other arguments set on the job, waits for the job server (which restores the
 * jobs saved in persistenceDir) and exits with the job's return code.
 */
class BrisarenCommandLineJobTest {

    /** Writes the user of its session to a file and ends with the code it was given. */
    public static class CodeJob implements JadeJob, JadeJobReturnCodeProducer {
        private static final long serialVersionUID = 1L;
        /**
         * Kept as text because it arrives as the "code=3" argument; getReturnCode parses it, so a
         * non-numeric value throws NumberFormatException there.
         */
        private String code = "0";
        private String marker;
        /**
         * Not serialized with the job; setSession must be called before run, which dereferences
         * it.
         */
        private transient BSession session;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMarker() {
            return marker;
        }

        public void setMarker(String marker) {
            this.marker = marker;
        }

        @Override
        public void run() {
            try {
                // Any failure, including a marker that was never set (new File(null) throws
                // NullPointerException), is rethrown unchecked. The job then never writes the
                // file.
                Files.write(new File(marker).toPath(), session.getUserId().getBytes(StandardCharsets.ISO_8859_1));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int getReturnCode() {
            // "code=3" on the command line gives 3 here, and 3 is the exit status the first test
            // expects.
            return Integer.parseInt(code);
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public String getName() {
            return "CodeJob";
        }

        @Override
        public float getProgress() {
            return 0;
        }

        @Override
        public BSession getSession() {
            return session;
        }

        @Override
        public String jobQueueName() {
            return "batch";
        }

        @Override
        public void setSession(BSession session) {
            this.session = session;
        }

        @Override
        public void setTransaction(BTransaction transaction) {
        }
    }

    /**
     * Encrypted with the default encrypter, unlike the stored FPASSWORD. Set once by user() and
     * shared by both tests.
     */
    private static String password;

    /** A user of the FX directory (FWSUSRP); the command line takes its password encrypted. */
    @BeforeAll
    static void user() throws Exception {
        // Obtained before the driver manager is asked for a connection, so the Jade instance
        // exists first.
        Jade.getInstance();
        // REPLACE INTO overwrites an existing jobtest row, so the setup can run repeatedly without
        // a duplicate-key failure. FCRYPT names the encrypter that produced FPASSWORD.
        try (Connection connection = JadeJdbcDriverManager.getInstance().getConnection(
                Jade.getInstance().getDefaultJdbcUrl());
                PreparedStatement stmt = connection.prepareStatement("REPLACE INTO FWSUSRP (KUSER, FVISA, FPASSWORD, "
                        + "FENABLED, FLANGUAGE, FFIRSTNAME, FLASTNAME, FCRYPT) VALUES (?, ?, ?, 'Y', 'fr', 'Job', 'Test', ?)")) {
            stmt.setString(1, "jobtest");
            stmt.setString(2, "jobtest");
            stmt.setString(3, JadeDefaultEncrypters.getBrisarenEncrypter().encrypt("secret"));
            stmt.setString(4, JadeDefaultEncrypters.BRISAREN_ENCRYPTER);
            stmt.executeUpdate();
            // The child JVM opens its own connection, so the row must be committed before the
            // child can log in with it.
            connection.commit();
        }
        password = JadeDefaultEncrypters.getJadeDefaultEncrypter().encrypt("secret");
    }

    static int run(String... arguments) throws Exception {
        // Uses the same JRE and class path so that the child can load both BrisarenCommandLineJob
        // and this nested CodeJob.
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), BrisarenCommandLineJob.class.getName()));
        command.addAll(Arrays.asList(arguments));
        File log = File.createTempFile("commandline", ".log");
        log.deleteOnExit();
        // Standard output and standard error both go to a temporary log, so a chatty child never
        // blocks on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        // Unix-like systems keep only the low 8 bits of an exit status, so a child exiting with -1
        // reads here as 255.
        return process.exitValue();
    }

    @Test
    void runsTheJobWithTheUsersSessionAndExitsWithItsReturnCode() throws Exception {
        // Creating and then deleting the file reserves a unique path that does not exist; the file
        // appearing later proves that the job ran.
        File marker = File.createTempFile("codejob", ".txt");
        marker.delete();
        marker.deleteOnExit();
        // a job saved to persistenceDir by this runtime and forgotten: the next runtime restores and runs it
        File restored = File.createTempFile("restored", ".txt");
        restored.delete();
        restored.deleteOnExit();
        JadeJobDefinition saved = new JadeJobDefinition();
        saved.setRunnableClassName(CodeJob.class.getName());
        saved.setQueueName("inter");
        saved.setApplication("FX");
        saved.setOwnerID("jobtest");
        saved.setRunnableField(new JadeFieldDefinition("marker", String.class, restored.getPath()));
        // Holding the queue keeps this runtime from running the job between addJob and removeJob.
        // The definition is then dropped here but stays for the next runtime, per the comment
        // above.
        JadeJobServerFacade.holdQueue("inter");
        JadeJobServerFacade.removeJob(JadeJobServerFacade.addJob(saved).getUID());
        JadeJobServerFacade.releaseQueue("inter");

        // Every argument is name=value. classname, application, user and password drive the login,
        // and code and marker are set on the job.
        int exit = run("classname=" + CodeJob.class.getName(), "application=FX", "user=jobtest", "password=" + password,
                "code=3", "marker=" + marker.getPath());

        assertEquals(3, exit);
        assertEquals("jobtest", new String(Files.readAllBytes(marker.toPath()), StandardCharsets.ISO_8859_1));
        // The restored job ran as its owner jobtest, in the child runtime.
        assertEquals("jobtest", new String(Files.readAllBytes(restored.toPath()), StandardCharsets.ISO_8859_1));
    }

    @Test
    void anUnknownClassOrARefusedLoginExitsWithMinusOne() throws Exception {
        File marker = File.createTempFile("codejob", ".txt");
        marker.delete();
        marker.deleteOnExit();

        // A missing class ends the child with -1 before any job runs.
        assertEquals(255, run("classname=brisaren.NoSuchJob", "application=FX", "user=jobtest", "password=" + password));
        assertEquals(255, run("classname=" + CodeJob.class.getName(), "application=FX", "user=jobtest",
                "password=" + JadeDefaultEncrypters.getJadeDefaultEncrypter().encrypt("wrong"), "marker=" + marker));
        // With the login refused, the job never ran and never created its marker.
        assertFalse(marker.exists());
    }
}
