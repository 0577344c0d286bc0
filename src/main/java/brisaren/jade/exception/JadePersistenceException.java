package brisaren.jade.exception;

/**
 * Cette exception correspond à toutes les exceptions liées à la persistence des données.
 * 
 */
public class JadePersistenceException extends Exception {

    public JadePersistenceException() {
        super();
    }

    public JadePersistenceException(String message) {
        super(message);
    }

    public JadePersistenceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With only a cause, the message becomes cause.toString(), or null when cause is null.
     */
    public JadePersistenceException(Throwable cause) {
        super(cause);
    }
}
