/*
 * Drives the job server configured in brisaren.xml through JadeJobServerFacade with small Runnable
 * classes nested here, and checks states, return codes and monitor rows in JADEMONJ. definition
 * names a nested class, a queue and a label; waitForEnd polls until the job is out, in error or
 * aborted; column reads one value by direct JDBC. SessionJob.RUNS and AbortableJob.STARTED are
 * static, so a test can see what a job did on a server thread. Tests that hold a queue release it
 * in finally so the other tests never find it stopped.
 */
package brisaren.jade.job.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.globall.db.BProcess;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenJobQueue;
import brisaren.jade.client.util.JadeFieldDefinition;
import brisaren.jade.client.util.JadeUUIDGenerator;
import brisaren.jade.common.Jade;
import brisaren.jade.job.client.JadeJobReturnCodeProducer;
import brisaren.jade.job.client.JadeJobServerFacade;
import brisaren.jade.job.common.JadeJobAbortable;
import brisaren.jade.job.common.JadeJobStateUtil;
import brisaren.jade.job.message.JadeJobDefinition;
import brisaren.jade.job.message.JadeJobInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The job server started from the shipped brisaren.xml (queues "inter", "batch" and "system", monitor rows in
 * JADEMONJ), driven through JadeJobServerFacade; and its JDBC datastore on table JADEJOB.
 */
class JadeJobServerTest {

    /** A job that records its label and the user of the session the queue injects. */
    public static class SessionJob implements Runnable {
        /**
         * Static and concurrent because jobs run on server threads and the tests read the result
         * afterwards; keys are labels, so each test uses its own.
         */
        static final Map<String, String> RUNS = new ConcurrentHashMap<String, String>();
        private String label;
        private BSession session;

        public void setLabel(String label) {
            this.label = label;
        }

        public void setSession(BSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            // Records - when no session was injected, so a missing session shows up as a wrong
            // value rather than as an exception on the server thread.
            RUNS.put(label, session == null ? "-" : session.getUserId());
        }
    }

    /** A job that fails. */
    public static class FailingJob implements Runnable {
        @Override
        public void run() {
            throw new IllegalStateException("boom");
        }
    }

    /** A process that fails. */
    public static class FailingProcess extends BProcess {
        private static final long serialVersionUID = 1L;

        @Override
        protected void _executeCleanUp() {
        }

        @Override
        protected boolean _executeProcess() {
            // Returning false reports the process as failed; the test expects the job still to end
            // as out, with an error return code rather than the error state.
            return false;
        }

        @Override
        protected String getEMailObject() {
            return "failing";
        }

        @Override
        public BrisarenJobQueue jobQueue() {
            return BrisarenJobQueue.UPDATE_LONG;
        }
    }

    /** A job that runs until it is aborted, then ends with return code 7. */
    public static class AbortableJob implements Runnable, JadeJobAbortable, JadeJobReturnCodeProducer {
        /**
         * Static because the server creates the instance, so the test can only wait on a
         * class-level latch; with a count of one it opens once per JVM.
         */
        static final CountDownLatch STARTED = new CountDownLatch(1);
        /**
         * Belongs to each instance and is counted down by abort, which lets run return.
         */
        private final CountDownLatch aborted = new CountDownLatch(1);

        @Override
        public void abort() {
            aborted.countDown();
        }

        @Override
        public int getReturnCode() {
            return 7;
        }

