package ch.brisaren.jade.process.business.exceptions;

import brisaren.jade.exception.JadeApplicationException;

/**
 * Application exception for entity errors. The constructors add no state and only delegate to
 * JadeApplicationException.
 */
public class EntiteException extends JadeApplicationException {

    public EntiteException() {
        super();
    }

    /**
     * Cree une nouvelle instance de la classe EntiteException.
     *
     * @param msg
     *            le message.
     */
    public EntiteException(final String msg) {
        super(msg);
    }

    /**
     * Cree une nouvelle instance de la classe EntiteException.
     *
     * @param msg
     *            le message.
     * @param cause
     *            cause de l'exception
     */
    public EntiteException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

}
