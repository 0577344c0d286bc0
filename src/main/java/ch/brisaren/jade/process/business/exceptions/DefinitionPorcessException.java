package ch.brisaren.jade.process.business.exceptions;

import brisaren.jade.exception.JadeApplicationException;

/**
 * Application exception for process definition errors. The constructors add no fields; message and
 * cause are kept by JadeApplicationException.
 */
public class DefinitionPorcessException extends JadeApplicationException {

    public DefinitionPorcessException() {
        super();
    }

    /**
     * Cree une nouvelle instance de la classe DefinitionPorcessException.
     *
     * @param msg
     *            le message.
     */
    public DefinitionPorcessException(final String msg) {
        super(msg);
    }

    /**
     * Cree une nouvelle instance de la classe DefinitionPorcessException.
     *
     * @param msg
     *            le message.
     * @param cause
     *            cause de l'exception
     */
    public DefinitionPorcessException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

}
