package brisaren.globall.util;

import brisaren.jade.log.JadeLogger;

import java.util.Date;

/**
 * Classe utilitaire pour la mise en oeuvre des outils de profilage 
 */
public final class JAProfiler {

    /**
     * One shared start time, so nested or concurrent begin calls overwrite each other.
     */
    private static long lastTime = 0;

    public static void begin() {
        Date time = new Date();
        lastTime = time.getTime();
    }

    public static void end(String msg) {
        Date time = new Date();
        long ltime = time.getTime();
        // Logs only after a begin, and the reset below silences a second end.
        if (lastTime != 0) {
            JadeLogger.info(JAProfiler.class, msg + " - durée écoulée: " + (ltime - lastTime) + "ms");
        }
        lastTime = 0;
    }

    /**
     * Constructor JAProfiler.
     */
    private JAProfiler() {
    }
}
