package ch.brisaren.jade.process.business.exceptions;

import brisaren.jade.exception.JadeApplicationException;

/**
 * Application exception for step errors. The constructors add no state and only delegate to
 * JadeApplicationException.
 */
public class StepException extends JadeApplicationException {

    public StepException() {
        super();
    }

    /**
     * Cree une nouvelle instance de la classe StepException.
     *
     * @param msg
     *            le message.
     */
    public StepException(final String msg) {
        super(msg);
    }

    /**
     * Cree une nouvelle instance de la classe StepException.
     *
     * @param msg
     *            le message.
     * @param cause
     *            cause de l'exception
     */
    public StepException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

}
