/*
 * Raised when a thread's context already uses a different JDBC connection.
 */
package brisaren.globall.context.exception;

import brisaren.jade.common.JadeException;

public class BJadeMultipleJdbcConnectionInSameThreadException extends JadeException {
    public BJadeMultipleJdbcConnectionInSameThreadException(String m) {
        super(m);
    }
}
