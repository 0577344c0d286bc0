package brisaren.jade.exception;

/**
 * Exception qui intervient lorsqu'il y a un accès concurrent.
 * 
 * 
 */
public class JadeConcurrentAccessException extends JadePersistenceException {

    /**
     * Subclass of JadePersistenceException, so its catch blocks also catch this one.
     */
    public JadeConcurrentAccessException() {
        super();
    }

    /**
     * @param message le message d'erreur
     */
    public JadeConcurrentAccessException(String message) {
        super(message);
    }
}
