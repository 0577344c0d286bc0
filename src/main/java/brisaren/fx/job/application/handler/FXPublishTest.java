/*
 * A BProcess that, when run, registers logs.txt from the log directory as an attached document and
 * reports success. It does no clean-up, returns no e-mail subject and runs on the READ_LONG job
 * queue.
 */
package brisaren.fx.job.application.handler;

import brisaren.globall.db.BProcess;
import brisaren.globall.db.BrisarenJobQueue;
import brisaren.jade.common.Jade;

/**
 * Test process that attaches the log file as a document.
 */
public final class FXPublishTest extends BProcess {
    private static final long serialVersionUID = 1L;

    @Override
    protected void _executeCleanUp() {
    }

    @Override
    protected boolean _executeProcess() throws Exception {
        registerAttachedDocument(createDocumentInfo(), Jade.getInstance().getLogDir() + "logs.txt");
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
