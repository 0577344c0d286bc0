/*
 * Opens JDBC connections directly through DriverManager, using settings read in two steps.
 * initialize(Properties) loads the driver class and stores the url, user and password as given.
 * initialize(Node) collects urlParameter child elements into a shared Properties map. _start must
 * run after these reads: it turns the stored user and password into plain values, decrypting them
 * with the default encrypter or keeping them unchanged if decryption throws. createNewConnection
 * then places the credentials over the urlParameter map and asks DriverManager to connect to the
 * stored url.
 */
package brisaren.jade.jdbc;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.log.JadeLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class JadeJdbcDatasourceDirect extends JadeJdbcDatasource {
	private static final String DRIVER = "driver";

	private static final String ORACLE_DECORATOR =
		"brisaren.jade.jdbc.JadeJdbcSqlDecoratorOracle";
	private static final String ORACLE_DRIVER = "oracle.jdbc.OracleDriver";
	private static final String PASSWORD = "password";
	private static final String URL = "url";
	private static final String URL_PARAMETER = "urlParameter";
	private static final String URL_PARAMETER_NAME = "name";
	private static final String URL_PARAMETER_VALUE = "value";
	private static final String USER = "user";
	private String driverClassName = null;
	private String encryptedPassword = null;
	private String encryptedUser = null;
	private String password = null;
	/**
	 * Holds the urlParameter name/value pairs. Each connection's Properties uses this map as its
	 * defaults, so entries added later are seen by connections made afterwards.
	 */
	private java.util.Properties properties = new java.util.Properties();
	private String url = null;
	private String user = null;

	public JadeJdbcDatasourceDirect() {
		super();
	}

	/**
	 * A decrypt failure of any kind is taken to mean the value was stored unencrypted, so the raw
	 * text becomes the user or password. A blank stored value skips this step, and getUser or
	 * getPassword stays null unless set directly.
	 */
	@Override
	protected void _start() throws JadeInitializationException {
		// Décrypter les informations sensible si nécessaire
		if (!JadeStringUtil.isBlank(getEncryptedUser())) {
			try {
				setUser(
					JadeDefaultEncrypters
						.getJadeDefaultEncrypter()
						.decrypt(
						getEncryptedUser()));
				if (!Jade.isSilent())
					JadeLogger.info(
						this,
						"      -> User decrypted using "
							+ JadeDefaultEncrypters
								.getJadeDefaultEncrypter()
								.toString());
			} catch (Exception e) { //non crypté
				setUser(getEncryptedUser());
			}
		}
		if (!JadeStringUtil.isBlank(getEncryptedPassword())) {
			try {
				setPassword(
					JadeDefaultEncrypters
						.getJadeDefaultEncrypter()
						.decrypt(
						getEncryptedPassword()));
				if (!Jade.isSilent())
					JadeLogger.info(
						this,
						"      -> Password decrypted using "
							+ JadeDefaultEncrypters
								.getJadeDefaultEncrypter()
								.toString());
			} catch (Exception e) { //non crypté
				setPassword(getEncryptedPassword());
			}
		}
	}

	/**
	 * Null arguments fall back to the configured credentials. For example,
	 * createNewConnection(null, "x") connects as getUser() with password "x". The user and
	 * password keys set here override any urlParameter entries with the same names, which remain
	 * only as defaults.
	 */
	@Override
	protected synchronized Connection createNewConnection(
		String username,
		String password)
		throws SQLException {
		// Wrapping the shared map as defaults adds per-call credentials without changing that map.
		Properties connectionProperties = new Properties(getProperties());

		if (username == null)
			username = getUser();
		if (username != null)
			connectionProperties.setProperty(USER, username);
		if (password == null)
			password = getPassword();
		if (password != null)
			connectionProperties.setProperty(PASSWORD, password);

		try {
			return DriverManager.getConnection(getUrl(), connectionProperties);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public Connection getConnection() throws SQLException {
		// Passes the configured credentials explicitly to the inherited two-argument
		// getConnection.
		return getConnection(getUser(), getPassword());
	}

	public java.lang.String getDriverClassName() {
		return driverClassName;
	}

	public java.lang.String getEncryptedPassword() {
		return encryptedPassword;
	}

	protected java.lang.String getEncryptedUser() {
		return encryptedUser;
	}

	protected java.lang.String getPassword() {
		return password;
	}

	public java.util.Properties getProperties() {
		return properties;
	}

	public java.lang.String getUrl() {
		return url;
	}

	public java.lang.String getUser() {
		return user;
	}
	/**
	 * Méthode qui permet d'initialiser la datasource à partir
	 * <urlParameter> d'un élement DOM.
	 *
	 * @param node org.w3c.dom.Node
	 */
	@Override
	public void initialize(org.w3c.dom.Node node)
		throws brisaren.jade.common.JadeInitializationException {
		// super.initialize runs first; the scan below only adds urlParameter entries.
		super.initialize(node);
		if (node == null)
			return;
		// parcourir l'ensemble des sous-noeuds chercher les <urlParameter>
		NodeList childs = node.getChildNodes();
		// Only direct children are scanned. Non-element nodes and elements with other names are
		// ignored, and the tag name is matched without regard to case.
		for (int i = 0; i < childs.getLength(); i++) {
			Node currentNode = childs.item(i);
			if (currentNode == null)
				continue;
			switch (currentNode.getNodeType()) {
				case Node.ELEMENT_NODE : {
					Element element = (Element) currentNode;
					if (element.getNodeName().equalsIgnoreCase(URL_PARAMETER)) {
						//récupérer le name
						String name = element.getAttribute(URL_PARAMETER_NAME);
						// A blank name skips the entry with a warning. A repeated name replaces
						// the earlier value because put overwrites it.
						if (!JadeStringUtil.isBlank(name)) {
							//récupérer la valeur
							String value =
								element.getAttribute(URL_PARAMETER_VALUE);
							if (value != null) {
								getProperties().put(name, value);
								// In silent mode the value is still stored, but nothing about it
								// is logged.
								if (Jade.isSilent())
									continue;
								// masquer les valeurs des mots de passe
								if (JadeStringUtil
									.contains(name, PASSWORD, true)
									|| JadeStringUtil
										.contains(name, "pwd", true)) {
									JadeLogger.info(
										this,
										"    - " + name + "=********");
								} else
									JadeLogger.info(
										this,
										"    - " + name + "=" + value);
							} else {
								JadeLogger.warn(
									this,
									"    - value attribute for tag <"
										+ URL_PARAMETER
										+ "> missing");
							}
						} else {
							JadeLogger.warn(
								this,
								"    - name attribute for tag <"
									+ URL_PARAMETER
									+ "> missing");
						}
					}
				}
			}
		}
	}
	/**
	 * Initialise la datasource JDBC "directe" à partir des propriétés :
	 * <ul>
	 * <li> `driver` : Le nom complétqualifié (package inclus) du driver
	 *					Java JDBC qui doit être utilisé
	 * <li> `url` : L'url de connection à la base de données
	 * <li> `user` : Le nom d'utilisateur qui doit être utilisé
	 * <li> `password` : Le mot de passe correspondant
	 * </ul>
	 */
	@Override
	public void initialize(final Properties properties) throws JadeInitializationException {
		String value;

		// Définir le driver
		value = properties.getProperty(DRIVER);
		// A driver that fails to load is only logged, so initialization continues without it.
		if (value != null) {
			try {
				setDriver(value);
				if (!Jade.isSilent()) {
					JadeLogger.info(this, "    - " + DRIVER + "=" + getDriverClassName());
				}
				// Exact match only: the Oracle SQL decorator is chosen just for
				// oracle.jdbc.OracleDriver, and only after setDriver returned without throwing.
				if (value.equals(ORACLE_DRIVER)) {
					setSqlDecoratorClass(ORACLE_DECORATOR);
					if (!Jade.isSilent()) {
						JadeLogger.info(this, "    - sql.decorator=" + getSqlDecorator());
					}
				}
			} catch (final Exception e) {
				JadeLogger.error(this, "     DRIVER NOT LOADED " + value + ":");
				JadeLogger.error(this, e);
			}
		}

		// Définir l'url
		value = properties.getProperty(URL);
		if (value != null) {
			setUrl(value);
			if (!Jade.isSilent()) {
				JadeLogger.info(this, "    - " + URL + "=" + getUrl());
			}
		}

		// Définir les propriétés user
		value = properties.getProperty(USER);
		// User and password are stored in the encrypted fields exactly as read; they become usable
		// only once _start processes them.
		if (value != null) {
			setEncryptedUser(value);
			if (!Jade.isSilent()) {
				JadeLogger.info(this, "    - " + USER + "=" + getEncryptedUser());
			}
		}

		// Définir les propriétés password
		value = properties.getProperty(PASSWORD);
		if (value != null) {
			setEncryptedPassword(value);
			if (!Jade.isSilent()) {
				JadeLogger.info(this, "    - " + PASSWORD + "=********");
			}
		}
	}

	/**
	 * The name is stored before loading, so getDriverClassName reports it even when Class.forName
	 * or newInstance throws. Loading the class runs its static initializer, which is where JDBC
	 * drivers conventionally register with DriverManager.
	 */
	protected void setDriver(final String driverName)
		throws Exception {
		this.driverClassName = driverName;
		Class.forName(getDriverClassName()).newInstance();
	}

	protected void setEncryptedPassword(final String newEncryptedPassword) {
		encryptedPassword = newEncryptedPassword;
	}

	protected void setEncryptedUser(final String newEncryptedUser) {
		encryptedUser = newEncryptedUser;
	}

	protected void setPassword(final String newPassword) {
		password = newPassword;
	}

	protected void setUrl(final String newUrl) {
		url = newUrl;
	}

	protected void setUser(final String newUser) {
		user = newUser;
	}

	/**
	 * Both wrapper methods open a connection through getConnection() and query that connection, so
	 * each call needs a reachable database.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return getConnection().unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return getConnection().isWrapperFor(iface);
	}
}
