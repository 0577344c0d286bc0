/*
 * Wraps a driver PreparedStatement so that each setter, batch call and execution marks the owning
 * connection as used, optionally brackets the call with JDBC profiler marks, and then forwards it.
 * When the connection has a backup connection, the constructor prepares a second statement from
 * SQL adapted to the backup schema. Calls are repeated on that statement whenever the SQL starts
 * with insert, update or delete. The execute methods also feed HTTP statistics, the query tracker
 * and success and failure counters, and executeQuery returns its rows inside a JadeJdbcResultSet.
 * Values reach the backup statement only when they are set through this wrapper.
 */
package brisaren.jade.jdbc;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeTracker;
import brisaren.jade.http.JadeHttpStatistics;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.prof.JadeProfiler;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * <HR/>
 * <DIV ALIGN="left">Class implementing PreparedStatement.</DIV> <HR>
 * 
 */
public class JadeJdbcPreparedStatement extends JadeJdbcStatement implements PreparedStatement {

    /**
     * SQL text given to the three-argument constructor, or null when the two-argument one is used.
     * The constructor derives the backup SQL from it, and isBackup tests its leading keyword on
     * every forwarded call.
     */
    protected String sql = null;

    /**
     * Constructor for JadeJdbcPreparedStatement wrapping the given prepared statement, without SQL text and without
     * backup statement.
     */
    protected JadeJdbcPreparedStatement(JadeJdbcConnection con, PreparedStatement stmt) {
        // Leaves sql null and prepares no backup statement here, unlike the three-argument
        // constructor.
        super(con, stmt);
    }

    /**
     * Constructor for JadeJdbcPreparedStatement. When the connection has a backup connection, a matching backup
     * statement is prepared for the backup schema.
     */

    protected JadeJdbcPreparedStatement(JadeJdbcConnection con, PreparedStatement stmt, String sql) throws SQLException {
        super(con, stmt);
        // Stored before the backup block because getSql() below reads this field.
        this.sql = sql;

        // Backup work happens only when the connection has a backup connection; otherwise no
        // backup statement is prepared here.
        if (getJadeJdbcConnection().getBackupConnection() != null) {

            // prepareForBackup receives the original SQL and the datasource's backup schema. A
            // null result means no backup statement is set here, so later calls are not mirrored
            // by this constructor's doing.
            String backupSql = prepareForBackup(getSql(), getJadeJdbcConnection().getDatasource().getBackupSchema());

            if (backupSql != null) {
                // The backup statement copies this statement's result-set type and concurrency,
                // read through the inherited getters, so both are prepared with the same cursor
                // settings. An SQLException from prepareStatement escapes the constructor.
                setBackupStatement(getJadeJdbcConnection().getBackupConnection().prepareStatement(backupSql, getResultSetType(),
                        getResultSetConcurrency()));
            }
        }
    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#addBatch()
     */
    @Override
    public final void addBatch() throws SQLException {
        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        // Profiling pattern shared by every setter: markBegin runs only when the JDBC profiler or
        // the statistics collector is started. The same condition is evaluated again before
        // markEnd, which receives the collector returned here.
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        // Marks the connection as in use before the driver is touched, so the mark is recorded
        // even when the driver call then fails.
        getJadeJdbcConnection().markUsage();
        // No try block surrounds the driver call. If it throws, markEnd and the backup mirror are
        // both skipped and the exception reaches the caller.
        getPreparedStatement().addBatch();

        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        // Adds the current parameter set to the backup statement's batch as well. For insert,
        // update and delete SQL both batches therefore grow by one entry per call, in the same
        // order.
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).addBatch();
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#clearParameters()
     */
    @Override
    public final void clearParameters() throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        // Closed with markEnd like the setters; only the three execute methods use
        // markEndOfStatement.
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();
        // Clearing only the primary would leave the backup holding the previous values, so the
        // mirror below clears it too when isBackup holds.
        getPreparedStatement().clearParameters();

        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        // The backup is cleared after the primary. If the primary clear throws, the backup keeps
        // its values.
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).clearParameters();
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#execute()
     */
    @Override
    public final boolean execute() throws SQLException {
        // begin is called before the try, so a throw from it runs neither the catch nor the
        // finally. Inside the try, success reaches end and an SQLException reaches skip.
        JadeProfiler.begin(this, "execute()");
        try {
            // Captured before the profiling and HTTP calls and handed to recordStatement once the
            // driver returns.
            long begin = JadeTracker.now();

            // Jade profiling
            JadeStatisticsCollect jdbcStat = null;
            // Same begin mark as the setters, but it is closed further down by markEndOfStatement,
            // not markEnd.
            if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
                jdbcStat = JadeJdbcProfiler.markBegin();
            }

            // Usage is marked before the HTTP counters and the driver call; a failure below does
            // not undo it.
            getJadeJdbcConnection().markUsage();

            // Counts one JDBC statement against the HTTP statistics and opens its timing. endJdbc
            // in the finally is called whenever the statistics are started at exit, whether
            // execution succeeded or threw.
            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().addJdbcStatement();
                JadeHttpStatistics.getInstance().beginJdbc();
            }

