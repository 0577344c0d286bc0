package ch.brisaren.jade.process.business.exceptions;

import brisaren.jade.exception.JadeApplicationException;

/**
 * Application exception for log info errors. The constructors add no state and only delegate to
 * JadeApplicationException.
 */
public class LogInfosException extends JadeApplicationException {

    public LogInfosException() {
        super();
    }

    /**
     * Cree une nouvelle instance de la classe LogInfosException.
     *
     * @param msg
     *            le message.
     */
    public LogInfosException(final String msg) {
        super(msg);
    }

    /**
     * Cree une nouvelle instance de la classe LogInfosException.
     *
     * @param msg
     *            le message.
     * @param cause
     *            cause de l'exception
     */
    public LogInfosException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

}
