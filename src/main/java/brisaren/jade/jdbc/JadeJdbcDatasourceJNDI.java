/*
 * Looks up a javax.sql.DataSource through JNDI during initialize(Properties) and then hands
 * connection requests, login timeout, log writer and unwrapping to that object. The optional
 * initialContextFactory and the datasourceName are read first, and then lookupDatasource runs
 * immediately. As a result, a missing or misnamed datasource fails initialization instead of the
 * first connection attempt. The wrapped DataSource stays null until the lookup succeeds.
 */
package brisaren.jade.jdbc;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public final class JadeJdbcDatasourceJNDI extends JadeJdbcDatasource {
	private static final String DATASOURCE_NAME = "datasourceName";
	private static final String INITIAL_CONTEXT_FACTORY = "initialContextFactory";
	private DataSource datasource = null;
	private String jndiDatasourceName = null;
	private String jndiInitialContextFactoryName = null;

	public JadeJdbcDatasourceJNDI() {
		super();
	}

	@Override
	protected void _start() throws JadeInitializationException {
		// Rien d'autre à faire
	}

	@Override
	protected Connection createNewConnection(
		String aUsername,
		String aPassword)
		throws SQLException {
		// With a null user name, the DataSource's default getConnection is used and aPassword is
		// ignored. Otherwise both values are passed on, even a null password. The log lines show
		// the user name but mask the password.
		if (JadeLogger.isDebugEnabled()) {
			JadeLogger.debug(
				this,
				"_getNewConnection("
					+ aUsername
					+ ",********)");
		}
		Connection newConnection = null;
		try {
			if (aUsername != null) {
				newConnection = getDatasource().getConnection(aUsername, aPassword);
			} else {
				newConnection = getDatasource().getConnection();
			}
		} catch (SQLException e) {
			if (JadeLogger.isDebugEnabled()) {
				JadeLogger.debug(
					this,
					"_getNewConnection("
						+ aUsername
						+ ",********)"
						+ " ERROR: "
						+ e);
			}
			throw e;
		}

		if (JadeLogger.isDebugEnabled()) {
			JadeLogger.debug(
				this,
				"_getNewConnection("
					+ aUsername
					+ ",********)"
					+ " returns "
					+ newConnection);
		}
		return newConnection;
	}

	protected DataSource getDatasource() {
		return datasource;
	}

	@Override
	public Connection getConnection() throws SQLException {
		// Passes null for both credentials, which createNewConnection treats as a request for the
		// DataSource's default connection.
		return getConnection(null, null);
	}

	public java.lang.String getJndiDatasourceName() {
		return jndiDatasourceName;
	}

	public java.lang.String getJndiInitialContextFactoryName() {
		return jndiInitialContextFactoryName;
	}

	/**
	 * Like the other delegating methods, this needs a successful lookup; before one,
	 * getDatasource() is null.
	 */
	@Override
	public int getLoginTimeout() throws SQLException {
		return getDatasource().getLoginTimeout();
	}

	@Override
	public java.io.PrintWriter getLogWriter() throws SQLException {
		return getDatasource().getLogWriter();
	}
	/**
	 * Méthode qui permet d'initialiser la datasource à partir d'un
	 * JadeJdbcDatasourceJNDI de source JNDI.
	 *
	 * Les propriétés spécifique de la datasource JNDI sont :
	 * <ul>
	 * <li> `initialContextFactory` : Le nom de classe qui contient
	 *					la factory du système JNDI utilisé.
	 * <li> `datasourceName` : Le nom (path) du datasource Java JNDI souhaité
	 * </ul>
	 *
	 * @param properties java.util.Properties
	 * @exception JadeInitializationException si le datasource n'est pas trouvé
	 */
	@Override
	public void initialize(Properties properties)
		throws JadeInitializationException {
		String value;

		// Définir l'initial context factory
		value = properties.getProperty(INITIAL_CONTEXT_FACTORY);
		if (value != null) {
			setJndiInitialContextFactoryName(value);
			if (!Jade.isSilent())
				JadeLogger.info(
					this,
					"    - "
						+ INITIAL_CONTEXT_FACTORY
						+ "="
						+ getJndiInitialContextFactoryName());
		}
		//Définir le nom du datasource JNDI
		value = properties.getProperty(DATASOURCE_NAME);
		// A missing datasourceName leaves the name null, and the lookup below is still attempted
		// with it.
		if (value != null) {
			setJndiDatasourceName(value);
			if (!Jade.isSilent())
				JadeLogger.info(
					this,
					"    - "
						+ DATASOURCE_NAME
						+ "="
						+ getJndiDatasourceName());
		}
		// Effectuer le lookup du datasource JNDI maintenant
		try {
			// Every failure is wrapped in one JadeInitializationException that names the
			// datasource. This covers a NamingException, a ClassCastException when the bound
			// object is not a DataSource, and the null check inside lookupDatasource.
			lookupDatasource();
		} catch (Exception e) {
			throw new JadeInitializationException(
				"datasource not found: " + getJndiDatasourceName(),
				e);
		}
	}

	protected void lookupDatasource()
		throws javax.naming.NamingException, JadeInitializationException {
		Properties props = new Properties();
		// A blank factory name leaves the environment empty, so InitialContext falls back to its
		// default configuration, such as system properties or jndi.properties.
		if (!JadeStringUtil.isBlank(getJndiInitialContextFactoryName())) {
			props.setProperty(
				Context.INITIAL_CONTEXT_FACTORY,
				getJndiInitialContextFactoryName());
		}
		javax.naming.Context initialContext = new InitialContext(props);
		if (!Jade.isSilent())
			JadeLogger.info(
				this,
				"       JNDI initial context found: " + initialContext.toString());
		// The field is assigned before the null check, so a null binding leaves it null while
		// initialization fails.
		datasource = (DataSource) initialContext.lookup(getJndiDatasourceName());
		if (datasource != null) {
			if (!Jade.isSilent())
				JadeLogger.info(this, "       JNDI datasource found: " + datasource.toString());
		} else {
			throw new JadeInitializationException(
				"JNDI datasource not found: " + getJndiDatasourceName(),
				new Exception("datasource is NULL"));
		}
	}

	protected void setJndiDatasourceName(String datasourceName) {
		jndiDatasourceName = datasourceName;
	}

	protected void setJndiInitialContextFactoryName(String initialContextFactoryName) {
		jndiInitialContextFactoryName = initialContextFactoryName;
	}

	@Override
	public void setLoginTimeout(int newLoginTimeout) throws SQLException {
		getDatasource().setLoginTimeout(newLoginTimeout);
	}

	@Override
	public void setLogWriter(java.io.PrintWriter newLogWriter) throws SQLException {
		getDatasource().setLogWriter(newLogWriter);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return getDatasource().unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return getDatasource().isWrapperFor(iface);
	}
}
