/*
 * Reports that a thread already running another process cannot take new work, using a fixed
 * message.
 */
package brisaren.jade.publish.exception;

import brisaren.jade.common.JadeException;

public class JadePublishThreadNotReadyException extends JadeException {

    private static final long serialVersionUID = 1L;

    public JadePublishThreadNotReadyException() {
        super("The thread is already running another process");
    }

}
