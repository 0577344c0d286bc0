package brisaren.jade.jdbc;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * <H1>Description</H1>
 *
 * Wrapper for the JDBC Callable Statement. Every call is profiled and marks the connection as used; parameter setters
 * are also applied to the backup statement, if any, when the SQL is an insert, update or delete.
 *
 */
public class JadeJdbcCallableStatement extends JadeJdbcPreparedStatement implements CallableStatement {

    /**
     * Constructor for the CallableStatement object.
     *
     * @param con The connection that created the Statement.
     * @param stmt a Callable Statement
     * @throws SQLException If an error occurs creating the Statement.
     */
    protected JadeJdbcCallableStatement(JadeJdbcConnection con, CallableStatement stmt) throws SQLException {
        // con is the connection whose markUsage every method here calls. stmt becomes the delegate
        // that getCallableStatement casts back, so it must stay the CallableStatement given here.
        super(con, stmt);
    }

    /**
     * Returns the value of a JDBC ARRAY in the Java programming language.
     *
     * @param i The first parameter is 1, the second is 2, and so on.
     * @return The value as an Array object in the Java programming language. If the value was SQL NULL, the value null
     *         is returned.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Array getArray(int i) throws SQLException {
        // The record is created only while the JDBC profiler or the statistics collector is
        // running; otherwise it stays null. The same two-part test guards markEnd, so a begin mark
        // and its end mark are taken under one condition. Every method in this class follows this
        // pattern.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        // Usage is marked before the driver call, so the connection counts as used even when the
        // call below throws.
        getJadeJdbcConnection().markUsage();
        // An SQLException from the driver leaves the method here, before markEnd, so a failed call
        // gets a begin mark but no end mark.
        Array result = this.getCallableStatement().getArray(i);
        // The test is evaluated again rather than checking statisticsRecord for null. Whether
        // markEnd runs depends on the profiling state at this moment.
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC ARRAY parameter in the Java programming language.
     *
     * @param parameterName The name of the parameter
     * @return The value as an Array object. If the value was SQL NULL, the value null is returned.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Array getArray(String parameterName) throws SQLException {
        // Same profile-and-delegate sequence as getArray(int). Reading an OUT value never touches
        // the backup statement. The parameter name must match one registered with
        // registerOutParameter(String, ...).
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Array result = this.getCallableStatement().getArray(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a <code>NUMERIC</code> parameter as a <code>java.math.BigDecimal</code>
     * object in the Java programming language.
     *
     * @param parameterIndex The first parameter is 1, the second is 2, and so on.
     * @return The parameter value. If the value was <code>SQL</code> <code>NULL</code>, the value null is returned.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        // SQL NULL comes back as null here, so no wasNull call is needed to detect it. Reads are
        // not mirrored to the backup statement.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        BigDecimal result = this.getCallableStatement().getBigDecimal(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a <code>NUMERIC</code> parameter as a <code>java.math.BigDecimal</code> with the specified
     * scale.
     *
     * @param parameterIndex The first parameter is 1, the second is 2, and so on.
     * @param scale the number of digits to the right of the decimal point
     * @return The parameter value. If the value was <code>SQL</code> <code>NULL</code>, the value null is returned.
     * @exception SQLException if there is something wrong in the database.
     * @deprecated Replaced by {@link #getBigDecimal(int)
     *             getBigDecimal(int parameterIndex)}
     */
    @Override
    @Deprecated
    public final BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        // Deprecated overload kept for the CallableStatement contract. The scale goes to the
        // driver unchanged, for example scale 2 asks for two digits after the point.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        BigDecimal result = this.getCallableStatement().getBigDecimal(parameterIndex, scale);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>NUMERIC</code> parameter as a <code>java.math.BigDecimal</code> in the Java
     * programming language.
     *
     * @param parameterName The name of the parameter
     * @return the parameter value; if the value is SQL <code>NULL</code>, the value returned is <code>null</code>
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final BigDecimal getBigDecimal(String parameterName) throws SQLException {
        // Named form of getBigDecimal(int). Null stands for SQL NULL, and the value comes only
        // from the primary statement.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        BigDecimal result = this.getCallableStatement().getBigDecimal(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>BLOB</code> parameter as a <code>Blob</code>.
     *
     * @param i The first parameter is 1, the second is 2, and so on.
     * @return The value as a Blob in the Java programming language. If the value was SQL NULL, the value null is
     *         returned.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Blob getBlob(int i) throws SQLException {
        // Only obtaining the Blob is timed. Reading its bytes later happens on the driver object
        // and is not profiled here.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Blob result = this.getCallableStatement().getBlob(i);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>BLOB</code> parameter as a Blob.
     *
     * @param parameterName the name of the parameter whose value is to be returned
     * @return The parameter value. If the value is SQL NULL, the value returned is null.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Blob getBlob(String parameterName) throws SQLException {
        // Named form of getBlob(int). Later reads of the returned Blob fall outside the timed
        // section.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Blob result = this.getCallableStatement().getBlob(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a <code>BIT</code> parameter as a <code>boolean</code> in the Java programming language.
     *
     * @param parameterIndex The first parameter is 1, the second is 2, and so on.
     * @return The parameter value. If the value was <code>SQL</code> <code>NULL</code>, the value <code>false</code>
     *         is returned.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final boolean getBoolean(int parameterIndex) throws SQLException {
        // SQL NULL reads as false, which cannot be told apart from a real false without calling
        // wasNull next.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        boolean result = this.getCallableStatement().getBoolean(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>BIT</code> in the Java programming language.
     *
     * @param parameterName The name of the parameter
     * @return The parameter value. If the value was SQL <code>NULL</code>, the value <code>false</code> is returned.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final boolean getBoolean(String parameterName) throws SQLException {
        // Named form of getBoolean(int). SQL NULL again reads as false, so check wasNull straight
        // after.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        boolean result = this.getCallableStatement().getBoolean(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a <code>TINYINT</code> parameter as a <code>byte</code> in the Java programming language.
     *
     * @param parameterIndex The first parameter is 1, the second is 2, and so on.
     * @return The parameter value. If the value was <code>SQL</code> <code>NULL</code>, the result is <code>0</code>.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final byte getByte(int parameterIndex) throws SQLException {
        // SQL NULL reads as 0. Call wasNull before any other getter to tell it apart from a stored
        // zero.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        byte result = this.getCallableStatement().getByte(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>TINYINT</code> in the Java programming language.
     *
     * @param parameterName The name of the parameter
     * @return The parameter value. If the value was SQL <code>NULL</code>, the result is <code>0</code>.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final byte getByte(String parameterName) throws SQLException {
        // Named form of getByte(int). A 0 result is ambiguous until wasNull is checked.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        byte result = this.getCallableStatement().getByte(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a <code>VARBINARY</code> or <code>LONGVARBINARY</code> parameter as a <code>byte</code>
     * array in the Java programming language.
     *
     * @param parameterIndex The first parameter is 1, the second is 2, and so on.
     * @return A byte array containing the bytes making up the value. If the value was <code>SQL</code> <code>NULL</code>,
     *         then the value returned is <code>null</code>.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final byte[] getBytes(int parameterIndex) throws SQLException {
        // Returns the array produced by the driver. SQL NULL gives null rather than an empty
        // array.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        byte[] result = this.getCallableStatement().getBytes(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>BINARY</code> or <code>VARBINARY</code> in the Java programming language.
     *
     * @param parameterName The name of the parameter
     * @return the parameter value; if the value is SQL <code>NULL</code>, the value returned is <code>null</code>
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final byte[] getBytes(String parameterName) throws SQLException {
        // Named form of getBytes(int). Null stands for SQL NULL, and a zero-length array is a real
        // empty value.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        byte[] result = this.getCallableStatement().getBytes(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Gets the CallableStatement attribute of the JadeJdbcCallableStatement object
     *
     * @return The CallableStatement value
     */
    protected final CallableStatement getCallableStatement() {
        // This cast holds as long as getStatement returns the CallableStatement that the
        // constructor passed to the superclass. Every getter, setter and registerOutParameter here
        // goes through this delegate.
        return (CallableStatement) this.getStatement();
    }

    /**
     * Returns the value of a JDBC <code>CLOB</code> in the Java programming language.
     *
     * @param i The first parameter is 1, the second is 2, and so on.
     * @return the parameter value; if the value is SQL <code>NULL</code>, the value returned is <code>null</code>
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Clob getClob(int i) throws SQLException {
        // Only obtaining the Clob is timed. Reading characters from it later is not profiled.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Clob result = this.getCallableStatement().getClob(i);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>CLOB</code> in the Java programming language.
     *
     * @param parameterName the name of the parameter
     * @return the parameter value; if the value is SQL <code>NULL</code>, the value returned is <code>null</code>
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Clob getClob(String parameterName) throws SQLException {
        // Named form of getClob(int). The returned Clob comes from the driver and is read outside
        // the timed section.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Clob result = this.getCallableStatement().getClob(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>DATE</code> parameter as a <code>java.sql.Date</code>.
     *
     * @param parameterIndex The first parameter is 1, the second is 2, and so on.
     * @return The Date value
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Date getDate(int parameterIndex) throws SQLException {
        // SQL NULL gives null. Without a Calendar, the driver applies its default time zone.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Date result = this.getCallableStatement().getDate(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>DATE</code> parameter as a <code>java.sql.Date</code>, using the given
     * calendar.
     *
     * @param parameterIndex The first parameter is 1, the second is 2, and so on.
     * @param cal the calendar used to construct the date
     * @return The Date value
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        // The Calendar goes to the driver as given. Its time zone decides how the stored date is
        // turned into a java.sql.Date.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Date result = this.getCallableStatement().getDate(parameterIndex, cal);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>DATE</code> parameter as a <code>java.sql.Date</code>.
     *
     * @param parameterName The name of the parameter
     * @return The Date value
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Date getDate(String parameterName) throws SQLException {
        // Named form of getDate(int). Null stands for SQL NULL.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Date result = this.getCallableStatement().getDate(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>DATE</code> parameter as a <code>java.sql.Date</code>, using the given
     * calendar.
     *
     * @param parameterName The name of the parameter
     * @param cal the calendar used to construct the date
     * @return The Date value
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Date getDate(String parameterName, Calendar cal) throws SQLException {
        // Named form of getDate(int, Calendar). The Calendar passes straight through to the
        // driver.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Date result = this.getCallableStatement().getDate(parameterName, cal);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>DOUBLE</code> parameter as a <code>double</code>.
     *
     * @param parameterIndex The first parameter is 1, the second is 2, and so on.
     * @return The Double value
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final double getDouble(int parameterIndex) throws SQLException {
        // SQL NULL reads as 0.0 under JDBC. Use wasNull to tell it apart from a stored zero.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        double result = this.getCallableStatement().getDouble(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>DOUBLE</code> parameter as a <code>double</code>.
     *
     * @param parameterName The name of the parameter
     * @return The Double value
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final double getDouble(String parameterName) throws SQLException {
        // Named form of getDouble(int). A 0.0 result needs a wasNull check.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        double result = this.getCallableStatement().getDouble(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>FLOAT</code> parameter as a <code>float</code>.
     *
     * @param parameterIndex The first parameter is 1, the second is 2, and so on.
     * @return The Float value
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final float getFloat(int parameterIndex) throws SQLException {
        // SQL NULL reads as 0.0f. Use wasNull to tell it apart from a stored zero.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        float result = this.getCallableStatement().getFloat(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>FLOAT</code> parameter as a <code>float</code>.
     *
     * @param parameterName The name of the parameter
     * @return The Float value
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final float getFloat(String parameterName) throws SQLException {
        // Named form of getFloat(int). A zero result needs a wasNull check.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        float result = this.getCallableStatement().getFloat(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>INTEGER</code> in the Java programming language.
     *
     * @param parameterIndex The JDBC parameter number
     * @return The parameter value. If the value is SQL <code>NULL</code>, the result is <code>0</code>.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final int getInt(int parameterIndex) throws SQLException {
        // SQL NULL reads as 0. Call wasNull straight after, before any other getter, to
        // distinguish it.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        int result = this.getCallableStatement().getInt(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>INTEGER</code> in the Java programming language.
     *
     * @param parameterName The name of the parameter
     * @return The parameter value. If the value is SQL <code>NULL</code>, the result is <code>0</code>.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final int getInt(String parameterName) throws SQLException {
        // Named form of getInt(int). A 0 result is ambiguous until wasNull is checked.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        int result = this.getCallableStatement().getInt(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>BIGINT</code> parameter as a <code>long</code>.
     *
     * @param parameterIndex The first parameter is 1, the second is 2, and so on.
     * @return The Long value
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final long getLong(int parameterIndex) throws SQLException {
        // SQL NULL reads as 0L. Use wasNull to distinguish it.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        long result = this.getCallableStatement().getLong(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>BIGINT</code> parameter as a <code>long</code>.
     *
     * @param parameterName The name of the parameter
     * @return The Long value
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final long getLong(String parameterName) throws SQLException {
        // Named form of getLong(int). A 0L result needs a wasNull check.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        long result = this.getCallableStatement().getLong(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a parameter as an <code>Object</code>.
     *
     * @param parameterIndex The first parameter is 1, the second is 2, and so on.
     * @return The Object value
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Object getObject(int parameterIndex) throws SQLException {
        // The Java type of the result is chosen by the driver from the registered SQL type. Null
        // stands for SQL NULL.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Object result = this.getCallableStatement().getObject(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a parameter as an <code>Object</code>, using the given type map.
     *
     * @param i The first parameter is 1, the second is 2, and so on.
     * @param map the mapping from SQL type names to Java classes
     * @return The Object value
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Object getObject(int i, Map map) throws SQLException {
        // The raw Map is handed to the driver unchanged. The mapping decides which Java class a
        // user-defined type becomes.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Object result = this.getCallableStatement().getObject(i, map);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a parameter as an <code>Object</code>.
     *
     * @param parameterName The name of the parameter
     * @return The Object value
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Object getObject(String parameterName) throws SQLException {
        // Named form of getObject(int). The driver picks the result type from the registered SQL
        // type.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Object result = this.getCallableStatement().getObject(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a parameter as an <code>Object</code>, using the given type map.
     *
     * @param parameterName The name of the parameter
     * @param map the mapping from SQL type names to Java classes
     * @return The Object value
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Object getObject(String parameterName, Map map) throws SQLException {
        // Named form of getObject(int, Map). The raw Map goes to the driver unchanged.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Object result = this.getCallableStatement().getObject(parameterName, map);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>REF(&lt;structured-type&gt;)</code> parameter as a <code>Ref</code> object in
     * the Java programming language.
     *
     * @param i The first parameter is 1, the second is 2, and so on.
     * @return A <code>Ref</code> object representing an SQL <code>REF</code> value
     * @exception SQLException If a database access error occurs
     */
    @Override
    public final Ref getRef(int i) throws SQLException {
        // Returns the driver's Ref for a REF OUT parameter. Dereferencing it later is not
        // profiled.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Ref result = this.getCallableStatement().getRef(i);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>REF(&lt;structured-type&gt;)</code> parameter as a <code>Ref</code> object in
     * the Java programming language.
     *
     * @param parameterName The name of the parameter
     * @return A <code>Ref</code> object representing an SQL <code>REF</code> value
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Ref getRef(String parameterName) throws SQLException {
        // Named form of getRef(int). Null stands for SQL NULL.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Ref result = this.getCallableStatement().getRef(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>SMALLINT</code> parameter as a <code>short</code>.
     *
     * @param parameterIndex The first parameter is 1, the second is 2, and so on.
     * @return The Short value
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final short getShort(int parameterIndex) throws SQLException {
        // SQL NULL reads as 0. Use wasNull to distinguish it.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        short result = this.getCallableStatement().getShort(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>SMALLINT</code> parameter as a <code>short</code>.
     *
     * @param parameterName The name of the parameter
     * @return The Short value
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final short getShort(String parameterName) throws SQLException {
        // Named form of getShort(int). A 0 result needs a wasNull check.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        short result = this.getCallableStatement().getShort(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>CHAR</code>, <code>VARCHAR</code>, or <code>LONGVARCHAR</code> in the Java
     * programming language.
     *
     * @param parameterIndex The first parameter is 1, the second is 2, and so on.
     * @return The parameter value. If the value is SQL <code>NULL</code>, the result is <code>null</code>.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final String getString(int parameterIndex) throws SQLException {
        // Null stands for SQL NULL. An empty string is a real value and is returned as is.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        String result = this.getCallableStatement().getString(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>CHAR</code>, <code>VARCHAR</code>, or <code>LONGVARCHAR</code> in the Java
     * programming language.
     *
     * @param parameterName The name of the parameter
     * @return The parameter value. If the value is SQL <code>NULL</code>, the result is <code>null</code>.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final String getString(String parameterName) throws SQLException {
        // Named form of getString(int). Null stands for SQL NULL.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        String result = this.getCallableStatement().getString(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>TIME</code> in the Java programming language.
     *
     * @param parameterIndex The first parameter is 1, the second is 2, and so on.
     * @return The parameter value. If the value is SQL <code>NULL</code>, the result is <code>null</code>.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Time getTime(int parameterIndex) throws SQLException {
        // SQL NULL gives null. Without a Calendar, the driver applies its default time zone.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Time result = this.getCallableStatement().getTime(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /** Returns the value of a JDBC <code>TIME</code> parameter, using the given calendar. */
    @Override
    public final Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        // The Calendar goes to the driver unchanged and sets the time zone used to build the Time.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Time result = this.getCallableStatement().getTime(parameterIndex, cal);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>TIME</code> in the Java programming language.
     *
     * @param parameterName The name of the parameter
     * @return The parameter value. If the value is SQL <code>NULL</code>, the result is <code>null</code>.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Time getTime(String parameterName) throws SQLException {
        // Named form of getTime(int). Null stands for SQL NULL.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Time result = this.getCallableStatement().getTime(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /** Returns the value of a JDBC <code>TIME</code> parameter, using the given calendar. */
    @Override
    public final Time getTime(String parameterName, Calendar cal) throws SQLException {
        // Named form of getTime(int, Calendar). The Calendar passes straight through.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Time result = this.getCallableStatement().getTime(parameterName, cal);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>TIMESTAMP</code> in the Java programming language.
     *
     * @param parameterIndex The first parameter is 1, the second is 2, and so on.
     * @return The parameter value. If the value is SQL <code>NULL</code>, the result is <code>null</code>.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Timestamp getTimestamp(int parameterIndex) throws SQLException {
        // SQL NULL gives null. Without a Calendar, the driver's default time zone applies.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Timestamp result = this.getCallableStatement().getTimestamp(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /** Returns the value of a JDBC <code>TIMESTAMP</code> parameter, using the given calendar. */
    @Override
    public final Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        // The Calendar goes to the driver unchanged and sets the time zone used to build the
        // Timestamp.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Timestamp result = this.getCallableStatement().getTimestamp(parameterIndex, cal);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>TIMESTAMP</code> in the Java programming language.
     *
     * @param parameterName The name of the parameter
     * @return The parameter value. If the value is SQL <code>NULL</code>, the result is <code>null</code>.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final Timestamp getTimestamp(String parameterName) throws SQLException {
        // Named form of getTimestamp(int). Null stands for SQL NULL.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Timestamp result = this.getCallableStatement().getTimestamp(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /** Returns the value of a JDBC <code>TIMESTAMP</code> parameter, using the given calendar. */
    @Override
    public final Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        // Named form of getTimestamp(int, Calendar). The Calendar passes straight through.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Timestamp result = this.getCallableStatement().getTimestamp(parameterName, cal);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>DATALINK</code> in the Java programming language.
     *
     * @param parameterIndex The first parameter is 1, the second is 2,...
     * @return A <code>java.net.URL</code> object representing the URL
     * @exception SQLException If a database access error occurs
     */
    @Override
    public final URL getURL(int parameterIndex) throws SQLException {
        // The driver builds the URL. A value it cannot turn into a URL surfaces as its
        // SQLException, before markEnd.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        URL result = this.getCallableStatement().getURL(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Returns the value of a JDBC <code>DATALINK</code> in the Java programming language.
     *
     * @param parameterName The name of the parameter
     * @return A <code>java.net.URL</code> object representing the URL
     * @exception SQLException If a database access error occurs
     */
    @Override
    public final URL getURL(String parameterName) throws SQLException {
        // Named form of getURL(int). Driver failures propagate before markEnd.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        URL result = this.getCallableStatement().getURL(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Registers the parameter in ordinal position <I>parameterIndex</I> to be of JDBC type <code>sqlType</code>. This
     * method must be called before a stored procedure is executed.
     *
     * @param parameterIndex The first parameter is 1, the second is 2, and so on.
     * @param sqlType The JDBC type code defined by <code>java.sql.Types</code>. If the parameter is of JDBC type <code>NUMERIC</code>
     *            or <code>DECIMAL</code>, the version of <code>registerOutParameter</code> that accepts a
     *            scale value should be used.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        // Registration goes to the primary statement only. Even for insert, update or delete SQL,
        // the backup statement gets no OUT registration.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().registerOutParameter(parameterIndex, sqlType);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Registers the parameter in ordinal position <I>parameterIndex</I> to be of JDBC type <code>sqlType</code>, with
     * the given scale. This method must be called before a stored procedure is executed.
     *
     * @param parameterIndex The first parameter is 1, the second is 2, and so on.
     * @param sqlType The JDBC type code defined by <code>java.sql.Types</code>.
     * @param scale The desired number of digits to the right of the decimal point.
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        // Scale form of registration, meant for NUMERIC and DECIMAL. For example, scale 2 gives
        // values such as 12.34. The backup is not registered.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().registerOutParameter(parameterIndex, sqlType, scale);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Registers the designated output parameter. This version of the method <code>registerOutParameter</code>
     * should be used for a user-defined or <code>REF</code> output parameter.
     *
     * <P>
     * [NOTE: When reading the value of an out parameter, the correct <code>getXXX</code> method to use is the one that
     * matches the registered type rather than the actual JDBC type.]
     *
     * @param paramIndex the first parameter is 1, the second is 2,...
     * @param sqlType a value from {@link java.sql.Types}
     * @param typeName the fully-qualified name of an SQL structured type
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void registerOutParameter(int paramIndex, int sqlType, String typeName) throws SQLException {
        // Registration for user-defined or REF OUT parameters. typeName passes through unchanged,
        // and the backup is not registered.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().registerOutParameter(paramIndex, sqlType, typeName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Registers the parameter named <I>parameterName</I> to be of JDBC type <code>sqlType</code>. All OUT parameters
     * must be registered before a stored procedure is executed.
     *
     * @param parameterName The name of the parameter
     * @param sqlType A value from on the constants in the class {@link java.sql.Types}
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        // Named registration goes to the primary statement only. It must come before execution for
        // the value to be readable.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().registerOutParameter(parameterName, sqlType);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Registers the parameter named <I>parameterName</I> to be of JDBC type <code>sqlType</code>, with the given
     * scale. All OUT parameters must be registered before a stored procedure is executed.
     *
     * @param parameterName The name of the parameter
     * @param scale The desired number of digits to the right of the decimal point. It must be greater than or equal to
     *            zero.
     * @param sqlType A value from on the constants in the class {@link java.sql.Types}
     * @exception SQLException if there is something wrong in the database.
     */
    @Override
    public final void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        // Named registration with scale, which must be zero or more. The backup statement is not
        // registered.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().registerOutParameter(parameterName, sqlType, scale);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /** Registers the named output parameter for a user-defined or <code>REF</code> type. */
    @Override
    public final void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        // Named registration for user-defined or REF OUT parameters. typeName passes through, and
        // the backup is not registered.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().registerOutParameter(parameterName, sqlType, typeName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
    }

    /**
     * Sets the designated parameter to the given input stream, which will have the specified number of ascii bytes. When
     * a very large ascii value is input to a <code>LONGVARCHAR</code> parameter, it may be more practical to send it
     * via a <code>java.io.InputStream</code>. Data will be read from the stream as needed until end-of-file is
     * reached. The JDBC driver will do any necessary conversion from ascii to the database char format. <P>
     *
     * <B>Note:</B> This stream object can either be a standard Java stream object or your own subclass that implements
     * the standard interface.
     *
     * @param parameterName the name of the parameter
     * @param length the number of bytes in the stream
     * @param x The Java input stream that contains the ascii parameter value
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        // int-length overload. length counts bytes. The same stream object is handed to both the
        // primary and, for insert, update or delete, the backup statement.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setAsciiStream(parameterName, x, length);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        // Mirroring happens only after the primary setter has returned. If the driver throws, the
        // exception leaves the method before this point, and the backup keeps whatever it held for
        // this parameter before.
        if (this.getBackupStatement() != null) {
            // The SQL is passed through JadeStringUtil.stripBlanks and lower-cased before the
            // prefix test, so "INSERT ...", "Update ..." and "delete ..." all match. SQL that
            // starts with "call" or "{call" does not match, and in that case the backup statement
            // gets no value. Every setter below repeats this test.
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            // The backup statement is cast to CallableStatement. Whenever getBackupStatement
            // returns non-null for an insert, update or delete, it must be a CallableStatement, or
            // the cast throws ClassCastException after the primary value is already set.
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setAsciiStream(parameterName, x, length);
            }
        }
    }

    /**
     * Sets the designated parameter to a <code>java.math.BigDecimal</code> value. The driver converts this to a SQL
     * <code>NUMERIC</code> value when it sends it to the database.
     *
     * @param parameterName the name of the parameter
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        // A null BigDecimal goes to both statements as given. The backup receives the same object
        // after the primary accepted it.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setBigDecimal(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setBigDecimal(parameterName, x);
            }
        }
    }

    /**
     * Sets the designated parameter to the given input stream. When a very large binary value is input to a <code>LONGVARBINARY</code>
     * parameter, it may be more practical to send it via a <code>java.io.InputStream</code>. Data will be read from
     * the stream as needed until end-of-file is reached. <P>
     *
     * <B>Note:</B> This stream object can either be a standard Java stream object or your own subclass that implements
     * the standard interface.
     *
     * @param parameterName the name of the parameter
     * @param x the java input stream which contains the binary parameter value
     * @param length the number of bytes in the stream
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        // length counts bytes. The same InputStream object is passed to the backup when the SQL is
        // an insert, update or delete.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setBinaryStream(parameterName, x, length);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setBinaryStream(parameterName, x, length);
            }
        }
    }

    /**
     * Sets the designated parameter to the given Java <code>boolean</code> value. The driver converts this to a SQL
     * <code>BIT</code> value when it sends it to the database.
     *
     * @param parameterName the name of the parameter
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setBoolean(String parameterName, boolean x) throws SQLException {
        // The same boolean is mirrored to the backup after the primary setter succeeds.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setBoolean(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setBoolean(parameterName, x);
            }
        }
    }

    /**
     * Sets the designated parameter to a Java <code>byte</code> value. The driver converts this to a SQL <code>TINYINT</code>
     * value when it sends it to the database.
     *
     * @param parameterName the name of the parameter
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setByte(String parameterName, byte x) throws SQLException {
        // The same byte is mirrored to the backup after the primary setter succeeds.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setByte(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setByte(parameterName, x);
            }
        }
    }

    /**
     * Sets the designated parameter to a Java array of bytes. The JDBC driver converts this to a SQL value of type
     * <code>VARBINARY</code> or <code>LONGVARBINARY</code> (depending on the argument's size relative to the driver's
     * limits on <code>VARBINARY</code> values) when it sends it to the database.
     *
     * @param parameterName the name of the parameter
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setBytes(String parameterName, byte[] x) throws SQLException {
        // The same array reference, not a copy made here, goes to both statements.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setBytes(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setBytes(parameterName, x);
            }
        }
    }

    /**
     * Sets the designated parameter to the given <code>Reader</code> object, which is the given number of
     * characters long. When a very large UNICODE value is input to a <code>LONGVARCHAR</code> parameter, it may be
     * more practical to send it via a <code>java.io.Reader</code> object. The data will be read from the stream as
     * needed until end-of-file is reached. The JDBC driver will do any necessary conversion from UNICODE to the
     * database char format.
     *
     * <P>
     * <B>Note:</B> This stream object can either be a standard Java stream object or your own subclass that implements
     * the standard interface.
     *
     * @param parameterName the name of the parameter
     * @param reader the java reader which contains the UNICODE data
     * @param length the number of characters in the stream
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        // length counts characters, not bytes. The same Reader object is passed to the backup for
        // insert, update or delete SQL.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setCharacterStream(parameterName, reader, length);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setCharacterStream(parameterName, reader, length);
            }
        }
    }

    /**
     * Sets the designated parameter to the given <code>java.sql.Date</code> value. The driver converts this to a SQL
     * <code>DATE</code> value when it sends it to the database.
     *
     * @param parameterName the name of the parameter
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setDate(String parameterName, Date x) throws SQLException {
        // Without a Calendar, each driver applies its own default time zone to the date, for the
        // primary and the backup alike.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setDate(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setDate(parameterName, x);
            }
        }
    }

    /**
     * Sets the designated parameter to the given <code>java.sql.Date</code> value, using the given
     * <code>Calendar</code> object. The driver uses the <code>Calendar</code> object to construct an SQL
     * <code>DATE</code> value, which the driver then sends to the database. With a a <code>Calendar</code> object,
     * the driver can calculate the date taking into account a custom timezone and locale. If no <code>Calendar</code>
     * object is specified, the driver uses the default timezone and locale.
     *
     * @param x the parameter value
     * @param cal the <code>Calendar</code> object the driver will use to construct the date
     * @param parameterName the name of the parameter
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        // The same Calendar object goes to both statements, so both convert the date with one time
        // zone.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setDate(parameterName, x, cal);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setDate(parameterName, x, cal);
            }
        }
    }

    /**
     * Sets the designated parameter to a Java <code>double</code> value. The driver converts this to a SQL <code>DOUBLE</code>
     * value when it sends it to the database.
     *
     * @param parameterName the name of the parameter
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setDouble(String parameterName, double x) throws SQLException {
        // The same double is mirrored to the backup after the primary setter succeeds.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setDouble(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setDouble(parameterName, x);
            }
        }
    }

    /**
     * Sets the designated parameter to a Java <code>float</code> value. The driver converts this to a SQL <code>FLOAT</code>
     * value when it sends it to the database.
     *
     * @param parameterName the name of the parameter
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setFloat(String parameterName, float x) throws SQLException {
        // The same float is mirrored to the backup after the primary setter succeeds.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setFloat(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setFloat(parameterName, x);
            }
        }
    }

    /**
     * Sets the designated parameter to a Java <code>int</code> value. The driver converts this to a SQL <code>INTEGER</code>
     * value when it sends it to the database.
     *
     * @param parameterName the name of the parameter
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setInt(String parameterName, int x) throws SQLException {
        // The same int is mirrored to the backup after the primary setter succeeds.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setInt(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setInt(parameterName, x);
            }
        }
    }

    /**
     * Sets the designated parameter to a Java <code>long</code> value. The driver converts this to a SQL <code>BIGINT</code>
     * value when it sends it to the database.
     *
     * @param parameterName the name of the parameter
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setLong(String parameterName, long x) throws SQLException {
        // The same long is mirrored to the backup after the primary setter succeeds.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setLong(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setLong(parameterName, x);
            }
        }
    }

    /**
     * Sets the designated parameter to SQL <code>NULL</code>. <P>
     *
     * Note: You must specify the parameter's SQL type.
     *
     * @param parameterName the name of the parameter
     * @param sqlType SQL type code defined by <code>java.sql.Types</code>
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setNull(String parameterName, int sqlType) throws SQLException {
        // sqlType goes unchanged to both statements, so the backup's parameter is typed the same
        // way as the primary's.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setNull(parameterName, sqlType);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setNull(parameterName, sqlType);
            }
        }
    }

    /**
     * Sets the designated parameter to SQL <code>NULL</code>. This version of the method <code>setNull</code>
     * should be used for user-defined types and REF type parameters. Examples of user-defined types include:
     * <code>STRUCT</code>, <code>DISTINCT</code>, <code>JAVA_OBJECT</code>, and named array types.
     *
     * <P>
     * <B>Note:</B> To be portable, applications must give the SQL type code and the fully-qualified SQL type name when
     * specifying a NULL user-defined or REF parameter. In the case of a user-defined type the name is the type name of
     * the parameter itself. For a REF parameter the name is the type name of the referenced type.
     *
     * <P>
     * Although it is intended for user-defined and Ref parameters, this method may be used to set a null parameter of
     * any JDBC type. If the parameter does not have a user-defined or REF type, the given typeName is ignored.
     *
     * @param parameterName the name of the parameter
     * @param sqlType a value from <code>java.sql.Types</code>
     * @param typeName the fully-qualified name of an SQL user-defined type.
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        // sqlType and typeName are mirrored together, so a NULL of a user-defined or REF type
        // keeps its type name on the backup.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setNull(parameterName, sqlType, typeName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setNull(parameterName, sqlType, typeName);
            }
        }
    }

    /**
     * <p>
     * Sets the value of a parameter using an object. The second argument must be an object type; for integral values, the
     * java.lang equivalent objects should be used.
     *
     * @param parameterName the name of the parameter
     * @param x the object containing the input parameter value
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setObject(String parameterName, Object x) throws SQLException {
        // The driver infers the SQL type from the object's class, once for the primary and once
        // for the backup.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setObject(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setObject(parameterName, x);
            }
        }
    }

    /**
     * <p>
     * Sets the value of a parameter using an object. The second argument must be an object type; for integral values, the
     * java.lang equivalent objects should be used.
     *
     * @param parameterName the name of the parameter
     * @param x the object containing the input parameter value
     * @param targetSqlType the SQL type to be sent to the database
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        // targetSqlType is mirrored unchanged, so both statements convert the object to the same
        // SQL type.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setObject(parameterName, x, targetSqlType);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setObject(parameterName, x, targetSqlType);
            }
        }
    }

    /**
     * <p>
     * Sets the value of a parameter using an object. The second argument must be an object type; for integral values, the
     * java.lang equivalent objects should be used.
     *
     * @param parameterName the name of the parameter
     * @param x the object containing the input parameter value
     * @param scale For java.sql.Types.DECIMAL or java.sql.Types.NUMERIC types, this is the number of digits after the
     *            decimal. For all other types, this value will be ignored.
     * @exception SQLException if a database access error occurs
     * @param targetSqlType the SQL type to be sent to the database
     */
    @Override
    public final void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        // scale matters only for DECIMAL and NUMERIC, for example scale 2 for 12.34. Both
        // statements receive the same value.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setObject(parameterName, x, targetSqlType, scale);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setObject(parameterName, x, targetSqlType, scale);
            }
        }
    }

    /**
     * Sets the designated parameter to a Java <code>short</code> value. The driver converts this to a SQL <code>SMALLINT</code>
     * value when it sends it to the database.
     *
     * @param parameterName the name of the parameter
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setShort(String parameterName, short x) throws SQLException {
        // The same short is mirrored to the backup after the primary setter succeeds.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setShort(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setShort(parameterName, x);
            }
        }
    }

    /**
     * Sets the designated parameter to a Java <code>String</code> value. The driver converts this to a SQL <code>VARCHAR</code>
     * or <code>LONGVARCHAR</code> value (depending on the argument's size relative to the driver's limits on <code>VARCHAR</code>
     * values) when it sends it to the database.
     *
     * @param parameterName the name of the parameter
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setString(String parameterName, String x) throws SQLException {
        // A null String goes to both statements as given. An empty string is mirrored as a real
        // value.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setString(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setString(parameterName, x);
            }
        }
    }

    /**
     * Sets the designated parameter to the given <code>java.sql.Time</code> value. The driver converts this to a SQL
     * <code>TIME</code> value when it sends it to the database.
     *
     * @param x the parameter value
     * @param parameterName the name of the parameter
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setTime(String parameterName, Time x) throws SQLException {
        // Without a Calendar, each driver applies its default time zone to the primary and the
        // backup value.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setTime(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setTime(parameterName, x);
            }
        }
    }

    /**
     * Sets the designated parameter to the given <code>java.sql.Time</code> value, using the given
     * <code>Calendar</code> object. The driver uses the <code>Calendar</code> object to construct an SQL
     * <code>TIME</code> value, which the driver then sends to the database. With a a <code>Calendar</code> object,
     * the driver can calculate the time taking into account a custom timezone and locale. If no <code>Calendar</code>
     * object is specified, the driver uses the default timezone and locale.
     *
     * @param x the parameter value
     * @param parameterName the name of the parameter
     * @param cal the <code>Calendar</code> object the driver will use to construct the time
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        // The same Calendar object goes to both statements, so both convert the time with one time
        // zone.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setTime(parameterName, x, cal);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setTime(parameterName, x, cal);
            }
        }
    }

    /**
     * Sets the designated parameter to the given <code>java.sql.Timestamp</code> value. The driver converts this to
     * a SQL <code>TIMESTAMP</code> value when it sends it to the database.
     *
     * @param parameterName the name of the parameter
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        // Without a Calendar, each driver applies its default time zone to the primary and the
        // backup value.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setTimestamp(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setTimestamp(parameterName, x);
            }
        }
    }

    /**
     * Sets the designated parameter to the given <code>java.sql.Timestamp</code> value, using the given
     * <code>Calendar</code> object. The driver uses the <code>Calendar</code> object to construct an SQL
     * <code>TIMESTAMP</code> value, which the driver then sends to the database. With a a <code>Calendar</code>
     * object, the driver can calculate the timestamp taking into account a custom timezone and locale. If no <code>Calendar</code>
     * object is specified, the driver uses the default timezone and locale.
     *
     * @param x the parameter value
     * @param cal the <code>Calendar</code> object the driver will use to construct the timestamp
     * @param parameterName the name of the parameter
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        // The same Calendar object goes to both statements, so both build the timestamp with one
        // time zone.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setTimestamp(parameterName, x, cal);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setTimestamp(parameterName, x, cal);
            }
        }
    }

    /**
     * Sets the designated parameter to the given <code>java.net.URL</code> object. The driver converts this to a SQL
     * <code>DATALINK</code> value when it sends it to the database.
     *
     * @param parameterName the name of the parameter
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final void setURL(String parameterName, URL x) throws SQLException {
        // The same URL object is mirrored to the backup after the primary setter succeeds.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setURL(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setURL(parameterName, x);
            }
        }
    }

    /**
     * An OUT parameter may have the value of SQL NULL; wasNull reports whether the last value read has this special
     * value. Note that you must first call getXXX on a parameter to retrieve the value and then call wasNull() to check
     * if the value was SQL NULL.
     *
     * @return true if the last parameter read was SQL NULL
     * @exception SQLException if a database access error occurs
     */
    @Override
    public final boolean wasNull() throws SQLException {
        // Marks the connection as used like any other call, but reads no parameter, so the
        // driver's last-read state stays intact.
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // wasNull reports on the driver's last parameter read. The wrapper makes no read of its
        // own, so call it straight after the getter whose value is in question. This matters most
        // after primitive getters, where SQL NULL comes back as 0 or false.
        boolean result = this.getCallableStatement().wasNull();
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Index-based setters from the later JDBC interface follow the same profile, delegate, then
     * mirror sequence as the named setters. Unlike those, they are not final, so a subclass can
     * replace them.
     */
    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setRowId(parameterIndex, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setRowId(parameterIndex, x);
            }
        }
    }

    /**
     * The national-character value goes by index to both statements, with the same insert, update
     * or delete test.
     */
    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setNString(parameterIndex, value);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setNString(parameterIndex, value);
            }
        }
    }

    /**
     * long-length form. length counts characters, and the same Reader is handed to the backup.
     */
    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setNCharacterStream(parameterIndex, value, length);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setNCharacterStream(parameterIndex, value, length);
            }
        }
    }

    /**
     * The same NClob object goes to both statements when the SQL qualifies.
     */
    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setNClob(parameterIndex, value);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setNClob(parameterIndex, value);
            }
        }
    }

    /**
     * length counts characters. The same Reader object goes to the backup for insert, update or
     * delete SQL.
     */
    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setClob(parameterIndex, reader, length);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setClob(parameterIndex, reader, length);
            }
        }
    }

    /**
     * length counts bytes. The same InputStream object goes to the backup when the SQL qualifies.
     */
    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setBlob(parameterIndex, inputStream, length);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setBlob(parameterIndex, inputStream, length);
            }
        }
    }

    /**
     * length counts characters. The same Reader goes to both statements when the SQL qualifies.
     */
    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setNClob(parameterIndex, reader, length);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setNClob(parameterIndex, reader, length);
            }
        }
    }

