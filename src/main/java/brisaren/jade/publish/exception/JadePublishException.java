/*
 * Wraps a publishing failure in a named resource class and keeps the original exception as the
 * cause.
 */
package brisaren.jade.publish.exception;

import brisaren.jade.common.JadeException;

public class JadePublishException extends JadeException {

    private static final long serialVersionUID = 1L;

    public JadePublishException(String resourceClassName, Exception e) {
        super("Publishing error in ressource: " + resourceClassName, e);
    }
}
