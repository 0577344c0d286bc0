/*
 * Holds string constants naming the kinds of action (check, create, read, update, delete, none)
 * and the before and after location values used with action info records.
 */
package brisaren.globall.shared;

public final class BrisarenActionInfoConstants {

    public static final String ACTION_CHECK = "CHECK";
    public static final String ACTION_CREATE = "CREATE";
    public static final String ACTION_DELETE = "DELETE";
    public static final String ACTION_NONE = "";
    public static final String ACTION_READ = "READ";
    public static final String ACTION_UPDATE = "UPDATE";
    public static final String LOCATION_AFTER = "AFTER";
    public static final String LOCATION_BEFORE = "BEFORE";
    public static final String LOCATION_NONE = "";

    private BrisarenActionInfoConstants() {
        super();
    }
}
