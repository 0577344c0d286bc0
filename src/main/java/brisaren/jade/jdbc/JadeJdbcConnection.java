/*
 * Wraps a physical JDBC Connection and forwards each call to it, most of them while refreshing a
 * last-usage time, timing the driver call when profiling or statistics are running, and updating
 * class-wide success and failure counters. Statements created through it are wrapped, registered
 * in a map and closed together when the connection closes. When the parent datasource supplies a
 * backup URL, a second connection is opened and receives mirrored commits, rollbacks, savepoints
 * and most settings; failures there on commit and rollback are only reported. Transaction length
 * runs from the first reported update to the next commit, rollback or savepoint release, and a
 * warning is logged past one minute. Closing either hands the wrapper back to its datasource or
 * closes the physical connection directly.
 */
package brisaren.jade.jdbc;

import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeSystemError;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.prof.JadeProfiler;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Implementation of the Connection interface.
 */
public class JadeJdbcConnection implements Connection, JadeJdbcUserConnection {
    /**
     * Threshold read by endOfTransaction: 1 * 60 * 1000 = 60000 ms, so only a transaction lasting
     * longer than one minute produces the warning.
     */
    private static final long MAX_TRANSACTION_DURATION_MILLIS = 1 * 60 * 1000;

    /**
     * Class-wide counters shared by every instance and reported by getClassUsage; nbClose counts
     * both close and forceClose calls, including the forceClose made from finalize.
     */
    static long nbClose = 0;

    static long nbCommit = 0;

    static long nbCommitFail = 0;

    static long nbCreateStatement = 0;

    static long nbCreateStatementFail = 0;

    static long nbFinalize = 0;

    /**
     * Incremented once per constructor call; compared with nbFinalize and nbClose it shows how
     * many wrappers were created against how many were released or collected.
     */
    static long nbNew = 0;

    static long nbPrepareCall = 0;

    static long nbPrepareCallFail = 0;

    static long nbPrepareStatement = 0;

    static long nbPrepareStatementFail = 0;

    static long nbRollback = 0;

    static long nbRollbackFail = 0;

    /**
     * Names returned by getTransactionIsolationStr for the five standard Connection isolation
     * constants.
     */
    public static final String V_TRANSACTION_ISOLATION_NONE = "NONE";
    public static final String V_TRANSACTION_ISOLATION_READ_COMMITTED = "READ_COMMITTED";
    public static final String V_TRANSACTION_ISOLATION_READ_UNCOMMITTED = "READ_UNCOMMITTED";
    public static final String V_TRANSACTION_ISOLATION_REPEATABLE_READ = "REPEATABLE_READ";
    public static final String V_TRANSACTION_ISOLATION_SERIALIZABLE = "SERIALIZABLE";

    /**
     * Get information on the use of JadeJdbcConnection.
     */
    public final static String getClassUsage() {
        // Builds one "name=value" line per counter, for example "nbNew=3\nnbFinalize=1\n...", in a
        // fixed order and with no newline after the final nbPrepareCallFail entry.
        StringBuffer buffer = new StringBuffer();

        buffer.append("nbNew=");
        buffer.append(nbNew);
        buffer.append('\n');

        buffer.append("nbFinalize=");
        buffer.append(nbFinalize);
        buffer.append('\n');

        buffer.append("nbClose=");
        buffer.append(nbClose);
        buffer.append('\n');

        buffer.append("nbCommit=");
        buffer.append(nbCommit);
        buffer.append('\n');

        buffer.append("nbCommitFail=");
        buffer.append(nbCommitFail);
        buffer.append('\n');

        buffer.append("nbRollback=");
        buffer.append(nbRollback);
        buffer.append('\n');

        buffer.append("nbRollbackFail=");
        buffer.append(nbRollbackFail);
        buffer.append('\n');

        buffer.append("nbCreateStatement=");
        buffer.append(nbCreateStatement);
        buffer.append('\n');

        buffer.append("nbCreateStatementFail=");
        buffer.append(nbCreateStatementFail);
        buffer.append('\n');

        buffer.append("nbPrepareStatement=");
        buffer.append(nbPrepareStatement);
        buffer.append('\n');

        buffer.append("nbPrepareStatementFail=");
        buffer.append(nbPrepareStatementFail);
        buffer.append('\n');

        buffer.append("nbPrepareCall=");
        buffer.append(nbPrepareCall);
        buffer.append('\n');

        buffer.append("nbPrepareCallFail=");
        buffer.append(nbPrepareCallFail);

        return buffer.toString();
    }

    /**
     * Converts a transaction isolation level to its name.
     * 
     * @param transactionIsolation
     *            a transaction isolation SQL level as an int.
     * @return the same transaction isolation level as a String.
     */
    public final static String getTransactionIsolationStr(int transactionIsolation) {
        // Maps the JDBC int constant to its name; for instance Connection.TRANSACTION_SERIALIZABLE
        // gives "SERIALIZABLE".
        switch (transactionIsolation) {
            case Connection.TRANSACTION_NONE:
                return V_TRANSACTION_ISOLATION_NONE;
            case Connection.TRANSACTION_READ_COMMITTED:
                return V_TRANSACTION_ISOLATION_READ_COMMITTED;
            case Connection.TRANSACTION_READ_UNCOMMITTED:
                return V_TRANSACTION_ISOLATION_READ_UNCOMMITTED;
            case Connection.TRANSACTION_REPEATABLE_READ:
                return V_TRANSACTION_ISOLATION_REPEATABLE_READ;
            case Connection.TRANSACTION_SERIALIZABLE:
                return V_TRANSACTION_ISOLATION_SERIALIZABLE;
            default:
                // Any value outside the five constants, such as 7, yields a text naming that value
                // instead of an exception, so the result can always be logged directly.
                return "(value " + transactionIsolation + " is not valid";
        }
    }

