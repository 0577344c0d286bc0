/*
 * Signals a failed or impossible right check; both constructors prefix the message with "RIGHT ".
 */
package brisaren.framework.security;

public final class FWSecurityRightException extends FWSecurityException {

    private static final long serialVersionUID = 1L;

    // Default constructor
    public FWSecurityRightException() {
        super("RIGHT Fatal error !");
    }

    public FWSecurityRightException(String s) {
        super("RIGHT " + s);
    }

}
