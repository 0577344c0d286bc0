/*
 * Turns a SEDEX message into local file paths, or fails with CannotCreateMessageFileException.
 */
package brisaren.jade.sedex.message;

public interface MessageFileComposer {
    public String[] createMessageFiles() throws CannotCreateMessageFileException;
}
