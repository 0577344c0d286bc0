package brisaren.jade.sedex.message;

/**
 * Thrown when a message file could not be copied to its destination. Only the constructors taking
 * a cause are public.
 */
public class JadeSedexMessageNotSentException extends Exception {
    JadeSedexMessageNotSentException() {
        super();
    }

    /**
     * @param message
     * @see java.lang.Exception#Exception(java.lang.String)
     */
    JadeSedexMessageNotSentException(String message) {
        super(message);
    }

    /**
     * @param message
     * @param cause
     * @see java.lang.Exception#Exception(java.lang.String, java.lang.Throwable)
     */
    public JadeSedexMessageNotSentException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param cause
     * @see java.lang.Exception#Exception(java.lang.Throwable)
     */
    public JadeSedexMessageNotSentException(Throwable cause) {
        super(cause);
    }

}
