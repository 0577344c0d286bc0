/*
 * Exception for job initialization failures that hands the underlying Throwable to JadeException.
 */
package brisaren.jade.job.exception;

import brisaren.jade.common.JadeException;

public class JadeJobInitializationException extends JadeException {

	private static final long serialVersionUID = 1L;

	public JadeJobInitializationException(Throwable t) {
		super(t);
	}

}
