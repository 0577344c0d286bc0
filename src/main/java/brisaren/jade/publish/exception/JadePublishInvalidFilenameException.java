/*
 * Signals that a file's publication was rejected because its name contains special characters, and
 * quotes the filename.
 */
package brisaren.jade.publish.exception;

import brisaren.jade.common.JadeException;

public class JadePublishInvalidFilenameException extends JadeException {

    private static final long serialVersionUID = 1L;

    public JadePublishInvalidFilenameException(String filename) {
        super("Publication of file rejected (special chars in filename are not allowed): " + filename);
    }
}
