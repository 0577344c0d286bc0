/*
 * Raised when properties of a job queue are to be changed after it has started; the message names
 * the queue, or null when none is given.
 */
package brisaren.jade.job.exception;

import brisaren.jade.common.JadeException;
import brisaren.jade.job.server.JadeJobQueue;

public class JadeJobQueueStartedException extends JadeException {

	private static final long serialVersionUID = 1L;

	public JadeJobQueueStartedException(JadeJobQueue jobQueue) {
		super("Cannot change properties: the job queue " + ((jobQueue != null) ? jobQueue.getName() : "null")
				+ " is already started");
	}

}
