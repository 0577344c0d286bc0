package brisaren.jade.jdbc;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeServiceContainer;
import brisaren.jade.prof.JadeProfiler;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * JDBC driver facade that hands out connections from the configured
 * Jade datasources for URLs starting with "jdbc:jade:".
 *
 * @see java.sql.Driver
 */
public final class JadeJdbcDriver extends JadeServiceContainer implements Driver {
	private static final boolean JDBC_COMPLIANT = true;

	private static final int MAJOR_VERSION = 1;

	private static final int MINOR_VERSION = 0;
	/**
	 * This field must stay above the static block. Static initializers run in textual order, and
	 * declareDriver calls getInstance, which would return null if this field came later.
	 */
	private static JadeJdbcDriver singleton = new JadeJdbcDriver();
	public static final String URL_BASE = "jdbc:jade:";

	// Block to declare the driver
	static {
		// Registers the shared instance with DriverManager when the class loads, then starts Jade.
		// A registration failure only produces a warning.
		declareDriver();
		// initialize jade
		Jade.getInstance();
	}

	/**
	 * Declare the Jade Jdbc Driver
	 */
	protected static void declareDriver() {
		try {
			DriverManager.registerDriver(getInstance());
		} catch (Exception e) {
			JadeLogger.warn(getInstance(), e);
		}
	}
	/**
	 * Returns the shared instance.
	 * @return brisaren.jade.jdbc.JadeJdbcDriver
	 */
	public static JadeJdbcDriver getInstance() {
		return singleton;

	}

	/**
	 * Returns the name of the instance
	 * @return java.lang.String
	 */
	public static String getName() {
		return getInstance().toString();
	}

