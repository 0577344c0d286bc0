package ch.brisaren.jade.process.business.exceptions;

import brisaren.jade.exception.JadeApplicationException;

/**
 * Application exception for property errors. The constructors add no state and only delegate to
 * JadeApplicationException.
 */
public class ProprieteException extends JadeApplicationException {

    public ProprieteException() {
        super();
    }

    /**
     * Cree une nouvelle instance de la classe ProprieteException.
     *
     * @param msg
     *            le message.
     */
    public ProprieteException(final String msg) {
        super(msg);
    }

    /**
     * Cree une nouvelle instance de la classe ProprieteException.
     *
     * @param msg
     *            le message.
     * @param cause
     *            cause de l'exception
     */
    public ProprieteException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

}
