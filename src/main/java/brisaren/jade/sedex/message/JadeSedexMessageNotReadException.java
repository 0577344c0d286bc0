/*
 * Checked exception for a received SEDEX message that cannot be read; only the message-and-cause
 * constructor is public, so code outside this package must give both.
 */
package brisaren.jade.sedex.message;

/**
 * Exception signalant un probleme avec un message sedex recu
 * 
 */
public class JadeSedexMessageNotReadException extends Exception {
    JadeSedexMessageNotReadException() {
        super();
    }

    JadeSedexMessageNotReadException(String message) {
        super(message);
    }

    public JadeSedexMessageNotReadException(String message, Throwable cause) {
        super(message, cause);
    }

    JadeSedexMessageNotReadException(Throwable cause) {
        super(cause);
    }

}
