/*
 * Wraps any exception thrown from the job datastore layer by handing it to JadeException.
 */
package brisaren.jade.job.exception;

import brisaren.jade.common.JadeException;

public class JadeJobDatastoreException extends JadeException {

	private static final long serialVersionUID = 1L;

	public JadeJobDatastoreException(Exception e) {
		super(e);
	}

}
