/*
 * Reports a queue name that matches no queue, quoting the name in the message; null prints as
 * null.
 */
package brisaren.jade.job.exception;

import brisaren.jade.common.JadeException;

public class JadeJobQueueNotFoundException extends JadeException {

	private static final long serialVersionUID = 1L;

	public JadeJobQueueNotFoundException(String queueName) {
		super("Job queue '" + queueName + "' does not exist in the system");
	}

}
