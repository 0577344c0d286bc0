/*
 * Reports an attempt to change properties of a publish queue that has already started, naming the
 * queue or printing "null".
 */
package brisaren.jade.publish.exception;

import brisaren.jade.common.JadeException;
import brisaren.jade.publish.server.JadePublishQueue;

public class JadePublishQueueStartedException extends JadeException {

    private static final long serialVersionUID = 1L;

    public JadePublishQueueStartedException(JadePublishQueue publishQueue) {
        super("Cannot change properties: the publish queue " + ((publishQueue != null) ? publishQueue.getName() : "null") + " is already started");
    }
}
