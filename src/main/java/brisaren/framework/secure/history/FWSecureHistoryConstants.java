package brisaren.framework.secure.history;

/**
 * Holds the process-wide switch consulted by every history entity and manager hook.
 */
public final class FWSecureHistoryConstants {

    /*
     * The class will be in use ?
     */
    private static boolean inUse = true;

    /**
     * @return boolean
     */
    public static boolean isINUSE() {
        return inUse;
    }

    /**
     * @param newInUse
     *            boolean
     */
    public static void setINUSE(boolean newInUse) {
        // The flag is static, so changing it affects all history entities and managers at once.
        inUse = newInUse;
    }

    private FWSecureHistoryConstants() {
        super();
    }
}
