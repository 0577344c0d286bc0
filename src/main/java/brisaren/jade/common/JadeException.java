package brisaren.jade.common;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Classe Exception considérée comme classe mère des exceptions.
 * 
 * Elle doit être utilisée dans les cas ci-dessous.<br>
 * Lorsque l'on intercepte une exception  et que l'on re-lance une exception de type JadeException puis 
 * sur un printStackTrace() on aura quelque chose comme :
 * 
 * <pre>
 * java.lang.NullPointerException
 *         at ...
 * 
 * NESTED BY :
 * brisaren.jade.common.JadeException: java.lang.NullPointerException
 * </pre>
 * 
 * Car on <b>ne désire surtout pas</b> écraser la stackTrace de l'exception initiale.
 */
public class JadeException extends Exception {
    public final static String NESTED = ": nested exception is ";
    private final static long serialVersionUID = 1;

    /**
     * The cause is kept only in this field. These constructors call super with a String, so
     * Throwable.getCause() is not set.
     */
    private Throwable throwable;

    public JadeException() {
        super();
    }

    /**
     * JadeException constructor.
     */
    public JadeException(String s) {
        super(s);
    }

    /**
     * JadeException constructor.
     * 
     * @param s
     *            java.lang.String
     * @param t
     *            java.lang.Throwable
     */
    public JadeException(String s, Throwable t) {
        super(s);
        throwable = t;
    }

    /**
     * JadeException constructor.
     * 
     * @param t
     *            java.lang.Throwable
     */
    public JadeException(Throwable t) {
        // The message is the cause's text, or an empty string for a null cause.
        super(t == null ? "" : t.toString());
        throwable = t;
    }

    /**
     * getMessage method comment.
     */
    public final String getMessage() {
        final String msg = super.getMessage();

        if (msg == null) {
            // Reached from the no-argument constructor. The result is the cause's text, or null
            // when there is none.
            return ((getThrowable() == null ? msg : getThrowable().toString()));

        } else {
            // With JadeException(new IOException("x")), the cause text appears twice:
            // "java.io.IOException: x: nested exception is java.io.IOException: x".
            return ((getThrowable() == null ? msg : msg + JadeException.NESTED
                    + getThrowable().toString()));
        }
    }

    /**
     * getThrowable
     */
    final public Throwable getThrowable() {
        return throwable;
    }

    /**
     * printStackTrace method comment.
     */
    final public void printStackTrace() {
        if (getThrowable() != null) {
            // The cause's trace goes to System.err first, followed by the separator and then this
            // exception's own trace.
            getThrowable().printStackTrace();
            System.err.println("\nNESTED BY :");
        }
        super.printStackTrace();
    }

    /**
     * printStackTrace method comment.
     */
    final public void printStackTrace(PrintStream s) {
        if (getThrowable() != null) {
            // Same order as printStackTrace(), written to the given stream.
            getThrowable().printStackTrace(s);
            s.println("\nNESTED BY :");
        }
        super.printStackTrace(s);
    }

    /**
     * printStackTrace method comment.
     */
    final public void printStackTrace(PrintWriter s) {
        if (getThrowable() != null) {
            // Same order as printStackTrace(), written to the given writer.
            getThrowable().printStackTrace(s);
            s.println("\nNESTED BY :");
        }
        super.printStackTrace(s);
    }
}
