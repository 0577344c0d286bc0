/*
 * Base exception for security failures. Both constructors prefix the text with "BRISAREN SECURITY
 * ", so getMessage always carries that prefix.
 */
package brisaren.framework.security;

/**
 * Exception de base de la sécurité ; le message est préfixé par "BRISAREN SECURITY".
 */
public class FWSecurityException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * FWSecurityException constructor.
     */
    public FWSecurityException() {
        super("BRISAREN SECURITY Fatal error !");
    }

    public FWSecurityException(String message) {
        super("BRISAREN SECURITY " + message);
    }
}
