/*
 * The three severity levels a stored notification can carry.
 */
package ch.brisaren.jade.notification;

public enum JadeNotificationEnum {
    ERROR, INFO, WARN;
}
