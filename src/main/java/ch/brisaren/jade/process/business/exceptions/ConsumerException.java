package ch.brisaren.jade.process.business.exceptions;

import brisaren.jade.exception.JadeApplicationException;

/**
 * Application exception for consumer errors. The constructors add no state and only delegate to
 * JadeApplicationException.
 */
public class ConsumerException extends JadeApplicationException {

    public ConsumerException() {
        super();
    }

    /**
     * Cree une nouvelle instance de la classe ConsumerException.
     *
     * @param msg
     *            le message.
     */
    public ConsumerException(final String msg) {
        super(msg);
    }

    /**
     * Cree une nouvelle instance de la classe ConsumerException.
     *
     * @param msg
     *            le message.
     * @param cause
     *            cause de l'exception
     */
    public ConsumerException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

}
