/*
 * Wraps a driver-supplied java.sql.ResultSet so that calls can be timed and counted while the real
 * work is still done by the wrapped object. Almost every method follows one pattern: set the used
 * flag, open a JadeJdbcProfiler record when that profiler or JadeStatistics is started, report
 * activity to the owning statement's connection through markUsage, forward the call unchanged,
 * then close the record if collection is still on. Cursor moves, refreshRow, the row-state
 * queries, deleteRow and close also report to JadeProfiler, calling begin first and then end on
 * success or skip when a SQLException escapes. close passes the wrapper back to its owning
 * statement through resultSetClosed, and finalize logs a warning about a wrapper that was never
 * used when the driver is verbose. Three static counters record creations, finalizations and
 * closes for a plain-text report.
 */
package brisaren.jade.jdbc;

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
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Declared final, so the protected constructor is reachable only from this package and no subclass
 * can change the delegation pattern. Each instance pairs one wrapped result set with one owning
 * statement. Both fields are private and assigned only in the constructor, so the delegation
 * targets stay fixed for the wrapper's whole life. Values returned by the driver, such as streams,
 * LOBs and metadata, are handed back as they come, so later work done on them is neither timed nor
 * reported to the connection.
 */
public final class JadeJdbcResultSet implements ResultSet {

    /**
     * Shared by every instance and read by getClassUsage. The increment is the first statement in
     * close, so repeated closes of one wrapper and closes whose driver call fails are all counted.
     * Comparing it with nbNew shows how many wrappers were created but never closed through this
     * class.
     */
    static long nbClose = 0;
    /**
     * Incremented once each time the garbage collector runs finalize on a wrapper. The difference
     * between nbNew and nbFinalize is the number of wrappers that are still reachable or not yet
     * finalized.
     */
    static long nbFinalize = 0;
    /**
     * Incremented by the constructor, so it counts every wrapper this class has created. Because
     * the field is static, the count spans all statements and connections and is never reset by
     * anything in this class.
     */
    static long nbNew = 0;

    /**
     * Builds three lines in the fixed order new, finalize, close, separated by newline characters
     * and with no trailing newline. For example, after 5 wrappers were created, 2 were finalized
     * and 4 were closed, it returns nbNew=5, a newline, nbFinalize=2, a newline, then nbClose=4.
     * The counters are read one after another without any locking, so each value is whatever that
     * field held when it was appended.
     */
    public static String getClassUsage() {
        StringBuffer buffer = new StringBuffer();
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
     * The driver result set that receives the delegated calls. Only close tests it for null. Every
     * other method calls through it directly, so it must be non-null for them to return normally.
     */
    private ResultSet resultSet = null;

    /**
     * The owning statement wrapper. Most methods reach the connection through it to call
     * markUsage, and close calls back into it with resultSetClosed so the statement can stop
     * tracking this wrapper.
     */
    private JadeJdbcAbstractStatement statement = null;

    /**
     * Starts false. Almost every public method sets it to true before delegating, and only
     * finalize reads it. close, clearWarnings, getStatement and toString leave it unchanged, so a
     * result set that was opened and then only closed still counts as never used.
     */
    private boolean used = false;

    /**
     * Creates new JadeJdbcResultSet
     */
    protected JadeJdbcResultSet(JadeJdbcAbstractStatement stmt, ResultSet rs) {
        // Because the class is final, protected here amounts to package access, so only classes in
        // brisaren.jade.jdbc can create wrappers.
        super();
        // Both references are stored exactly as passed, with no validation. A null statement only
        // shows up later, when a method dereferences it to reach the connection. The creation
        // counter is bumped after the fields are set.
        statement = stmt;
        resultSet = rs;
        nbNew++;
    }

    /**
     * @see java.sql.ResultSet#absolute(int)
     */
    @Override
    public boolean absolute(int row) throws SQLException {

        // Set before the profiler call and before any delegation, so a call that ends in an
        // exception still counts as use for the finalize check.
        used = true;

        // The begin label includes the requested row, so absolute(5) is logged at begin while end
        // and skip use the plain absolute() label. The two strings therefore differ for this
        // method and for relative. In JDBC a negative row counts back from the end, so
        // absolute(-1) means the last row.
        JadeProfiler.begin(this, "absolute(" + row + ")");

        try {
            JadeStatisticsCollect statisticsRecord = null;
            // A statistics record is opened when either the JDBC profiler or global statistics is
            // running. Otherwise it stays null and no timing work is done. The same test guards
            // markEnd below.
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            // Connection activity is reported before the driver call, so the connection records
            // the access even if the cursor move then fails.
            getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

            // The boolean comes straight from the driver. It is true when the cursor lands on a
            // row and false when it falls before the first row or after the last row.
            boolean result = getResultSet().absolute(row);

            // The started test is evaluated again here instead of reusing the first result, so
            // whether markEnd runs depends on the collection state when the driver returns, not
            // when the call began.
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // Reached only on the success path. Because the catch below calls skip, every begin
            // that ends in a normal return or a SQLException is closed by exactly one of end or
            // skip.
            JadeProfiler.end(this, "absolute()");

            return result;
        } catch (SQLException e) {
            // skip is recorded and the same exception object is rethrown, so callers see the
            // driver's SQLException unchanged. On this path the statistics record opened above is
            // never passed to markEnd.
            JadeProfiler.skip(this, "absolute()");
            throw e;
        }
    }

    /**
     * @see java.sql.ResultSet#afterLast()
     */
    @Override
    public void afterLast() throws SQLException {

        // Follows the same begin, end and skip bracketing as absolute. The label is fixed because
        // the method takes no argument.
        used = true;

        JadeProfiler.begin(this, "afterLast()");

        try {
            JadeStatisticsCollect statisticsRecord = null;
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
            // Places the driver cursor after the last row. The call returns nothing, so the
            // wrapper has no result to capture between markEnd and end.
            getResultSet().afterLast();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            JadeProfiler.end(this, "afterLast()");
        } catch (SQLException e) {
            JadeProfiler.skip(this, "afterLast()");
            throw e;
        }
    }

    /**
     * @see java.sql.ResultSet#beforeFirst()
     */
    @Override
    public void beforeFirst() throws SQLException {

        // Counted as use even though no row is read. Resetting the cursor is enough to silence the
        // finalize warning.
        used = true;

        JadeProfiler.begin(this, "beforeFirst()");

        try {
            JadeStatisticsCollect statisticsRecord = null;
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
            // Places the cursor before the first row. A following next call then lands on row 1 if
            // the result has any rows.
            getResultSet().beforeFirst();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            JadeProfiler.end(this, "beforeFirst()");
        } catch (SQLException e) {
            JadeProfiler.skip(this, "beforeFirst()");
            throw e;
        }
    }

    /**
     * @see java.sql.ResultSet#cancelRowUpdates()
     */
    @Override
    public void cancelRowUpdates() throws SQLException {

        // Unlike the cursor moves, this method is not bracketed by JadeProfiler and has no catch,
        // so a driver SQLException passes straight out after markUsage without any profiler entry.
        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Discards pending column updates on the current row inside the driver. This wrapper keeps
        // no copy of update values, so there is nothing local to reset.
        getResultSet().cancelRowUpdates();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

    }

    /**
     * @see java.sql.ResultSet#clearWarnings()
     */
    @Override
    public void clearWarnings() throws SQLException {

        // This is one of the few delegating methods that does not set used, so clearing warnings
        // alone never silences the finalize warning. Statistics collection and markUsage still
        // apply.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        getResultSet().clearWarnings();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#close()
     */
    @Override
    public void close() throws SQLException {

        // Counted before anything can fail, so nbClose includes calls that later throw and second
        // calls on a wrapper that is already closed. The method never sets used, so closing alone
        // does not count as use.
        nbClose++;

        JadeProfiler.begin(this, "close()");

        // Reported outside the try block and before the null test on the wrapped result set, so
        // every close call is seen by the connection even when there is no driver result set to
        // close.
        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        try {
            // The null test lets close still reach resultSetClosed and the profiler end when the
            // wrapper was built without a driver result set. In that case only the statistics
            // timing is skipped.
            if (getResultSet() != null) {
                JadeStatisticsCollect statisticsRecord = null;
                if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                    statisticsRecord = JadeJdbcProfiler.markBegin();
                }

                // Delegates the actual release to the driver. The reference is kept after closing,
                // so later calls still reach the closed driver object, and the driver decides how
                // they behave.
                getResultSet().close();

                if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                    JadeJdbcProfiler.markEnd(statisticsRecord);
                }
            }
        } catch (SQLException e) {
            // On failure, skip is recorded and the exception is rethrown before resultSetClosed,
            // so the owning statement is not told about a close that did not succeed.
            JadeProfiler.skip(this, "close()");
            throw e;
        }

        // Deregistration happens only after the driver close has returned normally. The null test
        // skips it for a wrapper that has no owning statement.
        if (getJadeJdbcAbstractStatement() != null) {
            getJadeJdbcAbstractStatement().resultSetClosed(this);
        }

        // Called last, so the profiled interval covers both the driver close and the callback to
        // the statement.
        JadeProfiler.end(this, "close()");
    }

