package brisaren.jade.common;

/**
 * Classe statique permettant de fournir des parametres JADE non sérialisés de
 * l'application.
 * 
 * <br>
 * JadeInitProperties.setLogToSystemOut(true);
 */
public final class JadeInitProperties {
    /**
     * null means no log directory is forced.
     */
    private static String forcedLogDirectory = null;
    /**
     * true until setLogToSystemOut is called.
     */
    private static boolean forcedLogToSystemOut = true;

    /**
     * getForcedLogDirectory
     */
    public static String getForcedLogDirectory() {
        return forcedLogDirectory;
    }

    /**
     * isForcedLogToSystemOut
     */
    public static boolean isForcedLogToSystemOut() {
        return forcedLogToSystemOut;
    }

    /**
     * setLogDirectory
     */
    public static void setLogDirectory(String logDirectory) {
        // Passing null clears the forced directory.
        if (logDirectory != null) {
            // remplace \ par /
            logDirectory = logDirectory.replace('\\', '/');

            // si pas de / a la fin, en rajoute une
            if (!logDirectory.endsWith("/")) {
                // For example, "C:\logs" is stored as "C:/logs/".
                logDirectory = logDirectory + '/';
            }
        }

        JadeInitProperties.forcedLogDirectory = logDirectory;
    }

    /**
     * setLogToSystemOut : par defaut a true.
     */
    public static void setLogToSystemOut(boolean logToSystemOut) {
        JadeInitProperties.forcedLogToSystemOut = logToSystemOut;
    }

    /**
     * JadeInitProperties constructor.
     */
    private JadeInitProperties() {
        super();
    }
}
