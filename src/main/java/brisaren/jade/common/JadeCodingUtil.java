package brisaren.jade.common;

import brisaren.jade.log.JadeLogger;

/**
 * Classe utilitaire permettant d'identifier tous les chemins ou peut survenir
 * des exceptions silencieuses
 */
final public class JadeCodingUtil {
    /**
     * assertNotAccessible
     */
    public static void assertNotAccessible(Object obj, String method, String message) {
        // Only logged, and only when error logging is enabled. The caller carries on, and nothing
        // is thrown.
        if (JadeLogger.isErrorEnabled()) {
            JadeLogger.error(obj, "ERROR in method " + method + ": " + message);
        }
    }

    /**
     * catchException
     */
    public static void catchException(Object obj, String method, Throwable t) {
        // Swallowed exceptions leave a trace only when debug logging is on. Otherwise nothing is
        // written.
        if (JadeLogger.isDebugEnabled()) {
            JadeLogger.debug(obj, "CATCHED EXCEPTION in " + method + ": " + t.toString());
        }
    }

    /**
     * JadeCodingUtil constructor.
     */
    private JadeCodingUtil() {
        super();
    }
}
