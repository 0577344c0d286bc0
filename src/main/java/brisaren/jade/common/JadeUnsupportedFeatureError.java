/*
 * Unchecked error for features that are not supported, optionally wrapping a cause kept in its own
 * field. getMessage joins its own message and the cause's text with the NESTED separator, or falls
 * back to whichever one is present. Each printStackTrace prints the cause's trace first, then a
 * NESTED BY line, then this error's own trace.
 */
package brisaren.jade.common;

import java.io.PrintStream;
import java.io.PrintWriter;

public final class JadeUnsupportedFeatureError extends Error {

    public static final String NESTED = ": nested exception is ";

    private static final long serialVersionUID = 1L;

    /**
     * Left null by the no-argument and message-only constructors, so getThrowable returns null for
     * them.
     */
    private Throwable throwable;

    public JadeUnsupportedFeatureError() {
        super();
    }

    public JadeUnsupportedFeatureError(final String s) {
        super(s);
    }

    public JadeUnsupportedFeatureError(final String s, final Throwable throwable) {
        super(s);
        this.throwable = throwable;
    }

    public JadeUnsupportedFeatureError(final Throwable throwable) {
        // With a null cause the message is empty text rather than null.
        super(throwable != null ? throwable.toString() : "");
        this.throwable = throwable;
    }

    public String getMessage() {

        String msg = super.getMessage();

        if (msg == null) {
            // With no message of its own, returns the cause's text if there is a cause, and null
            // otherwise.
            return getThrowable() != null ? getThrowable().toString() : msg;
        }

        return getThrowable() != null ? msg + JadeUnsupportedFeatureError.NESTED + getThrowable().toString() : msg;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void printStackTrace() {
        if (getThrowable() != null) {
            getThrowable().printStackTrace();
            System.err.println("\nNESTED BY :");
        }
        super.printStackTrace();
    }

    public void printStackTrace(final PrintStream s) {
        if (getThrowable() != null) {
            getThrowable().printStackTrace(s);
            s.println("\nNESTED BY :");
        }
        super.printStackTrace(s);
    }

    public void printStackTrace(final PrintWriter s) {
        if (getThrowable() != null) {
            getThrowable().printStackTrace(s);
            s.println("\nNESTED BY :");
        }
        super.printStackTrace(s);
    }
}
