package brisaren.jade.jdbc;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeServiceContainer;
import brisaren.jade.prof.JadeProfiler;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * <H1>Description</H1>
 * 
 * Look the original javadoc for the DriverManager class in the package java.sql because this class mimic the behavior.
 * <p>
 * The difference is that this class works with the drivers registered in this service container.
 * 
 * @see java.sql.DriverManager
 * @see javax.sql.DataSource
 * @see java.sql.Connection
 */
public final class JadeJdbcDriverManager extends JadeServiceContainer {

    /**
     * singleton instance
     * 
     */
    private static JadeJdbcDriverManager singleton = null;
    static {
        // The instance is created when the class loads, so getInstance() never returns null.
        singleton = new JadeJdbcDriverManager();
    }

    /**
     * Mimic the same behavior that DriverManager.getLoginTimeout()
     * 
     * @see java.sql.DriverManager#getLoginTimeout()
     * @return The maximum time in seconds that this JadeJdbcDriverManager can wait when attempting to connect to a
     *         database
     */
    public static int getLoginTimeout() {
        return DriverManager.getLoginTimeout();
    }

    /**
     * Return the one and only instance of this class
     * 
     * @return The JadeJdbcDriverManager instance
     * 
     */
    public static JadeJdbcDriverManager getInstance() {
        return JadeJdbcDriverManager.singleton;
    }

    /**
     * Retrieve a logging stream
     * 
     * @deprecated
     * @see java.sql.DriverManager#getLogStream()
     * @return A printStream used for logging
     */
    @Deprecated
    public static PrintStream getLogStream() {
        return DriverManager.getLogStream();
    }

    /**
     * Retrieve a logging stream
     * 
     * @see java.sql.DriverManager#getLogWriter()
     * @return A printWriter used for logging
     */
    public static PrintWriter getLogWriter() {
        return DriverManager.getLogWriter();
    }

    /**
     * Return the name of this JadeJdbcDriverManager
     * 
     * @return the name of this JadeJdbcDriverManager
     */
    public static String getName() {
        // The name is the text returned by toString(), so changing toString() changes this name.
        return JadeJdbcDriverManager.getInstance().toString();
    }

    /**
     * Set the maximum time in seconds that this JadeJdbcDriverManager will wait while attempting to connect to a
     * database. Mimic the same behavior that DriverManager.setLoginTimeout(int)
     * 
     * @see java.sql.DriverManager#setLoginTimeout(int)
     * @param seconds -
     *            the maximum time in seconds that a wait for a connection via a DriverManager will be taken
     */
    public static void setLoginTimeout(int seconds) {
        DriverManager.setLoginTimeout(seconds);
    }

    /**
     * Set a logging stream
     * 
     * @deprecated
     * @see java.sql.DriverManager#setLogStream(java.io.PrintStream)
     * @param out -
     *            the printStream to be used for error and trace messages
     * @throws SecurityException
     *             If the security manager does not permit the setting of the log stream
     */
    @Deprecated
    public synchronized static void setLogStream(final PrintStream out) {
        DriverManager.setLogStream(out);
    }

    /**
     * Set a logging stream
     * 
     * @see java.sql.DriverManager#setLogWriter(java.io.PrintWriter)
     * @param out -
     *            the printWriter to be used for error and trace messages
     * @throws SecurityException
     *             If the security manager does not permit the setting of the log writer
     */
    public synchronized static void setLogWriter(final PrintWriter out) {
        DriverManager.setLogWriter(out);
    }

    /**
     * Private constructor to implement the Singleton pattern.
     */
    private JadeJdbcDriverManager() {
        // These are fields inherited from JadeServiceContainer, and this class only assigns them.
        // They must be set in the constructor because the instance is built once, in the static
        // initializer.
        nodeComponents = "drivers";
        nodeComponent = "driver";
        componentName = "DRIVER";
    }

