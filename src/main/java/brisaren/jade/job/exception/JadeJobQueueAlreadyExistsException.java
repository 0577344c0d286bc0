/*
 * Reports that a job queue with the same name already exists, reading the name from the queue
 * object and printing null when none is given.
 */
package brisaren.jade.job.exception;

import brisaren.jade.common.JadeException;
import brisaren.jade.job.server.JadeJobQueue;

public class JadeJobQueueAlreadyExistsException extends JadeException {

	private static final long serialVersionUID = 1L;

	public JadeJobQueueAlreadyExistsException(JadeJobQueue jobQueue) {
		super("The queue '" + ((jobQueue != null) ? jobQueue.getName() : "null") + "'already exists in the system)");
	}
}
