/*
 * Captures one snapshot of the JVM heap at construction time and, when available, the connection
 * counts of the default JDBC datasource. The static block looks up the datasource once, and only
 * when a JdbcDriver service is registered and a non-blank datasource name maps to the default JDBC
 * URL. Otherwise the connection fields stay at -1. Records order and compare equal by creation
 * time in milliseconds, and the percentage and total getters derive their values from the stored
 * fields.
 */
package brisaren.jade.common;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.jdbc.JadeJdbcDatasource;
import brisaren.jade.jdbc.JadeJdbcDriver;

import java.io.Serializable;
import java.util.Date;

public class JadeSystemSnapshotRecord implements Comparable, Serializable {

    private static JadeJdbcDatasource jdbcDatasource = null;

    private static final long serialVersionUID = 1L;

    /**
     * Marks connection counts that could not be read because no datasource was found.
     */
    private static final long UNAVAILABLE = -1;

    static {
        if (Jade.getInstance().getServices().containsKey(JadeJdbcDriver.class.getName())) {
            String datasourceName = JadeJdbcDriver.getInstance().getDatasourceName(
                    Jade.getInstance().getDefaultJdbcUrl());
            if (!JadeStringUtil.isBlank(datasourceName)) {
                jdbcDatasource = JadeJdbcDriver.getInstance().getDatasource(datasourceName);
            }
        }
    }

    private long creationTime;

    private long freeMemory;

    private long jdbcFreeConnections = UNAVAILABLE;

    private long jdbcUsedConnections = UNAVAILABLE;

    private String time;

    private long totalMemory;

    /**
     * Every value is read once here, so a record never changes after construction.
     */
    public JadeSystemSnapshotRecord() {
        super();
        creationTime = System.currentTimeMillis();
        time = JadeDateUtil.getBrisarenFormattedDateTime(new Date(getCreationTime()));
        totalMemory = Runtime.getRuntime().totalMemory();
        freeMemory = Runtime.getRuntime().freeMemory();
        if (jdbcDatasource != null) {
            jdbcUsedConnections = jdbcDatasource.getNbUsedConnections();
            jdbcFreeConnections = jdbcDatasource.getNbFreeConnections();
        }
    }

    /**
     * Gives the creation time in milliseconds as decimal text. compareTo and hashCode both use it,
     * which keeps equals and hashCode consistent.
     */
    public final String _getComparableValue() {
        return Long.toString(getCreationTime());
    }

    /**
     * A null argument or any other type throws ClassCastException instead of returning a result.
     */
    public int compareTo(Object o) {
        if (o != null && o instanceof JadeSystemSnapshotRecord) {
            return _getComparableValue().compareTo(((JadeSystemSnapshotRecord) o)._getComparableValue());
        }
        throw new ClassCastException();
    }


    /**
     * Two records are equal when they were created in the same millisecond, whatever their other
     * values.
     */
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else {
            return compareTo(obj) == 0;
        }
    }

    public final long getCreationTime() {
        return creationTime;
    }

    public final long getFreeMemory() {
        return freeMemory;
    }

    public final long getJdbcFreeConnections() {
        return jdbcFreeConnections;
    }

    /**
     * Sums the two counts; with no datasource this yields -2.
     */
    public final long getJdbcTotalConnections() {
        return getJdbcUsedConnections() + getJdbcFreeConnections();
    }

    public final long getJdbcUsedConnections() {
        return jdbcUsedConnections;
    }

    public final long getPctFreeMemory() {
        // Gives an integer percentage, truncated: 300 free of 1000 total gives 30.
        return (getFreeMemory() * 100) / getTotalMemory();
    }

    public final long getPctUsedMemory() {
        return (getUsedMemory() * 100) / getTotalMemory();
    }

    public final String getTime() {
        return time;
    }

    public final long getTotalMemory() {
        return totalMemory;
    }

    /**
     * Gives the heap in use: 1000 total minus 300 free gives 700.
     */
    public final long getUsedMemory() {
        return getTotalMemory() - getFreeMemory();
    }


    public int hashCode() {
        return _getComparableValue().hashCode();
    }


    public final String toString() {
        return getTime();
    }
}
