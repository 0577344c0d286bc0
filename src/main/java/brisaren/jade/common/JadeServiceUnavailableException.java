package brisaren.jade.common;

/**
 * This class represent an exception throw by a Service when it is
 * unavailable.
 * <p>
 * In general, this is usually meant to   secify the reason why a service is currently
 * unavilable (usually a context problem). The <code>JadeServiceUnavilalbleException</code>
 * wraps the <code>Exception</code> thrown by the <code>JadeService</code> and add it to the
 * exception.
 * @see #getException
 */
public class JadeServiceUnavailableException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Construct a <code>JadeServiceUnavailableException</code> with the
     * specified detail message.
     *
     * @param message the detail message.
     */
    public JadeServiceUnavailableException(String message, Exception exc) {
        // The wrapped exception is not passed to super, so getCause stays null. Callers read it
        // through getException, which returns null when none was given.
        super(message);
        exception = exc;
        return;
    }

    /**
     * The <code>Exception</code> that contained the initialization error
     */
    private Exception exception;

    /**
     * Returns to exception that caused the JadeServiceUnavilalbleException.
     * If none was provided in the constructor, <code>null</code> is
     * returned.
     *
     * @return The exception associate with initialization failure
     */
    public final Exception getException() {
        return exception;
    }
}