    /**
     * Second connection opened by setDatasource from the datasource's backup URL; null when no
     * backup is configured, and each mirroring method checks for null before using it.
     */
    private Connection backupConnection = null;

    /** the wrapped database connection */
    private Connection connection = null;

    /** parent JadeJdbcDatasource (can be null) */
    private JadeJdbcDatasource datasource = null;

    /** time in millis of the first update in the current transaction */
    private long firstUpdate = 0;

    /** time in millis of the last usage */
    private long lastUsage = 0;

    /** list of statements (key=JadeJdbcAbstractStatement, value=JadeJdbcAbstractStatement) */
    private Map statements = new HashMap();

    /**
     * Set to true by each createStatement, prepareStatement and prepareCall overload; finalize
     * reads it to warn, in verbose mode, about wrappers that never produced a statement.
     */
    protected boolean used = false;

    /**
     * Create a new JadeJdbcConnection.
     */
    protected JadeJdbcConnection(Connection con) {
        // store parameter:
        connection = con;

        // manage statistics:
        nbNew++;
        // mark usage:
        markUsage();
    }

    /**
     * @see java.sql.Connection#clearWarnings()
     */
    @Override
    public final void clearWarnings() throws SQLException {
        // The same statistics pattern recurs in most forwarding methods: a record is begun only
        // when the JDBC profiler or the statistics module is running, so timing costs nothing
        // otherwise, and the record is handed to markEnd right after the driver call so only that
        // call is measured.
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        // getConnection throws an SQLException when closeWrappedConnection has cleared the wrapped
        // connection; in that case the markEnd below is not reached.
        getConnection().clearWarnings();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.Connection#close()
     */
    @Override
    public final void close() throws SQLException {
        // manage statistics:
        nbClose++;

        // profile:
        JadeProfiler.begin(this, "close()");

        // mark usage:
        markUsage();

        // close all statements now:
        closeStatements();

        // With a parent datasource the wrapper is handed back through releaseConnection and
        // neither the physical nor the backup connection is closed here; statements were already
        // closed above, so the wrapper goes back with none registered.
        if (getDatasource() != null) {
            // if this connection has a parent database, return the connection
            // to the pool:
            getDatasource().releaseConnection(this);
        } else {
            // else, close the wrapped physical database connection:
            if ((getConnection() != null) && (getConnection().isClosed() == false)) {

                // close backup connection first
                if (getBackupConnection() != null) {
                    // The backup is closed before the primary, and a failure there goes to
                    // JadeCodingUtil.catchException so it cannot stop the primary from closing.
                    try {
                        getBackupConnection().close();
                    } catch (SQLException e) {
                        JadeCodingUtil.catchException(this, "close()", e);
                    }
                    // Cleared so that later commit, rollback or setter calls stop mirroring to a
                    // closed backup.
                    setBackupConnection(null);
                }

                // Only the physical close itself is timed; an SQLException from it is rethrown
                // after the profiler section is skipped.
                try {
                    JadeStatisticsCollect statisticsRecord = null;

                    if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                        // statistics
                        statisticsRecord = JadeJdbcProfiler.markBegin();
                    }

                    // close the connection to release database resources:
                    getConnection().close();

                    if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                        // JadeStatistics: this operation takes time, add it to our statistics:
                        JadeJdbcProfiler.markEnd(statisticsRecord);
                    }
                } catch (SQLException e) {
                    // skip replaces end for this profiling section so begin and end stay paired
                    // when the close fails; the exception then reaches the caller and the end call
                    // at the bottom is not run.
                    JadeProfiler.skip(this, "close()");
                    throw e;
                }
            }
        }

