/*
 * Reports that a job is running; every constructor chains to the UID-and-message form, mapping a
 * null job to a null UID.
 */
package brisaren.jade.job.exception;

import brisaren.jade.common.JadeException;
import brisaren.jade.job.message.JadeJobInfo;

public class JadeJobRunningException extends JadeException {

	private static final long serialVersionUID = 1L;

	public JadeJobRunningException(JadeJobInfo job) {
		this(job, null);
	}

	public JadeJobRunningException(JadeJobInfo job, String message) {
		this((job != null) ? job.getUID() : null, message);
	}

	public JadeJobRunningException(String jobUID) {
		this(jobUID, null);
	}

	public JadeJobRunningException(String jobUID, String message) {
		// Without a message the text ends at "is running"; with message m it ends with ": m".
		super("The job " + jobUID + " is running" + ((message != null) ? ": " + message : ""));
	}

}
