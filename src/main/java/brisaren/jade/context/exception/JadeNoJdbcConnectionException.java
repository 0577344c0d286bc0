package brisaren.jade.context.exception;

import brisaren.jade.common.JadeException;

/**
 * Signals a non availability of a JDBC connection within a thread context.
 */
public class JadeNoJdbcConnectionException extends JadeException {

    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     */
    public JadeNoJdbcConnectionException() {
        // Fixed message; this exception carries no connection or context details of its own.
        super("No active JDBC connection");
    }
}