    /**
     * Builds a new physical connection to the specified url with the specified parameters. The returned connection is
     * wrapped in a JadeJdbcConnection if it is not one already.
     * 
     * @param url -
     *            The URL of the database to connect to
     * @param info -
     *            driver-specific connection parameters
     * @return the connection to the database
     * @see java.sql.DriverManager#getConnection(String, Properties)
     * @throws SQLException
     *             if the connection fails or if no driver associated with the given url supports it
     */
    protected synchronized Connection _createNewConnection(final String url, final Properties info)
            throws SQLException {
        // Every exit from this method must close the profiler section opened here. Each throw
        // calls skip() first, and the success path calls end().
        JadeProfiler.begin(this, "getConnection()");

        if (url == null) {
            JadeProfiler.skip(this, "getConnection()");
            // A null url is rejected before any driver is asked, with SQLState 08001 like the
            // other failures here.
            throw new SQLException("The url cannot be null", JadeJdbcSqlErrors.SQL_STATE_UNABLE_TO_ESTABLISH_CONNECTION);
        }

        // Only drivers registered in this container are considered. Unlike getConnection(String,
        // Properties), there is no fallback to java.sql.DriverManager.
        final Driver driver = _getDriverFor(url);

        if (driver == null) {
            JadeProfiler.skip(this, "getConnection()");
            throw new SQLException("No suitable driver found", JadeJdbcSqlErrors.SQL_STATE_UNABLE_TO_ESTABLISH_CONNECTION);
        }

        try {
            Connection connection = null;

            JadeStatisticsCollect statisticsRecord = null;
            // A statistics record is requested when either tool is running. markBegin() still
            // returns null when only the JDBC profiler is on, so statisticsRecord may be null
            // here.
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                statisticsRecord = JadeJdbcProfiler.markBegin();
            }
            connection = driver.connect(url, info);
            // The same condition is tested again instead of statisticsRecord, so markEnd() must
            // accept a null record.
            if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                JadeJdbcProfiler.markEnd(statisticsRecord);
            }