        // profile:
        JadeProfiler.end(this, "close()");
    }

    /**
     * Close all open statements.
     */
    protected final void closeStatements() throws SQLException {
        // Called from both close and forceClose, so every path that closes this connection first
        // closes all registered statements.
        JadeProfiler.begin(this, "closeStatements()");

        // mark usage:
        markUsage();

        if (statements != null) {
            // The loop walks a copy, so any removal from statements during a close, as
            // statementClosed performs, cannot break the iteration.
            Collection list = new ArrayList(statements.values());
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                JadeJdbcAbstractStatement stmt = (JadeJdbcAbstractStatement) iter.next();
                try {
                    // Each statement gets its close attempt even if an earlier one failed, because
                    // every exception is caught and logged as a warning inside the loop.
                    stmt.close();
                } catch (Exception e) {
                    // catch Exception because an exception must
                    // not interrupt the closure of statements in the loop.
                    JadeLogger.warn(this, e);
                }
            }
            // Clearing afterwards empties the map even for statements whose close failed, so they
            // are no longer tracked.
            statements.clear();
        }

        JadeProfiler.end(this, "closeStatements()");
    }

    /**
     * Close only the *wrapped* connection, but do not release it to the datasource.
     */
    final void closeWrappedConnection() {
        // Drops the physical connection without going through the datasource; a close failure is
        // reported through catchException rather than thrown to the caller.
        try {
            getConnection().close();
        } catch (SQLException e) {
            JadeCodingUtil.catchException(this, "closeWrappedConnection()", e);
        }

        // From here on getConnection throws for each forwarding call, and hashCode and toString
        // turn that into a JadeSystemError.
        connection = null;
    }

    /**
     * @see java.sql.Connection#commit()
     */
    @Override
    public final void commit() throws SQLException {
        // Profiling section for the whole commit; it is ended at the bottom on success and skipped
        // in the catch on an SQLException.
        JadeProfiler.begin(this, "commit()");

        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: -ASK
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }
            // mark usage:
            markUsage();

            // The primary commits first; if it throws, the backup is not committed,
            // endOfTransaction does not run, firstUpdate keeps its value, and only nbCommitFail
            // grows.
            getConnection().commit();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: -ASK
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // manage message:
            endOfTransaction();

            // The backup commit runs only after the primary succeeded and the transaction timer
            // was reset; its failure is reported through catchException and does not fail this
            // call.
            if (getBackupConnection() != null) {
                try {
                    getBackupConnection().commit();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "commit", e);
                }
            }
            // Counted as a successful commit even when the backup commit failed above.
            nbCommit++;
        } catch (SQLException e) {
            // Only an SQLException from the primary path lands here; the counter and the profiler
            // skip are updated before the exception is rethrown unchanged.
            nbCommitFail++;
            JadeProfiler.skip(this, "commit()");
            throw e;
        }

        JadeProfiler.end(this, "commit()");
    }

    /**
     * @see java.sql.Connection#createStatement()
     */
    @Override
    public final Statement createStatement() throws SQLException {
        // as a wrapper function mark object as used
        used = true;

        // Profiling begins before the try so that the success path, which calls end, and the
        // failure path, which calls skip, both close the same section.
        JadeProfiler.begin(this, "createStatement()");

        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics:
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            // mark usage:
            markUsage();

            // Only this driver call is timed; the wrapper is created and registered after markEnd.
            Statement stmt = getConnection().createStatement();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: ASK
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // create JDBC statement:
            JadeJdbcStatement jdbcStmt = JadeJdbcStatement.createStatement(this, stmt);

            // manage statements:
            statementCreated(jdbcStmt);

            // end, the counter and the return come last, so any SQLException raised earlier in the
            // try is counted as a failure in the catch instead; registration through
            // statementCreated lets closeStatements close this statement later.
            JadeProfiler.end(this, "createStatement()");
            nbCreateStatement++;
            return jdbcStmt;
        } catch (SQLException e) {
            nbCreateStatementFail++;
            JadeProfiler.skip(this, "createStatement()");
            throw e;
        }
    }

    /**
     * @see java.sql.Connection#createStatement(int, int)
     */
    @Override
    public final Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        // as a wrapper function mark object as used
        used = true;

        JadeProfiler.begin(this, "createStatement()");

        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: ASK
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }
            // mark usage:
            markUsage();

            // Works like the no-argument overload, with the result set type and concurrency passed
            // straight to the driver.
            Statement stmt = getConnection().createStatement(resultSetType, resultSetConcurrency);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: (ASK)
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // create JDBC statement
            JadeJdbcStatement jdbcStmt = JadeJdbcStatement.createStatement(this, stmt);

            // manage statements:
            statementCreated(jdbcStmt);
            JadeProfiler.end(this, "createStatement()");
            nbCreateStatement++;
            return jdbcStmt;
        } catch (SQLException e) {
            nbCreateStatementFail++;
            JadeProfiler.skip(this, "createStatement()");

            throw e;
        }
    }

    /**
     * @see java.sql.Connection#createStatement(int, int, int)
     */
    @Override
    public final Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        // as a wrapper function mark object as used
        used = true;

        JadeProfiler.begin(this, "createStatement()");

        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: -ASK
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            // mark usage
            markUsage();

            // Holdability is also forwarded unchanged; the returned statement is wrapped,
            // registered and counted the same way.
            Statement stmt = getConnection().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: (ASK)
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // create JDBC statement
            JadeJdbcStatement jdbcStmt = JadeJdbcStatement.createStatement(this, stmt);

            // manage statements:
            statementCreated(jdbcStmt);

            JadeProfiler.end(this, "createStatement()");
            nbCreateStatement++;
            return jdbcStmt;
        } catch (SQLException e) {
            nbCreateStatementFail++;
            JadeProfiler.skip(this, "createStatement()");
            throw e;
        }
    }

    /**
     * Called when a transaction ends.
     */
    protected final void endOfTransaction() {
        // mark usage:
        markUsage();

        // What follows is only to manage a message when a transaction
        // lasted more than the max duration.
        if (getFirstUpdate() != 0) {
            // Measured from the first update recorded by updatePerformed: firstUpdate at 1000 and
            // a commit at 62000 give 61000 ms, above 60000, so the warning is logged, while
            // exactly 60000 ms logs nothing because the test is strict.
            long transactionDuration = JadeJdbcProfiler.now() - getFirstUpdate();

            if (transactionDuration > MAX_TRANSACTION_DURATION_MILLIS) {
                try {
                    // The JadeException is thrown and caught at once so the logger receives an
                    // exception with a stack trace from this point; nothing propagates to commit,
                    // rollback or releaseSavepoint.
                    throw new JadeException("WARNING: TRANSACTION [" + transactionDuration
                            + " ms] LASTED MORE THAN " + MAX_TRANSACTION_DURATION_MILLIS
                            + " ms (this is only a warning message, no exception is thrown further)");
                } catch (JadeException e) {
                    JadeLogger.warn(this, e);
                }
            }
        }

        // Reset whether or not a warning was logged, so the next updatePerformed starts a fresh
        // measurement; without it a later transaction would inherit the old start time.
        firstUpdate = 0;
    }

    /**
     * Two Connection are equal if they wraped Connection are equal.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object obj) {
        // Equality is delegated to the wrapped connections, so two wrappers around the same
        // physical connection compare equal; hashCode follows the same rule to stay consistent
        // with it.
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof JadeJdbcConnection)) {
            return false;
        }

        JadeJdbcConnection gConnection = (JadeJdbcConnection) obj;

        try {
            // Both sides go through getConnection, so a cleared wrapped connection on either
            // wrapper raises the SQLException handled below.
            return getConnection().equals(gConnection.getConnection());
        } catch (SQLException e) {
            // equals cannot declare a checked exception, so the SQLException is rethrown as the
            // unchecked JadeSystemError.
            throw new JadeSystemError(e);
        }
    }

    /**
     * @see java.lang.Object#finalize()
     */
    @Override
    protected final void finalize() throws Throwable {
        // manage statistics:
        nbFinalize++;

        // mark usage:
        markUsage();

        // check if the connection has ever been used:
        if (!used) {
            // check that debug are opened
            if (JadeJdbcDriver.getInstance().isVerbose()) {
                // Logged only when the driver is verbose; in every case the finalizer then forces
                // the close.
                JadeLogger.warn(this, "object never used");
            }
        }

        // close the connection to release database resources:
        forceClose();

        // call super:
        super.finalize();
    }

    /**
     * Close the *wrapped* connection, even if there is a pool.
     */
    public final void forceClose() throws SQLException {
        // manage statistics:
        nbClose++;

        // nbClose is counted before the try, so a forced close is counted even when it fails.
        try {
            // profile:
            JadeProfiler.begin(this, "forceClose()");

            // mark usage:
            markUsage();

            // close all statements now:
            closeStatements();

            // Unlike close, the wrapper is removed from the pool rather than returned to it, and
            // the physical connection is then closed here as well.
            if (getDatasource() != null) {
                // if this connection has a parent database, remove the
                // connection from the pool:
                getDatasource().removeConnection(this);
            }

            // Nothing is closed when the wrapped connection already reports itself closed, so a
            // repeated forceClose only closes statements again.
            if ((getConnection() != null) && (getConnection().isClosed() == false)) {

                // The backup is closed first with its failure only reported, in the same order as
                // close.
                if (getBackupConnection() != null) {
                    try {
                        getBackupConnection().close();
                    } catch (SQLException e) {
                        JadeCodingUtil.catchException(this, "forceClose()", e);
                    }
                    setBackupConnection(null);
                }
                // close the connection to release database resources:
                JadeStatisticsCollect statisticsRecord = null;

                if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                    statisticsRecord = JadeJdbcProfiler.markBegin();
                }

                // Only this physical close is timed; an SQLException from it skips markEnd and the
                // profiler end and goes to the catch below.
                getConnection().close();

                if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                    JadeJdbcProfiler.markEnd(statisticsRecord);
                }
            }

            // profile:
            JadeProfiler.end(this, "forceClose()");
        } catch (SQLException e) {
            // The SQLException is swallowed after balancing the profiler, so finalize and other
            // callers continue even if the close failed.
            JadeProfiler.skip(this, "forceClose()");

            // catch the exception (ne lève pas)
        }
    }

    /**
     * @see java.sql.Connection#getAutoCommit()
     */
    @Override
    public final boolean getAutoCommit() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        // Read from the primary only; setAutoCommit keeps the backup in step but the backup is
        // never queried.
        boolean result = getConnection().getAutoCommit();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Null when no backup URL is configured or after close and forceClose have closed and cleared
     * it.
     */
    protected final Connection getBackupConnection() {
        return backupConnection;
    }

    /**
     * @see java.sql.Connection#getCatalog()
     */
    @Override
    public final String getCatalog() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        String result = getConnection().getCatalog();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Get the connection reference for this object, check and inform if not valid any more
     * 
     * @throws SQLException
     *             when there is not connection
     */
    private Connection getConnection() throws SQLException {
        // Every forwarding call passes through here, so even methods that do not call markUsage
        // themselves, such as abort and getNetworkTimeout, refresh lastUsage.
        markUsage();

        if (connection != null) {
            return connection;
        } else {
            // The SQL state from JadeJdbcSqlErrors tells callers the connection itself is gone,
            // rather than that a statement failed.
            throw new SQLException("no connection", JadeJdbcSqlErrors.SQL_STATE_UNABLE_TO_ESTABLISH_CONNECTION);
        }
    }

    /**
     * @return parent JadeJdbcDatasource, can be null.
     */
    protected final JadeJdbcDatasource getDatasource() {
        // Null for a standalone connection, in which case close closes the physical connection
        // itself instead of releasing the wrapper.
        return datasource;
    }

    /**
     * Returns the time in millis of the first update in the current transaction, 0 if no update has been performed.
     */
    protected final long getFirstUpdate() {
        // Nonzero only between the first updatePerformed of a transaction and the following
        // commit, rollback or savepoint operation that calls endOfTransaction.
        return firstUpdate;
    }

    /**
     * @see java.sql.Connection#getHoldability()
     */
    @Override
    public final int getHoldability() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        int result = getConnection().getHoldability();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Returns the time in millis of the last usage of this object.
     */
    protected final long getLastUsage() {
        // Refreshed by markUsage on nearly every call, so the gap between now and this value shows
        // how long the connection has been idle.
        return lastUsage;
    }

    /**
     * @see java.sql.Connection#getMetaData()
     */
    @Override
    public final DatabaseMetaData getMetaData() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        DatabaseMetaData result = getConnection().getMetaData();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.Connection#getTransactionIsolation()
     */
    @Override
    public final int getTransactionIsolation() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        int result = getConnection().getTransactionIsolation();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.Connection#getTypeMap()
     */
    @Override
    public final Map getTypeMap() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        Map result = getConnection().getTypeMap();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.Connection#getWarnings()
     */
    @Override
    public final SQLWarning getWarnings() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        SQLWarning result = getConnection().getWarnings();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * The hashcode of the JadeJdbcConnection is the hashcode of the wrapped connection.
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        try {
            // Delegated to the wrapped connection to match equals; once that connection has been
            // cleared, the SQLException from getConnection becomes a JadeSystemError.
            return getConnection().hashCode();
        } catch (SQLException e) {
            throw new JadeSystemError(e);
        }
    }

    /**
     * @see java.sql.Connection#isClosed()
     */
    @Override
    public final boolean isClosed() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        boolean result = getConnection().isClosed();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.Connection#isReadOnly()
     */
    @Override
    public final boolean isReadOnly() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        boolean result = getConnection().isReadOnly();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Set the last usage of the object to the time now.
     * 
     * @see #getLastUsage()
     */
    protected final void markUsage() {
        // Uses JadeJdbcProfiler.now, the same clock as firstUpdate and endOfTransaction, so usage
        // times and transaction durations are comparable.
        lastUsage = JadeJdbcProfiler.now();
    }

    /**
     * @see java.sql.Connection#nativeSQL(java.lang.String)
     */
    @Override
    public final String nativeSQL(String sql) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        String result = getConnection().nativeSQL(sql);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.Connection#prepareCall(java.lang.String)
     */
    @Override
    public final CallableStatement prepareCall(String sql) throws SQLException {
        // as a wrapper function mark object as used
        used = true;

        JadeProfiler.begin(this, "prepareCall()");

        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: (ASK)
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            // mark usage:
            markUsage();

            // The driver's callable statement is wrapped in JadeJdbcCallableStatement with this
            // connection as owner; unlike createStatement, the wrapper is built inside the timed
            // section.
            JadeJdbcCallableStatement stmt = new JadeJdbcCallableStatement(this, getConnection().prepareCall(sql));

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: (ASK)
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // manage statements:
            statementCreated(stmt);

            JadeProfiler.end(this, "prepareCall()");
            nbPrepareCall++;
            return stmt;
        } catch (SQLException e) {
            nbPrepareCallFail++;
            JadeProfiler.skip(this, "prepareCall()");
            throw e;
        }
    }

    /**
     * @see java.sql.Connection#prepareCall(java.lang.String, int, int)
     */
    @Override
    public final CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        // as a wrapper function mark object as used
        used = true;

        JadeProfiler.begin(this, "prepareCall()");

        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: (ASK)
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            // mark usage:
            markUsage();

            // Type and concurrency go unchanged to the driver; wrapping, registration and counting
            // follow the single-argument form.
            JadeJdbcCallableStatement stmt = new JadeJdbcCallableStatement(this, getConnection().prepareCall(sql,
                    resultSetType, resultSetConcurrency));

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: (ASK)
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // manage statements:
            statementCreated(stmt);

            JadeProfiler.end(this, "prepareCall()");
            nbPrepareCall++;
            return stmt;
        } catch (SQLException e) {
            nbPrepareCallFail++;
            JadeProfiler.skip(this, "prepareCall()");
            throw e;
        }
    }

    /**
     * @see java.sql.Connection#prepareCall(java.lang.String, int, int, int)
     */
    @Override
    public final CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        // as a wrapper function mark object as used
        used = true;

        JadeProfiler.begin(this, "prepareCall()");

        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: (ASK)
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            // mark usage:
            markUsage();

            // Holdability is added to the forwarded arguments; everything else matches the other
            // prepareCall overloads.
            JadeJdbcCallableStatement stmt = new JadeJdbcCallableStatement(this, getConnection().prepareCall(sql,
                    resultSetType, resultSetConcurrency, resultSetHoldability));

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: (ASK)
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // manage statements:
            statementCreated(stmt);

            JadeProfiler.end(this, "prepareCall()");
            nbPrepareCall++;
            return stmt;
        } catch (SQLException e) {
            nbPrepareCallFail++;
            JadeProfiler.skip(this, "prepareCall()");
            throw e;
        }
    }

    /**
     * @see java.sql.Connection#prepareStatement(java.lang.String)
     */
    @Override
    public final PreparedStatement prepareStatement(String sql) throws SQLException {
        // as a wrapper function mark object as used
        used = true;

        JadeProfiler.begin(this, "prepareStatement()");

        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            // mark usage:
            markUsage();

            // The SQL text is handed to the wrapper as well as to the driver; the driver call and
            // the wrapper construction are timed together.
            JadeJdbcPreparedStatement stmt = new JadeJdbcPreparedStatement(this, getConnection().prepareStatement(sql),
                    sql);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // manage statements:
            statementCreated(stmt);

            JadeProfiler.end(this, "prepareStatement()");
            nbPrepareStatement++;
            return stmt;
        } catch (SQLException e) {
            nbPrepareStatementFail++;
            JadeProfiler.skip(this, "prepareStatement()");
            throw e;
        }
    }

    /**
     * @see java.sql.Connection#prepareStatement(java.lang.String, int)
     */
    @Override
    public final PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        // as a wrapper function mark object as used
        used = true;

        JadeProfiler.begin(this, "prepareStatement()");

        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: -ASK
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            // mark usage:
            markUsage();

            JadeJdbcPreparedStatement stmt = new JadeJdbcPreparedStatement(this, getConnection().prepareStatement(sql,
                    autoGeneratedKeys), sql);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // manage statements:
            statementCreated(stmt);

            JadeProfiler.end(this, "prepareStatement()");
            nbPrepareStatement++;
            return stmt;
        } catch (SQLException e) {
            nbPrepareStatementFail++;
            JadeProfiler.skip(this, "prepareStatement()");
            throw e;
        }
    }

    /**
     * @see java.sql.Connection#prepareStatement(java.lang.String, int, int)
     */
    @Override
    public final PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        // as a wrapper function mark object as used
        used = true;

        JadeProfiler.begin(this, "prepareStatement()");

        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: -ASK
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            // mark usage:
            markUsage();

            // The result set type and concurrency are forwarded as given; the wrapper is
            // registered so closeStatements can close it.
            JadeJdbcPreparedStatement stmt = new JadeJdbcPreparedStatement(this, getConnection().prepareStatement(sql,
                    resultSetType, resultSetConcurrency), sql);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // manage statements:
            statementCreated(stmt);

            JadeProfiler.end(this, "prepareStatement()");

            return stmt;
        } catch (SQLException e) {
            JadeProfiler.skip(this, "prepareStatement()");
            throw e;
        }
    }

    /**
     * @see java.sql.Connection#prepareStatement(java.lang.String, int, int, int)
     */
    @Override
    public final PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        // as a wrapper function mark object as used
        used = true;

        JadeProfiler.begin(this, "prepareStatement()");

        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: -ASK
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            // mark usage:
            markUsage();

            // Holdability is forwarded along with type and concurrency; the wrapper receives the
            // SQL text as in the other overloads.
            JadeJdbcPreparedStatement stmt = new JadeJdbcPreparedStatement(this, getConnection().prepareStatement(sql,
                    resultSetType, resultSetConcurrency, resultSetHoldability), sql);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // manage statements:
            statementCreated(stmt);

            JadeProfiler.end(this, "prepareStatement()");

            return stmt;
        } catch (SQLException e) {
            JadeProfiler.skip(this, "prepareStatement()");
            throw e;
        }
    }

    /**
     * @see java.sql.Connection#prepareStatement(java.lang.String, int[])
     */
    @Override
    public final PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        // as a wrapper function mark object as used
        used = true;

        JadeProfiler.begin(this, "prepareStatement()");

        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: -ASK
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            // mark usage:
            markUsage();

            // Column indexes for generated keys are forwarded as given to the driver.
            JadeJdbcPreparedStatement stmt = new JadeJdbcPreparedStatement(this, getConnection().prepareStatement(sql,
                    columnIndexes), sql);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // manage statements:
            statementCreated(stmt);

            JadeProfiler.end(this, "prepareStatement()");
            nbPrepareStatement++;
            return stmt;
        } catch (SQLException e) {
            nbPrepareStatementFail++;
            JadeProfiler.skip(this, "prepareStatement()");
            throw e;
        }
    }

    /**
     * @see java.sql.Connection#prepareStatement(java.lang.String, java.lang.String[])
     */
    @Override
    public final PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        // as a wrapper function mark object as used
        used = true;

        JadeProfiler.begin(this, "prepareStatement()");

        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: (ASK)
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            // mark usage:
            markUsage();

            // Column names for generated keys are forwarded as given to the driver.
            JadeJdbcPreparedStatement stmt = new JadeJdbcPreparedStatement(this, getConnection().prepareStatement(sql,
                    columnNames), sql);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: (ASK)
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // manage statements:
            statementCreated(stmt);

            JadeProfiler.end(this, "prepareStatement()");
            nbPrepareStatement++;
            return stmt;
        } catch (SQLException e) {
            nbPrepareStatementFail++;
            JadeProfiler.skip(this, "prepareStatement()");
            throw e;
        }
    }

    /**
     * @see java.sql.Connection#releaseSavepoint(java.sql.Savepoint)
     */
    @Override
    public final void releaseSavepoint(Savepoint savepoint) throws SQLException {
        JadeProfiler.begin(this, "releaseSavepoint()");

        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: -ASK
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            // mark usage:
            markUsage();

            // Released on the primary first; if that throws, endOfTransaction does not run and the
            // backup is untouched.
            getConnection().releaseSavepoint(savepoint);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // manage message:
            endOfTransaction();

            // Profiling ends before the backup release, so that release, whose failure is only
            // reported, is outside the section; releasing a savepoint has also reset the
            // transaction timer through endOfTransaction above.
            JadeProfiler.end(this, "releaseSavepoint()");

            // release on backup
            if ((getBackupConnection() != null) && JadeJdbcSavepoint.class.isAssignableFrom(savepoint.getClass())) {

                try {
                    // A JadeJdbcSavepoint, as returned by setSavepoint here, carries the backup's
                    // own savepoint through getBackup; any other Savepoint is released on the
                    // primary only.
                    getBackupConnection().releaseSavepoint(((JadeJdbcSavepoint) savepoint).getBackup());
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "releaseSavepoint", e);
                }
            }
        } catch (SQLException e) {
            JadeProfiler.skip(this, "releaseSavepoint()");
            throw e;
        }
    }

    /**
     * @see java.sql.Connection#rollback()
     */
    @Override
    public final void rollback() throws SQLException {
        JadeProfiler.begin(this, "rollback()");

        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: ASK
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            // mark usage:
            markUsage();

            // Primary first; a failure skips the timer reset, the backup rollback and nbRollback,
            // and counts nbRollbackFail instead.
            getConnection().rollback();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // manage message:
            endOfTransaction();

            JadeProfiler.end(this, "rollback()");

            if (getBackupConnection() != null) {
                try {
                    // A backup failure is only reported through catchException, so the caller sees
                    // a successful rollback.
                    getBackupConnection().rollback();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "rollback", e);
                }
            }

            // Counted after the backup attempt, whatever its outcome.
            nbRollback++;
        } catch (SQLException e) {
            nbRollbackFail++;
            JadeProfiler.skip(this, "rollback()");
            throw e;
        }
    }

    /**
     * @see java.sql.Connection#rollback(java.sql.Savepoint)
     */
    @Override
    public final void rollback(Savepoint savepoint) throws SQLException {
        JadeProfiler.begin(this, "rollback()");

        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // statistics: -ASK
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            // mark usage:
            markUsage();

            // Rolling back to a savepoint also runs endOfTransaction, which resets firstUpdate, so
            // the duration warning covers only the work up to this point.
            getConnection().rollback(savepoint);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // manage message:
            endOfTransaction();

            JadeProfiler.end(this, "rollback()");

            if ((getBackupConnection() != null) && JadeJdbcSavepoint.class.isAssignableFrom(savepoint.getClass())) {

                try {
                    // The backup rolls back to its paired savepoint, found through getBackup; its
                    // failure is only reported.
                    getBackupConnection().rollback(((JadeJdbcSavepoint) savepoint).getBackup());
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "rollback", e);
                }
            }

            // Savepoint rollbacks share nbRollback and nbRollbackFail with full rollbacks.
            nbRollback++;
        } catch (SQLException e) {
            nbRollbackFail++;
            JadeProfiler.skip(this, "rollback()");
            throw e;
        }
    }

    /**
     * @see java.sql.Connection#setAutoCommit(boolean)
     */
    @Override
    public final void setAutoCommit(boolean autoCommit) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: -ASK
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        // Primary first; the backup is changed only if this succeeds.
        getConnection().setAutoCommit(autoCommit);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        // Unlike commit, a backup failure here propagates to the caller, after the primary setting
        // has already changed.
        if (getBackupConnection() != null) {
            getBackupConnection().setAutoCommit(autoCommit);
        }
    }

    /**
     * Called by setDatasource to install a backup and by close and forceClose to drop it after
     * closing.
     */
    protected final void setBackupConnection(Connection backupConnection) {
        this.backupConnection = backupConnection;
    }

    /**
     * @see java.sql.Connection#setCatalog(java.lang.String)
     */
    @Override
    public final void setCatalog(String catalog) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: -ASK
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        getConnection().setCatalog(catalog);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: -ASK
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @param datasource
     *            a parent JadeJdbcDatasource, can be null.
     */
    protected final void setDatasource(JadeJdbcDatasource datasource) throws SQLException {

        // Returning early when the same datasource is set again keeps a second backup connection
        // from being opened.
        if (datasource == this.datasource) {
            // nothing to do, datasource already set to the correct value
            return;
        }

        // Setting null detaches the wrapper, so a later close closes the physical connection
        // instead of releasing it.
        this.datasource = datasource;
        // check if datasource backup is set
        // then open a backup connection one
        if ((getDatasource() != null) && (getDatasource().getBackupURL() != null)) {
            // The backup is obtained through JadeJdbcDriverManager from the datasource's backup
            // URL; an SQLException here propagates with the datasource already assigned.
            setBackupConnection(JadeJdbcDriverManager.getInstance().getConnection(getDatasource().getBackupURL()));
        }
    }

    /**
     * @see java.sql.Connection#setHoldability(int)
     */
    @Override
    public final void setHoldability(int holdability) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        getConnection().setHoldability(holdability);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: -ASK
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        // The backup mirrors holdability, and an exception there reaches the caller.
        if (getBackupConnection() != null) {
            getBackupConnection().setHoldability(holdability);
        }
    }

    /**
     * @see java.sql.Connection#setReadOnly(boolean)
     */
    @Override
    public final void setReadOnly(boolean readOnly) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: -ASK
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        // Read-only mode, like the catalog, is set on the primary only; the backup connection is
        // not changed.
        getConnection().setReadOnly(readOnly);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: -ASK
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.Connection#setSavepoint()
     */
    @Override
    public final Savepoint setSavepoint() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: -ASK
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        // The driver's savepoint is wrapped so a backup savepoint can be attached;
        // rollback(Savepoint) and releaseSavepoint look for that pairing.
        JadeJdbcSavepoint result = new JadeJdbcSavepoint(getConnection().setSavepoint());

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        // The backup savepoint is taken after the primary's and outside the timed section; if it
        // throws, the primary savepoint already exists but is not returned to the caller.
        if (getBackupConnection() != null) {
            result.setBackup(new JadeJdbcSavepoint(getBackupConnection().setSavepoint()));
        }
        return result;
    }

    /**
     * @see java.sql.Connection#setSavepoint(java.lang.String)
     */
    @Override
    public final Savepoint setSavepoint(String name) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: -ASK
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        // Named variant: the same name is used on the primary and, below, on the backup.
        JadeJdbcSavepoint result = new JadeJdbcSavepoint(getConnection().setSavepoint(name));

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        if (getBackupConnection() != null) {

            result.setBackup(new JadeJdbcSavepoint(getBackupConnection().setSavepoint(name)));
        }

        return result;
    }

    /**
     * @see java.sql.Connection#setTransactionIsolation(int)
     */
    @Override
    public final void setTransactionIsolation(int level) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: -ASK
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        // The level goes to the primary and then to the backup; getTransactionIsolationStr can
        // turn it into a readable name for logs.
        getConnection().setTransactionIsolation(level);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        if (getBackupConnection() != null) {
            getBackupConnection().setTransactionIsolation(level);
        }
    }

    /**
     * @see java.sql.Connection#setTypeMap(java.util.Map)
     */
    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {

        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {

            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage:
        markUsage();

        // The type map goes to the primary and then to the backup; the same Map reference is
        // passed to both.
        getConnection().setTypeMap(map);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (getBackupConnection() != null) {
            getBackupConnection().setTypeMap(map);
        }
    }

    /**
     * Remove a statement from the list of open statements.
     * 
     * @param stmt
     *            the statement to remove
     */
    protected final void statementClosed(JadeJdbcAbstractStatement stmt) {
        // manage usage:
        markUsage();

        // Removing a statement that is not registered leaves the map unchanged, and any exception
        // is logged rather than thrown, so a statement close is never failed by this bookkeeping.
        try {
            // remove statement from list:
            statements.remove(stmt);
        } catch (Exception e) {
            JadeLogger.warn(this, e);
        }
    }

    /**
     * Add a statement to the list of open statements.
     * 
     * @param stmt
     *            the statement to add
     */
    protected final void statementCreated(JadeJdbcAbstractStatement stmt) {
        // manage usage:
        markUsage();

        // Key and value are the same statement, so the map acts as a set that closeStatements
        // reads through values(); registering an equal statement twice keeps one entry.
        try {
            // add statement to list:
            statements.put(stmt, stmt);
        } catch (Exception e) {
            JadeLogger.warn(this, e);
        }
    }

    /**
     * toString() is the toString of the wrapped connection.
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        try {
            // For a driver connection printing as "Conn@1f" whose hash is 31 the result is
            // "Conn@1f{31}", since hashCode here is the wrapped connection's hash.
            return getConnection().toString() + "{" + hashCode() + "}";
        } catch (SQLException e) {
            throw new JadeSystemError(e);
        }
    }

    /**
     * Update the firstUpdate field.
     */
    protected final void updatePerformed() {
        // manage usage:
        markUsage();

        // Only the first update of a transaction sets the start: updates at 5000 and 9000 leave
        // firstUpdate at 5000 until endOfTransaction resets it to 0.
        if (getFirstUpdate() == 0) {

            // 0 means no update yet, so this is also the value that getFirstUpdate and
            // endOfTransaction test against.
            firstUpdate = JadeJdbcProfiler.now();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Wrapper#unwrap(java.lang.Class)
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        markUsage();

        // The request is answered by the driver connection alone; this wrapper's own types are not
        // checked.
        T result = getConnection().unwrap(iface);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        markUsage();

        // As with unwrap, only the driver connection is asked; this wrapper's own classes are not
        // considered.
        boolean result = getConnection().isWrapperFor(iface);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#createClob()
     */
    @Override
    public Clob createClob() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage
        markUsage();

        // LOB objects come straight from the driver and are neither wrapped nor tracked like
        // statements.
        Clob result = getConnection().createClob();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#createBlob()
     */
    @Override
    public Blob createBlob() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage
        markUsage();

        // Returned unwrapped and untracked, as with createClob.
        Blob result = getConnection().createBlob();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#createNClob()
     */
    @Override
    public NClob createNClob() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage
        markUsage();

        NClob result = getConnection().createNClob();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#createSQLXML()
     */
    @Override
    public SQLXML createSQLXML() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage
        markUsage();

        SQLXML result = getConnection().createSQLXML();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#isValid(int)
     */
    @Override
    public boolean isValid(int timeout) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage
        markUsage();

        // The timeout goes to the driver unchanged; a cleared wrapped connection makes this throw
        // instead of returning false.
        boolean result = getConnection().isValid(timeout);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#setClientInfo(java.lang.String, java.lang.String)
     */
    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage
        markUsage();

        try {
            // Connection.setClientInfo may only throw SQLClientInfoException, so any SQLException,
            // including the no-connection one from getConnection, is wrapped with a null map of
            // failed properties and the original as cause.
            getConnection().setClientInfo(name, value);
        } catch (SQLException e) {
            // When this is thrown, markEnd and the backup update are both skipped.
            throw new SQLClientInfoException(
                    "getConnection() [Returns the JDBC connection]. Throw an SQLException in JadeJdbcConnection.setClientInfo("
                            + name + ", " + value + ")", null, e);
        }

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        // The backup's SQLClientInfoException is not caught and reaches the caller after the
        // primary was already updated.
        if (getBackupConnection() != null) {
            getBackupConnection().setClientInfo(name, value);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#setClientInfo(java.util.Properties)
     */
    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage
        markUsage();

        try {
            // Same wrapping for the Properties variant; the message includes the properties'
            // toString.
            getConnection().setClientInfo(properties);
        } catch (SQLException e) {
            throw new SQLClientInfoException(
                    "getConnection() [Returns the JDBC connection]. Throw an SQLException in JadeJdbcConnection.setClientInfo("
                            + properties + ")", null, e);
        }

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        // As above, a backup failure propagates after the primary has already taken the
        // properties.
        if (getBackupConnection() != null) {
            getBackupConnection().setClientInfo(properties);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#getClientInfo(java.lang.String)
     */
    @Override
    public String getClientInfo(String name) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage
        markUsage();

        // Read from the primary only; values set on the backup are never consulted.
        String result = getConnection().getClientInfo(name);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#getClientInfo()
     */
    @Override
    public Properties getClientInfo() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage
        markUsage();

        Properties result = getConnection().getClientInfo();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#createArrayOf(java.lang.String, java.lang.Object[])
     */
    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage
        markUsage();

        // Arrays and structs are created by the driver connection and returned as is, without
        // tracking.
        Array result = getConnection().createArrayOf(typeName, elements);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#createStruct(java.lang.String, java.lang.Object[])
     */
    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // mark usage
        markUsage();

        Struct result = getConnection().createStruct(typeName, attributes);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            // statistics: (ASK)
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    // JDBC 4.1

    @Override
    public void setSchema(String schema) throws SQLException {
        // The JDBC 4.1 methods skip statistics and profiling; they only refresh lastUsage and
        // forward to the primary.
        markUsage();
        getConnection().setSchema(schema);
    }

    @Override
    public String getSchema() throws SQLException {
        markUsage();
        return getConnection().getSchema();
    }

    @Override
    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        // abort is forwarded to the primary only; it neither closes registered statements nor
        // touches the backup connection.
        getConnection().abort(executor);
    }

    @Override
    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        // The network timeout is set on the primary only; the backup keeps its own.
        getConnection().setNetworkTimeout(executor, milliseconds);
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        return getConnection().getNetworkTimeout();
    }
}
