package brisaren.jade.exception;

/**
 * Cette classe est la base des exceptions custom de l'application.
 * 
 */
public abstract class JadeApplicationException extends Exception {

    /**
     * Checked and abstract: only subclasses can be thrown, and callers must declare or catch them.
     */
    public JadeApplicationException() {
        super();
    }

    public JadeApplicationException(String message) {
        super(message);
    }

    public JadeApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
