/*
 * Reports that a job is not in the waiting queue, identifying it by UID in the message.
 */
package brisaren.jade.job.exception;

import brisaren.jade.common.JadeException;
import brisaren.jade.job.message.JadeJobInfo;

public class JadeJobNotInWaitingQueueException extends JadeException {

	private static final long serialVersionUID = 1L;

	public JadeJobNotInWaitingQueueException(JadeJobInfo job) {
		// A null job is tolerated and printed as null instead of causing a NullPointerException.
		this((job != null) ? job.getUID() : null);
	}

	public JadeJobNotInWaitingQueueException(String jobUID) {
		super("Job " + jobUID + " is not in the waiting queue");
	}
}
