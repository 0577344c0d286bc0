/*
 * Stand-in for the ftp4che library (not served by any repository): the exception of the same name, own code.
 */
package org.ftp4che.exception;

public class ConfigurationException extends Exception {

    public ConfigurationException(String message) {
        super(message);
    }
}
