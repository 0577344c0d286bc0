/*
 * JadeException subtype built only from a message, which is passed straight to the superclass
 * constructor.
 */
package brisaren.jade.service.exception;

import brisaren.jade.common.JadeException;

public class JadeRemoteException extends JadeException {

    private static final long serialVersionUID = 1L;

    public JadeRemoteException(String message) {
        super(message);
    }
}