            // A driver returns null from connect() when it does not handle the url. That case
            // becomes an SQLException instead of a null result.
            if (connection == null) {
                JadeProfiler.skip(this, "getConnection()");
                throw new SQLException("connection failed", JadeJdbcSqlErrors.SQL_STATE_UNABLE_TO_ESTABLISH_CONNECTION);
            } else {
                JadeProfiler.end(this, "getConnection()");
                // The connection is wrapped only if it is not already a JadeJdbcConnection, so a
                // connection is never wrapped twice.
                if (!(connection instanceof JadeJdbcConnection)) {
                    connection = new JadeJdbcConnection(connection);
                }
                return connection;
            }
        } catch (SQLException ex) {
            JadeProfiler.skip(this, "getConnection()");
            throw ex;
        }
    }

    /**
     * Retrieve the first registered driver instance that can handle the given url.
     * 
     * @param url -
     *            the connection URL
     * @return A Driver object that has been registered and that accepts the given url. This method returns null if no
     *         such driver exists
     */
    protected Driver _getDriverFor(final String url) {
        // Drivers are tried in the iteration order of the component map, and the first one that
        // accepts the url wins.
        final Collection list = getComponents().values();
        final Iterator iter = list.iterator();
        Driver driver = null;

        while (iter.hasNext()) {
            // A value may still be null for a driver configured by name but not yet instantiated.
            // The exception this raises is caught below, logged, and the next driver is tried.
            driver = (Driver) iter.next();

            try {
                if (!driver.acceptsURL(url)) {
                    continue;
                }

                return driver;
            } catch (final Exception e) {
                JadeCodingUtil.catchException(this, "_getDriverFor(String)", e);
            }
        }

        return null;
    }

    /**
     * @see java.sql.DriverManager#deregisterDriver(java.sql.Driver)
     */
    public synchronized void deregisterDriver(final Driver driver) throws SQLException {
        // A null driver is ignored here, while registerDriver(Driver) rejects it with an
        // exception.
        if (driver == null) {
            return;
        }

        // The lookup uses the driver's class name. Any instance of the same class therefore
        // removes the registered one, even if it is a different object.
        if (getComponents().containsKey(driver.getClass().getName())) {
            getComponents().remove(driver.getClass().getName());
        }
    }

    /**
     * Return an iterator on a copy of the list of all registered Drivers.
     * 
     * @see java.sql.Driver
     * @return an Iterator on the all the registered Driver
     */
    public Iterator driversIterator() {
        // The iterator runs over a copy, so registering or removing drivers afterwards does not
        // change what the caller iterates.
        return new ArrayList(getComponents().values()).iterator();
    }

    /**
     * Attempts to establish a connection to the given database URL. The DriverManager attempts to select an appropriate
     * driver from the set of registered JDBC drivers
     * 
     * @param url -
     *            a database url of the form jdbc:jade:name
     * @return a connection to the URL
     * @exception SQLException -
     *                if a database access error occurs
     * @see java.sql.DriverManager#getConnection(String)
     * @throws SQLException -
     *             if a database access error occurs or the url is null
     */
    public synchronized Connection getConnection(final String url) throws SQLException {
        if (JadeLogger.isDebugEnabled()) {
            JadeLogger.debug(this, "getConnection(" + url + ")");
        }

        // An empty Properties object means the driver gets no user or password.
        final Properties info = new Properties();
        final Connection connection = getConnection(url, info);

        if (JadeLogger.isDebugEnabled()) {
            JadeLogger.debug(this, "getConnection(" + url + ") returns " + connection);
        }

        return connection;
    }

    /**
     * Attempts to establish a connection to the given database URL. The DriverManager attempts to select an appropriate
     * driver from the set of registered JDBC drivers
     * 
     * @param url -
     *            a database url of the form jdbc:jade:name
     * @param info -
     *            a list of arbitrary string tag/value pairs as connection arguments; normally at least a "user" and
     *            "password" property should be included
     * @return a connection to the URL
     * @exception SQLException -
     *                if a database access error occurs
     * @see java.sql.DriverManager#getConnection(String, Properties)
     */
    public synchronized Connection getConnection(final String url, final Properties info) throws SQLException {
        if (JadeLogger.isDebugEnabled()) {
            JadeLogger.debug(this, "getConnection(" + url + ",info)");
        }

        JadeProfiler.begin(this, "getConnection()");

        if (url == null) {
            JadeProfiler.skip(this, "getConnection()");
            throw new SQLException("The url cannot be null", JadeJdbcSqlErrors.SQL_STATE_UNABLE_TO_ESTABLISH_CONNECTION);
        }

        try {
            // Registered drivers are tried first. The global java.sql.DriverManager is used only
            // when none of them accepts the url.
            Driver driver = _getDriverFor(url);

            if (driver == null) {
                driver = DriverManager.getDriver(url);

                if (driver == null) {
                    throw new SQLException("No suitable driver found", JadeJdbcSqlErrors.SQL_STATE_UNABLE_TO_ESTABLISH_CONNECTION);
                }
            }

            if (JadeLogger.isDebugEnabled()) {
                JadeLogger.debug(this, "getConnection(" + url + "): driver found: " + driver);
            }

            // The connection is returned as the driver gives it, without a JadeJdbcConnection
            // wrapper. The getJadeConnection methods add that wrapper.
            final Connection connection = driver.connect(url, info);

            JadeProfiler.end(this, "getConnection()");

            if (JadeLogger.isDebugEnabled()) {
                JadeLogger.debug(this, "getConnection(" + url + ",info) returns " + connection);
            }

            return connection;
        } catch (SQLException e) {
            JadeProfiler.skip(this, "getConnection()");
            throw e;
        }
    }

    /**
     * Attempts to establish a connection to the given database URL. The DriverManager attempts to select an appropriate
     * driver from the set of registered JDBC drivers
     * 
     * @param url -
     *            a database url of the form jdbc:jade:name
     * @param user -
     *            the database user on whose behalf the connection is being made
     * @param password -
     *            the user's password
     * @return a connection to the URL
     * @exception SQLException -
     *                if a database access error occurs
     * @see java.sql.DriverManager#getConnection(String, String, String)
     */
    public synchronized Connection getConnection(final String url, final String user, final String password)
            throws SQLException {
        final Properties info = new Properties();

        // Only non-null values are stored, because a Properties object rejects null values with a
        // NullPointerException.
        if (user != null) {
            info.put("user", user);
        }

        if (password != null) {
            info.put("password", password);
        }

        return getConnection(url, info);
    }

    /**
     * Return the data source named by the given url, without its "jdbc:jade:" prefix
     */
    public synchronized DataSource getDataSource(final String url) throws SQLException {
        // The first registered driver accepting the url must be a JadeJdbcDriver, or the cast
        // fails. getDriver() throws SQLException when no driver accepts it.
        final JadeJdbcDriver xDriver = (JadeJdbcDriver) getDriver(url);
        // The prefix is removed by position, not checked, so the url must start with "jdbc:jade:".
        // Example: "jdbc:jade:main" has its first 10 characters removed, giving "main".
        final String datasourceName = JadeStringUtil.remove(url, 0, "jdbc:jade:".length());

        return xDriver.getDatasource(datasourceName);
    }

    /**
     * Retrieve the first registered driver instance that can handle the given url.
     * 
     * @param url -
     *            the connection URL
     * @return A Driver object that has been registered and that accepts the given url
     * @throws SQLException
     *             if no such driver exists
     * @see java.sql.DriverManager#getDriver(String)
     */
    public synchronized Driver getDriver(final String url) throws SQLException {
        JadeProfiler.begin(this, "getDriver()");

        // Only drivers registered in this container are consulted. A url handled only by
        // java.sql.DriverManager fails here with SQLState 08001.
        final Driver driver = _getDriverFor(url);

        if (driver != null) {
            JadeProfiler.end(this, "getDriver()");
            return driver;
        } else {
            final SQLException e = new SQLException("No suitable driver found", JadeJdbcSqlErrors.SQL_STATE_UNABLE_TO_ESTABLISH_CONNECTION);
            JadeProfiler.skip(this, "getDriver()");
            throw e;
        }
    }

    /**
     * Same functionality as getConnection(String url) except that the returned object is a JadeJdbcConnection object
     * 
     * @see getConnection(String)
     * @see JadeJdbcConnection
     * @return a connection to the URL
     * @exception SQLException -
     *                if a database access error occurs
     */
    public synchronized JadeJdbcConnection getJadeConnection(final String url) throws SQLException {
        Connection connection = getConnection(url);

        // getConnection() returns the driver's connection unwrapped, so it is wrapped here unless
        // it already is a JadeJdbcConnection.
        if (!(connection instanceof JadeJdbcConnection)) {
            connection = new JadeJdbcConnection(connection);
        }

        return (JadeJdbcConnection) connection;
    }

    /**
     * Same functionality as getConnection(String url, Properties info) except that the returned object is a
     * JadeJdbcConnection object
     * 
     * @see getConnection(String, Properties)
     * @see JadeJdbcConnection
     * @return a connection to the URL
     * @exception SQLException -
     *                if a database access error occurs
     */
    public synchronized JadeJdbcConnection getJadeConnection(final String url, final Properties info)
            throws SQLException {
        Connection connection = getConnection(url, info);

        if (!(connection instanceof JadeJdbcConnection)) {
            connection = new JadeJdbcConnection(connection);
        }

        return (JadeJdbcConnection) connection;
    }

    /**
     * Same functionality as getConnection(String url, String user, String password) except that the returned object is
     * a JadeJdbcConnection object
     * 
     * @see getConnection(String, String, String)
     * @see JadeJdbcConnection
     * @return a connection to the URL
     * @exception SQLException -
     *                if a database access error occurs
     */
    public synchronized JadeJdbcConnection getJadeConnection(final String url, final String user, final String password)
            throws SQLException {
        Connection connection = getConnection(url, user, password);

        if (!(connection instanceof JadeJdbcConnection)) {
            connection = new JadeJdbcConnection(connection);
        }

        return (JadeJdbcConnection) connection;
    }

    /**
     * Register the given driver under its class name. A driver already registered under the same class name is
     * replaced.
     * 
     * @see java.sql.DriverManager#registerDriver(java.sql.Driver)
     * @param driver -
     *            the driver to be registered
     * @throws SQLException
     *             -if the driver is null
     */
    public synchronized void registerDriver(final Driver driver) throws SQLException {
        if (driver == null) {
            throw new SQLException("cannot register NULL driver");
        }

        // Drivers are keyed by class name, so at most one instance per driver class is registered.
        // A new instance replaces the old one.
        if (getComponents().containsKey(driver.getClass().getName())) {
            deregisterDriver(driver);
        }

        getComponents().put(driver.getClass().getName(), driver);
    }

    /**
     * Register a new driver by its class name. The JadeJdbcDriver singleton is used for the JadeJdbcDriver class, any
     * other class is instantiated.
     * 
     * @see java.sql.DriverManager#registerDriver(java.sql.Driver)
     * @param driverClassName -
     *            the complete Class name of the driver to be registered
     * @throws SQLException
     *             -if the name is null or the driver cannot be instantiated
     */
    public synchronized void registerDriver(final String driverClassName) throws SQLException {
        if (driverClassName == null) {
            throw new SQLException("cannot register NULL driver");
        }

        try {
            // The JadeJdbcDriver class is registered through its singleton rather than a new
            // instance, so every lookup of that class returns the same object.
            if (driverClassName.equals(JadeJdbcDriver.class.getName())) {
                registerDriver(JadeJdbcDriver.getInstance());
            } else {
                // Any other class is loaded and instantiated reflectively, which requires a public
                // no-argument constructor.
                registerDriver((Driver) Class.forName(driverClassName).newInstance());
            }
        } catch (final ClassNotFoundException e) {
            // Loading and instantiation failures are reported as SQLException with SQLState 08001,
            // and the cause's text is kept in the message.
            throw new SQLException("Driver '" + driverClassName + "' initialization failed (" + e.toString() + ")",
                    JadeJdbcSqlErrors.SQL_STATE_UNABLE_TO_ESTABLISH_CONNECTION);
        } catch (final IllegalAccessException e) {
            throw new SQLException("Driver '" + driverClassName + "' initialization failed (" + e.toString() + ")",
                    JadeJdbcSqlErrors.SQL_STATE_UNABLE_TO_ESTABLISH_CONNECTION);
        } catch (final InstantiationException e) {
            throw new SQLException("Driver '" + driverClassName + "' initialization failed (" + e.toString() + ")",
                    JadeJdbcSqlErrors.SQL_STATE_UNABLE_TO_ESTABLISH_CONNECTION);
        }
    }

    @Override
    public void shutdown() {
        // Registered drivers are dropped before the inherited shutdown runs.
        getComponents().clear();
        super.shutdown();
    }

    /**
     * Register every configured driver that has no instance yet
     */
    @Override
    public void start() throws JadeInitializationException {
        // The inherited start() runs first. Entries still holding a null value are then treated as
        // driver class names to instantiate.
        super.start();

        for (Iterator iter = getComponents().entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();

            if (entry.getValue() == null) {
                try {
                    // The key is passed as a class name. If one driver fails, the failure is
                    // logged and the remaining entries are still processed.
                    registerDriver((String) entry.getKey());

                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    JDBC DRIVER REGISTERED: " + entry.getKey());
                    }
                } catch (final SQLException e) {
                    JadeLogger.error(this, "    JDBC DRIVER NOT REGISTERED: " + entry.getKey()
                            + " (see next stack trace below for detail on the error)");

                    JadeLogger.error(this, e);
                }
            }
        }
    }

    /**
     * Return the name of this JadeJdbcDriverManager
     * 
     * @return the name of this JadeJdbcDriverManager
     */
    @Override
    public String toString() {
        return "Brisaren JADE JDBC Driver Manager";
    }
}
