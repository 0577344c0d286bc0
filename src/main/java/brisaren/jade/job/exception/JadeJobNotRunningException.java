/*
 * Reports that a job is not running; the four constructors all funnel into the UID-and-message
 * one, and a null job becomes a null UID.
 */
package brisaren.jade.job.exception;

import brisaren.jade.common.JadeException;
import brisaren.jade.job.message.JadeJobInfo;

public class JadeJobNotRunningException extends JadeException {

	private static final long serialVersionUID = 1L;

	public JadeJobNotRunningException(JadeJobInfo job) {
		this(job, null);
	}

	public JadeJobNotRunningException(JadeJobInfo job, String message) {
		this((job != null) ? job.getUID() : null, message);
	}

	public JadeJobNotRunningException(String jobUID) {
		this(jobUID, null);
	}

	public JadeJobNotRunningException(String jobUID, String message) {
		// A null message drops the suffix: UID j1 gives "The job j1 is not running", and message x
		// adds ": x".
		super("The job " + jobUID + " is not running" + ((message != null) ? ": " + message : ""));
	}
}
