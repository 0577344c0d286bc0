/*
 * Checked exception for a backup directory that cannot be used or a copy or delete that fails; the
 * no-argument form carries no message.
 */
package brisaren.jade.sedex.message;

public class JadeSedexMessageBackuperException extends Exception {
    JadeSedexMessageBackuperException() {
    }

    JadeSedexMessageBackuperException(String message) {
        super(message);
    }

    JadeSedexMessageBackuperException(String message, Throwable cause) {
        super(message, cause);
    }

    JadeSedexMessageBackuperException(Throwable cause) {
        super(cause);
    }

}
