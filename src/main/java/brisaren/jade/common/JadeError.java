package brisaren.jade.common;

import brisaren.jade.log.JadeLogger;

/**
 * Classe Error. De type <code>Error</code>, journalise un avertissement a la
 * creation.
 */
public class JadeError extends Error {
    private final static long serialVersionUID = 1;
    private Throwable throwable = null;

    public JadeError(Throwable t) {
        // A null cause gives the bare message "JadeError".
        super("JadeError" + (t != null ? ": " + t.toString() : ""));
        // Logged on every construction, even if the error is never thrown.
        JadeLogger.warn(this, "!!! JadeError (" + (t != null ? t.toString() : "") + ")!!!");
        throwable = t;
    }

    /**
     * getThrowable
     */
    public final Throwable getThrowable() {
        return throwable;
    }

    /**
     * toString method comment.
     */
    public final String toString() {
        // Shows "null" after the colon when there is no cause.
        return getClass().getName() + ":" + getThrowable();
    }
}
