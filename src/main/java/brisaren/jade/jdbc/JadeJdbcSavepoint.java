/*
 * Wraps a JDBC savepoint so that calls to its ID and name go through the driver's savepoint while
 * being reported to JadeProfiler. When JadeJdbcProfiler or JadeStatistics is started, each call is
 * also timed between markBegin and markEnd. Static counters record how many wrappers were created,
 * and getClassUsage reports them. A link to another wrapper can be stored and read back by code in
 * the same package.
 */
package brisaren.jade.jdbc;

import brisaren.jade.prof.JadeProfiler;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * A savepoint.
 * 
 * 
 * @see java.sql.Savepoint
 */
public class JadeJdbcSavepoint implements Savepoint {

    // Statistics
    static long nbClose = 0;
    static long nbFinalize = 0;
    static long nbNew = 0;

    /**
     * Returns the static statistics.
     */
    public static final String getClassUsage() {

        StringBuffer buffer = new StringBuffer();

        // The result is three lines with no newline after the last one, for example "nbNew=3",
        // "nbFinalize=0" and "nbClose=0".
        buffer.append("nbNew=");
        buffer.append(nbNew);
        buffer.append('\n');

        buffer.append("nbFinalize=");
        buffer.append(nbFinalize);
        buffer.append('\n');

        buffer.append("nbClose=");
        buffer.append(nbClose);

        return buffer.toString();
    }

    /**
     * This class only stores and returns this link; it is set through setBackup and is null until
     * then.
     */
    private JadeJdbcSavepoint backup = null;

    /**
     * Every accessor and toString forward to this driver savepoint, so it must not be null when
     * they are called.
     */
    private Savepoint savepoint = null;

    /**
     * Wraps the given savepoint.
     */
    protected JadeJdbcSavepoint(Savepoint savepoint) {

        this.savepoint = savepoint;
        // Every wrapper built here is counted in nbNew, which getClassUsage reports.
        nbNew++;
    }

    /**
     * @return the backup
     */
    protected final JadeJdbcSavepoint getBackup() {

        return this.backup;
    }

    /**
     * @return the savepoint
     */
    private Savepoint getSavepoint() {

        return this.savepoint;
    }

    /**
     * @see java.sql.Savepoint#getSavepointId()
     */
    @Override
    public int getSavepointId() throws SQLException {

        JadeProfiler.begin(this, "getSavepointId()");
        try {
            JadeStatisticsCollect statisticsRecord = null;

            // The flags are checked again before markEnd, so a statistics record is only opened
            // and closed while profiling or statistics is on.
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {

                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            int result = this.getSavepoint().getSavepointId();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {

                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            JadeProfiler.end(this, "getSavepointId()");
            return result;
        } catch (SQLException exception) {
            // On failure the profiler entry is closed with skip instead of end, and the same
            // exception is rethrown unchanged. markEnd is not reached in this case.
            JadeProfiler.skip(this, "getSavepointId()");
            throw exception;
        }
    }

    /**
     * @see java.sql.Savepoint#getSavepointName()
     */
    @Override
    public String getSavepointName() throws SQLException {

        JadeProfiler.begin(this, "getSavepointName()");
        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {

                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            String result = this.getSavepoint().getSavepointName();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {

                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            JadeProfiler.end(this, "getSavepointName()");
            return result;
        } catch (SQLException exception) {
            JadeProfiler.skip(this, "getSavepointName()");
            throw exception;
        }
    }

    /**
     * @param backup
     *            the backup to set
     */
    protected final void setBackup(JadeJdbcSavepoint backup) {

        this.backup = backup;
    }

    /**
     * Returns a string representation of the savepoint.
     */
    @Override
    public final String toString() {

        // Appends this wrapper's hashCode in braces to the driver's text, for example
        // "...{12345}", so wrappers around equal savepoints can be told apart.
        return this.getSavepoint().toString() + "{" + this.hashCode() + "}";
    }
}