    /**
     * The same SQLXML object goes to both statements when the SQL qualifies.
     */
    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setSQLXML(parameterIndex, xmlObject);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setSQLXML(parameterIndex, xmlObject);
            }
        }
    }

    /**
     * long-length form of the ascii setter. length counts bytes, and the same stream goes to the
     * backup.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setAsciiStream(parameterIndex, x, length);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setAsciiStream(parameterIndex, x, length);
            }
        }
    }

    /**
     * long-length form of the binary setter. length counts bytes, and the same stream goes to the
     * backup.
     */
    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setBinaryStream(parameterIndex, x, length);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setBinaryStream(parameterIndex, x, length);
            }
        }
    }

    /**
     * long-length form of the character setter. length counts characters, and the same Reader goes
     * to the backup.
     */
    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setCharacterStream(parameterIndex, reader, length);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setCharacterStream(parameterIndex, reader, length);
            }
        }
    }

    /**
     * No length is given, so the driver reads until end of stream. The same stream object then
     * goes to the backup.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setAsciiStream(parameterIndex, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setAsciiStream(parameterIndex, x);
            }
        }
    }

    /**
     * No length is given, so the driver reads until end of stream. The same stream object then
     * goes to the backup.
     */
    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setBinaryStream(parameterIndex, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setBinaryStream(parameterIndex, x);
            }
        }
    }

    /**
     * No length is given, so the driver reads the Reader to its end. The same Reader then goes to
     * the backup.
     */
    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setCharacterStream(parameterIndex, reader);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setCharacterStream(parameterIndex, reader);
            }
        }
    }

    /**
     * No length is given. The same Reader goes to both statements when the SQL qualifies.
     */
    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setNCharacterStream(parameterIndex, value);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setNCharacterStream(parameterIndex, value);
            }
        }
    }

    /**
     * No length is given. The same Reader goes to both statements when the SQL qualifies.
     */
    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setClob(parameterIndex, reader);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setClob(parameterIndex, reader);
            }
        }
    }

    /**
     * No length is given. The same InputStream goes to both statements when the SQL qualifies.
     */
    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setBlob(parameterIndex, inputStream);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setBlob(parameterIndex, inputStream);
            }
        }
    }

    /**
     * No length is given. The same Reader goes to both statements when the SQL qualifies.
     */
    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setNClob(parameterIndex, reader);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setNClob(parameterIndex, reader);
            }
        }
    }

    /**
     * Even a closed-state check marks the connection as used. A driver that throws on a broken
     * statement does so before markEnd.
     */
    @Override
    public boolean isClosed() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        boolean result = this.getCallableStatement().isClosed();
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * A hint to the driver's statement pool. The driver may ignore it.
     */
    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setPoolable(poolable);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        // The poolable hint follows the same rule as the parameter setters: the backup gets it
        // only when a backup exists and the SQL starts with insert, update or delete.
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setPoolable(poolable);
            }
        }
    }

    /**
     * Reports the primary statement's hint only. The backup's state is not consulted.
     */
    @Override
    public boolean isPoolable() throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        boolean result = this.getCallableStatement().isPoolable();
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Not final, unlike the older methods, so a subclass can change what unwrapping exposes.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // unwrap is asked of the driver's statement, not of this wrapper. The answer therefore
        // describes the driver object, and asking for JadeJdbcCallableStatement itself is left to
        // the driver.
        T result = this.getCallableStatement().unwrap(iface);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Not final, so a subclass can answer for the wrapper types as well.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        // Like unwrap, this answers for the driver's statement, so it says nothing about the
        // wrapper classes around it.
        boolean result = this.getCallableStatement().isWrapperFor(iface);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * The RowId comes from the primary statement only. Null stands for SQL NULL.
     */
    @Override
    public RowId getRowId(int parameterIndex) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        RowId result = this.getCallableStatement().getRowId(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Named form of getRowId(int). The value comes from the primary statement only.
     */
    @Override
    public RowId getRowId(String parameterName) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        RowId result = this.getCallableStatement().getRowId(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * The same RowId object is mirrored to the backup when the SQL qualifies.
     */
    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setRowId(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setRowId(parameterName, x);
            }
        }
    }

    /**
     * The national-character value goes by name to both statements when the SQL qualifies.
     */
    @Override
    public void setNString(String parameterName, String value) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setNString(parameterName, value);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setNString(parameterName, value);
            }
        }
    }

    /**
     * length counts characters. The same Reader goes to both statements when the SQL qualifies.
     */
    @Override
    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setNCharacterStream(parameterName, value, length);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setNCharacterStream(parameterName, value, length);
            }
        }
    }

    /**
     * The same NClob object goes to both statements when the SQL qualifies.
     */
    @Override
    public void setNClob(String parameterName, NClob value) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setNClob(parameterName, value);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setNClob(parameterName, value);
            }
        }
    }

    /**
     * length counts characters. The same Reader goes to both statements when the SQL qualifies.
     */
    @Override
    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setClob(parameterName, reader, length);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setClob(parameterName, reader, length);
            }
        }
    }

    /**
     * length counts bytes. The same InputStream goes to both statements when the SQL qualifies.
     */
    @Override
    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setBlob(parameterName, inputStream, length);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setBlob(parameterName, inputStream, length);
            }
        }
    }

    /**
     * length counts characters. The same Reader goes to both statements when the SQL qualifies.
     */
    @Override
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setNClob(parameterName, reader, length);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setNClob(parameterName, reader, length);
            }
        }
    }

    /**
     * Only obtaining the NClob is timed. Reading its characters later is not profiled.
     */
    @Override
    public NClob getNClob(int parameterIndex) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        NClob result = this.getCallableStatement().getNClob(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Named form of getNClob(int). Later reads of the returned object fall outside the timed
     * section.
     */
    @Override
    public NClob getNClob(String parameterName) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        NClob result = this.getCallableStatement().getNClob(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * The same SQLXML object goes to both statements when the SQL qualifies.
     */
    @Override
    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setSQLXML(parameterName, xmlObject);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setSQLXML(parameterName, xmlObject);
            }
        }
    }

    /**
     * Only obtaining the SQLXML is timed. Parsing or reading it later is not profiled.
     */
    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        SQLXML result = this.getCallableStatement().getSQLXML(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Named form of getSQLXML(int). Later reads are not profiled.
     */
    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        SQLXML result = this.getCallableStatement().getSQLXML(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Null stands for SQL NULL. The value comes from the primary statement only.
     */
    @Override
    public String getNString(int parameterIndex) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        String result = this.getCallableStatement().getNString(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Named form of getNString(int). Null stands for SQL NULL.
     */
    @Override
    public String getNString(String parameterName) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        String result = this.getCallableStatement().getNString(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Only obtaining the Reader is timed. Reading from it later is not profiled, and it belongs to
     * the driver's statement.
     */
    @Override
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Reader result = this.getCallableStatement().getNCharacterStream(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Named form of getNCharacterStream(int). Reads from the Reader are not profiled.
     */
    @Override
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Reader result = this.getCallableStatement().getNCharacterStream(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Only obtaining the Reader is timed. Reading from it happens outside the profiled section.
     */
    @Override
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Reader result = this.getCallableStatement().getCharacterStream(parameterIndex);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * Named form of getCharacterStream(int). Reads from the Reader are not profiled.
     */
    @Override
    public Reader getCharacterStream(String parameterName) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        Reader result = this.getCallableStatement().getCharacterStream(parameterName);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        return result;
    }

    /**
     * The same Blob object goes to both statements when the SQL qualifies.
     */
    @Override
    public void setBlob(String parameterName, Blob x) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setBlob(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setBlob(parameterName, x);
            }
        }
    }

    /**
     * The same Clob object goes to both statements when the SQL qualifies.
     */
    @Override
    public void setClob(String parameterName, Clob x) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setClob(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setClob(parameterName, x);
            }
        }
    }

    /**
     * long-length form. length counts bytes, and the same stream goes to the backup.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setAsciiStream(parameterName, x, length);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setAsciiStream(parameterName, x, length);
            }
        }
    }

    /**
     * long-length form. length counts bytes, and the same stream goes to the backup.
     */
    @Override
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setBinaryStream(parameterName, x, length);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setBinaryStream(parameterName, x, length);
            }
        }
    }

    /**
     * long-length form. length counts characters, and the same Reader goes to the backup.
     */
    @Override
    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setCharacterStream(parameterName, reader, length);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setCharacterStream(parameterName, reader, length);
            }
        }
    }

    /**
     * No length is given, so the driver reads until end of stream. The same stream then goes to
     * the backup.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setAsciiStream(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setAsciiStream(parameterName, x);
            }
        }
    }

    /**
     * No length is given, so the driver reads until end of stream. The same stream then goes to
     * the backup.
     */
    @Override
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setBinaryStream(parameterName, x);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setBinaryStream(parameterName, x);
            }
        }
    }

    /**
     * No length is given. The same Reader goes to both statements when the SQL qualifies.
     */
    @Override
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setCharacterStream(parameterName, reader);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setCharacterStream(parameterName, reader);
            }
        }
    }

    /**
     * No length is given. The same Reader goes to both statements when the SQL qualifies.
     */
    @Override
    public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setNCharacterStream(parameterName, value);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setNCharacterStream(parameterName, value);
            }
        }
    }

    /**
     * No length is given. The same Reader goes to both statements when the SQL qualifies.
     */
    @Override
    public void setClob(String parameterName, Reader reader) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setClob(parameterName, reader);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setClob(parameterName, reader);
            }
        }
    }

    /**
     * No length is given. The same InputStream goes to both statements when the SQL qualifies.
     */
    @Override
    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setBlob(parameterName, inputStream);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setBlob(parameterName, inputStream);
            }
        }
    }

    /**
     * No length is given. The same Reader goes to both statements when the SQL qualifies.
     */
    @Override
    public void setNClob(String parameterName, Reader reader) throws SQLException {
        JadeStatisticsCollect statisticsRecord = null;
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            statisticsRecord = JadeJdbcProfiler.markBegin();
        }
        getJadeJdbcConnection().markUsage();
        this.getCallableStatement().setNClob(parameterName, reader);
        if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
            JadeJdbcProfiler.markEnd(statisticsRecord);
        }
        if (this.getBackupStatement() != null) {
            String sql = JadeStringUtil.stripBlanks(this.getSql());
            if (sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("update")
                    || sql.toLowerCase().startsWith("delete")) {
                ((CallableStatement) this.getBackupStatement()).setNClob(parameterName, reader);
            }
        }
    }

    // JDBC 4.1

    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        getJadeJdbcConnection().markUsage();
        return this.getCallableStatement().getObject(parameterIndex, type);
    }

    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        getJadeJdbcConnection().markUsage();
        return this.getCallableStatement().getObject(parameterName, type);
    }
}