    /**
     * @see java.sql.ResultSet#deleteRow()
     */
    @Override
    public void deleteRow() throws SQLException {

        // Set before the profiler begin, so a delete that the driver rejects still counts as use.
        used = true;

        JadeProfiler.begin(this, "deleteRow()");

        try {
            JadeStatisticsCollect statisticsRecord = null;
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
            // Removes the current row through the driver. Unlike insertRow and updateRow, this row
            // change is bracketed by JadeProfiler begin, end and skip.
            getResultSet().deleteRow();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            JadeProfiler.end(this, "deleteRow()");
        } catch (SQLException e) {
            JadeProfiler.skip(this, "deleteRow()");
            throw e;
        }
    }

    /**
     * Runs when the garbage collector finalizes the wrapper, through standard Java finalization.
     * It bumps nbFinalize, reports activity to the connection, and then warns about an unused
     * wrapper. It does not close the wrapped result set, so releasing driver resources still
     * depends on an explicit close.
     */
    @Override
    protected void finalize() throws Throwable {

        nbFinalize++;

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Warns only when both conditions hold: nothing set used, and the driver singleton reports
        // verbose mode. With verbose off, unused wrappers are only visible through the gap between
        // nbNew and nbClose.
        if (!used && JadeJdbcDriver.getInstance().isVerbose()) {
            JadeLogger.warn(this, "object never used");
        }

        // Called after the local bookkeeping, so Object's own finalization always runs last.
        super.finalize();
    }

