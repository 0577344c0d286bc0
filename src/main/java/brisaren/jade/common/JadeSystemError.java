package brisaren.jade.common;

/**
 * This class represents a system error that the platform did not expect and
 * cannot recover from.
 *
 */


public class JadeSystemError extends Error {
    private static final long serialVersionUID = 1L;


    private Throwable throwable = null;

    public JadeSystemError(Throwable t) {
        // The message is "JadeSystemError" alone for a null cause, otherwise followed by ": " and
        // the cause's text.
        super(
            "JadeSystemError"
                + ((t == null) ? "" : (": " + t.toString())));
        throwable = t;
    }

    public final String toString() {
        // A null cause prints as "null", giving "brisaren.jade.common.JadeSystemError:null".
        return getClass().getName() + ":" + throwable;
    }

}
