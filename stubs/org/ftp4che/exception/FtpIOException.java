/*
 * Stand-in for the ftp4che library (not served by any repository): the exception of the same name, own code.
 */
package org.ftp4che.exception;

public class FtpIOException extends Exception {

    public FtpIOException(String message) {
        super(message);
    }
}
