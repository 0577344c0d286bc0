package brisaren.jade.jdbc;

import brisaren.jade.common.JadeTracker;

/**
 * Utility class used to track (or record) the executed queries.
 * 
 */
public final class JadeJdbcQueryTracker extends JadeTracker {

    /**
     * The single instance of the tracker
     */
    private static JadeJdbcQueryTracker singleton = null;

    /*
     * Initialization of the Singleton instance
     */
    static {
        // The constructor is private, so this is the only instance.
        singleton = new JadeJdbcQueryTracker();
    }

    /**
     * Returns the single instance of this class.
     */
    public static JadeJdbcQueryTracker getInstance() {

        return JadeJdbcQueryTracker.singleton;
    }

    /**
     * Returns the name of the query tracker.
     */
    public static String getName() {

        // Yields the fixed text from toString().
        return JadeJdbcQueryTracker.getInstance().toString();
    }

    /**
     * Records a SQL statement.
     */
    public static void recordStatement(String sqlStatement, long beginTime) {

        // Forwards to record(...) of the shared instance, inherited from JadeTracker.
        JadeJdbcQueryTracker.getInstance().record(sqlStatement, beginTime);
    }

    /**
     * Private constructor of the singleton.
     */
    private JadeJdbcQueryTracker() {

    }

    /**
     * Returns the name of the query tracker as a string
     */
    @Override
    public String toString() {

        return "Brisaren JADE JDBC Query Tracker";
    }
}
