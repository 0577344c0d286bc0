/*
 * Holds one process-wide BSystem, which is built when the class loads, can be rebuilt on demand
 * and is exposed through getCurrentSystem. Initialization failures are only logged, so callers may
 * afterwards see a null system.
 */
package brisaren.globall.db;

import brisaren.globall.api.BrisarenSystem;
import brisaren.jade.log.JadeLogger;

public final class BrisarenServer {

    private static BSystem system = null;
    static {
        // Runs once, the first time the class is used, so any static call such as init() triggers
        // it.
        BrisarenServer.initialize();
    }

    private static void initialize() {
        try {
            BrisarenServer.system = new BSystem();
            // The field is assigned before this lookup, so if only the lookup fails, the field
            // still holds the new instance.
            BrisarenSystem.getSystem(BrisarenServer.system.getId().toUpperCase());
        } catch (Exception e) {
            JadeLogger.fatal(BrisarenServer.class, "ERROR: not able to initialize BRISAREN SERVER:");
            JadeLogger.fatal(BrisarenServer.class, e);
        }
    }

    /**
     * Statistics are cleared through the current system before the field is reset, because
     * afterwards getCurrentSystem returns null until initialize has finished.
     */
    protected static void reinitialize(boolean deleteLogs) {
        if (deleteLogs) {
            BrisarenServer.getCurrentSystem().getSystemStatistics().deleteFileTable();
        }

        BrisarenServer.system = null;
        JadeLogger.info(BrisarenServer.class, "--------------------------------------------------");
        JadeLogger.info(BrisarenServer.class, "BRISAREN SERVER re-initialization...");
        BrisarenServer.initialize();
    }

    public static BSystem getCurrentSystem() {
        return BrisarenServer.system;
    }

    /**
     * Has no body; its only effect is that a first call loads the class and so runs the static
     * initializer.
     */
    public static void init() {
    }

    public static void main(String args[]) {
        BrisarenServerDebug.printInfo(null, System.out);
    }

    private BrisarenServer() {
        // no other instances of this class
    }

}
