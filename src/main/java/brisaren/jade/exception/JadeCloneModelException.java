package brisaren.jade.exception;

/**
 * Exception identifiant une erreur de clonage d'un modèle.
 * 
 */
public class JadeCloneModelException extends Exception {
    /**
     * Instancie une exception de clonage du modèle, ainsi que la raison qui
     * a provoqué cette exception.
     * 
     * @param msg Message plus parlant
     * @param rootCause La raison ayant déclenchée cette exception
     */
    public JadeCloneModelException(String msg, Throwable rootCause) {
        // Keeps rootCause as the cause, so its stack trace is printed after this one.
        super(msg, rootCause);
    }
}
