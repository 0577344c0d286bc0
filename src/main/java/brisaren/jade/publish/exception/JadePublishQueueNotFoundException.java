/*
 * Reports that no publish queue with the given name exists in the system.
 */
package brisaren.jade.publish.exception;

import brisaren.jade.common.JadeException;

public class JadePublishQueueNotFoundException extends JadeException {

    private static final long serialVersionUID = 1L;

    public JadePublishQueueNotFoundException(String queueName) {
        super("Publish queue '" + queueName + "' does not exist in the system");
    }
}
