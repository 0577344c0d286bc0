package brisaren.jade.job.exception;

import brisaren.jade.common.JadeException;

/**
 * Exception thrown when an illegal State transition is performed on a job
 */
public class JadeStateTransitionException extends JadeException {

	/**
	 * The four constructors mirror JadeException's: no argument, a message, a message with a
	 * cause, or a cause alone.
	 */
	private static final long serialVersionUID = 1L;

	public JadeStateTransitionException() {
		super();
	}

	public JadeStateTransitionException(String m) {
		super(m);
	}

	public JadeStateTransitionException(String m, Throwable t) {
		super(m, t);
	}

	public JadeStateTransitionException(Throwable t) {
		super(t);
	}

}
