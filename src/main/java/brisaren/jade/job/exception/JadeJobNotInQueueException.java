/*
 * Reports a job absent from a named queue, naming the job by UID and the queue by name.
 */
package brisaren.jade.job.exception;

import brisaren.jade.common.JadeException;
import brisaren.jade.job.message.JadeJobInfo;

public class JadeJobNotInQueueException extends JadeException {

	private static final long serialVersionUID = 1L;

	public JadeJobNotInQueueException(JadeJobInfo job, String queueName) {
		// The job-based form delegates to the UID form, turning a null job into a null UID instead
		// of failing.
		this((job != null) ? job.getUID() : null, queueName);
	}

	public JadeJobNotInQueueException(String jobUID, String queueName) {
		super("Job " + jobUID + " is not in the queue " + queueName);
	}

}
