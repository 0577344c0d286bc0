/*
 * Exception type with only the implicit no-argument constructor and no message.
 */
package brisaren.jade.publish.exception;

import brisaren.jade.common.JadeException;

public class JadePublishDocumentMissingException extends JadeException {

    private static final long serialVersionUID = 1L;
}
