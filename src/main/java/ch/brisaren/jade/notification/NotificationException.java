/*
 * Checked application exception thrown by the notification service when a null model, search or id
 * is passed; every constructor only forwards to the parent.
 */
package ch.brisaren.jade.notification;

import brisaren.jade.exception.JadeApplicationException;

public class NotificationException extends JadeApplicationException {

    public NotificationException() {
        super();
    }

    /**
     * @param m
     */
    public NotificationException(String m) {//NOPMD
        super(m);
    }

    /**
     * @param m
     * @param t
     */
    public NotificationException(String m, Throwable t) {//NOPMD
        super(m, t);
    }
}
