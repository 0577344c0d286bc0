package ch.brisaren.jade.process.business.exceptions;

import brisaren.jade.exception.JadeApplicationException;

/**
 * Classe générique d'erreur de Jade Process
 * 
 */
public class JadeProcessExecutExeception extends JadeApplicationException {

    /**
     * No-message form. Like the other constructors, it adds no fields; message and cause stay in
     * JadeApplicationException.
     */
    public JadeProcessExecutExeception() {
        super();
    }

    /**
     * Cree une nouvelle instance de la classe JadeProcessExecutExeception.
     * 
     * @param msg
     *            le message.
     */
    public JadeProcessExecutExeception(final String msg) {
        super(msg);
    }

    /**
     * Cree une nouvelle instance de la classe JadeProcessExecutExeception.
     * 
     * @param msg
     *            le message.
     * @param cause
     *            cause de l'exception
     */
    public JadeProcessExecutExeception(final String msg, final Throwable cause) {
        super(msg, cause);
    }

}
