/*
 * Reports an unknown job UID, quoting it in the message; a null UID prints as null.
 */
package brisaren.jade.job.exception;

import brisaren.jade.common.JadeException;

public class JadeJobNotFoundException extends JadeException {

	private static final long serialVersionUID = 1L;

	public JadeJobNotFoundException(String jobUID) {
		super("Job '" + jobUID + "' does not exist in the system");
	}

}
