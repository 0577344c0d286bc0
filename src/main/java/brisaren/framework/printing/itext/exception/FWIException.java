/*
 * Checked exception for the printing layer that can carry a wrapped exception. The wrapped
 * exception is returned by both getCause and getException, and its stack trace is printed ahead of
 * this exception's own.
 */
package brisaren.framework.printing.itext.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception principale de l'impression utilisée
 */
public final class FWIException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Exception imbriquée
	 */
	private Exception nestedException = null;

	/**
	 * Constructor FWIException
	 * 
	 * @param nestedException
	 */
	public FWIException(Exception nestedException) {
		// The message is copied from the wrapped exception, so a null argument fails here with a
		// NullPointerException.
		super(nestedException.getMessage());
		this.nestedException = nestedException;
	}

	/**
	 * Constructor FWIException
	 * 
	 * @param message
	 */
	public FWIException(String message) {
		// No exception is wrapped, so getCause and getException return null.
		super(message);
	}

	/**
	 * Constructor FWIException
	 * 
	 * @param message
	 * @param e
	 */
	public FWIException(String message, Exception e) {
		super(message);
		nestedException = e;
	}

	/**
	 * @see java.lang.Throwable#getCause()
	 */
	@Override
	public Throwable getCause() {
		// Returns the separately stored wrapped exception, which this class never passes to the
		// Throwable constructor.
		return nestedException;
	}

	public Exception getException() {
		return nestedException;
	}

	/**
	 * @see java.lang.Throwable#printStackTrace()
	 */
	@Override
	public void printStackTrace() {
		// The wrapped trace is printed first, then the separator, then this exception's own trace;
		// each overload follows the same order on its own output.
		if (nestedException != null) {
			nestedException.printStackTrace();
			System.err.println("\nNESTED BY :");
		}
		super.printStackTrace();
	}

	/**
	 * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
	 */
	@Override
	public void printStackTrace(PrintStream s) {
		if (nestedException != null) {
			nestedException.printStackTrace(s);
			s.println("\nNESTED BY :");
		}
		super.printStackTrace(s);
	}

	/**
	 * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
	 */
	@Override
	public void printStackTrace(PrintWriter s) {
		if (nestedException != null) {
			nestedException.printStackTrace(s);
			s.println("\nNESTED BY :");
		}

		super.printStackTrace(s);
	}
}
