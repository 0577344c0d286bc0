/*
 * Keeps an in-memory, name-sorted cache of name/value properties mirrored from the JADEPROP table,
 * reached through one instance built in a static initializer. start() runs the base start and then
 * loadProperties, which clears the cache and refills it using the default JDBC URL and the
 * optional schema prefix. setProperty and removeProperty write to the table first, commit when
 * auto-commit is off, and touch the cache only after the database work succeeded. Readers get the
 * value or a copy of the map, and every method touching the cache directly is synchronized on the
 * instance.
 */
package brisaren.jade.properties;

import brisaren.jade.client.util.JadeListUtil;
import brisaren.jade.client.util.JadeListUtil.Each;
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
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public final class JadePropertiesService extends JadeAbstractService {

    /**
     * Assigned once by the static block, so getInstance returns the same non-null instance after
     * class initialization.
     */
    private static JadePropertiesService singleton = null;

    public static JadePropertiesService getInstance() {
        return JadePropertiesService.singleton;
    }

    static {
        JadePropertiesService.singleton = new JadePropertiesService();
    }

    /**
     * Cache guarded by the instance lock; the TreeMap keeps names sorted so the lists built from
     * it come out in name order.
     */
    private Map<String, String> properties = new TreeMap<String, String>();

    private JadePropertiesService() {
    }

    private Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Copies under the lock so callers can iterate or change the result without racing
     * loadProperties or altering the cache.
     */
    public synchronized Map<String, String> getPropertiesList() {
        Map<String, String> list = new TreeMap<String, String>();
        for (Entry<String, String> entry : getProperties().entrySet()) {
            list.put(entry.getKey(), entry.getValue());
        }

        return list;
    }

    /**
     * Not synchronized itself: it works only on the copy from getPropertiesList(). A blank filter
     * returns everything; otherwise an entry stays when the filter occurs anywhere in its name or
     * its value, case-sensitively, e.g. "host" keeps both "smtp.host" and a value "hostname".
     */
    public Map<String, String> getPropertiesList(final String filter) {
        if (JadeStringUtil.isBlank(filter)) {
            return getPropertiesList();
        }

        List<Entry<String, String>> filtered = JadeListUtil.filter(this.getPropertiesList().entrySet(),
                new Each<Entry<String, String>>() {
                    @Override
                    public boolean eval(Entry<String, String> e) {
                        return e.getKey().indexOf(filter) >= 0 || e.getValue().indexOf(filter) >= 0;
                    }
                });

        // The filtered entries come back as a list, so they are put into a TreeMap again to
        // restore name order.
        Map<String, String> list = new TreeMap<String, String>();
        for (Entry<String, String> entry : filtered) {
            list.put(entry.getKey(), entry.getValue());
        }

        return list;
    }

    /**
     * Case-sensitive prefix match on names only, e.g. "publish." keeps "publish.queue" but not
     * "jade.publish.queue"; a blank prefix returns everything.
     */
    public Map<String, String> getPropertiesListBeginningWith(final String beginning) {
        if (JadeStringUtil.isBlank(beginning)) {
            return getPropertiesList();
        }

        List<Entry<String, String>> filtered = JadeListUtil.filter(this.getPropertiesList().entrySet(),
                new Each<Entry<String, String>>() {
                    @Override
                    public boolean eval(Entry<String, String> e) {
                        return e.getKey().startsWith(beginning);
                    }
                });

        Map<String, String> list = new TreeMap<String, String>();
        for (Entry<String, String> entry : filtered) {
            list.put(entry.getKey(), entry.getValue());
        }

        return list;
    }

    /**
     * A null name returns null up front, since TreeMap with natural ordering throws on a null key;
     * unknown names also return null.
     */
    public synchronized String getProperty(String propertyName) {
        if (propertyName == null) {
            return null;
        }

        return getProperties().get(propertyName);
    }

    /**
     * The cache is cleared first, so without a configured JDBC URL it stays empty, and if the
     * query fails midway it keeps only the rows read so far.
     */
    public synchronized void loadProperties() throws SQLException {
        getProperties().clear();

        if (JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcUrl())) {
            return;
        }
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            connection = JadeJdbcDriverManager.getInstance().getConnection(Jade.getInstance().getDefaultJdbcUrl());
            // The schema, when not blank, is prefixed with a dot, e.g. schema "APP" gives "SELECT
            // * FROM APP.JADEPROP"; columns are read by position, 1 as name and 2 as value.
            statement = connection.prepareStatement("SELECT * FROM "
                    + (JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema()) ? ""
                            : Jade.getInstance().getDefaultJdbcSchema() + ".") + "JADEPROP");
            rs = statement.executeQuery();

            // Tracks whether any row was logged, so the header is written once before the first
            // row and the footer only when at least one row was listed.
            boolean first = true;

            while (rs.next()) {
                getProperties().put(rs.getString(1), rs.getString(2));

                if (isVerbose()) {
                    if (first) {
                        JadeLogger.info(this, "  JADE properties (begin of list):");
                    }
                    JadeLogger.info(this, "   - " + rs.getString(1) + "=" + rs.getString(2));
                    first = false;
                }
            }

            if (isVerbose() && !first) {
                JadeLogger.info(this, "  JADE properties (end of list)");
            }

        } finally {
            // Resources are closed in reverse order of opening; close failures go to
            // catchException so they neither hide an exception from the query nor stop the other
            // closes.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "loadProperties", e);
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "loadProperties", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "loadProperties", e);
                }
            }
        }
    }

    /**
     * A null name is ignored. The cache entry is removed only after the delete and commit succeed,
     * because any SQLException is rethrown before the last line runs.
     */
    public synchronized void removeProperty(String propertyName) throws SQLException {
        if (propertyName == null) {
            return;
        }

        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = JadeJdbcDriverManager.getInstance().getConnection(Jade.getInstance().getDefaultJdbcUrl());
            statement = connection.prepareStatement("DELETE FROM "
                    + (JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema()) ? ""
                            : Jade.getInstance().getDefaultJdbcSchema() + ".") + "JADEPROP WHERE PROPNAME=?");
            statement.setString(1, propertyName);
            statement.execute();
            // With auto-commit on, the driver has already committed the delete, so an explicit
            // commit is only needed otherwise.
            if (!connection.getAutoCommit()) {
                connection.commit();
            }

        } catch (SQLException e) {

            if (connection != null) {
                connection.rollback();
            }

            throw e;

        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "removeProperties", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "removeProperties", e);
                }
            }
        }

        getProperties().remove(propertyName);

    }

    /**
     * A null name is ignored and a null value is treated as a delete. The existing row is read
     * first: a differing value leads to UPDATE, an equal value to no write, and no row to an
     * INSERT whose positional values assume the table's column order is name then value.
     */
    public synchronized void setProperty(String propertyName, String propertyValue) throws SQLException {
        if (propertyName == null) {
            return;
        }

        if (propertyValue == null) {
            removeProperty(propertyName);
            return;
        }

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            connection = JadeJdbcDriverManager.getInstance().getConnection(Jade.getInstance().getDefaultJdbcUrl());
            statement = connection.prepareStatement("SELECT * FROM "
                    + (JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema()) ? ""
                            : Jade.getInstance().getDefaultJdbcSchema() + ".") + "JADEPROP WHERE PROPNAME=?");
            statement.setString(1, propertyName);
            rs = statement.executeQuery();
            if (rs.next()) {

                String value = rs.getString(2);

                // The stored value may be null; propertyValue is non-null here, so equals is false
                // and the UPDATE runs.
                if (!propertyValue.equals(value)) {
                    // The query statement is closed before the variable is reused, so the finally
                    // block only has to close the replacement.
                    statement.close();
                    statement = connection.prepareStatement("UPDATE "
                            + (JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema()) ? ""
                                    : Jade.getInstance().getDefaultJdbcSchema() + ".")
                            + "JADEPROP SET PROPVAL=? WHERE PROPNAME=?");
                    statement.setString(1, propertyValue);
                    statement.setString(2, propertyName);
                    statement.execute();
                }

            } else {
                statement.close();
                statement = connection.prepareStatement("INSERT INTO "
                        + (JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema()) ? ""
                                : Jade.getInstance().getDefaultJdbcSchema() + ".") + "JADEPROP VALUES (?, ?)");
                statement.setString(1, propertyName);
                statement.setString(2, propertyValue);
                statement.execute();
            }

            // Same commit rule as in removeProperty: explicit commit only when the connection is
            // not auto-committing.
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
                    JadeCodingUtil.catchException(this, "setProperties", e);
                }
            }

            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "setProperties", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "setProperties", e);
                }
            }
        }

        // Reached only after the database work succeeded; also runs when the value was unchanged,
        // keeping the cache equal to the row.
        getProperties().put(propertyName, propertyValue);
    }

    @Override
    public synchronized void start() throws JadeInitializationException {
        super.start();
        try {
            loadProperties();
        } catch (SQLException e) {
            throw new JadeInitializationException(e);
        }
    }

    @Override
    public String toString() {
        return "Brisaren JADE Properties Service";
    }

}
