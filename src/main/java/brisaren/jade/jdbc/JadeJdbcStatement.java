/*
 * Wraps a driver JDBC Statement so that each call is timed, counted and tied to its connection,
 * and so that statement work can be mirrored onto a second statement. Each delegating method
 * follows the same order: open a profiler record when the JDBC profiler or the statistics
 * collector is running, mark the connection as used, call the wrapped statement, then close the
 * record. The execute methods add SQL preparation, nested profiler sections, per-request HTTP
 * timing, query tracking and deadlock logging. After the primary succeeds they replay the SQL on
 * the backup statement. Static counters shared by all instances tally creations, closes and
 * outcomes, and getClassUsage reports them.
 */
package brisaren.jade.jdbc;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeTracker;
import brisaren.jade.http.JadeHttpStatistics;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.prof.JadeProfiler;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Statement wrapper whose instances come from createStatement, which attaches the backup statement
 * right after construction. Query results are handed out as JadeJdbcResultSet wrappers passed to
 * resultSetCreated. Most methods are final, so subclasses cannot change the bookkeeping around
 * each delegated call; unwrap, isWrapperFor, isClosed, the poolable pair, the close-on-completion
 * pair and finalize are not final.
 */
public class JadeJdbcStatement extends JadeJdbcAbstractStatement implements java.sql.Statement {
    /**
     * Builds the wrapper around a driver statement. When the connection has a backup connection,
     * it also opens a statement there with the result set type and concurrency read from the
     * primary driver statement. If creating the backup statement throws, the SQLException
     * propagates to the caller and no wrapper is returned, though the constructor has already
     * counted it in nbNew.
     */
    protected static final JadeJdbcStatement createStatement(JadeJdbcConnection con, Statement stmt) throws SQLException {
        JadeJdbcStatement statement = new JadeJdbcStatement(con, stmt);
        if (con.getBackupConnection() != null) {
            // Uses the two-argument createStatement of java.sql.Connection, so the backup
            // statement matches the primary in scrolling type and updatability.
            statement.setBackupStatement(con.getBackupConnection().createStatement(stmt.getResultSetType(),
                    stmt.getResultSetConcurrency()));
        }
        return statement;
    }

    /**
     * Process-wide counters shared by every instance. Each success counter is incremented only
     * after its operation and any backup replay have returned. Nothing in this class resets them;
     * they are only read back through getClassUsage.
     */
    static long nbClose = 0;
    static long nbExecute = 0;
    static long nbExecuteBatch = 0;
    /**
     * The Fail counters are incremented in catch blocks, so they count SQLExceptions only,
     * including ones raised by the backup statement after the primary has already run.
     */
    static long nbExecuteBatchFail = 0;
    static long nbExecuteFail = 0;
    static long nbExecuteQuery = 0;
    static long nbExecuteQueryFail = 0;
    static long nbExecuteUpdate = 0;
    static long nbExecuteUpdateFail = 0;

    /**
     * Incremented in finalize, so it only advances when the JVM actually runs finalization for an
     * instance.
     */
    static long nbFinalize = 0;

    /**
     * Incremented in the constructor, so it counts every wrapper built, including one whose backup
     * setup in createStatement then throws.
     */
    static long nbNew = 0;

    /**
     * Renders the eleven counters as name=value lines joined by newlines, with no trailing
     * newline. The order is nbNew, nbFinalize, nbClose, then nbExecute and nbExecuteFail, then the
     * Batch, Query and Update pairs. For example, after three statements were created and one was
     * closed, the first lines read nbNew=3, nbFinalize=0, nbClose=1.
     */
    public final static String getClassUsage() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("nbNew=").append(nbNew).append('\n').append("nbFinalize=").append(nbFinalize).append('\n')
                .append("nbClose=").append(nbClose).append('\n').append("nbExecute=").append(nbExecute).append('\n')
                .append("nbExecuteFail=").append(nbExecuteFail).append('\n').append("nbExecuteBatch=")
                .append(nbExecuteBatch).append('\n').append("nbExecuteBatchFail=").append(nbExecuteBatchFail)
                .append('\n').append("nbExecuteQuery=").append(nbExecuteQuery).append('\n')
                .append("nbExecuteQueryFail=").append(nbExecuteQueryFail).append('\n').append("nbExecuteUpdate=")
                .append(nbExecuteUpdate).append('\n').append("nbExecuteUpdateFail=").append(nbExecuteUpdateFail);

