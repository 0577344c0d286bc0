/*
 * A test process that prints a RUNNING line every second until it is aborted, then prints ABORTED
 * and reports success; it runs on the READ_LONG job queue.
 */
package brisaren.fx.job.application.handler;

import brisaren.globall.db.BProcess;
import brisaren.globall.db.BrisarenJobQueue;

public final class FXAbortTest extends BProcess {
    private static final long serialVersionUID = 1L;

    @Override
    protected void _executeCleanUp() {
    }

    @Override
    protected boolean _executeProcess() throws Exception {
        while (!isAborted()) {
            try {
                System.out.println(getClass().getName() + " RUNNING");
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupted sleep calls abort(), so the next isAborted() check ends the loop.
                abort();
            }
        }
        System.out.println(getClass().getName() + " ABORTED");

        return true;
    }

    @Override
    protected String getEMailObject() {
        return null;
    }

    @Override
    public BrisarenJobQueue jobQueue() {
        return BrisarenJobQueue.READ_LONG;
    }
}
