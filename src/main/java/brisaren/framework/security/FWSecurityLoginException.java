/*
 * Reports authentication failures and lets callers classify them. The constructor maps the given
 * text, ignoring case, onto one of the known MSG_ constants and keeps it in a private field
 * separate from the exception message; the isX methods test that field. Unknown texts fall back to
 * MSG_UNDEFINED, and then every isX method returns false. The language field is filled in
 * afterwards by the login manager.
 */
package brisaren.framework.security;

/**
 * Exception levée lors d'un problème d'authentification.
 */
public final class FWSecurityLoginException extends FWSecurityException {

    private static final long serialVersionUID = 1L;
    /**
     * Internal message
     */
    public static final String MSG_ACCOUNT_DISABLED = "ERROR User account is disabled.";
    public static final String MSG_CHANGE_PASSWORD = "ERROR User account password must be changed.";
    public static final String MSG_INVALID_IDENTIFIER = "ERROR User account identifier is invalid.";
    public static final String MSG_INVALID_PASSWORD = "ERROR User account password is invalid.";
    static final String MSG_UNDEFINED = "ERROR Undifined login problem.";

    /**
     * Null until setLanguage is called; FWSecurityLoginManagerAbstract sets it from the loaded
     * user when a single-password login fails.
     */
    private String language = null;

    /**
     * Always one of the MSG_ constants after construction, never null, so the isX methods cannot
     * throw.
     */
    private String message = null;

    /**
     * Default constructor.
     */
    public FWSecurityLoginException() {
        super(FWSecurityLoginException.MSG_UNDEFINED);
        message = FWSecurityLoginException.MSG_UNDEFINED;
    }

    /**
     * Constructor FWSecurityLoginException.
     * 
     * @param newMsg
     */
    public FWSecurityLoginException(java.lang.String newMsg) {
        // The superclass prefixes newMsg for getMessage. newMsg must not be null, because the
        // first comparison below would throw NullPointerException.
        super(newMsg);

        if (newMsg.equalsIgnoreCase(FWSecurityLoginException.MSG_ACCOUNT_DISABLED)) {
            message = FWSecurityLoginException.MSG_ACCOUNT_DISABLED;
        } else if (newMsg.equalsIgnoreCase(FWSecurityLoginException.MSG_INVALID_PASSWORD)) {
            message = FWSecurityLoginException.MSG_INVALID_PASSWORD;
        } else if (newMsg.equalsIgnoreCase(FWSecurityLoginException.MSG_CHANGE_PASSWORD)) {
            message = FWSecurityLoginException.MSG_CHANGE_PASSWORD;
        } else if (newMsg.equalsIgnoreCase(FWSecurityLoginException.MSG_INVALID_IDENTIFIER)) {
            message = FWSecurityLoginException.MSG_INVALID_IDENTIFIER;
        } else {
            // Texts such as "Unsupported configuration" or "Authtentication procedure failed." end
            // up here, so the caller sees an undefined problem.
            message = FWSecurityLoginException.MSG_UNDEFINED;
        }
    }

    /**
     * Gets the user language
     * 
     * @return the user language if exists, null otherwise
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Return true if the thrown exception indicates that the user account is disabled
     * 
     * @return true if the account is disabled, false otherwise
     */
    public boolean isAccountDisabled() {
        return message.equalsIgnoreCase(FWSecurityLoginException.MSG_ACCOUNT_DISABLED);
    }

    /**
     * Return true if the thrown exception indicates that the user account password needs to be changed
     * 
     * @return true if password change is needed , false otherwise
     */
    public boolean isChangePassword() {
        return message.equalsIgnoreCase(FWSecurityLoginException.MSG_CHANGE_PASSWORD);
    }

    /**
     * Return true if the thrown exception indicates that the user account identifier is invalid
     * 
     * @return true if user account identifier is invalid, false otherwise
     */
    public boolean isInvalidIdentifier() {
        return message.equalsIgnoreCase(FWSecurityLoginException.MSG_INVALID_IDENTIFIER);
    }

    /**
     * Return true if the thrown exception indicates that the user account password is invalid
     * 
     * @return true if user account password is invalid, false otherwise
     */
    public boolean isInvalidPassword() {
        return message.equalsIgnoreCase(FWSecurityLoginException.MSG_INVALID_PASSWORD);
    }

    /**
     * Sets the user language
     * 
     * @param newLanguage
     *            the user language
     */
    public void setLanguage(String newLanguage) {
        language = newLanguage;
    }
}
