/*
 * Reports that a publish job class or object does not implement Runnable, and names the class in
 * the message.
 */
package brisaren.jade.publish.exception;

import brisaren.jade.common.JadeException;

public class JadePublishJobNotRunnableException extends JadeException {

    private static final long serialVersionUID = 1L;

    public JadePublishJobNotRunnableException(Class publishJobClass) {
        super("Class " + ((publishJobClass != null) ? publishJobClass.getName() : "null") + " does not implement the Runnable interface");
    }

    public JadePublishJobNotRunnableException(Object publishJob) {
        // Uses the object's runtime class, so a subclass name appears, and a null object prints as
        // "null".
        super("Class " + ((publishJob != null) ? publishJob.getClass().getName() : "null") + " does not implement the Runnable interface");
    }
}