    /**
     * @see java.sql.ResultSet#findColumn(java.lang.String)
     */
    @Override
    public int findColumn(String columnName) throws SQLException {

        // Column lookup counts as use and is timed like a value read, even though the cursor does
        // not move. Any exception for an unknown column comes from the driver unchanged.
        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        int result = getResultSet().findColumn(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#first()
     */
    @Override
    public boolean first() throws SQLException {

        used = true;

        JadeProfiler.begin(this, "first()");

        try {
            JadeStatisticsCollect statisticsRecord = null;
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

            // Moves to row 1 through the driver. The boolean is false when the result has no rows.
            // The call is profiled like the other cursor moves.
            boolean result = getResultSet().first();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            JadeProfiler.end(this, "first()");

            return result;
        } catch (SQLException e) {
            JadeProfiler.skip(this, "first()");
            throw e;
        }
    }

    /**
     * Returns the driver's Array for the column as is, without wrapping it. Later reads through
     * that Array are therefore not timed or reported to the connection. Column indexes start at 1,
     * as JDBC requires.
     */
    @Override
    public Array getArray(int i) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        Array result = getResultSet().getArray(i);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Same as the index form, except that the driver resolves the column name. A name that matches
     * no column fails inside the driver, after markUsage has already been recorded.
     */
    @Override
    public Array getArray(String colName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        Array result = getResultSet().getArray(colName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getAsciiStream(int)
     */
    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // The stream is returned directly from the driver. Only fetching the stream is timed, not
        // reading from it, and no markUsage is sent while the caller consumes the bytes.
        InputStream result = getResultSet().getAsciiStream(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getAsciiStream(java.lang.String)
     */
    @Override
    public InputStream getAsciiStream(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based variant. It has the same rule as the index form: only the call that hands
        // over the stream is measured.
        InputStream result = getResultSet().getAsciiStream(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getBigDecimal(int)
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Passes the driver value through. For SQL NULL JDBC returns null here, so unlike the
        // primitive getters no wasNull call is needed.
        BigDecimal result = getResultSet().getBigDecimal(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getBigDecimal(int, int)
     */
    @Override
    @Deprecated
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Deprecated overload kept because the ResultSet interface declares it. The scale is
        // forwarded unchanged, so rounding and validation of a scale such as 2 happen in the
        // driver, not here.
        BigDecimal result = getResultSet().getBigDecimal(columnIndex, scale);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getBigDecimal(java.lang.String)
     */
    @Override
    public BigDecimal getBigDecimal(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based BigDecimal read. It is delegated like the index form, and null still marks
        // SQL NULL.
        BigDecimal result = getResultSet().getBigDecimal(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getBigDecimal(java.lang.String, int)
     */
    @Override
    @Deprecated
    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Deprecated name-and-scale overload. The wrapper adds only bookkeeping and leaves the
        // scale handling to the driver.
        BigDecimal result = getResultSet().getBigDecimal(columnName, scale);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getBinaryStream(int)
     */
    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Hands back the driver's binary stream unwrapped. Bytes read later bypass statistics and
        // connection usage tracking.
        InputStream result = getResultSet().getBinaryStream(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getBinaryStream(java.lang.String)
     */
    @Override
    public InputStream getBinaryStream(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based binary stream. The timing covers locating the column and opening the stream
        // only.
        InputStream result = getResultSet().getBinaryStream(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * The Blob is not wrapped, so its length and getBytes calls go straight to the driver without
     * profiling.
     */
    @Override
    public Blob getBlob(int i) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        Blob result = getResultSet().getBlob(i);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Name-based Blob lookup. It has the same unwrapped return as the index form.
     */
    @Override
    public Blob getBlob(String colName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        Blob result = getResultSet().getBlob(colName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getBoolean(int)
     */
    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Under JDBC rules a SQL NULL comes back as false, so callers who must tell NULL from
        // false should call wasNull next. That call is also delegated and timed.
        boolean result = getResultSet().getBoolean(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getBoolean(java.lang.String)
     */
    @Override
    public boolean getBoolean(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based boolean read. It has the same NULL rule: false is returned and wasNull tells
        // the two cases apart.
        boolean result = getResultSet().getBoolean(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getByte(int)
     */
    @Override
    public byte getByte(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // A SQL NULL reads as 0, which JDBC lets callers tell apart from a real 0 only through
        // wasNull.
        byte result = getResultSet().getByte(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getByte(java.lang.String)
     */
    @Override
    public byte getByte(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based byte read, delegated unchanged. The driver performs any conversion and range
        // checking.
        byte result = getResultSet().getByte(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getBytes(int)
     */
    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Returns the driver's array directly, with no copy made in this wrapper. A SQL NULL
        // yields null.
        byte[] result = getResultSet().getBytes(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getBytes(java.lang.String)
     */
    @Override
    public byte[] getBytes(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based byte array read. It goes through the same direct pass-through as the index
        // form.
        byte[] result = getResultSet().getBytes(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getCharacterStream(int)
     */
    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // The Reader comes from the driver unwrapped. Characters read later are not measured or
        // reported as connection activity.
        Reader result = getResultSet().getCharacterStream(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getCharacterStream(java.lang.String)
     */
    @Override
    public Reader getCharacterStream(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based character stream. Only the call that obtains the Reader is timed.
        Reader result = getResultSet().getCharacterStream(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * The Clob is passed through unwrapped, so substring and stream access on it bypass this
     * wrapper's bookkeeping.
     */
    @Override
    public Clob getClob(int i) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        Clob result = getResultSet().getClob(i);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Name-based Clob lookup. It has the same unwrapped result.
     */
    @Override
    public Clob getClob(String colName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        Clob result = getResultSet().getClob(colName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getConcurrency()
     */
    @Override
    public int getConcurrency() throws SQLException {

        // Even pure metadata queries such as this set used and are timed. Asking about the result
        // set's settings is therefore enough to silence the finalize warning.
        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Returns the driver's concurrency constant, read-only or updatable, unchanged. The update
        // methods below only work when the driver reports an updatable result.
        int result = getResultSet().getConcurrency();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getCursorName()
     */
    @Override
    public String getCursorName() throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // The cursor name comes from the driver. This wrapper adds no naming of its own.
        String result = getResultSet().getCursorName();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getDate(int)
     */
    @Override
    public Date getDate(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Returns the driver's java.sql.Date. SQL NULL gives null, so no wasNull check is needed.
        Date result = getResultSet().getDate(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getDate(int, java.util.Calendar)
     */
    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // The Calendar is forwarded as given, so time-zone interpretation is left to the driver.
        // Passing null leaves the choice of zone to the driver.
        Date result = getResultSet().getDate(columnIndex, cal);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getDate(java.lang.String)
     */
    @Override
    public Date getDate(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based date read, delegated unchanged.
        Date result = getResultSet().getDate(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getDate(java.lang.String, java.util.Calendar)
     */
    @Override
    public Date getDate(String columnName, Calendar cal) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-and-Calendar variant. The calendar handling is done entirely in the driver.
        Date result = getResultSet().getDate(columnName, cal);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getDouble(int)
     */
    @Override
    public double getDouble(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // A SQL NULL reads as 0.0, which is indistinguishable from a stored zero without a
        // following wasNull call.
        double result = getResultSet().getDouble(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getDouble(java.lang.String)
     */
    @Override
    public double getDouble(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based double read. It follows the same NULL rule as the index form.
        double result = getResultSet().getDouble(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getFetchDirection()
     */
    @Override
    public int getFetchDirection() throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Reports the driver's current direction hint, which may reflect an earlier
        // setFetchDirection call made through this wrapper.
        int result = getResultSet().getFetchDirection();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getFetchSize()
     */
    @Override
    public int getFetchSize() throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Returns the driver's fetch size. The wrapper keeps no local copy, so the driver's value
        // is authoritative.
        int result = getResultSet().getFetchSize();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getFloat(int)
     */
    @Override
    public float getFloat(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // A SQL NULL gives 0.0f. Use wasNull to tell it from a real zero.
        float result = getResultSet().getFloat(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getFloat(java.lang.String)
     */
    @Override
    public float getFloat(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based float read, delegated without conversion.
        float result = getResultSet().getFloat(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getInt(int)
     */
    @Override
    public int getInt(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // A SQL NULL gives 0. For example, a NULL column and a column holding 0 both return 0, and
        // only wasNull tells them apart.
        int result = getResultSet().getInt(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getInt(java.lang.String)
     */
    @Override
    public int getInt(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based int read. Name resolution and type conversion happen in the driver.
        int result = getResultSet().getInt(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Private accessor that every delegating method uses to reach the connection. It returns the
     * field directly, so a null statement leads to a NullPointerException at each caller's
     * markUsage line.
     */
    private JadeJdbcAbstractStatement getJadeJdbcAbstractStatement() {
        return statement;
    }

    /**
     * @see java.sql.ResultSet#getLong(int)
     */
    @Override
    public long getLong(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // A SQL NULL reads as 0L. Callers pair this with wasNull when NULL matters.
        long result = getResultSet().getLong(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getLong(java.lang.String)
     */
    @Override
    public long getLong(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based long read, delegated unchanged.
        long result = getResultSet().getLong(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getMetaData()
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // The driver's metadata object is returned unwrapped, so its column queries are neither
        // timed nor reported as connection activity.
        ResultSetMetaData result = getResultSet().getMetaData();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getObject(int)
     */
    @Override
    public Object getObject(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Returns the driver's default Java mapping for the column. SQL NULL yields null, so this
        // is the getter that needs no wasNull check.
        Object result = getResultSet().getObject(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * The type map is forwarded as given, so any custom mapping of user-defined SQL types is done
     * by the driver.
     */
    @Override
    public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        Object result = getResultSet().getObject(i, map);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getObject(java.lang.String)
     */
    @Override
    public Object getObject(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based object read with the driver's default mapping.
        Object result = getResultSet().getObject(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Name and type-map variant. The map goes straight to the driver.
     */
    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        Object result = getResultSet().getObject(columnLabel, map);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Ref objects are returned unwrapped from the driver.
     */
    @Override
    public Ref getRef(int i) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        Ref result = getResultSet().getRef(i);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Name-based Ref lookup, with the same pass-through result.
     */
    @Override
    public Ref getRef(String colName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        Ref result = getResultSet().getRef(colName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Private accessor used for every delegation. It returns the field as is, and close is the
     * only caller that tests it for null.
     */
    private ResultSet getResultSet() {
        return resultSet;
    }

    /**
     * @see java.sql.ResultSet#getRow()
     */
    @Override
    public int getRow() throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Returns the driver's current row number. In JDBC, 0 means no current row, for example
        // before the first row or after the last.
        int result = getResultSet().getRow();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getShort(int)
     */
    @Override
    public short getShort(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // A SQL NULL reads as 0. Range conversion from wider column types is left to the driver.
        short result = getResultSet().getShort(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getShort(java.lang.String)
     */
    @Override
    public short getShort(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based short read, delegated unchanged.
        short result = getResultSet().getShort(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getStatement()
     */
    @Override
    public Statement getStatement() throws SQLException {
        // Answers with the wrapped result set's own statement rather than the stored owner field.
        // It skips the used flag, markUsage and all timing, so it is the cheapest call on this
        // class.
        return getResultSet().getStatement();
    }

    /**
     * @see java.sql.ResultSet#getString(int)
     */
    @Override
    public String getString(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Returns the driver's string. SQL NULL gives null, so no wasNull call is required.
        String result = getResultSet().getString(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getString(java.lang.String)
     */
    @Override
    public String getString(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based string read, delegated unchanged.
        String result = getResultSet().getString(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getTime(int)
     */
    @Override
    public Time getTime(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Returns the driver's java.sql.Time, or null for SQL NULL.
        Time result = getResultSet().getTime(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getTime(int, java.util.Calendar)
     */
    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // The Calendar is forwarded untouched, and the driver applies it when it builds the Time
        // value.
        Time result = getResultSet().getTime(columnIndex, cal);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getTime(java.lang.String)
     */
    @Override
    public Time getTime(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based time read.
        Time result = getResultSet().getTime(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getTime(java.lang.String, java.util.Calendar)
     */
    @Override
    public Time getTime(String columnName, Calendar cal) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-and-Calendar time read. It has the same pass-through of the calendar.
        Time result = getResultSet().getTime(columnName, cal);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getTimestamp(int)
     */
    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Returns the driver's Timestamp, or null for SQL NULL.
        Timestamp result = getResultSet().getTimestamp(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getTimestamp(int, java.util.Calendar)
     */
    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Calendar-based timestamp read. The zone interpretation happens in the driver.
        Timestamp result = getResultSet().getTimestamp(columnIndex, cal);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getTimestamp(java.lang.String)
     */
    @Override
    public Timestamp getTimestamp(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based timestamp read.
        Timestamp result = getResultSet().getTimestamp(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getTimestamp(java.lang.String, java.util.Calendar)
     */
    @Override
    public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-and-Calendar timestamp read, delegated without change.
        Timestamp result = getResultSet().getTimestamp(columnName, cal);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getType()
     */
    @Override
    public int getType() throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Returns the driver's scroll type constant. absolute, previous and the other backward
        // moves depend on the driver reporting a scrollable type.
        int result = getResultSet().getType();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getUnicodeStream(int)
     */
    @Override
    @Deprecated
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Deprecated stream getter kept because the interface requires it. The stream comes
        // straight from the driver and reads on it are not measured.
        InputStream result = getResultSet().getUnicodeStream(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getUnicodeStream(java.lang.String)
     */
    @Override
    @Deprecated
    public InputStream getUnicodeStream(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based deprecated stream getter, with the same unwrapped return.
        InputStream result = getResultSet().getUnicodeStream(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getURL(int)
     */
    @Override
    public URL getURL(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // The driver builds the URL. A malformed stored value fails as the driver decides, not in
        // this wrapper.
        URL result = getResultSet().getURL(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getURL(java.lang.String)
     */
    @Override
    public URL getURL(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based URL read, delegated unchanged.
        URL result = getResultSet().getURL(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#getWarnings()
     */
    @Override
    public SQLWarning getWarnings() throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Unlike clearWarnings, this read sets used. Checking warnings therefore silences the
        // finalize warning, while clearing them does not.
        SQLWarning result = getResultSet().getWarnings();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#insertRow()
     */
    @Override
    public void insertRow() throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Inserts the insert-row contents through the driver. Unlike deleteRow, this change is not
        // bracketed by JadeProfiler, and a SQLException passes straight through without a skip
        // entry.
        getResultSet().insertRow();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#isAfterLast()
     */
    @Override
    public boolean isAfterLast() throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Row-position queries are timed and set used, but they are not profiled like the cursor
        // moves.
        boolean result = getResultSet().isAfterLast();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#isBeforeFirst()
     */
    @Override
    public boolean isBeforeFirst() throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Position query delegated to the driver. It is false for an empty result in JDBC even
        // though the cursor has not moved.
        boolean result = getResultSet().isBeforeFirst();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#isFirst()
     */
    @Override
    public boolean isFirst() throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Delegated position check. The answer reflects the driver cursor, which this wrapper
        // never tracks itself.
        boolean result = getResultSet().isFirst();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#isLast()
     */
    @Override
    public boolean isLast() throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Delegated position check. Some drivers may need to read ahead to answer it, and that
        // cost is included in the timing.
        boolean result = getResultSet().isLast();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * @see java.sql.ResultSet#last()
     */
    @Override
    public boolean last() throws SQLException {

        used = true;

        JadeProfiler.begin(this, "last()");

        try {
            JadeStatisticsCollect statisticsRecord = null;
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

            // Moves to the last row through the driver. The result is false only when there are no
            // rows.
            boolean result = getResultSet().last();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            JadeProfiler.end(this, "last()");

            return result;
        } catch (SQLException e) {
            JadeProfiler.skip(this, "last()");
            throw e;
        }
    }

    /**
     * @see java.sql.ResultSet#moveToCurrentRow()
     */
    @Override
    public void moveToCurrentRow() throws SQLException {

        used = true;

        // Profiled like a cursor move, because leaving the insert row repositions the driver
        // cursor to the row it remembered.
        JadeProfiler.begin(this, "moveToCurrentRow()");

        try {
            JadeStatisticsCollect statisticsRecord = null;
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
            // Returns the driver cursor from the insert row to the remembered current row. It has
            // no effect when the cursor is not on the insert row.
            getResultSet().moveToCurrentRow();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            JadeProfiler.end(this, "moveToCurrentRow()");
        } catch (SQLException e) {
            JadeProfiler.skip(this, "moveToCurrentRow()");
            throw e;
        }
    }

    /**
     * @see java.sql.ResultSet#moveToInsertRow()
     */
    @Override
    public void moveToInsertRow() throws SQLException {

        used = true;

        // Profiled with begin and end, even though no data is read. Entering the insert row
        // changes the driver cursor.
        JadeProfiler.begin(this, "moveToInsertRow()");

        try {
            JadeStatisticsCollect statisticsRecord = null;
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
            // After this call the update methods write into the insert row until insertRow is
            // called or the cursor moves away.
            getResultSet().moveToInsertRow();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            JadeProfiler.end(this, "moveToInsertRow()");
        } catch (SQLException e) {
            JadeProfiler.skip(this, "moveToInsertRow()");
            throw e;
        }
    }

    /**
     * @see java.sql.ResultSet#next()
     */
    @Override
    public boolean next() throws SQLException {

        used = true;

        // next is usually the hottest call in a read loop, so the profiler label, the statistics
        // record and markUsage are all paid once per row.
        JadeProfiler.begin(this, "next()");

        try {
            JadeStatisticsCollect statisticsRecord = null;
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

            // True while a row is available. The first false ends a typical while loop, and it
            // still passes through end rather than skip.
            boolean result = getResultSet().next();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            JadeProfiler.end(this, "next()");

            return result;
        } catch (SQLException e) {
            JadeProfiler.skip(this, "next()");
            throw e;
        }
    }

    /**
     * @see java.sql.ResultSet#previous()
     */
    @Override
    public boolean previous() throws SQLException {

        used = true;

        JadeProfiler.begin(this, "previous()");

        try {
            JadeStatisticsCollect statisticsRecord = null;
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

            // Moves back one row through the driver. It needs a scrollable result, and a
            // forward-only driver result rejects it with the SQLException passed through the catch
            // below.
            boolean result = getResultSet().previous();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            JadeProfiler.end(this, "previous()");

            return result;
        } catch (SQLException e) {
            JadeProfiler.skip(this, "previous()");
            throw e;
        }
    }

    /**
     * @see java.sql.ResultSet#refreshRow()
     */
    @Override
    public void refreshRow() throws SQLException {

        used = true;

        JadeProfiler.begin(this, "refreshRow()");

        try {
            JadeStatisticsCollect statisticsRecord = null;
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
            // Re-reads the current row from the database through the driver. It is profiled
            // because it may involve a round trip.
            getResultSet().refreshRow();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            JadeProfiler.end(this, "refreshRow()");
        } catch (SQLException e) {
            JadeProfiler.skip(this, "refreshRow()");
            throw e;
        }
    }

    /**
     * @see java.sql.ResultSet#relative(int)
     */
    @Override
    public boolean relative(int rows) throws SQLException {

        used = true;

        // Like absolute, the begin label carries the offset, for example relative(-2), while end
        // and skip use relative(). An offset of 0 keeps the cursor on the current row in JDBC.
        JadeProfiler.begin(this, "relative(" + rows + ")");

        try {
            JadeStatisticsCollect statisticsRecord = null;
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

            // Returns true when the moved cursor lands on a row. For instance relative(3) from row
            // 2 targets row 4 and returns false if the result has only 3 rows.
            boolean result = getResultSet().relative(rows);

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            JadeProfiler.end(this, "relative()");

            return result;
        } catch (SQLException e) {
            JadeProfiler.skip(this, "relative()");
            throw e;
        }
    }

    /**
     * @see java.sql.ResultSet#rowDeleted()
     */
    @Override
    public boolean rowDeleted() throws SQLException {

        used = true;

        JadeProfiler.begin(this, "rowDeleted()");

        try {
            JadeStatisticsCollect statisticsRecord = null;
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

            // Row-state queries are profiled like cursor moves in this class, even though they
            // only report driver state.
            boolean result = getResultSet().rowDeleted();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            JadeProfiler.end(this, "rowDeleted()");

            return result;
        } catch (SQLException e) {
            JadeProfiler.skip(this, "rowDeleted()");
            throw e;
        }
    }

    /**
     * @see java.sql.ResultSet#rowInserted()
     */
    @Override
    public boolean rowInserted() throws SQLException {

        used = true;

        JadeProfiler.begin(this, "rowInserted()");

        try {
            JadeStatisticsCollect statisticsRecord = null;
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

            // Delegated query of whether the current row was inserted. The driver decides whether
            // it can detect inserts.
            boolean result = getResultSet().rowInserted();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            JadeProfiler.end(this, "rowInserted()");

            return result;
        } catch (SQLException e) {
            JadeProfiler.skip(this, "rowInserted()");
            throw e;
        }
    }

    /**
     * @see java.sql.ResultSet#rowUpdated()
     */
    @Override
    public boolean rowUpdated() throws SQLException {

        used = true;

        JadeProfiler.begin(this, "rowUpdated()");

        try {
            JadeStatisticsCollect statisticsRecord = null;
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }

            getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

            // Delegated query of whether the current row was updated. It is bracketed by the same
            // begin, end and skip pattern as the other row-state queries.
            boolean result = getResultSet().rowUpdated();

            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            JadeProfiler.end(this, "rowUpdated()");

            return result;
        } catch (SQLException e) {
            JadeProfiler.skip(this, "rowUpdated()");
            throw e;
        }
    }

    /**
     * @see java.sql.ResultSet#setFetchDirection(int)
     */
    @Override
    public void setFetchDirection(int direction) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Passes the hint to the driver without validating it. An invalid constant is rejected by
        // the driver.
        getResultSet().setFetchDirection(direction);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#setFetchSize(int)
     */
    @Override
    public void setFetchSize(int rows) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // The requested fetch size goes to the driver as given, so 0 leaves the choice to the
        // driver.
        getResultSet().setFetchSize(rows);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Combines the driver object's text with this wrapper's identity hash in braces. For example,
     * if the wrapped set prints as R and hashCode returns 42, the result is R{42}. It does not set
     * used and does not mark usage.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Calls into the wrapped result set without a null test, so toString needs a non-null
        // driver result set.
        buffer.append(getResultSet().toString());
        buffer.append('{');
        buffer.append(hashCode());
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * @see java.sql.ResultSet#updateArray(int, java.sql.Array)
     */
    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Update methods write into the driver's current or insert row. The value is passed
        // through, and nothing is sent to the database until updateRow or insertRow.
        getResultSet().updateArray(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateArray(java.lang.String, java.sql.Array)
     */
    @Override
    public void updateArray(String columnName, Array x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based array update, delegated unchanged.
        getResultSet().updateArray(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream, int)
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // The int length is forwarded as given. The driver reads the stream when it applies the
        // update, so the timing here may not cover the actual transfer.
        getResultSet().updateAsciiStream(columnIndex, x, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream, int)
     */
    @Override
    public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based ASCII stream update, with the same pass-through of stream and length.
        getResultSet().updateAsciiStream(columnName, x, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Passes the BigDecimal through without rescaling. A null here normally stores SQL NULL, as
     * the driver decides.
     */
    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        getResultSet().updateBigDecimal(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Name-based BigDecimal update.
     */
    @Override
    public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        getResultSet().updateBigDecimal(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream, int)
     */
    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // The stream and its int length are forwarded unchanged. Consuming the stream is left to
        // the driver.
        getResultSet().updateBinaryStream(columnIndex, x, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream, int)
     */
    @Override
    public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based binary stream update.
        getResultSet().updateBinaryStream(columnName, x, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Forwards the Blob object as given, so a Blob obtained from getBlob on this wrapper is the
     * driver's own object.
     */
    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        getResultSet().updateBlob(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Name-based Blob update, delegated unchanged.
     */
    @Override
    public void updateBlob(String columnName, Blob x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        getResultSet().updateBlob(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateBoolean(int, boolean)
     */
    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Writes the boolean into the driver row buffer. updateRow or insertRow must follow for it
        // to reach the database.
        getResultSet().updateBoolean(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateBoolean(java.lang.String, boolean)
     */
    @Override
    public void updateBoolean(String columnName, boolean x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based boolean update.
        getResultSet().updateBoolean(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateByte(int, byte)
     */
    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Byte update passed straight to the driver.
        getResultSet().updateByte(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateByte(java.lang.String, byte)
     */
    @Override
    public void updateByte(String columnName, byte x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based byte update.
        getResultSet().updateByte(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateBytes(int, byte[])
     */
    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Forwards the caller's array without copying it in this wrapper.
        getResultSet().updateBytes(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateBytes(java.lang.String, byte[])
     */
    @Override
    public void updateBytes(String columnName, byte[] x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based byte array update.
        getResultSet().updateBytes(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader, int)
     */
    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Reader and int length are forwarded unchanged, and the driver consumes the Reader.
        getResultSet().updateCharacterStream(columnIndex, x, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader, int)
     */
    @Override
    public void updateCharacterStream(String columnName, Reader x, int length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based character stream update.
        getResultSet().updateCharacterStream(columnName, x, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateClob(int, java.sql.Clob)
     */
    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Clob update passed to the driver as given.
        getResultSet().updateClob(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateClob(java.lang.String, java.sql.Clob)
     */
    @Override
    public void updateClob(String columnName, Clob x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based Clob update.
        getResultSet().updateClob(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateDate(int, java.sql.Date)
     */
    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Date update forwarded unchanged. Any time-zone handling happens in the driver.
        getResultSet().updateDate(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateDate(java.lang.String, java.sql.Date)
     */
    @Override
    public void updateDate(String columnName, Date x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based date update.
        getResultSet().updateDate(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateDouble(int, double)
     */
    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Double update forwarded to the driver row buffer.
        getResultSet().updateDouble(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateDouble(java.lang.String, double)
     */
    @Override
    public void updateDouble(String columnName, double x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based double update.
        getResultSet().updateDouble(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateFloat(int, float)
     */
    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Float update forwarded unchanged.
        getResultSet().updateFloat(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateFloat(java.lang.String, float)
     */
    @Override
    public void updateFloat(String columnName, float x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based float update.
        getResultSet().updateFloat(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateInt(int, int)
     */
    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Int update forwarded unchanged. The column type conversion is done by the driver.
        getResultSet().updateInt(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateInt(java.lang.String, int)
     */
    @Override
    public void updateInt(String columnName, int x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based int update.
        getResultSet().updateInt(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateLong(int, long)
     */
    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Long update forwarded unchanged.
        getResultSet().updateLong(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateLong(java.lang.String, long)
     */
    @Override
    public void updateLong(String columnName, long x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based long update.
        getResultSet().updateLong(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateNull(int)
     */
    @Override
    public void updateNull(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Sets the column to SQL NULL in the driver row buffer. It is the explicit way to store
        // NULL for the primitive-typed update methods.
        getResultSet().updateNull(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateNull(java.lang.String)
     */
    @Override
    public void updateNull(String columnName) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based NULL update.
        getResultSet().updateNull(columnName);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateObject(int, java.lang.Object)
     */
    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // The driver chooses the SQL type from the object's Java class.
        getResultSet().updateObject(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateObject(int, java.lang.Object, int)
     */
    @Override
    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // The third argument is passed on as given. For DECIMAL and NUMERIC columns JDBC reads it
        // as the number of digits after the decimal point, for example 2 for cents.
        getResultSet().updateObject(columnIndex, x, scale);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object)
     */
    @Override
    public void updateObject(String columnName, Object x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based object update.
        getResultSet().updateObject(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object, int)
     */
    @Override
    public void updateObject(String columnName, Object x, int scale) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based object update with the scale forwarded unchanged.
        getResultSet().updateObject(columnName, x, scale);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateRef(int, java.sql.Ref)
     */
    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Ref update forwarded to the driver.
        getResultSet().updateRef(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateRef(java.lang.String, java.sql.Ref)
     */
    @Override
    public void updateRef(String columnName, Ref x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based Ref update.
        getResultSet().updateRef(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateRow()
     */
    @Override
    public void updateRow() throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Sends the pending column updates of the current row to the database through the driver.
        // It is not bracketed by JadeProfiler, unlike deleteRow.
        getResultSet().updateRow();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateShort(int, short)
     */
    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Short update forwarded unchanged.
        getResultSet().updateShort(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateShort(java.lang.String, short)
     */
    @Override
    public void updateShort(String columnName, short x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based short update.
        getResultSet().updateShort(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateString(int, java.lang.String)
     */
    @Override
    public void updateString(int columnIndex, String x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // String update forwarded as given. A null string normally stores SQL NULL, as the driver
        // decides.
        getResultSet().updateString(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateString(java.lang.String, java.lang.String)
     */
    @Override
    public void updateString(String columnName, String x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based string update.
        getResultSet().updateString(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateTime(int, java.sql.Time)
     */
    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Time update forwarded unchanged.
        getResultSet().updateTime(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateTime(java.lang.String, java.sql.Time)
     */
    @Override
    public void updateTime(String columnName, Time x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based time update.
        getResultSet().updateTime(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateTimestamp(int, java.sql.Timestamp)
     */
    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Timestamp update forwarded unchanged.
        getResultSet().updateTimestamp(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#updateTimestamp(java.lang.String, java.sql.Timestamp)
     */
    @Override
    public void updateTimestamp(String columnName, Timestamp x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based timestamp update.
        getResultSet().updateTimestamp(columnName, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * @see java.sql.ResultSet#wasNull()
     */
    @Override
    public boolean wasNull() throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Refers to the last column read through any getter. Since every getter here delegates to
        // the same driver object, the driver's answer matches the value the caller last received.
        // getObject with a Class also reads through the driver, so it counts too.
        boolean result = getResultSet().wasNull();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Only the wrapped result set is asked, so unwrap never returns this wrapper itself. A request
     * for JadeJdbcResultSet is answered by the driver object, not here.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        T result = getResultSet().unwrap(iface);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /**
     * Answered entirely by the driver. The wrapper does not check its own type first, so a
     * question about this class is answered by the driver's own rules.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        boolean result = getResultSet().isWrapperFor(iface);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#getRowId(int)
     */
    @Override
    public RowId getRowId(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // RowId objects come from the driver unwrapped.
        RowId result = getResultSet().getRowId(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#getRowId(java.lang.String)
     */
    @Override
    public RowId getRowId(String columnLabel) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based RowId read.
        RowId result = getResultSet().getRowId(columnLabel);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateRowId(int, java.sql.RowId)
     */
    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // RowId update forwarded to the driver row buffer.
        getResultSet().updateRowId(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateRowId(java.lang.String, java.sql.RowId)
     */
    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based RowId update.
        getResultSet().updateRowId(columnLabel, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#getHoldability()
     */
    @Override
    public int getHoldability() throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Returns the driver's holdability constant, which states whether the cursor survives a
        // commit.
        int result = getResultSet().getHoldability();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#isClosed()
     */
    @Override
    public boolean isClosed() throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Sets used even though it only asks about state, so an isClosed check alone silences the
        // finalize warning. The answer reflects the driver object, not any flag kept in this
        // wrapper.
        boolean result = getResultSet().isClosed();

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateNString(int, java.lang.String)
     */
    @Override
    public void updateNString(int columnIndex, String nString) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // National-character string update forwarded unchanged.
        getResultSet().updateNString(columnIndex, nString);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateNString(java.lang.String, java.lang.String)
     */
    @Override
    public void updateNString(String columnLabel, String nString) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based national string update.
        getResultSet().updateNString(columnLabel, nString);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateNClob(int, java.sql.NClob)
     */
    @Override
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // NClob update forwarded as given.
        getResultSet().updateNClob(columnIndex, nClob);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateNClob(java.lang.String, java.sql.NClob)
     */
    @Override
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();

        // Name-based NClob update.
        getResultSet().updateNClob(columnLabel, nClob);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#getNClob(int)
     */
    @Override
    public NClob getNClob(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // NClob returned unwrapped from the driver, so later access on it is not measured.
        NClob result = getResultSet().getNClob(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#getNClob(java.lang.String)
     */
    @Override
    public NClob getNClob(String columnLabel) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based NClob read.
        NClob result = getResultSet().getNClob(columnLabel);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#getSQLXML(int)
     */
    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // The SQLXML object comes from the driver. Reading its content later is not timed.
        SQLXML result = getResultSet().getSQLXML(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#getSQLXML(java.lang.String)
     */
    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based SQLXML read.
        SQLXML result = getResultSet().getSQLXML(columnLabel);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateSQLXML(int, java.sql.SQLXML)
     */
    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // SQLXML update forwarded to the driver.
        getResultSet().updateSQLXML(columnIndex, xmlObject);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateSQLXML(java.lang.String, java.sql.SQLXML)
     */
    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based SQLXML update.
        getResultSet().updateSQLXML(columnLabel, xmlObject);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#getNString(int)
     */
    @Override
    public String getNString(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // National-character string read. SQL NULL gives null.
        String result = getResultSet().getNString(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#getNString(java.lang.String)
     */
    @Override
    public String getNString(String columnLabel) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based national string read.
        String result = getResultSet().getNString(columnLabel);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#getNCharacterStream(int)
     */
    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Reader returned unwrapped, and characters read from it later are not measured.
        Reader result = getResultSet().getNCharacterStream(columnIndex);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#getNCharacterStream(java.lang.String)
     */
    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based national character stream read.
        Reader result = getResultSet().getNCharacterStream(columnLabel);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateNCharacterStream(int, java.io.Reader, long)
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Long length variant. The length is forwarded as a long without narrowing, so values
        // above the int range reach the driver intact.
        getResultSet().updateNCharacterStream(columnIndex, x, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateNCharacterStream(java.lang.String, java.io.Reader, long)
     */
    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based national character stream update with a long length.
        getResultSet().updateNCharacterStream(columnLabel, reader, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream, long)
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Long-length ASCII update. It is distinct from the int overload above, and both delegate
        // to the matching driver overload.
        getResultSet().updateAsciiStream(columnIndex, x, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream, long)
     */
    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Long-length binary stream update, forwarded unchanged.
        getResultSet().updateBinaryStream(columnIndex, x, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader, long)
     */
    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Long-length character stream update, forwarded unchanged.
        getResultSet().updateCharacterStream(columnIndex, x, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream, long)
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based long-length ASCII stream update.
        getResultSet().updateAsciiStream(columnLabel, x, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream, long)
     */
    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based long-length binary stream update.
        getResultSet().updateBinaryStream(columnLabel, x, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader, long)
     */
    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based long-length character stream update.
        getResultSet().updateCharacterStream(columnLabel, reader, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateBlob(int, java.io.InputStream, long)
     */
    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Builds the Blob from the stream inside the driver. The length says how many bytes the
        // driver should read.
        getResultSet().updateBlob(columnIndex, inputStream, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateBlob(java.lang.String, java.io.InputStream, long)
     */
    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based stream-to-Blob update.
        getResultSet().updateBlob(columnLabel, inputStream, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateClob(int, java.io.Reader, long)
     */
    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Builds the Clob from the Reader inside the driver, using the given character count.
        getResultSet().updateClob(columnIndex, reader, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateClob(java.lang.String, java.io.Reader, long)
     */
    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based Reader-to-Clob update.
        getResultSet().updateClob(columnLabel, reader, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateNClob(int, java.io.Reader, long)
     */
    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Builds the NClob from the Reader inside the driver, using the given length.
        getResultSet().updateNClob(columnIndex, reader, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateNClob(java.lang.String, java.io.Reader, long)
     */
    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based Reader-to-NClob update.
        getResultSet().updateNClob(columnLabel, reader, length);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateNCharacterStream(int, java.io.Reader)
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // No-length overload. The driver reads the Reader until it ends.
        getResultSet().updateNCharacterStream(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateNCharacterStream(java.lang.String, java.io.Reader)
     */
    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based no-length national character stream update.
        getResultSet().updateNCharacterStream(columnLabel, reader);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream)
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // No-length ASCII update. The driver reads the stream to its end.
        getResultSet().updateAsciiStream(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream)
     */
    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // No-length binary stream update. The driver consumes the stream fully.
        getResultSet().updateBinaryStream(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader)
     */
    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // No-length character stream update, read to the end by the driver.
        getResultSet().updateCharacterStream(columnIndex, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream)
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based no-length ASCII stream update.
        getResultSet().updateAsciiStream(columnLabel, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream)
     */
    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based no-length binary stream update.
        getResultSet().updateBinaryStream(columnLabel, x);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader)
     */
    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based no-length character stream update.
        getResultSet().updateCharacterStream(columnLabel, reader);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateBlob(int, java.io.InputStream)
     */
    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // No-length Blob update. The driver reads the stream to its end.
        getResultSet().updateBlob(columnIndex, inputStream);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateBlob(java.lang.String, java.io.InputStream)
     */
    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based no-length Blob update.
        getResultSet().updateBlob(columnLabel, inputStream);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateClob(int, java.io.Reader)
     */
    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // No-length Clob update from a Reader consumed by the driver.
        getResultSet().updateClob(columnIndex, reader);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateClob(java.lang.String, java.io.Reader)
     */
    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based no-length Clob update.
        getResultSet().updateClob(columnLabel, reader);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateNClob(int, java.io.Reader)
     */
    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // No-length NClob update from a Reader.
        getResultSet().updateNClob(columnIndex, reader);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.ResultSet#updateNClob(java.lang.String, java.io.Reader)
     */
    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {

        used = true;

        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }

        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        // Name-based no-length NClob update.
        getResultSet().updateNClob(columnLabel, reader);

        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    // JDBC 4.1

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        // Typed reads only set used and mark usage. They open no statistics record and no profiler
        // bracket, so they never appear in JadeJdbcProfiler or JadeStatistics timings. The driver
        // converts the column to the requested class, and a SQLException passes straight through.
        used = true;
        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        return getResultSet().getObject(columnIndex, type);
    }

    /**
     * Name-based typed read with the same reduced bookkeeping: used and markUsage only, with no
     * timing.
     */
    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        used = true;
        getJadeJdbcAbstractStatement().getJadeJdbcConnection().markUsage();
        return getResultSet().getObject(columnLabel, type);
    }
}
