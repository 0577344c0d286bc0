package ch.brisaren.jade.process.business.exceptions;

import brisaren.jade.exception.JadeApplicationException;

/**
 * Application exception for parameter errors. The constructors add no state and only delegate to
 * JadeApplicationException.
 */
public class ParameterException extends JadeApplicationException {

    public ParameterException() {
        super();
    }

    /**
     * Cree une nouvelle instance de la classe ParameterException.
     *
     * @param msg
     *            le message.
     */
    public ParameterException(final String msg) {
        super(msg);
    }

    /**
     * Cree une nouvelle instance de la classe ParameterException.
     *
     * @param msg
     *            le message.
     * @param cause
     *            cause de l'exception
     */
    public ParameterException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

}
