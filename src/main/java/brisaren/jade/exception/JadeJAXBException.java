package brisaren.jade.exception;

/**
 * Exception liée à la gestion JAXB.
 * 
 * 
 */
public class JadeJAXBException extends Exception {

    /**
     * A plain checked Exception outside the JadePersistenceException and JadeApplicationException
     * hierarchies, so it must be caught separately.
     */
    public JadeJAXBException() {
        super();
    }

    /**
     * @param message le message d'erreur
     */
    public JadeJAXBException(String message) {
        super(message);
    }

    /**
     * @param message le message d'erreur
     * @param cause la cause
     */
    public JadeJAXBException(String message, Throwable cause) {
        super(message, cause);
    }

}
