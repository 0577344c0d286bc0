/*
 * Constant keys for framework messages, each equal to its own name, so code can look up a
 * localized label by the same text it references; the class only holds constants and cannot be
 * instantiated.
 */
package brisaren.globall.util;

/**
 * Permet d'avoir tout les label qui sont dans les fichiers properties.
 * 
 */
public final class FWLabels {
    public static final String FW_FAILED_TO_CHANGED_PASSWORD = "FW_FAILED_TO_CHANGED_PASSWORD";
    public static final String FW_INVALID_APPLICATION = "FW_INVALID_APPLICATION";
    public static final String FW_INVALID_PASSWORD = "FW_INVALID_PASSWORD";
    public static final String FW_NO_USER = "FW_NO_USER";
    public static final String FW_PASSWORD_CHANGED = "FW_PASSWORD_CHANGED";
    public static final String FW_PASSWORD_EXPIRED = "FW_PASSWORD_EXPIRED";
   
    public static final String FW_UNKNOWN_ERROR = "FW_UNKNOWN_ERROR";
    public static final String FW_UNKNOWN_USER = "FW_UNKNOWN_USER";
    public static final String FW_USER_ACCOUNT_DISABLED = "FW_USER_ACCOUNT_DISABLED";

    /**
     * Private so the class is never instantiated; only the static constants are meant to be used.
     */
    private FWLabels() {
        super();
    }
}
