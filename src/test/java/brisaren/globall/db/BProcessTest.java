/*
 * Runs a process directly, without the job server, with transaction control on. The log row
 * written in its transaction stays when _executeProcess returns true and is gone when it returns
 * false. Progress is also computed from the scale and the counter.
 */
package brisaren.globall.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.util.FWLog;

import org.junit.jupiter.api.Test;

/**
 * A process runs to its end in its own transaction, committed on success and rolled back on failure.
 */
class BProcessTest {

    /** Writes one log header in the process transaction. */
    public static class LogProcess extends BProcess {
        private static final long serialVersionUID = 1L;
        /**
         * Set before run; makes _executeProcess return false after writing its log.
         */
        boolean fail = false;
        /**
         * Keeps the log id even when the transaction is later rolled back, so the absence of that
         * row can be checked.
         */
        String idLog = null;

        public LogProcess() {
            super();
        }

        @Override
        protected void _executeCleanUp() {
        }

        @Override
        protected boolean _executeProcess() throws Exception {
            FWLog log = new FWLog();
            log.setSession(getSession());
            // Added in the process transaction rather than the session's own, so the process's
            // commit or rollback decides whether the row stays.
            log.add(getTransaction());
            idLog = log.getId();
            return !fail;
        }

        @Override
        protected String getEMailObject() {
            return "Log process";
        }

        @Override
        public BrisarenJobQueue jobQueue() {
            return BrisarenJobQueue.UPDATE_SHORT;
        }
    }

    private static boolean logExists(BSession session, String id) throws Exception {
        FWLog log = new FWLog();
        log.setSession(session);
        log.setId(id);
        log.retrieve();
        return !log.isNew();
    }

    @Test
    void processCommitsOnSuccessAndRollsBackOnFailure() throws Exception {
        BSession session = BEntityTest.session();
        LogProcess process = new LogProcess();
        process.setSession(session);
        process.setControleTransaction(true);
        process.run();
        assertTrue(logExists(session, process.idLog));
        // The process transaction is closed once run returns.
        assertFalse(process.getTransaction().isOpened());
        assertEquals("Log process", process.getSubject());
        process.setProgressScaleValue(8);
        process.setProgressCounter(1);
        process.incProgressCounter();
        // Scale 8 and counter 1, then one increment gives 2; 2 out of 8 is 25.
        assertEquals(25, process.getProgress());

        LogProcess failing = new LogProcess();
        failing.setSession(session);
        failing.setControleTransaction(true);
        failing.fail = true;
        failing.run();
        assertFalse(logExists(session, failing.idLog));
        // The failed run is recorded as errors in the memory log.
        assertTrue(failing.getMemoryLog().hasErrors());
    }
}
