/*
 * Runs the background loop that feeds JadeSystemSnapshot. It first polls once a second until Jade
 * reports started. It then sleeps for the snapshot delay and adds one record per cycle until it is
 * interrupted. An interrupt during the startup wait ends the thread before any record is taken.
 */
package brisaren.jade.common;

import brisaren.jade.log.JadeLogger;

public class JadeSystemSnapshotThread extends Thread {

    private static final int START_TIMEOUT_MS = 1000;

    public JadeSystemSnapshotThread() {
        super("JadeSystemSnapshot");
    }

    public void run() {
        try {
            while (!Jade.isStarted()) {
                Thread.sleep(JadeSystemSnapshotThread.START_TIMEOUT_MS);
            }
        } catch (InterruptedException e) {
            return;
        }

        // Checked once. A delay of zero here means the thread ends without recording anything.
        if (JadeSystemSnapshot.getInstance().getDelayMs() > 0) {
            try {
                while (!Thread.interrupted()) {
                    try {
                        // The delay is reread on each cycle, so setDelayMs takes effect on the
                        // next sleep.
                        Thread.sleep(JadeSystemSnapshot.getInstance().getDelayMs());
                        JadeSystemSnapshot.getInstance().addRecord();
                        if (JadeSystemSnapshot.getInstance().isVerbose()) {
                            JadeLogger.info(this, JadeSystemSnapshot.getName() + " record #"
                                    + JadeSystemSnapshot.getInstance().numberOfRecords() + " added");
                        }
                    } catch (InterruptedException ie) {
                        // An interrupted sleep clears the interrupt flag, so the flag is set again
                        // here; the loop condition then sees it and the thread exits.
                        this.interrupt();
                    }
                }
            } catch (Exception e) {
                JadeLogger.warn(this, "ERROR" + " in " + JadeSystemSnapshot.getName() + " thread" + " (" + e.toString()
                        + ")");
            }
        }

    }
}