            // The boolean is the driver's answer to whether the first result is a ResultSet; it is
            // returned unchanged after the bookkeeping below.
            boolean result = getPreparedStatement().execute();
            // Jade profiling
            if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
                // Closed before updatePerformed, the tracker and the backup run, so this statistic
                // covers the primary driver call only.
                JadeJdbcProfiler.markEndOfStatement(jdbcStat);
            }

            // Called after every successful execute, whatever kind of SQL ran; executeUpdate calls
            // it too, and executeQuery does not.
            getJadeJdbcConnection().updatePerformed();

            // The tracked text is the wrapped statement's toString(), so what gets recorded
            // depends on how the driver renders itself, not on the sql field.
            JadeJdbcQueryTracker.recordStatement(getPreparedStatement().toString(), begin);
            JadeProfiler.end(this, "execute()");

            // The backup runs after the primary succeeded and after JadeProfiler.end. An
            // SQLException from it still lands in the catch below, so the caller sees a failure
            // and nbExecuteFail grows while nbExecute does not, although the primary statement has
            // already run.
            if (isBackup()) {
                ((PreparedStatement) getBackupStatement()).execute();
            }

            // Counted only once both the primary execution and any mirrored execution finished
            // without exception.
            nbExecute++;

            return result;

        } catch (SQLException e) {
            // Each SQLException is logged as a warning, counted and reported to the profiler as
            // skipped, then rethrown unchanged. Runtime exceptions bypass this block, and only the
            // finally runs.
            JadeLogger.warn(this, e);
            nbExecuteFail++;
            JadeProfiler.skip(this, "execute()");
            throw e;
        } finally {
            // Checked again here rather than remembered from the start, so whether endJdbc runs
            // depends on the HTTP statistics state at exit time.
            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().endJdbc();
            }
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#executeQuery()
     */
    @Override
    public final ResultSet executeQuery() throws SQLException {
        // Follows the same sequence as execute, except that the rows are wrapped, updatePerformed
        // is not called, and success increments nbExecuteQuery.
        JadeProfiler.begin(this, "executeQuery()");
        try {
            long begin = JadeTracker.now();

            // Jade profiling
            JadeStatisticsCollect jdbcStat = null;
            if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
                jdbcStat = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcConnection().markUsage();

            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().addJdbcStatement();
                JadeHttpStatistics.getInstance().beginJdbc();
            }

            // Raw driver ResultSet. This method returns only the wrapper built from it below.
            ResultSet rs = getPreparedStatement().executeQuery();

            // Jade profiling
            if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
                JadeJdbcProfiler.markEndOfStatement(jdbcStat);
            }

            // Recorded before the wrapper is built and before any backup query runs.
            JadeJdbcQueryTracker.recordStatement(getPreparedStatement().toString(), begin);

            // The wrapper is built from this statement and the driver rows.
            JadeJdbcResultSet resultSet = new JadeJdbcResultSet(this, rs);

            // Hands the new wrapper to the inherited resultSetCreated hook before it is returned.
            resultSetCreated(resultSet);

            JadeProfiler.end(this, "executeQuery()");

            // A backup executeQuery runs only when isBackup holds, which needs the SQL to begin
            // with insert, update or delete, and its returned ResultSet is not kept. A failure
            // there reaches the catch, and the wrapper created above is then not returned.
            if (isBackup()) {
                ((PreparedStatement) getBackupStatement()).executeQuery();
            }

            // Incremented only after the wrapper exists and any backup query has returned.
            nbExecuteQuery++;

            return resultSet;

        } catch (SQLException e) {
            // Same failure handling as execute, with nbExecuteQueryFail as the counter.
            JadeLogger.warn(this, e);
            nbExecuteQueryFail++;
            JadeProfiler.skip(this, "executeQuery()");
            throw e;
        } finally {
            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().endJdbc();
            }
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#executeUpdate()
     */
    @Override
    public final int executeUpdate() throws SQLException {
        // Same sequence as execute, returning the driver's update count.
        JadeProfiler.begin(this, "executeUpdate()");
        try {
            long begin = JadeTracker.now();

            // Jade profiling
            JadeStatisticsCollect jdbcStat = null;
            if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
                jdbcStat = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcConnection().markUsage();

            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().addJdbcStatement();
                JadeHttpStatistics.getInstance().beginJdbc();
            }

            // Row count, or 0 for statements that return nothing, as the primary driver reports
            // it. The backup's count is neither compared nor returned.
            int result = getPreparedStatement().executeUpdate();

            // Jade profiling
            if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
                JadeJdbcProfiler.markEndOfStatement(jdbcStat);
            }

            // updatePerformed follows only a successful primary update, and comes before the
            // tracker and the backup run.
            getJadeJdbcConnection().updatePerformed();

            JadeJdbcQueryTracker.recordStatement(getPreparedStatement().toString(), begin);
            JadeProfiler.end(this, "executeUpdate()");

            // The backup update runs with the parameters mirrored by the setters. If it throws,
            // the primary update has already been applied, yet the catch counts the call as failed
            // and rethrows.
            if (isBackup()) {
                ((PreparedStatement) getBackupStatement()).executeUpdate();
            }

            nbExecuteUpdate++;

            return result;

        } catch (SQLException e) {
            JadeLogger.warn(this, e);
            // Failure counter for executeUpdate, incremented before the profiler skip and the
            // rethrow.
            nbExecuteUpdateFail++;
            JadeProfiler.skip(this, "executeUpdate()");
            throw e;
        } finally {
            if (JadeHttpStatistics.isStarted()) {
                JadeHttpStatistics.getInstance().endJdbc();
            }
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#getMetaData()
     */
    @Override
    public final ResultSetMetaData getMetaData() throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        // Timed and marked like the setters, but answered by the wrapped statement alone, with
        // nothing sent to the backup statement.
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // The driver's metadata object is returned as is, not wrapped. Per JDBC it may be null
        // when the driver cannot describe the result columns before execution.
        ResultSetMetaData result = getPreparedStatement().getMetaData();
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        return result;

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#getParameterMetaData()
     */
    @Override
    public final ParameterMetaData getParameterMetaData() throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        // Served only by the wrapped statement, so it describes the primary statement's
        // parameters.
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        ParameterMetaData result = getPreparedStatement().getParameterMetaData();
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        return result;

    }

    /**
     * Getter
     */
    protected final PreparedStatement getPreparedStatement() {
        // Both constructors pass a PreparedStatement to the superclass, and this cast relies on
        // getStatement returning it. Every forwarded call goes through here.
        return (PreparedStatement) getStatement();
    }

    /**
     * Getter
     */
    protected final String getSql() {
        // Returns null for statements built with the two-argument constructor.
        return sql;
    }

    /**
     * True when a backup statement exists and the SQL is an insert, update or delete.
     */
    private boolean isBackup() {

        // Without a backup statement the SQL is never inspected. The check is repeated on every
        // setter and execute call, so its string work runs each time.
        if (getBackupStatement() != null) {

            // The SQL goes through JadeStringUtil.stripBlanks and is lowercased, so keyword case
            // does not matter. For example, 'INSERT INTO t VALUES (?)' yields text beginning with
            // 'insert', and the check passes.
            String backupSql = JadeStringUtil.stripBlanks(getSql()).toLowerCase();

            // Only these three prefixes count. A select, or SQL whose first word is something
            // else, such as call or merge, gets false and is never copied to the backup. The test
            // is a plain prefix match, so any text starting with these letters passes.
            if ((backupSql.startsWith("insert") || backupSql.startsWith("update") || backupSql.startsWith("delete"))) {
                return true;
            }

        }

        // Reached when there is no backup statement or when the SQL has another leading word.
        return false;

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setArray(int, Array)
     */
    @Override
    public final void setArray(int parameterIndex, Array x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        // Each setter follows one order: optional profiling begin, usage mark, driver call,
        // profiling end, then the backup mirror. The Array object itself is handed unchanged to
        // both statements.
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setArray(parameterIndex, x);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        // parameterIndex is passed through as given, so the backup statement is addressed at the
        // same 1-based position as the primary.
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setArray(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setAsciiStream(int, InputStream, int)
     */
    @Override
    public final void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // The int length is forwarded untouched. The long overload further down is a separate JDBC
        // 4 method with its own forwarding.
        getPreparedStatement().setAsciiStream(parameterIndex, x, length);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        // The backup receives the very same InputStream, so the primary and the backup share a
        // single read position over its bytes.
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setAsciiStream(parameterIndex, x, length);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setBigDecimal(int, BigDecimal)
     */
    @Override
    public final void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // A null BigDecimal is not filtered here. It goes to the driver and, when mirrored, to the
        // backup exactly as given.
        getPreparedStatement().setBigDecimal(parameterIndex, x);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setBigDecimal(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setBinaryStream(int, InputStream, int)
     */
    @Override
    public final void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setBinaryStream(parameterIndex, x, length);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        // As with the ASCII stream, one InputStream object feeds both statements. A driver failure
        // on the primary skips the mirror entirely.
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setBinaryStream(parameterIndex, x, length);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setBlob(int, Blob)
     */
    @Override
    public final void setBlob(int parameterIndex, Blob x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // The Blob is forwarded as the same object to both statements, even though the backup
        // statement belongs to a different connection.
        getPreparedStatement().setBlob(parameterIndex, x);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setBlob(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setBoolean(int, boolean)
     */
    @Override
    public final void setBoolean(int parameterIndex, boolean x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // Primitive values such as this boolean need no null handling. An SQLException from the
        // driver skips both the profiling end and the mirror.
        getPreparedStatement().setBoolean(parameterIndex, x);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        // When isBackup is false, for example for a select, the value stays on the primary
        // statement alone.
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setBoolean(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setByte(int, byte)
     */
    @Override
    public final void setByte(int parameterIndex, byte x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setByte(parameterIndex, x);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        // isBackup is evaluated again on each call, so a mirrored statement costs one
        // strip-and-lowercase of the SQL per parameter set.
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setByte(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setBytes(int, byte[])
     */
    @Override
    public final void setBytes(int parameterIndex, byte[] x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // The array reference is passed to the driver and then to the backup, so both receive the
        // same array object.
        getPreparedStatement().setBytes(parameterIndex, x);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setBytes(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setCharacterStream(int, Reader, int)
     */
    @Override
    public final void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();
        // The Reader with its int length goes to the driver. This final overload differs from the
        // long and no-length forms defined later.
        getPreparedStatement().setCharacterStream(parameterIndex, reader, length);

        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        // Like the byte streams, the same Reader object is given to the backup, sharing one read
        // position with the primary.
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setCharacterStream(parameterIndex, reader, length);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setClob(int, Clob)
     */
    @Override
    public final void setClob(int parameterIndex, Clob x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // A Clob object passes through unchanged. The Reader-based setClob overloads further down
        // take character data instead of an existing Clob.
        getPreparedStatement().setClob(parameterIndex, x);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setClob(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setDate(int, Date)
     */
    @Override
    public final void setDate(int parameterIndex, Date x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // Without a Calendar, JDBC has the driver use the virtual machine's default time zone. The
        // three-argument form below lets the caller choose the time zone.
        getPreparedStatement().setDate(parameterIndex, x);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setDate(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setDate(int, Date, Calendar)
     */
    @Override
    public final void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();
        // The Calendar supplies the time zone for building the SQL DATE, and the same Calendar
        // instance is then handed to the backup statement.
        getPreparedStatement().setDate(parameterIndex, x, cal);

        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setDate(parameterIndex, x, cal);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setDouble(int, double)
     */
    @Override
    public final void setDouble(int parameterIndex, double x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();
        // The double goes to both statements unchanged, so NaN or infinite values reach the backup
        // exactly as the primary driver received them.
        getPreparedStatement().setDouble(parameterIndex, x);

        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setDouble(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setFloat(int, float)
     */
    @Override
    public final void setFloat(int parameterIndex, float x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // Forwarded with float precision; this wrapper does not widen the value to double.
        getPreparedStatement().setFloat(parameterIndex, x);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setFloat(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setInt(int, int)
     */
    @Override
    public final void setInt(int parameterIndex, int x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();
        // The int is passed as is to the driver and, for insert, update or delete SQL, to the
        // backup at the same index.
        getPreparedStatement().setInt(parameterIndex, x);

        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setInt(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setLong(int, long)
     */
    @Override
    public final void setLong(int parameterIndex, long x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setLong(parameterIndex, x);

        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        // Mirroring comes after markEnd, so time spent on the backup statement falls outside the
        // profiled span.
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setLong(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setNull(int, int)
     */
    @Override
    public final void setNull(int parameterIndex, int sqlType) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();
        // sqlType is a java.sql.Types code. The same code goes to the backup, so both statements
        // bind a null of the same declared type.
        getPreparedStatement().setNull(parameterIndex, sqlType);

        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setNull(parameterIndex, sqlType);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setNull(int, int, String)
     */
    @Override
    public final void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // The typeName, used by JDBC for user-defined and REF parameters, is forwarded verbatim to
        // both statements.
        getPreparedStatement().setNull(paramIndex, sqlType, typeName);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setNull(paramIndex, sqlType, typeName);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setObject(int, Object)
     */
    @Override
    public final void setObject(int parameterIndex, Object x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();
        // The driver picks the SQL type from the object's Java class, and the backup driver makes
        // its own choice from the same object.
        getPreparedStatement().setObject(parameterIndex, x);

        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setObject(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setObject(int, Object, int)
     */
    @Override
    public final void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();
        // targetSqlType fixes the conversion on both statements, so the backup does not depend on
        // its driver's own type mapping.
        getPreparedStatement().setObject(parameterIndex, x, targetSqlType);

        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setObject(parameterIndex, x, targetSqlType);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setObject(int, Object, int, int)
     */
    @Override
    public final void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();
        // For DECIMAL and NUMERIC targets, scale is the number of digits after the decimal point.
        // It is forwarded unchanged to both statements.
        getPreparedStatement().setObject(parameterIndex, x, targetSqlType, scale);

        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setObject(parameterIndex, x, targetSqlType, scale);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setRef(int, Ref)
     */
    @Override
    public final void setRef(int parameterIndex, Ref x) throws SQLException {
        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // The Ref object is passed as is; the wrapper does not translate it for the backup
        // connection.
        getPreparedStatement().setRef(parameterIndex, x);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setRef(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setShort(int, short)
     */
    @Override
    public final void setShort(int parameterIndex, short x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setShort(parameterIndex, x);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        // Called only after the primary's set succeeded. After this call both statements hold the
        // value, or only the primary does, never the backup alone.
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setShort(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setString(int, String)
     */
    @Override
    public final void setString(int parameterIndex, String x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();
        // Strings are forwarded untouched, and a null string reaches both drivers exactly as
        // passed.
        getPreparedStatement().setString(parameterIndex, x);

        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setString(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setTime(int, Time)
     */
    @Override
    public final void setTime(int parameterIndex, Time x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // As with setDate, the no-Calendar form leaves time-zone handling to the default the
        // driver applies.
        getPreparedStatement().setTime(parameterIndex, x);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setTime(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setTime(int, Time, Calendar)
     */
    @Override
    public final void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // The same Calendar object goes to both statements, so both compute the SQL TIME in the
        // same time zone.
        getPreparedStatement().setTime(parameterIndex, x, cal);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setTime(parameterIndex, x, cal);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setTimestamp(int, Timestamp)
     */
    @Override
    public final void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // The Timestamp keeps its nanoseconds. Primary and backup each keep whatever fraction
        // their own driver supports.
        getPreparedStatement().setTimestamp(parameterIndex, x);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setTimestamp(parameterIndex, x);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setTimestamp(int, Timestamp, Calendar)
     */
    @Override
    public final void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();
        // Calendar-based variant, with the Calendar shared between primary and backup like the
        // date and time variants.
        getPreparedStatement().setTimestamp(parameterIndex, x, cal);

        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setTimestamp(parameterIndex, x, cal);
        }

    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setUnicodeStream(int, InputStream, int)
     */
    @Override
    @Deprecated
    public final void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // Deprecated in JDBC. The call and its mirror are forwarded exactly like the other
        // int-length stream setters.
        getPreparedStatement().setUnicodeStream(parameterIndex, x, length);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setUnicodeStream(parameterIndex, x, length);
        }
    }

    /**
     * This is covered by JadeJdbc
     * 
     * @see java.sql.PreparedStatement#setURL(int, URL)
     */
    @Override
    public final void setURL(int parameterIndex, URL x) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // The URL object is passed unchanged; the wrapper neither opens nor reads it.
        getPreparedStatement().setURL(parameterIndex, x);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setURL(parameterIndex, x);
        }

    }

    /**
     * The setters from here on are not final, unlike the ones above, so subclasses may override
     * them. They keep the same order of usage mark, forward, profiling end and mirror.
     */
    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // The RowId object goes unchanged to both statements.
        getPreparedStatement().setRowId(parameterIndex, x);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setRowId(parameterIndex, x);
        }
    }

    /**
     * National-character string setter, forwarded with the same index and value to both
     * statements, as setString is.
     */
    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setNString(parameterIndex, value);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setNString(parameterIndex, value);
        }
    }

    /**
     * Takes a long length, so Readers longer than the int overloads allow can be described. The
     * Reader is shared with the backup.
     */
    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setNCharacterStream(parameterIndex, value, length);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setNCharacterStream(parameterIndex, value, length);
        }
    }

    /**
     * Passes an existing NClob object, not a Reader, to both statements.
     */
    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setNClob(parameterIndex, value);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setNClob(parameterIndex, value);
        }
    }

    /**
     * Builds the CLOB parameter from a Reader and a long length; both statements receive the same
     * Reader.
     */
    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setClob(parameterIndex, reader, length);

        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setClob(parameterIndex, reader, length);
        }

    }

    /**
     * Binary counterpart of the Reader-based setClob: the InputStream and long length go first to
     * the primary, then the same stream goes to the backup.
     */
    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setBlob(parameterIndex, inputStream, length);

        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setBlob(parameterIndex, inputStream, length);
        }

    }

    /**
     * National-character CLOB from a Reader with a long length, forwarded and mirrored in the same
     * order.
     */
    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setNClob(parameterIndex, reader, length);

        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setNClob(parameterIndex, reader, length);
        }

    }

    /**
     * The SQLXML object is forwarded unchanged to both statements.
     */
    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {

        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setSQLXML(parameterIndex, xmlObject);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setSQLXML(parameterIndex, xmlObject);
        }

    }

    /**
     * long-length overload of setAsciiStream; the int form above is a separate, final method.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setAsciiStream(parameterIndex, x, length);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setAsciiStream(parameterIndex, x, length);
        }
    }

    /**
     * long-length overload that forwards and mirrors like the int form.
     */
    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setBinaryStream(parameterIndex, x, length);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setBinaryStream(parameterIndex, x, length);
        }
    }

    /**
     * long-length Reader overload with the same profiling and mirror steps as the int version.
     */
    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setCharacterStream(parameterIndex, reader, length);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setCharacterStream(parameterIndex, reader, length);
        }
    }

    /**
     * No length is given, so per JDBC the driver reads the stream until it ends. The backup gets
     * the same stream afterwards.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setAsciiStream(parameterIndex, x);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setAsciiStream(parameterIndex, x);
        }
    }

    /**
     * Length-free binary stream. The primary driver is called before the backup, each with the
     * same InputStream.
     */
    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setBinaryStream(parameterIndex, x);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setBinaryStream(parameterIndex, x);
        }
    }

    /**
     * Length-free Reader variant, following the same order of usage mark, driver call, profiling
     * end and mirror.
     */
    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setCharacterStream(parameterIndex, reader);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setCharacterStream(parameterIndex, reader);
        }
    }

    /**
     * National-character Reader without a length, forwarded and mirrored like setCharacterStream.
     */
    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setNCharacterStream(parameterIndex, value);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setNCharacterStream(parameterIndex, value);
        }
    }

    /**
     * Reader-only setClob; with no length given, the driver decides how much to read.
     */
    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setClob(parameterIndex, reader);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }
        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setClob(parameterIndex, reader);
        }
    }

    /**
     * InputStream-only setBlob, the last binary setter, with the same sequence as its long-length
     * form.
     */
    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setBlob(parameterIndex, inputStream);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setBlob(parameterIndex, inputStream);
        }
    }

    /**
     * Reader-only setNClob. If the driver call throws, the profiling end and the backup mirror are
     * both skipped, as for every setter here.
     */
    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        // Jade profiling
        JadeStatisticsCollect jdbcStat = null;
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            jdbcStat = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        getPreparedStatement().setNClob(parameterIndex, reader);
        // Jade profiling
        if ((JadeJdbcProfiler.isStarted()) || (JadeStatistics.isStarted())) {
            JadeJdbcProfiler.markEnd(jdbcStat);
        }

        if (isBackup()) {
            ((PreparedStatement) getBackupStatement()).setNClob(parameterIndex, reader);
        }
    }
}
