/*
 * Reports that a publish queue with the same name already exists, taking the name from the queue
 * object or printing "null".
 */
package brisaren.jade.publish.exception;

import brisaren.jade.common.JadeException;
import brisaren.jade.publish.server.JadePublishQueue;

public class JadePublishQueueAlreadyExistsException extends JadeException {

    private static final long serialVersionUID = 1L;

    public JadePublishQueueAlreadyExistsException(JadePublishQueue queue) {
        super("The publishQueue queue '" + ((queue != null) ? queue.getName() : "null") + "' already exists in the system)");

    }
}