	/**
	 * Returns the usage information of the Jdbc objects
	 * @return String
	 */
	public static String getUsageInformation() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("JadeJdbcConnection usage information:");
		buffer.append("------------------------------------");
		buffer.append(JadeJdbcConnection.getClassUsage());
		buffer.append('\n');
		buffer.append("JadeJdbcStatement usage information:");
		buffer.append("-----------------------------------");
		buffer.append(JadeJdbcStatement.getClassUsage());
		buffer.append('\n');
		buffer.append("JadeJdbcResultSet usage information:");
		buffer.append("-----------------------------------");
		buffer.append(JadeJdbcResultSet.getClassUsage());
		return buffer.toString();
	}

	/**
	 * Configures the container to read its datasources from the
	 * datasources/datasource nodes, case-insensitively.
	 */
	public JadeJdbcDriver() {
		nodeComponents = "datasources";
		nodeComponent = "datasource";
		componentName = "DATASOURCE";
		caseSensitive = false;
	}

	/**
	 * @see java.sql.Driver#acceptsURL(java.lang.String)
	 */
	@Override
	public boolean acceptsURL(String url) throws java.sql.SQLException {
		boolean result = false;
		// The prefix match is case-sensitive. A null URL is rejected instead of throwing.
		if ((url != null) && (url.startsWith(URL_BASE)))
			result = true;
		return result;
	}

	/**
	 * Connect to the database through the datasource named in the URL.
	 * 
	 * @param	connectionURL	jdbc-compliant url for connecting to the requested database
	 * @param	connectionInfo	not used
	 * @return			a Connection object, or null if the URL is not accepted
	 * @exception	SQLException	when no datasource is found for the URL or the connection fails
	 */
	@Override
	public java.sql.Connection connect(String connectionURL, java.util.Properties connectionInfo)
		throws java.sql.SQLException {

		if (JadeLogger.isDebugEnabled())
			JadeLogger.debug(this, "connect(" + connectionURL + ",info)");
		// Every path below closes this profiling section with either end or skip.
		JadeProfiler.begin(this, "connect()");

		if (acceptsURL(connectionURL)) {
			// Strips the ten-character prefix: "jdbc:jade:Main" gives the name "Main", which
			// getDatasource lowercases to "main".
			String datasourceName = JadeStringUtil.remove(connectionURL, 0, URL_BASE.length());
			JadeJdbcDatasource datasource = getDatasource(datasourceName);
			if (datasource != null) {
				try {
					if (JadeLogger.isDebugEnabled())
						JadeLogger.debug(this, "connect(" + connectionURL + ",info): datasource is " + datasource);
					java.sql.Connection connection = datasource.getConnection();
					JadeProfiler.end(this, "connect()");
					if (JadeLogger.isDebugEnabled())
						JadeLogger.debug(this, "connect(" + connectionURL + ",info) returns connection: " + connection);
					return connection;
				} catch (java.sql.SQLException e) {
					JadeProfiler.skip(this, "connect()");
					throw e;
				}
			} else { // no datasource found for given URL
				JadeProfiler.skip(this, "connect()");
				// SQLState 08001 is the standard class for a connection that could not be
				// established.
				throw new SQLException("Datasource not found for " + connectionURL, JadeJdbcSqlErrors.SQL_STATE_UNABLE_TO_ESTABLISH_CONNECTION);
			}
		} else { // Unacceptable URL
			JadeProfiler.skip(this, "connect()");
			// Returning null for a foreign URL follows the Driver contract and lets DriverManager
			// try the other registered drivers.
			return null;
		}

	}

	public Iterator datasourceIterator() {
		// Copies the current datasources into a new list, so later changes to the container do not
		// affect the iteration.
		return new ArrayList(getComponents().values()).iterator();

	}

	/**
	 * Returns the <i>JadeJdbcDatasource</i> from the
	 * specified <i>datasourceName</i> given.
	 *
	 * @param datasourceName The datasource name for lookup
	 * @return The datasource associated with this datasource name.
	 */
	public JadeJdbcDatasource getDatasource(String datasourceName) {
		if (datasourceName == null)
			return null;
		// The name is lowercased before lookup, so URLs that differ only in case reach the same
		// datasource.
		return (JadeJdbcDatasource) getComponents().get(datasourceName.toLowerCase());
	}

	/**
	 * Returns the name of the datasource from the URL specified.
	 *
	 * @param url String
	 */
	public String getDatasourceName(String url) {
		try {

			if (!acceptsURL(url)) {
				JadeProfiler.skip(this, "getDatasourceName()");
				return null;
			}
		} catch (Exception ex) {
			return null;
		}
		// Strips the prefix the same way as connect and lowercases the result: "jdbc:jade:Main"
		// gives "main".
		return JadeStringUtil.remove(url, 0, URL_BASE.length()).toLowerCase();
	}

	/**
	 * The major version number of this driver.
	 *
	 * @return	the major version number of this driver
	 */
	@Override
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	/**
	 * The minor version number of this driver.
	 *
	 * @return	the minor version number of this driver
	 */
	@Override
	public int getMinorVersion() {
		return MINOR_VERSION;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
		throws java.sql.SQLException {
		// No connection properties are offered, because connect ignores connectionInfo.
		return new DriverPropertyInfo[0];
	}

	/**
	 * Return true since the driver is jdbc compliant.
	 *
	 * @return	true since driver is jdbc compliant
	 */
	@Override
	public boolean jdbcCompliant() {
		return JDBC_COMPLIANT;
	}

	/**
	 * Start the Datasources of this driver and fail if no datasource is found.
	 */
	@Override
	public void start() throws JadeInitializationException {
		super.start();
		// A driver with no configured datasource could never connect, so start refuses it.
		if (getComponents().size() == 0)
			throw new JadeInitializationException(
				toString() + " error: no datasource");
	}

	/**
	 * Returns the name of the driver.
	 * @return java.lang.String
	 */
	@Override
	public String toString() {
		return "Brisaren JADE JDBC Facade Driver";
	}

	// JDBC 4.1: the driver logs through JadeLogger, not java.util.logging
	@Override
	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		throw new java.sql.SQLFeatureNotSupportedException("java.util.logging not used");
	}
}
