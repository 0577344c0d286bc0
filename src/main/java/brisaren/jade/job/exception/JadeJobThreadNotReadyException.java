/*
 * Fixed-message exception stating that the thread is already busy with another process.
 */
package brisaren.jade.job.exception;

import brisaren.jade.common.JadeException;

public class JadeJobThreadNotReadyException extends JadeException {

	private static final long serialVersionUID = 1L;

	public JadeJobThreadNotReadyException() {
		super("The thread is already running another process");
	}

}
