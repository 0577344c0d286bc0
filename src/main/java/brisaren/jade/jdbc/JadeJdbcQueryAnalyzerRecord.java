package brisaren.jade.jdbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class handles a query analyzer record.
 * 
 */
public class JadeJdbcQueryAnalyzerRecord implements Serializable {

    /** Unique serial version identifier */
    private static final long serialVersionUID = 1L;

    /** The requests of type SELECT */
    protected final static int TYPE_SELECT = 1;

    /** The distinct keyword was used in a select */
    protected boolean distinct = false;

    /** The hints for a SQL statement */
    private List<String> hints = new ArrayList<String>();

    /** Number of fields of a select (no * since we count them!) */
    protected int numberOfFields = 0;

    /** Number of tables used by a statement */
    protected int numberOfTables = 0;

    /** The SQL statement */
    private String sql = null;

    /** The type of query (e.g. select) */
    protected int type = 0;

    /** The unique keyword was used in a select */
    protected boolean unique = false;

    /**
     * Constructs a new query analyzer record with the given SQL statement.
     */
    public JadeJdbcQueryAnalyzerRecord(String sqlStatement) {

        // The SQL is lowercased here, so getSql() and every analyzer test see lowercase text. A
        // null statement throws NullPointerException.
        this.sql = sqlStatement.toLowerCase();
    }

    /**
     * Adds an hint to the given SQL statement.
     */
    public final void addHint(String hint) {

        this.getHints().add(hint);
    }

    /**
     * Returns the hints of this record.
     */
    protected final List<String> getHints() {

        return hints;
    }

    /**
     * Returns the SQL statement.
     */
    public final String getSql() {

        return this.sql;
    }

    /**
     * Provides an iterator for walking through the hints.
     */
    public final Iterator<String> hintsIterator() {

        // Iterates over a copy, so adding hints while iterating does not disturb it, and remove()
        // leaves the record's hints unchanged.
        return new ArrayList<String>(this.getHints()).iterator();
    }
}
