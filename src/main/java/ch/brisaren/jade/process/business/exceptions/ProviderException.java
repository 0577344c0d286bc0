package ch.brisaren.jade.process.business.exceptions;

import brisaren.jade.exception.JadeApplicationException;

/**
 * Application exception for provider errors. The constructors add no state and only delegate to
 * JadeApplicationException.
 */
public class ProviderException extends JadeApplicationException {

    public ProviderException() {
        super();
    }

    /**
     * Cree une nouvelle instance de la classe ProviderException.
     *
     * @param msg
     *            le message.
     */
    public ProviderException(final String msg) {
        super(msg);
    }

    /**
     * Cree une nouvelle instance de la classe ProviderException.
     *
     * @param msg
     *            le message.
     * @param cause
     *            cause de l'exception
     */
    public ProviderException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

}