        @Override
        public void run() {
            STARTED.countDown();
            try {
                // Waits at most ten seconds, so a missed abort still lets the job end instead of
                // holding a queue thread forever.
                aborted.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the server thread can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    @BeforeAll
    static void startRuntime() {
        // Called for its side effect of starting the runtime, which the facade calls rely on.
        Jade.getInstance();
    }

    /**
     * Every job gets a label runnable field, which SessionJob stores through setLabel; the owner
     * admin is the user the first test expects in the injected session.
     */
    static JadeJobDefinition definition(Class<?> cls, String queue, String label) {
        JadeJobDefinition definition = new JadeJobDefinition();
        definition.setRunnableClassName(cls.getName());
        definition.setQueueName(queue);
        definition.setApplication("FRAMEWORK");
        definition.setOwnerID("admin");
        definition.setRunnableField(new JadeFieldDefinition("label", String.class, label));
        return definition;
    }

    static JadeJobInfo waitForEnd(String uid) throws Exception {
        JadeJobInfo job = JadeJobServerFacade.getJobInfo(uid);
        // Polls up to 100 times at 100 ms, about ten seconds; the last state seen is returned even
        // if the job never ended, so callers assert on it.
        for (int i = 0; (i < 100) && !(job.isOut() || job.isError() || job.isAborted()); i++) {
            Thread.sleep(100);
            job = JadeJobServerFacade.getJobInfo(uid);
        }
        return job;
    }

    static String column(String sql, String uid) throws Exception {
        try (Connection connection = DriverManager.getConnection(Jade.getInstance().getDefaultJdbcUrl());
                PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, uid);
            try (ResultSet rs = statement.executeQuery()) {
                // Gives null when no row matches; String.valueOf turns a value of any column type
                // into text, so millis arrives as its digits.
                return rs.next() ? String.valueOf(rs.getObject(1)) : null;
            }
        }
    }

    @Test
    void runsADefinitionOnItsQueueWithTheSessionInjectedAndMonitorsIt() throws Exception {
        JadeJobInfo job = JadeJobServerFacade.addJob(definition(SessionJob.class, "batch", "first"));

        job = waitForEnd(job.getUID());
        // A normal run ends in state out with return code 0.
        assertEquals("out", job.getCurrentState());
        assertEquals(0, job.getReturnCode());
        // The injected session belongs to the owner admin set by definition.
        assertEquals("admin", SessionJob.RUNS.get("first"));
        assertEquals("batch", column("SELECT queue FROM JADEMONJ WHERE juid=?", job.getUID()));
        // The elapsed time must parse as a long that is not negative.
        assertTrue(Long.parseLong(column("SELECT millis FROM JADEMONJ WHERE juid=?", job.getUID())) >= 0);
        // Compared with a fresh getJobInfo, so the finished list is matched through JadeJobInfo
        // equality, not by the same object.
        assertTrue(JadeJobServerFacade.getQueueFinishedJobs("batch").contains(JadeJobServerFacade.getJobInfo(job.getUID())));
    }

    @Test
    void theJdbcDatastoreAddsAnUnknownJobOnUpdateLikeTheMemoryOne() throws Exception {
        // A new JDBC datastore used directly, outside the server, on table JADEJOB.
        JadeJobDatastore store = new JadeJobDatastoreJdbc();
        JadeJobInfo job = new JadeJobInfo();
        job.setUID(JadeUUIDGenerator.createStringUUID());
        job.setJobDefinition(definition(SessionJob.class, "batch", "stored"));
        // The store has never seen this UID, so the first updateJob must insert the row in state
        // released.
        JadeJobStateUtil.advanceJobState(job, "released", "created");

        store.updateJob(job);
        assertEquals("released", column("SELECT jstate FROM JADEJOB WHERE jid=?", job.getUID()));
        JadeJobStateUtil.advanceJobState(job, "running", "started");
        store.updateJob(job);
        // The second updateJob must change the stored state, not add another row.
        assertEquals("running", store.getJob(job.getUID()).getCurrentState());
        // listJobs filters by queue and an array of states; contains relies on JadeJobInfo
        // equality.
        assertTrue(Arrays.asList(store.listJobs("batch", new String[] { "running" })).contains(job));

        store.removeJob(job.getUID());
        // After removal getJob returns null rather than throwing.
        assertNull(store.getJob(job.getUID()));
    }

    @Test
    void aFailingJobEndsInErrorWithReturnCodeMinusOne() throws Exception {
        // An exception thrown by run ends the job in state error with return code -1, and its
        // message lands in the err column of JADEMONJ.
        JadeJobInfo job = waitForEnd(JadeJobServerFacade.addJob(definition(FailingJob.class, "inter", "x")).getUID());

        assertEquals("error", job.getCurrentState());
        assertEquals(-1, job.getReturnCode());
        assertTrue(column("SELECT err FROM JADEMONJ WHERE juid=?", job.getUID()).contains("boom"));
    }

    @Test
    void aFailedProcessEndsWithAnErrorReturnCode() throws Exception {
        String uid = JadeJobServerFacade.addJob(definition(FailingProcess.class, "batch", "p")).getUID();
        JadeJobInfo job = waitForEnd(uid);

        assertEquals("out", job.getCurrentState());
        // A process that reports failure ends as out, not as error, and its code is
        // RC_ERROR_UNKNOWN.
        assertEquals(JadeJobReturnCodeProducer.RC_ERROR_UNKNOWN, job.getReturnCode());
    }

    @Test
    void anAbortedRunningJobStaysAbortedAndItsEndIsStored() throws Exception {
        // on the datastore <datastore> may name (table JADEJOB), the end of a job is kept only by updateJob
        Field datastore = JadeJobServer.class.getDeclaredField("datastore");
        datastore.setAccessible(true);
        Object memory = datastore.get(JadeJobServer.getInstance());
        datastore.set(JadeJobServer.getInstance(), new JadeJobDatastoreJdbc());
        try {
            String uid = JadeJobServerFacade.addJob(definition(AbortableJob.class, "inter", "a")).getUID();
            // Waits until run has begun, so the abort hits a running job, not a waiting one.
            assertTrue(AbortableJob.STARTED.await(10, TimeUnit.SECONDS));
            // abortJob answers aborted at once, before run has returned.
            assertEquals("aborted", JadeJobServerFacade.abortJob(uid).getCurrentState());

            // Return code 7 shows only after run ends and its end has been stored; 30 polls at 100
            // ms give it about three seconds.
            for (int i = 0; (i < 30) && (JadeJobServerFacade.getJobInfo(uid).getReturnCode() != 7); i++) {
                Thread.sleep(100);
            }
            assertEquals(7, JadeJobServerFacade.getJobInfo(uid).getReturnCode());
            // Once the end is stored, the state must still be aborted, not out.
            assertEquals("aborted", JadeJobServerFacade.getJobInfo(uid).getCurrentState());
        } finally {
            datastore.set(JadeJobServer.getInstance(), memory);
        }
    }

    @Test
    void waitingJobsAreHeldReleasedMovedAndRemovedThroughTheBus() throws Exception {
        // Holding the queue keeps both jobs waiting, so the persistence file, the waiting count
        // and the hold and release steps are checked before anything runs.
        JadeJobServerFacade.holdQueue("batch");
        try {
            JadeJobInfo kept = JadeJobServerFacade.addJob(definition(SessionJob.class, "batch", "kept"));
            JadeJobInfo removed = JadeJobServerFacade.addJob(definition(SessionJob.class, "batch", "removed"));
            // Each waiting job is saved under the persistence directory by its own file name.
            File saved = new File(Jade.getInstance().getPersistenceDir(), JadeJobServerFacade.getJobInfo(kept.getUID())
                    .getPersistenceFilename());
            assertTrue(saved.isFile());
            assertEquals(2, JadeJobServerFacade.getQueueInfo("batch").getNumberOfWaitingJobs());

            // The kept job goes to hold, back to released, then moves to inter, which is not held,
            // so it runs there and ends out.
            assertEquals("hold", JadeJobServerFacade.holdJob(kept.getUID()).getCurrentState());
            assertEquals("released", JadeJobServerFacade.releaseJob(kept.getUID()).getCurrentState());
            assertEquals("inter", JadeJobServerFacade.moveJobToQueue(kept.getUID(), "inter").getJobDefinition()
                    .getQueueName());
            assertEquals("out", waitForEnd(kept.getUID()).getCurrentState());

            // removed is still waiting on the held batch queue, so removing it empties that queue
            // and getJobInfo then returns null.
            JadeJobServerFacade.removeJob(removed.getUID());
            assertNull(JadeJobServerFacade.getJobInfo(removed.getUID()));
            assertTrue(JadeJobServerFacade.getQueueWaitingJobs("batch").isEmpty());
        } finally {
            // Releasing in finally keeps batch running for the other tests, even after a failed
            // assertion.
            JadeJobServerFacade.releaseQueue("batch");
        }
        List<?> queues = JadeJobServerFacade.getQueues();
        // Three queues are configured, and system must be among the server's queue names.
        assertEquals(3, queues.size());
        assertTrue(JadeJobServerFacade.getServerInfo().getQueueNames().contains("system"));
    }

    @Test
    void anAbortedWaitingJobLeavesTheWaitingQueue() throws Exception {
        // With inter held the new job stays waiting, so abortJob hits a waiting job and must take
        // it off the waiting list.
        JadeJobServerFacade.holdQueue("inter");
        try {
            String uid = JadeJobServerFacade.addJob(definition(SessionJob.class, "inter", "w")).getUID();
            JadeJobInfo job = JadeJobServerFacade.abortJob(uid);
            assertEquals("aborted", job.getCurrentState());
            assertTrue(!JadeJobServerFacade.getQueueWaitingJobs("inter").contains(job));
        } finally {
            JadeJobServerFacade.releaseQueue("inter");
        }
    }

    @Test
    void anUnknownQueueOrClassIsRefused() throws Exception {
        // An unknown queue is refused as soon as addJob is called.
        assertThrows(Exception.class, () -> JadeJobServerFacade.addJob(definition(SessionJob.class, "nosuch", "n")));

        JadeJobDefinition unknown = definition(SessionJob.class, "inter", "u");
        unknown.setRunnableClassName("brisaren.NoSuchJob");
        // An unknown class is still accepted by addJob; the half-second sleep gives the server
        // time to try it, after which nothing may be waiting on inter.
        JadeJobInfo job = JadeJobServerFacade.addJob(unknown);
        Thread.sleep(500);
        assertEquals(0, JadeJobServerFacade.getQueueInfo("inter").getNumberOfWaitingJobs());
        // The job must not have ended out, whether its info is still kept or getJobInfo returns
        // null.
        assertTrue(!"out".equals(JadeJobServerFacade.getJobInfo(job.getUID()) == null ? null
                : JadeJobServerFacade.getJobInfo(job.getUID()).getCurrentState()));
    }
}
