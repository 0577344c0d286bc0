package ch.brisaren.jade.process.business.exceptions;

import brisaren.jade.exception.JadeApplicationException;

/**
 * Application exception for execution process errors. The constructors add no fields; message and
 * cause are kept by JadeApplicationException.
 */
public class ExecutionProcessException extends JadeApplicationException {

    public ExecutionProcessException() {
        super();
    }

    /**
     * Cree une nouvelle instance de la classe ExecutionProcessException.
     *
     * @param msg
     *            le message.
     */
    public ExecutionProcessException(final String msg) {
        super(msg);
    }

    /**
     * Cree une nouvelle instance de la classe ExecutionProcessException.
     *
     * @param msg
     *            le message.
     * @param cause
     *            cause de l'exception
     */
    public ExecutionProcessException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

}
