/*
 * Checked exception for when the files of an outgoing SEDEX message cannot be built; its
 * constructors are package-private, so only this package creates it.
 */
package brisaren.jade.sedex.message;

public class CannotCreateMessageFileException extends Exception {
    CannotCreateMessageFileException() {
        super();
    }

    CannotCreateMessageFileException(String message) {
        super(message);
    }

    CannotCreateMessageFileException(String message, Throwable cause) {
        super(message, cause);
    }

    CannotCreateMessageFileException(Throwable cause) {
        super(cause);
    }

}
