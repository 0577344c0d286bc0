package ch.brisaren.jade.process.business.exceptions;

import brisaren.jade.exception.JadeApplicationException;

/**
 * Application exception for Jade Process errors. The constructors add no state and only delegate
 * to JadeApplicationException.
 */
public class JadeProcessException extends JadeApplicationException {

    public JadeProcessException() {
        super();
    }

    /**
     * Cree une nouvelle instance de la classe JadeProcessException.
     *
     * @param msg
     *            le message.
     */
    public JadeProcessException(final String msg) {
        super(msg);
    }

    /**
     * Cree une nouvelle instance de la classe JadeProcessException.
     *
     * @param msg
     *            le message.
     * @param cause
     *            cause de l'exception
     */
    public JadeProcessException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

}
