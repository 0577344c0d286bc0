/*
 * Signals that a job is already in the job queue; the message appends the job's string form to the
 * caller's text.
 */
package brisaren.jade.job.exception;

import brisaren.jade.common.JadeException;
import brisaren.jade.job.message.JadeJobInfo;

public class JadeJobAlreadyExistsException extends JadeException {

	private static final long serialVersionUID = 1L;

	public JadeJobAlreadyExistsException(JadeJobInfo job, String message) {
		super(message + "(job '" + job + "' is already in the job queue)");
	}
}
