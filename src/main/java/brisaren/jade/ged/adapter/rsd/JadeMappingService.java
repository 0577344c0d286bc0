/*
 * Keeps an in-memory, key-sorted copy of the two-column JADERSDM table, optionally
 * schema-qualified, in the single instance created at class load. start fills the cache through
 * loadMappings; setMapping and removeMapping write the database first and change the cache only
 * after the statement succeeded, committing when auto-commit is off and rolling back on
 * SQLException. Readers get either one value or a fresh TreeMap copy, optionally filtered by
 * substring or key prefix. Methods that touch the cache directly are synchronized on the instance;
 * the filtering methods work on the synchronized copy they start from.
 */
package brisaren.jade.ged.adapter.rsd;

import brisaren.jade.client.util.JadeListUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.jdbc.JadeJdbcDriverManager;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class JadeMappingService extends JadeAbstractService {

    /**
     * Assigned in the static block right below, so getInstance returns the same object after class
     * initialization.
     */
    private static JadeMappingService singleton = null;

    public static JadeMappingService getInstance() {
        return JadeMappingService.singleton;
    }

    static {
        singleton = new JadeMappingService();
    }

    /**
     * A TreeMap keeps keys sorted, which also orders every list returned to callers; with natural
     * ordering it throws NullPointerException on a null key.
     */
    private Map<String, String> mappings = new TreeMap<String, String>();

    private JadeMappingService() {
    }

    /**
     * The null check matters because TreeMap.get(null) would throw instead of returning null.
     */
    public synchronized String getMappingFor(final String key) {
        if (key == null) {
            return null;
        }

        return getMappings().get(key);
    }

    private Map<String, String> getMappings() {
        return mappings;
    }

    /**
     * Returns a new map filled entry by entry, so callers can iterate or change it without holding
     * the lock or touching the cache.
     */
    public synchronized Map<String, String> getMappingsList() {
        Map<String, String> list = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : getMappings().entrySet()) {
            list.put(entry.getKey(), entry.getValue());
        }

        return list;
    }

    /**
     * Keeps entries whose key or value contains the filter, case-sensitively. Example: filter "ab"
     * keeps "cab"="1" and "k"="xaby" but not "AB"="2"; a blank filter returns the whole copy.
     */
    public Map<String, String> getMappingsList(final String filter) {
        if (JadeStringUtil.isBlank(filter)) {
            return getMappingsList();
        }

        List<Map.Entry<String, String>> filtered = JadeListUtil.filter(getMappingsList().entrySet(),
                new JadeListUtil.Each<Map.Entry<String, String>>() {
                    @Override
                    public boolean eval(Map.Entry<String, String> e) {
                        return e.getKey().indexOf(filter) >= 0 || e.getValue().indexOf(filter) >= 0;
                    }
                });

        Map<String, String> list = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : filtered) {
            list.put(entry.getKey(), entry.getValue());
        }

        return list;
    }

    /**
     * Matches on the key prefix only; values are ignored. Example: "rsd." keeps "rsd.x" but not
     * "x.rsd".
     */
    public Map<String, String> getPropertiesListBeginningWith(final String beginning) {
        if (JadeStringUtil.isBlank(beginning)) {
            return getMappingsList();
        }

        List<Map.Entry<String, String>> filtered = JadeListUtil.filter(getMappingsList().entrySet(),
                new JadeListUtil.Each<Map.Entry<String, String>>() {
                    @Override
                    public boolean eval(Map.Entry<String, String> e) {
                        return e.getKey().startsWith(beginning);
                    }
                });

        Map<String, String> list = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : filtered) {
            list.put(entry.getKey(), entry.getValue());
        }

        return list;
    }

    public synchronized void loadMappings() throws SQLException {
        // The cache is cleared before the URL check, so with no default JDBC URL it ends empty
        // instead of keeping earlier entries; a failing query likewise leaves only the rows read
        // before the failure.
        getMappings().clear();

        if (JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcUrl())) {
            return;
        }

        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;

        try {
            connection = JadeJdbcDriverManager.getInstance().getConnection(Jade.getInstance().getDefaultJdbcUrl());

            statement = connection.createStatement();

            // With schema "S" this reads "SELECT * FROM S.JADERSDM"; rows are then read by
            // position, column 1 as key and column 2 as value.
            String sqlString = "SELECT * FROM "
                    + (JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema()) ? ""
                            : Jade.getInstance().getDefaultJdbcSchema() + ".") + "JADERSDM";
            rs = statement.executeQuery(sqlString);

            // The header is logged just before the first row, and the end marker only when at
            // least one row was logged.
            boolean first = true;
            while (rs.next()) {
                getMappings().put(rs.getString(1), rs.getString(2));
                if (isVerbose()) {
                    if (first) {
                        JadeLogger.info(this, "  JADE mappings (begin of list):");
                    }
                    JadeLogger.info(this, "   - " + rs.getString(1) + "=" + rs.getString(2));
                    first = false;
                }
            }
            if (isVerbose() && !first) {
                JadeLogger.info(this, "  JADE mappings (end of list)");
            }
        } finally {
            // Closes run in reverse order of opening; close failures go to catchException and are
            // not thrown, so an SQLException from the query still propagates.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "loadMappings", e);
                }
            }

            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "loadMappings", e);
                }
            }

            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "loadMappings", e);
                }
            }
        }
    }

    /**
     * A null key is a no-op, touching neither the database nor the cache.
     */
    public synchronized void removeMapping(final String key) throws SQLException {
        if (key == null) {
            return;
        }

        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = JadeJdbcDriverManager.getInstance().getConnection(Jade.getInstance().getDefaultJdbcUrl());

            String sqlString = "DELETE FROM "
                    + (JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema()) ? ""
                            : Jade.getInstance().getDefaultJdbcSchema() + ".") + "JADERSDM WHERE MAPF=?";
            statement = connection.prepareStatement(sqlString);
            statement.setString(1, key);
            statement.execute();

            // Committed explicitly when the transaction is under manual control, with rollback
            // below on failure.
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
        } catch (SQLException e) {
            // The rollback runs before rethrowing, and the throw skips the cache removal below, so
            // the cache still holds the key.
            if (connection != null) {
                connection.rollback();
            }

            throw e;
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "removeMapping", e);
                }
            }

            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "removeMapping", e);
                }
            }
        }

        // Reached only after the delete statement succeeded.
        getMappings().remove(key);
    }

    /**
     * A null value means deletion and is delegated to removeMapping; the nested call reenters the
     * same instance lock.
     */
    public synchronized void setMapping(final String key, final String value) throws SQLException {
        if (key == null) {
            return;
        } else if (value == null) {
            removeMapping(key);
            return;
        }

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;

        try {
            connection = JadeJdbcDriverManager.getInstance().getConnection(Jade.getInstance().getDefaultJdbcUrl());

            String sqlString = "SELECT * FROM "
                    + (JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema()) ? ""
                            : Jade.getInstance().getDefaultJdbcSchema() + ".") + "JADERSDM WHERE MAPF=?";
            statement = connection.prepareStatement(sqlString);
            statement.setString(1, key);
            rs = statement.executeQuery();

            // For an existing row the update runs only when the stored value differs, so setting
            // an unchanged value issues no write.
            if (rs.next()) {
                String oldVal = rs.getString(2);
                if (!value.equals(oldVal)) {
                    sqlString = "UPDATE "
                            + (JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema()) ? ""
                                    : Jade.getInstance().getDefaultJdbcSchema() + ".")
                            + "JADERSDM SET MAPT=? WHERE MAPF=?";
                    // This statement is closed in its own finally, apart from the outer cleanup
                    // that handles the select.
                    PreparedStatement update = connection.prepareStatement(sqlString);
                    try {
                        update.setString(1, value);
                        update.setString(2, key);
                        update.execute();
                    } finally {
                        update.close();
                    }
                }
            } else {
                // The positional VALUES list assumes the key column comes first and the value
                // column second, matching how loadMappings reads rows.
                sqlString = "INSERT INTO "
                        + (JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema()) ? ""
                                : Jade.getInstance().getDefaultJdbcSchema() + ".") + "JADERSDM VALUES (?, ?)";
                PreparedStatement insert = connection.prepareStatement(sqlString);
                try {
                    insert.setString(1, key);
                    insert.setString(2, value);
                    insert.execute();
                } finally {
                    insert.close();
                }
            }

            if (!connection.getAutoCommit()) {
                connection.commit();
            }
        } catch (SQLException e) {
            if (connection != null) {
                connection.rollback();
            }

            throw e;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "setMapping", e);
                }
            }

            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "setMapping", e);
                }
            }

            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "setMapping", e);
                }
            }
        }

        // The cache is updated only after the database work succeeded, including the case where
        // the value was unchanged.
        getMappings().put(key, value);
    }

    @Override
    public synchronized void start() throws JadeInitializationException {
        super.start();

        try {
            loadMappings();
        } catch (SQLException e) {
            throw new JadeInitializationException(e);
        }
    }

}
