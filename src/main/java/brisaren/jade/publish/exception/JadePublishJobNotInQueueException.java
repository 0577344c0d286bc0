/*
 * Reports that a publish job is not in a named queue, identified by its UID either directly or
 * through a job info.
 */
package brisaren.jade.publish.exception;

import brisaren.jade.common.JadeException;
import brisaren.jade.job.message.JadeJobInfo;

public class JadePublishJobNotInQueueException extends JadeException{

    private static final long serialVersionUID = 1L;

    public JadePublishJobNotInQueueException(JadeJobInfo job, String queueName) {
        // A null job passes a null UID, which the message prints as "null".
        this((job != null) ? job.getUID() : null, queueName);
    }

    public JadePublishJobNotInQueueException(String jobUID, String queueName) {
        super("Publish Job " + jobUID + " is not in the queue " + queueName);
    }
}
