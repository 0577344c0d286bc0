/*
 * Wraps the cause of a failed publish job initialization without adding a message.
 */
package brisaren.jade.publish.exception;

import brisaren.jade.common.JadeException;

public class JadePublishJobInitializationException extends JadeException {

    private static final long serialVersionUID = 1L;

    public JadePublishJobInitializationException(Throwable cause) {
        super(cause);
    }
}