        return buffer.toString();
    }

    /**
     * Only counts the new instance. The connection and driver statement go to the superclass,
     * whose getters getJadeJdbcConnection and getStatement are used by every method below.
     * Construction alone attaches no backup statement; createStatement does that.
     */
    protected JadeJdbcStatement(JadeJdbcConnection con, Statement stmt) {
        super(con, stmt);
        nbNew++;
    }

    /**
     * Queues SQL on the driver statement, after logging a hint when the text contains neither
     * insert nor where. When a backup statement exists, the backup-schema rewrite is queued there
     * too. For example, "UPDATE t SET a=1" is logged, while "delete from t where id=1" is not.
     */
    @Override
    public final void addBatch(String sql) throws SQLException {
        // The prepared text replaces the argument, so the insert/where check, the driver and the
        // backup rewrite all see the same prepared SQL.
        sql = prepareSql(sql);

        // Only an info message; the SQL is queued whether or not it matches.
        if (!JadeStringUtil.contains(sql, "insert", true) && !JadeStringUtil.contains(sql, "where", true)) {
            JadeLogger.info(this, "Statement without selection: " + sql);
        }

        JadeStatisticsCollect statisticsRecord = null;

        // The record is opened only when either the JDBC profiler or the statistics collector is
        // running. Otherwise it stays null, and the matching markEnd below is skipped by the same
        // test; every simple delegating method uses this pattern.
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        // Every call marks the owning connection as used before the driver is touched, including
        // plain getters.
        getJadeJdbcConnection().markUsage();

        // The primary entry is queued first; if the driver rejects it, the exception leaves before
        // anything reaches the backup queue.
        getStatement().addBatch(sql);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        // prepareForBackup receives the prepared SQL and the datasource's backup schema. A null
        // result means the entry is not mirrored, so the primary and backup batches can hold
        // different numbers of entries.
        if (getBackupStatement() != null) {
            sql = prepareForBackup(sql, getJadeJdbcConnection().getDatasource().getBackupSchema());

            if (sql != null) {
                getBackupStatement().addBatch(sql);
            }
        }
    }

    /**
     * Cancels only the primary statement; the backup statement is not cancelled and no counter
     * changes. As in the other simple delegations, there is no finally, so if the driver throws,
     * the exception propagates before markEnd runs.
     */
    @Override
    public final void cancel() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        getStatement().cancel();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Clears the primary batch and then the backup batch, so both queues start empty for the next
     * addBatch calls.
     */
    @Override
    public final void clearBatch() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        getStatement().clearBatch();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        if (getBackupStatement() != null) {
            getBackupStatement().clearBatch();
        }
    }

    /**
     * Clears warnings on the primary statement only; the backup statement's warnings are left as
     * they are.
     */
    @Override
    public final void clearWarnings() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        getStatement().clearWarnings();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Counts the close, runs the superclass close, then closes the backup statement. A
     * SQLException from the backup close is handed to JadeCodingUtil.catchException and not
     * rethrown. One from super.close propagates before the backup close is reached.
     */
    @Override
    public final void close() throws SQLException {
        getJadeJdbcConnection().markUsage();

        // Incremented before super.close, so a close that throws is still counted.
        nbClose++;

        super.close();

        if (getBackupStatement() != null) {
            try {
                getBackupStatement().close();
            } catch (SQLException e) {
                JadeCodingUtil.catchException(this, "close", e);
            }
        }
    }

    /**
     * Runs SQL that may yield results or an update count. The order is prepareSql, then the
     * generic "execute()" profiler section, plus a second section labelled with the SQL when
     * profiling or statistics are on, then timing, delegation, closing both sections and the
     * backup replay. On success nbExecute grows and the driver's boolean is returned. On
     * SQLException the sections are skipped instead of ended, nbExecuteFail grows and the
     * exception is rethrown.
     */
    @Override
    public final boolean execute(String sql) throws SQLException {
        sql = prepareSql(sql);

        // The generic label is opened on every call, independent of the profiler flags. The
        // SQL-specific label, which concatenates the whole statement text, is built only under the
        // flag test.
        JadeProfiler.begin(this, "execute()");

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeProfiler.begin(this, "execute(" + sql + ")");
        }

        // The bookkeeping sits inside try so that the catch can skip the open profiler sections
        // and the finally can close the HTTP span, whichever step fails.
        try {
            // Start time from JadeTracker.now. The duration computed after the driver call feeds
            // the verbose log, and this same begin value goes to the query tracker.
            long begin = JadeTracker.now();

            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcConnection().markUsage();

            // HTTP statistics count the statement and open a JDBC span for the current request.
            // endJdbc in the finally block closes it on both success and failure.
            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().addJdbcStatement();
                JadeHttpStatistics.getInstance().beginJdbc();
            }

            boolean result = getStatement().execute(sql);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                // Execution calls close their record with markEndOfStatement, while the simple
                // getters and setters use markEnd.
                JadeJdbcProfiler.markEndOfStatement(statisticsRecord);
            }

            // Called after every successful execute, whether or not the SQL was a query.
            // executeQuery does not make this call.
            getJadeJdbcConnection().updatePerformed();

            // Covers the driver call plus the bookkeeping since begin. For example, begin=1000 and
            // now=1045 give 45, logged as "took 45 ms".
            long duration = JadeTracker.now() - begin;

            // Receives the SQL and its start time, not the duration computed above.
            JadeJdbcQueryTracker.recordStatement(sql, begin);

            // Ended only after the driver call succeeded; on failure the catch calls skip for the
            // same label instead.
            JadeProfiler.end(this, "execute()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.end(this, "execute(" + sql + ")");

                // Logged only when the profiler instance is verbose. In statements-only mode the
                // entry is attributed to the class rather than to this statement object.
                if (JadeJdbcProfiler.getInstance().isVerbose()) {
                    Object obj = JadeJdbcProfiler.isStatementsOnly() ? getClass() : this;
                    JadeLogger.info(obj, "execute(" + sql + ") took " + duration + " ms");
                }
            }

            // Runs only after the primary succeeded and its timing was recorded. sql is
            // overwritten with the backup rewrite, so later uses of the variable in this call,
            // including the catch labels, see the rewritten text. A SQLException from the backup
            // goes to the catch below, is counted in nbExecuteFail and is rethrown after the
            // primary has already executed.
            if (getBackupStatement() != null) {
                sql = prepareForBackup(sql, getJadeJdbcConnection().getDatasource().getBackupSchema());

                if (sql != null) {
                    getBackupStatement().execute(sql);
                }
            }

            // Counted last, so it reflects only calls where both the primary run and any backup
            // run returned.
            nbExecute++;

            return result;
        } catch (SQLException e) {
            nbExecuteFail++;

            // Failed calls close their sections with skip rather than end, matching the begin
            // calls made before the try.
            JadeProfiler.skip(this, "execute()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.skip(this, "execute(" + sql + ")");
            }

            // For the deadlock-or-timeout SQL state only, the exception text is logged at warn
            // level and the connection's isolation level is logged by name through
            // getTransactionIsolationStr. Other errors are rethrown without logging here.
            if (JadeJdbcSqlErrors.SQL_STATE_DEADLOCK_OR_TIMEOUT.equals(e.getSQLState())) {
                JadeLogger.warn(this, e.toString());

                // The isolation line is written only when getConnection returns a connection.
                if (getConnection() != null) {
                    JadeLogger.info(this, "Transaction Isolation was: "
                            + JadeJdbcConnection
                                    .getTransactionIsolationStr(getConnection().getTransactionIsolation()));
                }
            }

            // The original exception is rethrown, so callers see the driver's SQLState and
            // message.
            throw e;
        } finally {
            // Closes the HTTP span on success and on any exception, including unchecked ones,
            // which the catch above does not handle.
            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().endJdbc();
            }
        }
    }

    @Override
    public final boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        sql = prepareSql(sql);

        JadeProfiler.begin(this, "execute()");

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeProfiler.begin(this, "execute(" + sql + ")");
        }

        try {
            long begin = JadeTracker.now();

            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcConnection().markUsage();

            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().addJdbcStatement();
                JadeHttpStatistics.getInstance().beginJdbc();
            }

            boolean result = getStatement().execute(sql, autoGeneratedKeys);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEndOfStatement(statisticsRecord);
            }

            // As in execute(String), the connection is told an update was performed whatever the
            // SQL was.
            getJadeJdbcConnection().updatePerformed();

            long duration = JadeTracker.now() - begin;

            JadeJdbcQueryTracker.recordStatement(sql, begin);

            JadeProfiler.end(this, "execute()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.end(this, "execute(" + sql + ")");

                if (JadeJdbcProfiler.getInstance().isVerbose()) {
                    Object obj = JadeJdbcProfiler.isStatementsOnly() ? getClass() : this;
                    JadeLogger.info(obj, "execute(" + sql + ") took " + duration + " ms");
                }
            }

            if (getBackupStatement() != null) {
                sql = prepareForBackup(sql, getJadeJdbcConnection().getDatasource().getBackupSchema());

                if (sql != null) {
                    // The backup run is asked for keys too, but they are never read;
                    // getGeneratedKeys returns only the primary's.
                    getBackupStatement().execute(sql, autoGeneratedKeys);
                }
            }

            nbExecute++;

            return result;
        } catch (SQLException e) {
            // Shares nbExecuteFail with the other execute overloads.
            nbExecuteFail++;

            JadeProfiler.skip(this, "execute()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.skip(this, "execute(" + sql + ")");
            }

            // Same deadlock-or-timeout logging as the other execute methods, keyed on the SQL
            // state alone.
            if (JadeJdbcSqlErrors.SQL_STATE_DEADLOCK_OR_TIMEOUT.equals(e.getSQLState())) {
                JadeLogger.warn(this, e.toString());

                if (getConnection() != null) {
                    JadeLogger.info(this, "Transaction Isolation was: "
                            + JadeJdbcConnection
                                    .getTransactionIsolationStr(getConnection().getTransactionIsolation()));
                }
            }

            throw e;
        } finally {
            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().endJdbc();
            }
        }
    }

    /**
     * Same flow as execute(String). columnIndexes names the columns whose generated values the
     * driver should make available, and the same array is given to the backup statement.
     */
    @Override
    public final boolean execute(String sql, int[] columnIndexes) throws SQLException {
        sql = prepareSql(sql);

        JadeProfiler.begin(this, "execute()");

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeProfiler.begin(this, "execute(" + sql + ")");
        }

        try {
            long begin = JadeTracker.now();

            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcConnection().markUsage();

            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().addJdbcStatement();
                JadeHttpStatistics.getInstance().beginJdbc();
            }

            // The array is passed on unchecked, so a null array or an index the driver does not
            // accept is reported by the driver as a SQLException, and the catch below handles it.
            boolean result = getStatement().execute(sql, columnIndexes);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEndOfStatement(statisticsRecord);
            }

            getJadeJdbcConnection().updatePerformed();

            long duration = JadeTracker.now() - begin;

            // Tracked under the prepared SQL, before any backup rewrite changes the variable.
            JadeJdbcQueryTracker.recordStatement(sql, begin);

            JadeProfiler.end(this, "execute()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.end(this, "execute(" + sql + ")");

                if (JadeJdbcProfiler.getInstance().isVerbose()) {
                    Object obj = JadeJdbcProfiler.isStatementsOnly() ? getClass() : this;
                    JadeLogger.info(obj, "execute(" + sql + ") took " + duration + " ms");
                }
            }

            if (getBackupStatement() != null) {
                sql = prepareForBackup(sql, getJadeJdbcConnection().getDatasource().getBackupSchema());

                if (sql != null) {
                    // The same indexes are applied to the rewritten backup SQL.
                    getBackupStatement().execute(sql, columnIndexes);
                }
            }

            nbExecute++;

            return result;
        } catch (SQLException e) {
            // Counted with the other execute failures; no separate counter exists per overload.
            nbExecuteFail++;

            JadeProfiler.skip(this, "execute()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.skip(this, "execute(" + sql + ")");
            }

            if (JadeJdbcSqlErrors.SQL_STATE_DEADLOCK_OR_TIMEOUT.equals(e.getSQLState())) {
                JadeLogger.warn(this, e.toString());

                if (getConnection() != null) {
                    JadeLogger.info(this, "Transaction Isolation was: "
                            + JadeJdbcConnection
                                    .getTransactionIsolationStr(getConnection().getTransactionIsolation()));
                }
            }

            throw e;
        } finally {
            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().endJdbc();
            }
        }
    }

    /**
     * Same flow as execute(String). columnNames lists the columns whose generated values should be
     * available, and the same array is given to the backup statement.
     */
    @Override
    public final boolean execute(String sql, String[] columnNames) throws SQLException {
        sql = prepareSql(sql);

        JadeProfiler.begin(this, "execute()");

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeProfiler.begin(this, "execute(" + sql + ")");
        }

        try {
            long begin = JadeTracker.now();

            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcConnection().markUsage();

            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().addJdbcStatement();
                JadeHttpStatistics.getInstance().beginJdbc();
            }

            // Names are forwarded unchecked, and how they are matched to columns is left to the
            // driver.
            boolean result = getStatement().execute(sql, columnNames);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEndOfStatement(statisticsRecord);
            }

            getJadeJdbcConnection().updatePerformed();

            long duration = JadeTracker.now() - begin;

            JadeJdbcQueryTracker.recordStatement(sql, begin);

            JadeProfiler.end(this, "execute()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.end(this, "execute(" + sql + ")");

                if (JadeJdbcProfiler.getInstance().isVerbose()) {
                    Object obj = JadeJdbcProfiler.isStatementsOnly() ? getClass() : this;
                    JadeLogger.info(obj, "execute(" + sql + ") took " + duration + " ms");
                }
            }

            if (getBackupStatement() != null) {
                sql = prepareForBackup(sql, getJadeJdbcConnection().getDatasource().getBackupSchema());

                if (sql != null) {
                    // The backup receives the same column names alongside its rewritten SQL.
                    getBackupStatement().execute(sql, columnNames);
                }
            }

            nbExecute++;

            return result;
        } catch (SQLException e) {
            // Counted in nbExecuteFail like every other execute overload.
            nbExecuteFail++;

            JadeProfiler.skip(this, "execute()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.skip(this, "execute(" + sql + ")");
            }

            if (JadeJdbcSqlErrors.SQL_STATE_DEADLOCK_OR_TIMEOUT.equals(e.getSQLState())) {
                JadeLogger.warn(this, e.toString());

                if (getConnection() != null) {
                    JadeLogger.info(this, "Transaction Isolation was: "
                            + JadeJdbcConnection
                                    .getTransactionIsolationStr(getConnection().getTransactionIsolation()));
                }
            }

            throw e;
        } finally {
            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().endJdbc();
            }
        }
    }

    /**
     * Runs the queued batch on the primary, then the backup batch, and returns the primary's
     * update counts. Unlike the execute methods, it calls no prepareSql, JadeProfiler sections,
     * query tracking, verbose logging or updatePerformed. The SQL was already prepared and
     * rewritten entry by entry in addBatch.
     */
    @Override
    public final int[] executeBatch() throws SQLException {
        int[] result = null;

        try {
            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcConnection().markUsage();

            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().addJdbcStatement();
                JadeHttpStatistics.getInstance().beginJdbc();
            }

            // One count per queued entry, in the order addBatch queued them, as the driver reports
            // them.
            result = getStatement().executeBatch();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEndOfStatement(statisticsRecord);
            }

            // The backup batch runs without any rewrite here, because addBatch already queued
            // backup-schema SQL. Its counts are discarded; when prepareForBackup dropped entries,
            // the two count arrays differ in length.
            if (getBackupStatement() != null) {
                getBackupStatement().executeBatch();
            }

            // One per batch however many entries it held; a batch of 50 inserts adds 1.
            nbExecuteBatch++;

            return result;
        } catch (SQLException e) {
            // A failure of the backup batch also lands here, after the primary batch has run.
            nbExecuteBatchFail++;

            if (JadeJdbcSqlErrors.SQL_STATE_DEADLOCK_OR_TIMEOUT.equals(e.getSQLState())) {
                JadeLogger.warn(this, e.toString());

                if (getConnection() != null) {
                    JadeLogger.info(this, "Transaction Isolation was: "
                            + JadeJdbcConnection
                                    .getTransactionIsolationStr(getConnection().getTransactionIsolation()));
                }
            }

            throw e;
        } finally {
            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().endJdbc();
            }
        }
    }

    /**
     * Same flow as execute(String), counted under nbExecuteQuery and nbExecuteQueryFail. The
     * driver's result set is returned wrapped in JadeJdbcResultSet and registered through
     * resultSetCreated. No updatePerformed call is made.
     */
    @Override
    public final ResultSet executeQuery(String sql) throws SQLException {
        sql = prepareSql(sql);

        JadeProfiler.begin(this, "executeQuery()");

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeProfiler.begin(this, "executeQuery(" + sql + ")");
        }

        try {
            long begin = JadeTracker.now();

            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcConnection().markUsage();

            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().addJdbcStatement();
                JadeHttpStatistics.getInstance().beginJdbc();
            }

            ResultSet rs = getStatement().executeQuery(sql);

            // Duration is taken right after the driver call, before markEndOfStatement. The
            // execute and executeUpdate methods take it after updatePerformed, so this logged time
            // includes less bookkeeping.
            long duration = JadeTracker.now() - begin;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEndOfStatement(statisticsRecord);
            }

            JadeJdbcQueryTracker.recordStatement(sql, begin);

            // The wrapper is built from this statement and the driver result set, then handed to
            // resultSetCreated before the profiler sections close.
            JadeJdbcResultSet resultSet = new JadeJdbcResultSet(this, rs);

            resultSetCreated(resultSet);

            JadeProfiler.end(this, "executeQuery()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.end(this, "executeQuery(" + sql + ")");

                if (JadeJdbcProfiler.getInstance().isVerbose()) {
                    Object obj = JadeJdbcProfiler.isStatementsOnly() ? getClass() : this;
                    JadeLogger.info(obj, "executeQuery(" + sql + ") took " + duration + " ms");
                }
            }

            // The backup query runs on the backup statement, and the result set it returns is
            // discarded without being read.
            if (getBackupStatement() != null) {
                sql = prepareForBackup(sql, getJadeJdbcConnection().getDatasource().getBackupSchema());

                if (sql != null) {
                    getBackupStatement().executeQuery(sql);
                }
            }

            nbExecuteQuery++;

            // Callers receive the wrapper, not the driver's result set.
            return resultSet;
        } catch (SQLException e) {
            nbExecuteQueryFail++;

            // The label skipped is "executeQuery()", matching the begin call made before the try.
            JadeProfiler.skip(this, "executeQuery()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.skip(this, "executeQuery(" + sql + ")");
            }

            if (JadeJdbcSqlErrors.SQL_STATE_DEADLOCK_OR_TIMEOUT.equals(e.getSQLState())) {
                JadeLogger.warn(this, e.toString());

                if (getConnection() != null) {
                    JadeLogger.info(this, "Transaction Isolation was: "
                            + JadeJdbcConnection
                                    .getTransactionIsolationStr(getConnection().getTransactionIsolation()));
                }
            }

            throw e;
        } finally {
            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().endJdbc();
            }
        }
    }

    /**
     * Same flow as execute(String), returning the driver's row count and counted under
     * nbExecuteUpdate and nbExecuteUpdateFail.
     */
    @Override
    public final int executeUpdate(String sql) throws SQLException {
        sql = prepareSql(sql);

        JadeProfiler.begin(this, "executeUpdate()");

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeProfiler.begin(this, "executeUpdate(" + sql + ")");
        }

        try {
            long begin = JadeTracker.now();

            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcConnection().markUsage();

            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().addJdbcStatement();
                JadeHttpStatistics.getInstance().beginJdbc();
            }

            // The driver's count, for example 3 for an UPDATE touching three rows, or 0 for a
            // statement that returns nothing.
            int result = getStatement().executeUpdate(sql);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEndOfStatement(statisticsRecord);
            }

            getJadeJdbcConnection().updatePerformed();

            long duration = JadeTracker.now() - begin;

            JadeJdbcQueryTracker.recordStatement(sql, begin);

            JadeProfiler.end(this, "executeUpdate()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.end(this, "executeUpdate(" + sql + ")");

                if (JadeJdbcProfiler.getInstance().isVerbose()) {
                    Object obj = JadeJdbcProfiler.isStatementsOnly() ? getClass() : this;
                    JadeLogger.info(obj, "executeUpdate(" + sql + ") took " + duration + " ms");
                }
            }

            if (getBackupStatement() != null) {
                sql = prepareForBackup(sql, getJadeJdbcConnection().getDatasource().getBackupSchema());

                if (sql != null) {
                    // The backup's row count is discarded and never compared with the primary's.
                    getBackupStatement().executeUpdate(sql);
                }
            }

            nbExecuteUpdate++;

            return result;
        } catch (SQLException e) {
            // The same failure counter serves all four executeUpdate overloads.
            nbExecuteUpdateFail++;

            JadeProfiler.skip(this, "executeUpdate()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.skip(this, "executeUpdate(" + sql + ")");
            }

            if (JadeJdbcSqlErrors.SQL_STATE_DEADLOCK_OR_TIMEOUT.equals(e.getSQLState())) {
                JadeLogger.warn(this, e.toString());

                if (getConnection() != null) {
                    JadeLogger.info(this, "Transaction Isolation was: "
                            + JadeJdbcConnection
                                    .getTransactionIsolationStr(getConnection().getTransactionIsolation()));
                }
            }

            throw e;
        } finally {
            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().endJdbc();
            }
        }
    }

    /**
     * Same flow as executeUpdate(String), with the generated-keys flag forwarded to both the
     * driver and the backup statement.
     */
    @Override
    public final int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        sql = prepareSql(sql);

        JadeProfiler.begin(this, "executeUpdate()");

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeProfiler.begin(this, "executeUpdate(" + sql + ")");
        }

        try {
            long begin = JadeTracker.now();

            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcConnection().markUsage();

            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().addJdbcStatement();
                JadeHttpStatistics.getInstance().beginJdbc();
            }

            // The flag must be RETURN_GENERATED_KEYS or NO_GENERATED_KEYS under JDBC; any other
            // value is reported by the driver.
            int result = getStatement().executeUpdate(sql, autoGeneratedKeys);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEndOfStatement(statisticsRecord);
            }

            getJadeJdbcConnection().updatePerformed();

            long duration = JadeTracker.now() - begin;

            JadeJdbcQueryTracker.recordStatement(sql, begin);

            JadeProfiler.end(this, "executeUpdate()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.end(this, "executeUpdate(" + sql + ")");

                if (JadeJdbcProfiler.getInstance().isVerbose()) {
                    Object obj = JadeJdbcProfiler.isStatementsOnly() ? getClass() : this;
                    JadeLogger.info(obj, "executeUpdate(" + sql + ") took " + duration + " ms");
                }
            }

            if (getBackupStatement() != null) {
                sql = prepareForBackup(sql, getJadeJdbcConnection().getDatasource().getBackupSchema());

                if (sql != null) {
                    // The backup may produce its own keys, but only the primary's are reachable
                    // through getGeneratedKeys.
                    getBackupStatement().executeUpdate(sql, autoGeneratedKeys);
                }
            }

            nbExecuteUpdate++;

            return result;
        } catch (SQLException e) {
            nbExecuteUpdateFail++;

            JadeProfiler.skip(this, "executeUpdate()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.skip(this, "executeUpdate(" + sql + ")");
            }

            if (JadeJdbcSqlErrors.SQL_STATE_DEADLOCK_OR_TIMEOUT.equals(e.getSQLState())) {
                JadeLogger.warn(this, e.toString());

                if (getConnection() != null) {
                    JadeLogger.info(this, "Transaction Isolation was: "
                            + JadeJdbcConnection
                                    .getTransactionIsolationStr(getConnection().getTransactionIsolation()));
                }
            }

            throw e;
        } finally {
            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().endJdbc();
            }
        }
    }

    /**
     * Same flow as executeUpdate(String), with columnIndexes forwarded to both the driver and the
     * backup statement.
     */
    @Override
    public final int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        sql = prepareSql(sql);

        JadeProfiler.begin(this, "executeUpdate()");

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeProfiler.begin(this, "executeUpdate(" + sql + ")");
        }

        try {
            long begin = JadeTracker.now();

            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcConnection().markUsage();

            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().addJdbcStatement();
                JadeHttpStatistics.getInstance().beginJdbc();
            }

            // The index array is forwarded as received and checked only by the driver.
            int result = getStatement().executeUpdate(sql, columnIndexes);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEndOfStatement(statisticsRecord);
            }

            getJadeJdbcConnection().updatePerformed();

            long duration = JadeTracker.now() - begin;

            JadeJdbcQueryTracker.recordStatement(sql, begin);

            JadeProfiler.end(this, "executeUpdate()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.end(this, "executeUpdate(" + sql + ")");

                if (JadeJdbcProfiler.getInstance().isVerbose()) {
                    Object obj = JadeJdbcProfiler.isStatementsOnly() ? getClass() : this;
                    JadeLogger.info(obj, "executeUpdate(" + sql + ") took " + duration + " ms");
                }
            }

            if (getBackupStatement() != null) {
                sql = prepareForBackup(sql, getJadeJdbcConnection().getDatasource().getBackupSchema());

                if (sql != null) {
                    // The backup receives the same indexes alongside its rewritten SQL.
                    getBackupStatement().executeUpdate(sql, columnIndexes);
                }
            }

            nbExecuteUpdate++;

            return result;
        } catch (SQLException e) {
            nbExecuteUpdateFail++;

            JadeProfiler.skip(this, "executeUpdate()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.skip(this, "executeUpdate(" + sql + ")");
            }

            if (JadeJdbcSqlErrors.SQL_STATE_DEADLOCK_OR_TIMEOUT.equals(e.getSQLState())) {
                JadeLogger.warn(this, e.toString());

                if (getConnection() != null) {
                    JadeLogger.info(this, "Transaction Isolation was: "
                            + JadeJdbcConnection
                                    .getTransactionIsolationStr(getConnection().getTransactionIsolation()));
                }
            }

            throw e;
        } finally {
            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().endJdbc();
            }
        }
    }

    /**
     * Same flow as executeUpdate(String), with columnNames forwarded to both the driver and the
     * backup statement.
     */
    @Override
    public final int executeUpdate(String sql, String[] columnNames) throws SQLException {
        sql = prepareSql(sql);

        JadeProfiler.begin(this, "executeUpdate()");

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeProfiler.begin(this, "executeUpdate(" + sql + ")");
        }

        try {
            long begin = JadeTracker.now();

            JadeStatisticsCollect statisticsRecord = null;

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcConnection().markUsage();

            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().addJdbcStatement();
                JadeHttpStatistics.getInstance().beginJdbc();
            }

            // The names are forwarded as received, and how they are matched to columns is left to
            // the driver.
            int result = getStatement().executeUpdate(sql, columnNames);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEndOfStatement(statisticsRecord);
            }

            getJadeJdbcConnection().updatePerformed();

            long duration = JadeTracker.now() - begin;

            JadeJdbcQueryTracker.recordStatement(sql, begin);

            JadeProfiler.end(this, "executeUpdate()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.end(this, "executeUpdate(" + sql + ")");

                if (JadeJdbcProfiler.getInstance().isVerbose()) {
                    Object obj = JadeJdbcProfiler.isStatementsOnly() ? getClass() : this;
                    JadeLogger.info(obj, "executeUpdate(" + sql + ") took " + duration + " ms");
                }
            }

            if (getBackupStatement() != null) {
                sql = prepareForBackup(sql, getJadeJdbcConnection().getDatasource().getBackupSchema());

                if (sql != null) {
                    // The backup receives the same names; its count is discarded.
                    getBackupStatement().executeUpdate(sql, columnNames);
                }
            }

            nbExecuteUpdate++;

            return result;
        } catch (SQLException e) {
            nbExecuteUpdateFail++;

            JadeProfiler.skip(this, "executeUpdate()");

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeProfiler.skip(this, "executeUpdate(" + sql + ")");
            }

            if (JadeJdbcSqlErrors.SQL_STATE_DEADLOCK_OR_TIMEOUT.equals(e.getSQLState())) {
                JadeLogger.warn(this, e.toString());

                if (getConnection() != null) {
                    JadeLogger.info(this, "Transaction Isolation was: "
                            + JadeJdbcConnection
                                    .getTransactionIsolationStr(getConnection().getTransactionIsolation()));
                }
            }

            throw e;
        } finally {
            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().endJdbc();
            }
        }
    }

    /**
     * Run by the JVM's finalizer. It marks the connection used and counts the instance, and
     * super.finalize sits in finally so it runs even if markUsage throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            getJadeJdbcConnection().markUsage();

            nbFinalize++;
        } finally {
            super.finalize();
        }
    }

    /**
     * Plain timed delegation to the primary statement; the backup's fetch direction is not
     * consulted.
     */
    @Override
    public final int getFetchDirection() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        int result = getStatement().getFetchDirection();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Reads the primary's fetch size; the backup's, which setFetchSize sets alongside, is not
     * read.
     */
    @Override
    public final int getFetchSize() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        int result = getStatement().getFetchSize();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Returns the driver's result set as is. It is neither wrapped in JadeJdbcResultSet nor passed
     * to resultSetCreated, unlike the results of executeQuery and getResultSet. The keys come from
     * the primary statement's last execution.
     */
    @Override
    public final ResultSet getGeneratedKeys() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        ResultSet result = getStatement().getGeneratedKeys();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Reads from the primary only. setMaxFieldSize does not touch the backup statement, so the two
     * values can differ.
     */
    @Override
    public final int getMaxFieldSize() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        int result = getStatement().getMaxFieldSize();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Primary value only; under JDBC, 0 means no row limit.
     */
    @Override
    public final int getMaxRows() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        int result = getStatement().getMaxRows();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Moves the primary statement to its next result; under JDBC this closes any current ResultSet
     * obtained from it, including one handed out wrapped by getResultSet. The backup statement is
     * not advanced.
     */
    @Override
    public final boolean getMoreResults() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        boolean result = getStatement().getMoreResults();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * current is one of CLOSE_CURRENT_RESULT, KEEP_CURRENT_RESULT or CLOSE_ALL_RESULTS and is
     * passed to the driver unchanged.
     */
    @Override
    public final boolean getMoreResults(int current) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        boolean result = getStatement().getMoreResults(current);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Seconds from the primary statement; under JDBC, 0 means no limit.
     */
    @Override
    public final int getQueryTimeout() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        int result = getStatement().getQueryTimeout();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Returns the primary's current result after an execute, wrapped and registered the same way
     * as in executeQuery, but without counters, query tracking or JadeProfiler sections.
     */
    @Override
    public final ResultSet getResultSet() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        ResultSet rs = getStatement().getResultSet();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        // The driver returns null when the current result is an update count or when no results
        // remain. That null is passed on unwrapped, so callers can test for it.
        if (rs == null) {
            return null;
        }

        // A new wrapper is made on every call, so two calls for the same result give two distinct
        // wrappers over one driver result set.
        JadeJdbcResultSet jdbcResultSet = new JadeJdbcResultSet(this, rs);

        resultSetCreated(jdbcResultSet);

        return jdbcResultSet;
    }

    /**
     * Reports the primary's concurrency, the value createStatement also used for the backup
     * statement.
     */
    @Override
    public final int getResultSetConcurrency() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        int result = getStatement().getResultSetConcurrency();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Reports the primary statement's holdability.
     */
    @Override
    public final int getResultSetHoldability() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        int result = getStatement().getResultSetHoldability();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * The same value createStatement read from the driver statement when it opened the backup.
     */
    @Override
    public final int getResultSetType() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        int result = getStatement().getResultSetType();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Passed through untouched; under JDBC, -1 means the current result is a ResultSet or no
     * results remain.
     */
    @Override
    public final int getUpdateCount() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        int result = getStatement().getUpdateCount();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Returns the primary's warning chain only; warnings raised on the backup statement are not
     * merged in.
     */
    @Override
    public final SQLWarning getWarnings() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        SQLWarning result = getStatement().getWarnings();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Sets the cursor name on the primary only.
     */
    @Override
    public final void setCursorName(String name) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        getStatement().setCursorName(name);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Affects the primary only; backup SQL runs with whatever escape setting the backup statement
     * already has.
     */
    @Override
    public final void setEscapeProcessing(boolean enable) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        getStatement().setEscapeProcessing(enable);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Applied to the primary first, then to the backup outside the profiling record. If the
     * primary rejects the value, the exception ends the call before the backup is changed.
     */
    @Override
    public final void setFetchDirection(int direction) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        getStatement().setFetchDirection(direction);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        if (getBackupStatement() != null) {
            getBackupStatement().setFetchDirection(direction);
        }
    }

    /**
     * Same order as setFetchDirection: the primary takes the hint first, then the backup receives
     * the same row count, for example 100 on both.
     */
    @Override
    public final void setFetchSize(int rows) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        getStatement().setFetchSize(rows);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        if (getBackupStatement() != null) {
            getBackupStatement().setFetchSize(rows);
        }
    }

    /**
     * Not mirrored to the backup statement.
     */
    @Override
    public final void setMaxFieldSize(int max) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        getStatement().setMaxFieldSize(max);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Not mirrored, so the backup query in executeQuery runs without this row limit.
     */
    @Override
    public final void setMaxRows(int max) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        getStatement().setMaxRows(max);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Not mirrored; backup statements keep their own timeout.
     */
    @Override
    public final void setQueryTimeout(int seconds) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        getStatement().setQueryTimeout(seconds);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Delegates straight to the driver statement. Any object returned comes from the driver and is
     * not wrapped, so calls on it bypass the bookkeeping done here.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        T result = getStatement().unwrap(iface);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Answers for the driver statement only; this wrapper's own types are not considered.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        boolean result = getStatement().isWrapperFor(iface);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Reports the primary statement's state; the backup's is not checked. markUsage still runs on
     * a closed statement.
     */
    @Override
    public boolean isClosed() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        boolean result = getStatement().isClosed();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Sets the pooling hint on the primary only.
     */
    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        getStatement().setPoolable(poolable);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Reads the primary statement's pooling hint.
     */
    @Override
    public boolean isPoolable() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();

        boolean result = getStatement().isPoolable();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    // JDBC 4.1

    @Override
    public void closeOnCompletion() throws SQLException {
        // These JDBC 4.1 methods delegate without profiler records and only mark usage. When the
        // driver later closes the statement because its result sets completed, that close does not
        // pass through close above, so nbClose is not incremented for it.
        getJadeJdbcConnection().markUsage();
        getStatement().closeOnCompletion();
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        // Reports the primary statement's flag; the backup statement's is not consulted.
        getJadeJdbcConnection().markUsage();
        return getStatement().isCloseOnCompletion();
    }
}
