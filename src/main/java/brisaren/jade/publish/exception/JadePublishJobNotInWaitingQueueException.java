/*
 * Reports that a publish job is not in the waiting queue, identified by its UID either directly or
 * through a job info.
 */
package brisaren.jade.publish.exception;

import brisaren.jade.common.JadeException;
import brisaren.jade.job.message.JadeJobInfo;

public class JadePublishJobNotInWaitingQueueException extends JadeException {

    private static final long serialVersionUID = 1L;


    public JadePublishJobNotInWaitingQueueException(JadeJobInfo job) {
        // A null job prints as "null" in the message.
        this((job != null) ? job.getUID() : null);
    }

    public JadePublishJobNotInWaitingQueueException(String jobUID) {
        super("Publish job " + jobUID + " is not in the waiting queue");
    }
}
