package brisaren.jade.common;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.fs.message.JadeFsFileInfo;
import brisaren.jade.jdbc.JadeJdbcProfiler;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;
import brisaren.jade.patterns.JadeService;
import brisaren.jade.product.JadeProduct;
import brisaren.jade.prof.JadeProfiler;
import brisaren.jade.prof.JadeProfilerRecord;
import brisaren.jade.url.JadeUrlUtil;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <div align="justify">
 * 	<p>
 * 	 	means JADE Runtime Environment
 * 	</p><p>
 * 		initializes services declared in properties file: brisaren.xml
 * 	</p><p>
 *		SERVICE INTERFACE:<br>
 *	    <ul>
 * 			<li>all services implements {@link JadeService}</li>
 * 		</ul>
 * 	</p>
 * </div>
 */
public final class Jade extends JadeAbstractService
{
	private static String date = null;

	private static final String DEFAULT_LOG_SUBDIR = "logs/";

	private static final String DEFAULT_PERSISTENT_SUBDIR = "persistence/";

	private static final String DEFAULT_SHARED_SUBDIR = "shared/";
	private static boolean fullSilent = false;
	private static java.io.InputStream in = System.in;
	private static final String JADE = "Jade";
	private static final String JADE_APPLICATION_PROPERTIES_IN_DB = "application.properties.in.db";
	private static final String JADE_CHECKTECHNICALUSER = "checkTechnicalUser";
	private static final String JADE_CLIENTLOGOFILE = "clientLogoFile";
	private static final String JADE_CLIENTLOGOFILE_DEFAULT = "brisaren_small.jpg";
	private static final String JADE_DAEMON_LOCATOR = "brisaren.jade.daemon.JadeDaemonLocator";
	private static final String JADE_DEFAULTJDBCPROCESSTRANSACTIONISOLATION = "defaultJdbcProcessTransactionIsolation";
	private static final String JADE_DEFAULTJDBCSCHEMA = "defaultJdbcSchema";
	private static final String JADE_DEFAULTJDBCTABLEPREFIX = "defaultJdbcTablePrefix";
	private static final String JADE_DEFAULTJDBCURL = "defaultJdbcUrl";
	private static final String JADE_DOCUMENTATIONURL = "documentationUrl";

	private static final String JADE_ENCRYPTER_LOCATOR = "brisaren.jade.crypto.JadeEncrypterLocator";

	private static final String JADE_EXEC_CLIENT_TIMEOUT_SECONDS = "exec.client.timeout.seconds";

	private static final String JADE_EXTERNAL_MODEL_DIR = "externalModelDir";

	private static final String JADE_EXTERNALHELPGLOBAZAPPLICATIONID = "externalHelpBrisarenApplicationId";
	private static final String JADE_EXTERNALHELPGLOBAZCLIENTID = "externalHelpBrisarenClientId";
	private static final String JADE_EXTERNALHELPGLOBAZUSERID = "externalHelpBrisarenUserId";
	private static final String JADE_EXTERNALHELPPROVIDER = "externalHelpProvider";
	// MyTeacherLX Jade external help provider
	public static final String JADE_EXTERNALHELPPROVIDER_MYTEACHERLX = "myTeacherLX";
	private static final String JADE_EXTERNALHELPURL = "externalHelpUrl";
	private static final String JADE_FS_SERVER = "brisaren.jade.fs.service.JadeFsServer";
	private static final String JADE_HOMEDIR = "homeDir";
	private static final String JADE_HTTP_STATISTICS = "brisaren.jade.http.JadeHttpStatistics";
	private static final String JADE_HTTP_TRACE_TOOL = "brisaren.jade.http.JadeHttpTraceTool";
	private static final String JADE_I18N = "brisaren.jade.i18n.JadeI18n";
	private static final String JADE_IMMEDIATELYDELETETEMPFILES = "immediatelyDeleteTempFiles";
	public static final String JADE_JDBC_INC_METHOD_TRANSACTION_OWN = "OWN";
	public static final String JADE_JDBC_INC_METHOD_TRANSACTION_SHARED = "SHARED";
	private static final String JADE_JDBC_INCREMENTATION_PROCEDURE_NAME = "jdbcIncrementationProcedureName";
	private static final String JADE_JDBC_INCREMENTATION_TRANSACTION = "jdbcIncrementationTransaction";
	private static final String JADE_JDBC_PROFILER = "brisaren.jade.jdbc.JadeJdbcProfiler";
	private static final String JADE_JDBC_QUERY_TRACKER = "brisaren.jade.jdbc.JadeJdbcQueryTracker";
	private static final String JADE_JOB_SERVER = "brisaren.jade.job.server.JadeJobServer";
	private static final String JADE_JSPUTILS_USEPOPULATE = "JspUtils.usePopulate";
	private static final String JADE_LANGUAGEPATH = "languagePath";
	private static final String JADE_LOGDIR = "logDir";
	private static final String JADE_LOGGER = "brisaren.jade.log.JadeLogger";
	private static final String JADE_NNSS = "nnss";
	private static final String JADE_PERSISTENCE_KEEPDAYS = "persistenceDir.keepDays";
	private static final String JADE_PERSISTENCEDIR = "persistenceDir";
	private static final String JADE_PRINT_STREAM_MANAGER = "brisaren.jade.common.JadePrintStreamManager";
	private static final String JADE_PROFILER = "brisaren.jade.prof.JadeProfiler";
	private static final String JADE_PROPERTIES_SERVICE = "brisaren.jade.properties.JadePropertiesService";
	private static final String JADE_PUBLISH_SERVER = "brisaren.jade.publish.server.JadePublishServer";
	private static final String JADE_REPLACE_SYSTEM_OUT = "replaceSystemOut";
	private static final String JADE_RMIPORT = "rmiPort";
	private static final String JADE_ROOTURL = "rootUrl";
	private static final String JADE_SECURITYUSERGROUP = "securityGuestGroup";
	private static final String JADE_SEDEX_INPUT_DIR = "sedex.dir.input";
	private static final String JADE_SEDEX_OUTPUT_DIR = "sedex.dir.output";

	private static final String JADE_SEDEX_REPOSITORY_DIR = "sedex.dir.repository";

	private static final String JADE_SEDEX_SENDER_ID = "sedex.sender.id";
	private static final String JADE_SHAREDDIR = "sharedDir";
	private static final String JADE_SNAPSHOT = "brisaren.jade.common.JadeSnapshot";
	private static final String JADE_STATISTICS = "brisaren.jade.stat.JadeStatistics";
	private static final String JADE_SYSTEM_SNAPSHOT = "brisaren.jade.common.JadeSystemSnapshot";
	private static final String JADE_SYSTEMID = "systemId";
	private static final String JADE_SYSTEMNAME = "systemName";
	private static final String JADE_USER_DIRECTORY_CONFIG_FILE = "userDirectoryConfigFile";
	private static final String JADE_USERCREATIONALLOWED = "userCreationAllowed";
	private static final String JADE_VERBOSE_COMPONENTS_SERVICE = "brisaren.jade.common.JadeVerboseComponentsService";

	private static final String JADE_WEBAPP_TITLE_COLORS = "webappTitleColors";
	/**
	 * 24 * 60 * 60 * 1000 = 86 400 000.
	 */
	private static final long MILLIS_IN_ONE_DAY = 86400000;
	/**
	 * Its version number is 1999, the minimum accepted for the properties file.
	 */
	private static final String MINIMAL_VERSION = "1-9-99";
	private static PrintStream out = System.out;
	private static boolean replaceSystemOut = false;
	private static final long SHUTDOWN_DELAY_SECONDS = 3;
	/**
	 * This is the pause between readiness checks in exit(), not a total limit.
	 */
	private static final long SHUTDOWN_NOT_READY_TIMEOUT = 10000; // 10 sec.

	/** only displays severe errors (temporary method to hide messages) */
	private static boolean silent = false;
	private static Jade singleton = null;
	private static volatile boolean started = false;
	private static boolean test = false;
	private static String version = null;

	/**
	 * Returns the Apache notice.
	 */
	private static String getApacheCopyright()
	{
		return "This product includes software developed by the Apache Software Foundation - http://www.apache.org/";
	}

	/**
	 * Returns the copyright.
	 */
	private static String getCopyright()
	{
		return "Copyright [2005-2011] ACME SA";
	}

	public static String getDate()
	{
		return date;
	}

	/**
	 * Returns the singleton, initializing it on the first call
	 */
	public static Jade getInstance()
	{
		// Creation and initialization happen under the class lock, so concurrent first callers
		// wait for one initialization.
		synchronized (Jade.class) {
			if (singleton == null) {
				singleton = new Jade();
				singleton.initialize();
				// started becomes true only once initialize() has returned normally.
				started = true;
			}
		}
		return singleton;
	}

	/**
	 * Returns the name.
	 * 
	 * @return String
	 */
	public static String getName()
	{
		return "ACME JADE Runtime Environment (AcmeJRE)";
	}

	/**
	 * Returns the properties version.
	 */
	public static String getPropertiesVersion()
	{
		return "1.00.000";
	}

	/**
	 * Returns the version.
	 * 
	 * @return String
	 */
	public static String getVersion()
	{
		return version;
	}

	/**
	 * Returns true if this instance ONLY displays severe errors (temporary method to hide messages)
	 */
	public static boolean isFullSilent()
	{
		return fullSilent;
	}

	/**
	 * Returns true if this instance ONLY displays severe errors (temporary method to hide messages)
	 */
	public static boolean isSilent()
	{
		return silent;
	}

	/**
	 * Returns true if the instance of this class exists
	 */
	public static boolean isStarted()
	{
		return started;
	}

	/**
	 * Convenience method: returns true if the environment is in TEST mode
	 * 
	 * (used only for specific applicative behaviours, NOT TO BE USED FOR OTHER PURPOSES)
	 * 
	 */
	public static boolean isTest()
	{
		return test;
	}

	/**
	 * Starts the Jade Server Runtime Environment
	 * 
	 */
	public static void main(String[] args)
	{
		try {
			Jade.getInstance();
			System.out.println("************************************************************");
			System.out.println("Welcome to the ACME JADE SERVER RUNTIME");
			System.out.println("************************************************************");
			System.out.println("Kill this process to quit... (usually Ctrl+C or Ctrl+Break works well)");
			System.out.println("************************************************************");
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Restart the Jade services
	 */
	public static void restart()
	{
		// This reruns the full initialization on the existing instance. Logger and print stream
		// setup are skipped because startTime is already set.
		Jade.getInstance().initialize();
	}

	/**
	 * Once Jade is initialized, set the output stream
	 */
	protected static void setOut(final PrintStream stream)
	{
		// A null stream is ignored so that output never becomes null.
		if (stream != null) {
			Jade.out = stream;
			if (Jade.replaceSystemOut) {
				System.setOut(stream);
			}
		}
	}

	/*
	 * GLOBALS
	 * ====================================================================================
	 */

	private boolean applicationPropertiesInDb = false;

	/**
	 * Whether the technical user must be checked
	 */
	private boolean checkTechnicalUser = false;

	/**
	 * Name of the image to use as client logo in all jsp files
	 * 
	 * Can be set in the brisaren.xml file, for example:
	 * 
	 * <jade> <clientLogoFile>dept_of_whatever.jpg</clientLogoFile>... </jade> ...
	 */
	private String clientLogoFile = Jade.JADE_CLIENTLOGOFILE_DEFAULT;

	/**
	 * List of currently running threads.
	 */
	private Map currentThreads = new HashMap();

	/**
	 * List of all dead services (services that should no longer be registered).
	 */
	private final String[] deadServices = { "brisaren.jade.scheduler.server.JadeSchedulerServer",
			"brisaren.jade.vfs.JadeVFS" };

	private final List deadServicesList = Arrays.asList(this.deadServices);

	/**
	 * Default JDBC transaction isolation for processes
	 */
	private int defaultJdbcProcessTransactionIsolation = Connection.TRANSACTION_READ_COMMITTED;

	/**
	 * Default JDBC schema
	 */
	private String defaultJdbcSchema = null;

	/**
	 * Default JDBC table prefix
	 */
	private String defaultJdbcTablePrefix = null;

	/**
	 * Default JDBC URL
	 */
	private String defaultJdbcUrl = null;

	/**
	 * Define the URL where an exhaustive HTML documentation can be accessed
	 */
	private String documentationUrl = "";

	/**
	 * Define how many seconds can be the maximum interval between the command and the result of the shell command
	 */
	private int execClientCommandSeconds = 10;

	/**
	 * sets the brisarenApplicationId parameter to be used by global help
	 */
	private String externalHelpBrisarenApplicationId = null;

	/**
	 * sets the brisarenClientId parameter to be used by global help
	 */
	private String externalHelpBrisarenClientId = null;

	/**
	 * sets the brisarenUserId parameter to be used by global help
	 */
	private String externalHelpBrisarenUserId = null;

	/**
	 * sets the provider of external help
	 */
	private String externalHelpProvider = null;

	/**
	 * base URL of external help (will wait for parameters...)
	 */
	private String externalHelpUrl = null;

	/**
	 * Directory used for external/customized model files.
	 * 
	 * The directory is created if it does not exist. 'NULL' (or blank) means: fallback to the homeDir
	 */
	private String externalModelDir = "";

	private String brisarenPath = null;

	/**
	 * Define the root path of the application
	 */
	private String homeDir = "";

	private boolean httpTrace = false;

	/**
	 * if activated, temporary files are deleted immediately
	 */
	private boolean immediatelyDeleteTempFiles = false;

	/**
	 * Name of the JDBC incrementation procedure
	 */
	private String jdbcIncrementationProcedureName = "";

	/**
	 * JDBC incrementation transaction method (SHARED or OWN)
	 */
	private String jdbcIncrementationTransaction = Jade.JADE_JDBC_INC_METHOD_TRANSACTION_SHARED;

	/**
	 * if activated: jsp utils use populate which instances from Jade project
	 */
	private boolean jspUtilsUsePopulate = true;

	private boolean languagePath = false;

	/** Define where are log files are stored (used by JadeLogger) */
	private String logDir = "";

	private boolean nnss = false;

	/**
	 * Persistent directory (read/write): used for "time persistence"...
	 */
	private String persistenceDir = "";

	/**
	 * Persistent directory (read/write): number of keep days (= clean up)
	 */
	private int persistenceKeepDays = 0;

	private JadeProperties properties = new JadeProperties();
	/**
	 * RMI port (for RMI access)
	 */
	private int rmiPort = 0;

	/**
	 * Defines the access base of the http server of each product
	 */
	private String rootUrl = "";

	/**
	 * A user that is logged in but not allowed to perform anything else than really generic behaviour (home page,
	 * password management) BY THE SECURITY SERVICE is automatically put in this group
	 */
	private String securityGuestGroup = null;

	/** The input dir used to store Sedex process files */
	private String sedexInputDir = null;

	/** The output dir used to store Sedex process files */
	private String sedexOutputDir = null;

	/** The repository dir containing images for Sedex process files */
	private String sedexRepositoryDir = null;

	/** The Sedex sender id */
	private String sedexSenderId = null;

	/**
	 * List of all services initialized from properties file
	 */
	private Map services = new HashMap();

	/**
	 * shared directory (read/write)
	 */
	private String sharedDir = "";

	/**
	 * System and application start date / time
	 */
	private String startTime = "";

	/**
	 * Define an appId associated to a client before launching any service
	 */
	private String systemId = null;

	/**
	 * Define a generic name for the system installation, if needed.
	 */
	private String systemName = null;

	/**
	 * System properties (ALL CASES IN LOWER CASE)
	 */
	private java.util.Properties systemProperties = new java.util.Properties();

	/**
	 * Take this parameter into account, if the product can create users (in the implemented security service)
	 */
	private boolean userCreationAllowed = false;

	private String userDirectoryConfigFile = null;

	/**
	 * The web application title colors
	 */
	private String webappBackgroundColor = "white";

	private String webappTextColor = "black";

	/**
	 * Private constructor as this class is a singleton
	 */
	private Jade()
	{
		// activate the verbose status to be able to debug any
		// initialization error
		this.setVerbose(true);
	}

	/**
	 * Returns the property value for the lower-cased name, never null
	 */
	protected String _getSystemProperty(final String propertyName)
	{
		// System property names will be all in lower case
		String result = this.getSystemProperties().getProperty(propertyName.toLowerCase());

		// no null value
		if (result == null) {
			result = "";
		}

		return result;
	}

	public void beginProfiling(final Class theClass, final String[] args) throws Exception
	{
		// The class is required only for logging the session header.
		if (theClass == null) {
			throw new JadeException("beginProfiling() called with wrong parameter: 'theClass=null'");
		}

		JadeLogger.info(this, "----------------------------------------");
		JadeLogger.info(this, "JADE Profiling Session:");
		JadeLogger.info(this, "----------------------------------------");

		JadeLogger.info(this, "CLASS: " + theClass.getName());

		final StringBuffer argList = new StringBuffer();
		// Arguments are joined with single spaces for the log line.
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				argList.append(' ');
			}

			argList.append(args[i]);
		}
		JadeLogger.info(this, "ARGS: " + argList.toString());
		JadeLogger.info(this, "BEGIN: " + JadeDateUtil.getFormattedDateTimeMillis(new Date()));
		JadeLogger.info(this, "----------------------------------------");

		JadeJdbcProfiler.getInstance().setVerbose(true);
		JadeJdbcProfiler.startProfiler();
		JadeProfiler.startProfiler();
	}

	/**
	 * <p>
	 * Copy external images from the global path into the "images" directory of the home directory
	 * </p>
	 * 
	 * <p>
	 * External resources are:
	 * <ul>
	 * <li>Default images (client logo)</li>
	 * </ul>
	 * </p>
	 * 
	 */
	protected void copyExternalResources()
	{
		/*
		 * Copy the default client logo, cache icon and organisation watermark, if available...
		 * ====================================================================================
		 */
		if (!JadeStringUtil.isBlank(this.getBrisarenPath())) {
			// image type 1: client root logo (JPG file)...
			this.importImageFromBrisarenPath(Jade.JADE_CLIENTLOGOFILE_DEFAULT);
			// image type 2: small cache icon (GIF file)...
			this.importImageFromBrisarenPath("brisaren_small.gif");
			// image type 3: organisation watermark (JPG file)
			this.importImageFromBrisarenPath("watermark.jpg");
		}

	}

	/**
	 * End the current profiling session
	 */
	public void endProfiling()
	{
		// This does nothing unless a profiling session was started, and the class statistics are
		// listed twice: by average time, then by call count.
		if (JadeProfiler.isStarted()) {
			JadeProfiler.stopProfiler();
			JadeJdbcProfiler.stopProfiler();
			try {
				JadeProfiler.getInstance().load();
			} catch (final Exception e) {
				JadeCodingUtil.catchException(this, "endProfiling()", e);
			}

			final NumberFormat numberFormater = NumberFormat.getNumberInstance();

			JadeLogger.info(this, "----------------------------------------");
			JadeLogger.info(this, "JADE Profiling Session:");
			JadeLogger.info(this, "----------------------------------------");
			JadeLogger.info(this, "END: " + JadeDateUtil.getFormattedDateTimeMillis(new Date()));
			JadeLogger.info(this, "----------------------------------------");
			JadeLogger.info(this, JadeProfiler.getName() + ":");
			JadeLogger.info(this, "----------------------------------------");
			JadeLogger.info(this, "CLASS statistics by Average Time:");
			JadeLogger.info(this, "----------------------------------------");

			for (Iterator iter = JadeProfiler.getInstance().classStatisticsIterator(); iter.hasNext();) {
				final JadeProfilerRecord record = (JadeProfilerRecord) iter.next();

				JadeLogger.info(this, record.getId() + " called " + numberFormater.format(record.getCount())
						+ " times for " + numberFormater.format(record.getFullTime()) + " ms (min="
						+ numberFormater.format(record.getMinTime()) + " ms, max="
						+ numberFormater.format(record.getMaxTime()) + " ms, average="
						+ numberFormater.format(record.getAverageTime()) + " ms");
			}

			JadeLogger.info(this, "----------------------------------------");
			JadeLogger.info(this, "CLASS statistics by Count:");
			JadeLogger.info(this, "----------------------------------------");

			for (Iterator iter = JadeProfiler.getInstance().classStatisticsIteratorByCount(); iter.hasNext();) {
				final JadeProfilerRecord record = (JadeProfilerRecord) iter.next();

				JadeLogger.info(this, record.getId() + " called " + numberFormater.format(record.getCount())
						+ " times for " + numberFormater.format(record.getFullTime()) + " ms (min="
						+ numberFormater.format(record.getMinTime()) + " ms, max="
						+ numberFormater.format(record.getMaxTime()) + " ms, average="
						+ numberFormater.format(record.getAverageTime()) + " ms");
			}

			JadeLogger.info(this, "----------------------------------------");

		}
	}

	/**
	 * Performs a clean shutdown of all services, waiting until they are ready or the timeout has expired.
	 * 
	 * @param minutes
	 *            Timeout in minutes
	 */
	public void exit(final int minutes)
	{
		// the last time in order to exit
		long lastTime = System.currentTimeMillis() + (minutes * 60000L);

		// 60000L widens the multiplication to long. For example, 40000 minutes is 2 400 000 000
		// ms, which would overflow an int.
		if (this.isVerbose()) {
			JadeLogger.info(this, "************************************************************");
			JadeLogger.info(this, "->MAKING A CLEAN EXIT OF THE JVM:");
		}

		// The do-while makes at least one attempt even with minutes = 0. Attempts are spaced
		// SHUTDOWN_NOT_READY_TIMEOUT (10 s) apart, so 1 minute allows about six or seven attempts.
		// If no attempt is ready before the deadline, the loop ends without calling shutdown().
		try {

			// (waiting for each service to be ready...)
			do {

				// check the shutdown status
				final String message = this.prepareForShutdown();

				// ready for the final clean up
				if (message == null) {

					/*
					 * Stopping all services (Jade environment)
					 * ====================================================================================
					 */
					this.shutdown();

					/*
					 * Waiting a few seconds for the JVM to exit definitively
					 * ====================================================================================
					 */
					if (this.isVerbose()) {
						JadeLogger.info(this, "************************************************************");
						JadeLogger.info(this, "->WAITING " + Jade.SHUTDOWN_DELAY_SECONDS
								+ " SECONDS BEFORE EXITING THE JVM ");
						JadeLogger.info(this, "************************************************************");
					}

					// This pause happens only after shutdown() has stopped every service. An
					// interruption here is caught below, and the final log lines are still
					// written.
					Thread.sleep(Jade.SHUTDOWN_DELAY_SECONDS * 1000);

					if (this.isVerbose()) {
						JadeLogger.info(this, "************************************************************");
						JadeLogger.info(this, "->EXIT THE JVM");
						JadeLogger.info(this, "************************************************************");
					}
					break;
				}

				if (this.isVerbose()) {
					JadeLogger.info(this, "Not ready to shutdown: " + message);
				}

				// wait a few seconds more
				Thread.sleep(Jade.SHUTDOWN_NOT_READY_TIMEOUT);

			} while (System.currentTimeMillis() < lastTime);

		} catch (Exception e) {
			// log the error, and continue the standard exit procedure
			JadeLogger.warn(this, e);
		}

		JadeLogger.info(this, "************************************************************");
		JadeLogger.info(this, "->JVM EXITED NORMALLY");
		JadeLogger.info(this, "************************************************************");
	}

	/**
	 * Returns the clientLogoFile
	 */
	public String getClientLogoFile()
	{
		return this.clientLogoFile;
	}

	protected Map getCurrentThreads()
	{
		return this.currentThreads;
	}

	/**
	 * Returns the default JDBC collection defined in JADE properties: if a schema is declared, a table prefix is
	 * included if declared
	 */
	public String getDefaultJdbcCollection()
	{
		// Worked example: schema "S" with prefix "P_" gives "S.P_". Schema only gives "S.", prefix
		// only gives "P_", and neither gives "".
		String collection = "";

		if (!JadeStringUtil.isBlank(this.getDefaultJdbcSchema())) {
			collection += this.getDefaultJdbcSchema();
			collection += '.';
		}
		if (!JadeStringUtil.isBlank(this.getDefaultJdbcTablePrefix())) {
			collection += this.getDefaultJdbcTablePrefix();
		}

		return collection;
	}

	/**
	 * Returns the defaultJdbcProcessTransactionIsolation
	 */
	public int getDefaultJdbcProcessTransactionIsolation()
	{
		return this.defaultJdbcProcessTransactionIsolation;
	}

	/**
	 * Returns the defaultJdbcSchema
	 */
	public String getDefaultJdbcSchema()
	{
		return this.defaultJdbcSchema;
	}

	/**
	 * Returns the defaultJdbcTablePrefix
	 */
	public String getDefaultJdbcTablePrefix()
	{
		return this.defaultJdbcTablePrefix;
	}

	/**
	 * Returns the defaultJdbcUrl
	 */
	public String getDefaultJdbcUrl()
	{
		return this.defaultJdbcUrl;
	}

	public String getDocumentationUrl()
	{
		return this.documentationUrl;
	}

	public int getExecClientCommandSeconds()
	{
		return this.execClientCommandSeconds;
	}

	public String getExternalHelpBrisarenApplicationId()
	{
		return this.externalHelpBrisarenApplicationId;
	}

	public String getExternalHelpBrisarenClientId()
	{
		return this.externalHelpBrisarenClientId;
	}

	public String getExternalHelpBrisarenUserId()
	{
		return this.externalHelpBrisarenUserId;
	}

	public String getExternalHelpProvider()
	{
		return this.externalHelpProvider;
	}

	public String getExternalHelpUrl()
	{
		return this.externalHelpUrl;
	}

	/**
	 * Returns the external model directory, or the home directory if none is defined
	 */
	public String getExternalModelDir()
	{
		// A blank value falls back to the home directory at read time, so the result follows any
		// later change of homeDir.
		if (JadeStringUtil.isBlank(this.externalModelDir)) {
			return this.getHomeDir();
		} else {
			return this.externalModelDir;
		}

	}

	private String getBrisarenPath()
	{
		return this.brisarenPath;
	}

	/**
	 * Returns the HOME/MAIN/ROOT directory
	 */
	public String getHomeDir()
	{
		return this.homeDir;
	}

	public java.io.InputStream getIn()
	{
		return Jade.in;
	}

	/**
	 * Returns the jdbcIncrementationProcedureName
	 */
	public String getJdbcIncrementationProcedureName()
	{
		return this.jdbcIncrementationProcedureName;
	}

	/**
	 * Returns the jdbcIncrementationTransaction
	 */
	public String getJdbcIncrementationTransaction()
	{
		return this.jdbcIncrementationTransaction;
	}

	public boolean getLanguagePath()
	{
		return this.languagePath;
	}

	/**
	 * Returns the forced log directory if any, else the defined one, else the default one under the home directory
	 */
	public String getLogDir()
	{
		// A forced log directory overrides both the configured value and the default.
		if (JadeInitProperties.getForcedLogDirectory() != null) {
			return JadeInitProperties.getForcedLogDirectory();
		}

		// The default is homeDir plus "logs/", e.g. "/opt/app/" gives "/opt/app/logs/".
		if ((logDir == null) || (logDir.length() == 0)) {
			return this.getHomeDir() + Jade.DEFAULT_LOG_SUBDIR;
		} else {
			return logDir;
		}
	}

	/**
	 * Returns the output stream (static: it does not wait for the initialization, so logs use it while Jade starts)
	 */
	public static PrintStream getOut()
	{
		return Jade.out;
	}

	public String getPersistenceDir()
	{
		if (JadeStringUtil.isBlank(this.persistenceDir)) {
			return this.getHomeDir() + Jade.DEFAULT_PERSISTENT_SUBDIR;
		} else {
			return this.persistenceDir;
		}
	}

	public int getPersistenceKeepDays()
	{
		return this.persistenceKeepDays;
	}

	/**
	 * Returns the properties
	 */
	protected JadeProperties getProperties()
	{
		return this.properties;
	}

	/**
	 * @return int
	 */
	public int getRmiPort()
	{
		return this.rmiPort;
	}

	/**
	 * Returns the rootUrl
	 */
	public String getRootUrl()
	{
		return this.rootUrl;
	}

	/**
	 * @return the securityGuestGroup
	 */
	public String getSecurityGuestGroup()
	{
		return this.securityGuestGroup;
	}

	/**
	 * @return the sedexInputDir
	 */
	public String getSedexInputDir()
	{
		return this.sedexInputDir;
	}

	/**
	 * @return the sedexOutputDir
	 */
	public String getSedexOutputDir()
	{
		return this.sedexOutputDir;
	}

	/**
	 * @return the sedexRepositoryDir
	 */
	public String getSedexRepositoryDir()
	{
		return this.sedexRepositoryDir;
	}

	/**
	 * @return the sedexSenderId
	 */
	public String getSedexSenderId()
	{
		return this.sedexSenderId;
	}

	protected Map getServices()
	{
		return this.services;
	}

	public String getSharedDir()
	{
		if (JadeStringUtil.isBlank(this.sharedDir)) {
			return this.getHomeDir() + Jade.DEFAULT_SHARED_SUBDIR;
		} else {
			return this.sharedDir;
		}
	}

	/**
	 * Returns the startTime.
	 * 
	 * @return String
	 */
	public String getStartTime()
	{
		return this.startTime;
	}

	public String getSystemId()
	{
		return this.systemId;
	}

	public String getSystemName()
	{
		return this.systemName;
	}

	/**
	 * <b>NEVER returns NULL !</b>
	 */
	protected Properties getSystemProperties()
	{
		return this.systemProperties;
	}

	/**
	 * Returns the corresponding system property value, if received value is "null", do not return a null value, but
	 * rather returns a ""...
	 * 
	 * Notes that all system property names will be always in lower case
	 */
	public String getSystemProperty(final String propertyName)
	{
		JadeProfiler.begin(this, "getSystemProperty()");

		// Unlike _getSystemProperty, the name is not lower-cased here. Because keys are stored in
		// lower case, callers must pass a lower-case name, or they get "".
		String result = this.getSystemProperties().getProperty(propertyName);

		// no null value
		if (result == null) {
			result = "";
		}

		JadeProfiler.end(this, "getSystemProperty()");

		return result;
	}

	/**
	 * 
	 * returns 0 if property not found
	 */
	protected int getSystemPropertyInt(final String propertyName)
	{
		// A missing or non-numeric value, for example "", "12a" or a number beyond the int range,
		// yields 0.
		final String value = this._getSystemProperty(propertyName);

		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 
	 * returns the names of system properties, my means an Enumeration object with type String elements
	 * 
	 * Notes that all system property names will be always in lower case
	 */
	public Enumeration getSystemPropertyNames()
	{
		return this.getSystemProperties().propertyNames();
	}

	/**
	 * Returns the user security configuration file
	 */
	public String getUserDirectoryConfigFile()
	{
		return this.userDirectoryConfigFile;
	}

	/**
	 * Returns a number compared to a version string of format n-n-nn (in which all n are digits, ex: 5-80-10) assuming
	 * remaining digits will not be changed
	 */
	protected long getVersionNumber(final String version)
	{
		// A null version, or one shorter than six characters (a missing "version" attribute reads
		// as ""), yields -1. Since -1 is below the minimum, such a properties file is always
		// rejected.
		if ((version == null) || (version.length() < 6)) {
			return -1;
		} else {
			// The format is n-n-nn, and only characters 0, 2 and 4-5 are read, so both separators
			// are skipped. Worked example with MINIMAL_VERSION "1-9-99": 1*1000 + 9*100 + 99 =
			// 1999. "2-0-00" gives 2000 and passes; a non-digit in any read position gives -1.
			try {
				// the second char is always the same...
				return Long.parseLong(version.substring(0, 1)) * 1000 + Long.parseLong(version.substring(2, 3)) * 100
						+ Long.parseLong(version.substring(4, 6));
			} catch (Exception e) {
				return -1;
			}
		}
	}

	public String getWebappBackgroundColor()
	{
		return this.webappBackgroundColor;
	}

	public String getWebappTextColor()
	{
		return this.webappTextColor;
	}

	private void importImageFromBrisarenPath(final String filename)
	{
		// The base path is concatenated directly, so it must end with a separator. The destination
		// is the images folder of the homeDir known at import time, which before the properties
		// file is read can only come from the environment properties.
		final String src = this.getBrisarenPath() + filename;
		final String dest = this.getHomeDir() + "images/" + filename;
		final File file = new File(src);
		// A missing source image is skipped without logging, and a copy failure is only warned
		// about.
		if (file.exists()) {
			try {
				JadeUtil.copyLocalFile(src, dest);

				if (this.isVerbose()) {
					JadeLogger.info(this, "- Image imported: " + src);
				}

			} catch (Exception e) {
				JadeLogger.warn(this, "- Failed to import image: " + src + " (" + e.toString() + ")");
			}
		}
	}

	/**
	 * Method to initialize JRE's resources:
	 * 
	 * - (system/user/environment) properties
	 * 
	 */
	private void initialize()
	{
		// The version resource must provide both "date" and "version". Any problem, including a
		// missing resource, stops startup with a JadeSystemError before anything else runs.
		InputStream jadeVersion = null;
		try {
			jadeVersion = JadeUtil.getBrisarenInputStream("jade.version");
			final Properties props = new Properties();
			props.load(jadeVersion);
			Jade.date = props.getProperty("date");
			Jade.version = props.getProperty("version");
			if (JadeStringUtil.isBlank(this.getDate()) || JadeStringUtil.isBlank(this.getVersion())) {
				throw new Exception("Invalid JADE jar file (missing jade.version)");
			}
		} catch (final Exception e) {
			throw new JadeSystemError(new JadeException("Invalid JADE jar file (missing jade.version)"));
		}

		JadeLogger.info(this, "************************************************************");
		JadeLogger.info(this, "STARTING " + this.getName() + " (VERSION " + this.getVersion() + " released on "
				+ this.getDate() + ")...");
		JadeLogger.info(this, "************************************************************");
		JadeLogger.info(this, this.getCopyright());
		JadeLogger.info(this, getApacheCopyright());

		// set WARN level for org package
		org.apache.log4j.Logger.getLogger("org").setLevel(org.apache.log4j.Level.WARN);

		// general initialization: components, logging, path definitions...
		this.reset();

		/*
		 * Initialize the special properties defined in a global properties file (brisaren-environment.properties)
		 */
		this.readBrisarenEnvironmentProperties();

		// The order matters. The environment properties were read just above, so the path used for
		// image import is known and their values win over the XML ones. The core services come
		// before the declared services, and all services are registered before start() so its
		// ordering can see them.
		try {
			// make sure the needed resources are available BEFORE reading the initialization properties
			this.copyExternalResources();

			if (!Jade.isFullSilent()) {
				JadeLogger.info(this, "************************************************************");
				JadeLogger.info(this, "->LOADING JADE PROPERTIES FILE: brisaren.xml");
				JadeLogger.info(this, "************************************************************");
			}
			this.loadProperties();

			final Node node = this.getProperties().getNode(Jade.JADE);

			if (!Jade.isFullSilent()) {
				JadeLogger.info(this, "************************************************************");
				JadeLogger.info(this, "->INITIALIZING JADE RUNTIME ENVIRONMENT...");
				JadeLogger.info(this, "************************************************************");
			}

			// This reads the Jade node first, because initializeCoreServices depends on its
			// values, for example application.properties.in.db and replaceSystemOut.
			this.initialize(node);
			// Core services register under their class names, so initializeServices below skips
			// any declared node for the same class instead of initializing it twice.
			this.initializeCoreServices();
			// Any service failure comes back as JadeInitializationException and is turned into
			// JadeSystemError below, so one bad declared service stops the whole runtime from
			// starting.
			this.initializeServices();

			// Jade product is read BEFORE starting the Jade framework...
			JadeProduct.getInstance();

			// start() runs only after every service is registered, so its start-order grouping
			// covers core and declared services alike.
			try {
				this.start();
			} catch (JadeInitializationException e) {
				// normally should never occurs...
				JadeCodingUtil.assertNotAccessible(this, "_initialize()", "error in start(): " + e.toString());
			}

			// check and remove older files in "persistence" directory by a user-defined amount of time
			if ((this.getPersistenceKeepDays() > 0) && !JadeStringUtil.isBlank(this.getPersistenceDir())) {
				// The cleanup runs only when persistenceDir.keepDays is above 0, and any error
				// here is logged without stopping the startup.
				try {
					final List children = JadeFsFacade.getFolderChildrenInfo(this.getPersistenceDir());

					if (children != null) {
						int numberOfRemovedFiles = 0;

						// get the last time allowed...
						final java.util.Calendar cal = java.util.Calendar.getInstance();
						// keepDays is multiplied by a long constant, so the product does not
						// overflow. Worked example: keepDays 3 at 15:00 on day D gives D-3 15:00,
						// which is then truncated below to D-3 00:00 local time.
						cal.setTime(new Date(JadeDateUtil.now() - (this.getPersistenceKeepDays() * Jade.MILLIS_IN_ONE_DAY)));
						// Truncating to midnight means that a whole calendar day is kept, not an
						// exact number of hours.
						cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
						cal.set(java.util.Calendar.MINUTE, 0);
						cal.set(java.util.Calendar.SECOND, 0);
						cal.set(java.util.Calendar.MILLISECOND, 0);

						// the last time allowed for kept files...
						final long lastKeptDate = cal.getTime().getTime();

						// Only files dated strictly before the cutoff are removed, and readme.txt,
						// matched in any case, is always kept. A failed delete is logged, and the
						// loop goes on.
						for (Iterator iter = children.iterator(); iter.hasNext();) {
							final JadeFsFileInfo file = (JadeFsFileInfo) iter.next();

							// specially here we test the strict '< lastKeptDate'
							// We skip the file "readme.txt"
							if (!JadeFilenameUtil.extractFilename(file.getUri()).equalsIgnoreCase("readme.txt")
									&& (file.getDate() < lastKeptDate)) {
								try {
									if (JadeFsFacade.delete(file.getUri())) {
										numberOfRemovedFiles++;
									}
								} catch (Exception e) {
									JadeCodingUtil.catchException(this, "_initialize()", e);
								}
							}
						}

						if (this.isVerbose()) {
							JadeLogger.info(this, numberOfRemovedFiles + " files removed from: "
									+ this.getPersistenceDir());
						}
					}

				} catch (Exception e) {
					JadeLogger.warn(this, e.toString());
				}
			}

			// save startTime
			this.startTime = DateFormat.getDateTimeInstance().format(new Date());

			JadeLogger.info(this, "************************************************************");
			JadeLogger.info(this, "RUNTIME STARTED: " + this.getName() + " (VERSION " + this.getVersion()
					+ " released on " + this.getDate());
			JadeLogger.info(this, "************************************************************");

			// install shutdown hook, to do normal shutdown if killed by Windows/Linux
			try {
				// Each completed initialize(), including one through restart(), adds another hook.
				Runtime.getRuntime().addShutdownHook(new JadeShutdownHook());
				if (this.isVerbose()) {
					JadeLogger.info(this, "************************************************************");
					JadeLogger.info(this, "ACME JADE SHUTDOWN HOOK INSTALLED");
					JadeLogger.info(this, "************************************************************");
				}
			} catch (Exception e) {
				JadeLogger.warn(this, "SHUTDOWN HOOK installation failed: " + e.toString());
			}

		} catch (JadeXmlReaderException e) {
			throw new JadeSystemError(e);
		} catch (JadeInitializationException e) {
			throw new JadeSystemError(e);
		}
	}

	/**
	 * Sets all resources declared for this service
	 */
	@Override
	public synchronized void initialize(final Node node) throws JadeInitializationException
	{
		// A missing Jade node leaves all defaults and skips the version check.
		if (node == null) {
			return;
		}

		String propertiesVersion = null;
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			propertiesVersion = ((Element) node).getAttribute("version");
		}

		final long versionProperties = this.getVersionNumber(propertiesVersion);
		final long versionJade = this.getVersionNumber(Jade.MINIMAL_VERSION);

		// Equal numbers pass, so a properties file declaring exactly "1-9-99" is accepted.
		// Anything below 1999, including -1 for an absent or malformed attribute, aborts
		// initialization.
		if (versionProperties < versionJade) {
			throw new JadeInitializationException("Bad JADE properties version number (" + propertiesVersion
					+ "): minimal version number of brisaren.xml should be " + Jade.MINIMAL_VERSION, null);
		}

		// base public nodes are checked: this component is only a base
		this.silent = Jade.isFullSilent() ? true : JadeStringUtil.parseBoolean(((Element) node).getAttribute("silent"),
				Jade.isSilent());
		// test defaults to false when the attribute is missing.
		Jade.test = JadeStringUtil.parseBoolean(((Element) node).getAttribute("test"), false);
		if (this.isTest()) {
			JadeLogger.info(this, "JADE Environment running in TEST MODE");
		}

		// The superclass receives the node after silent and test are set, and before the child
		// properties are stored.
		super.initialize(node);

		final NodeList childs = node.getChildNodes();
		for (int i = 0; i < childs.getLength(); i++) {
			final Node childNode = childs.item(i);

			if ((childNode != null) && (childNode.getNodeType() == Node.ELEMENT_NODE)) {

				// Skip comments nodes (starting with a '#')...
				if (childNode.getNodeName().charAt(0) == '#') {
					continue;
				}

				// The first definition of a name wins and later ones are only warned about.
				// Because the environment properties are stored before this node is read, they
				// take precedence over the same name in this node. Keys are compared in lower
				// case, so "homeDir" and "HOMEDIR" count as duplicates.
				if (!this.getSystemProperties().containsKey(childNode.getNodeName().toLowerCase())) {
					// Only the first child's value is taken. An empty element is stored as "". If
					// the first child has a null node value, setSystemProperty drops the property
					// with a warning.
					if (childNode.getFirstChild() != null) {
						this.setSystemProperty(childNode.getNodeName().toLowerCase(), childNode.getFirstChild()
								.getNodeValue());
					} else {
						this.setSystemProperty(childNode.getNodeName().toLowerCase(), "");
					}

				} else {
					JadeLogger.warn(this, "Duplicate definition for property: "
							+ childNode.getNodeName().toLowerCase());
				}
			}
		}

	}

	/**
	 * Initialize all core services (needed by others, or not capable of self initialization
	 * 
	 * (fixed sequence, not declared in brisaren.xml file...)
	 */
	protected void initializeCoreServices() throws JadeInitializationException
	{
		if (this.isVerbose()) {
			JadeLogger.info(this, "************************************************************");
			JadeLogger.info(this, "->INITIALIZING CORE SERVICES:");
			JadeLogger.info(this, "************************************************************");
		}

		// print stream manager and logger only on first start
		if (this.getStartTime().equals("")) {
			// startTime is still "" only during the first initialize(), since it is set near the
			// end of that method. A restart therefore keeps the existing print stream manager and
			// logger.
			this.initializeService(Jade.JADE_PRINT_STREAM_MANAGER, this.getProperties().getNode(
					Jade.JADE_PRINT_STREAM_MANAGER));
			// replaceSystemOut must already be set from the properties at this point, because
			// setOut only swaps System.out when that flag is true.
			this.setOut(JadePrintStreamManager.getInstance());

			// JADE logging
			this.initializeService(Jade.JADE_LOGGER, this.getProperties().getNode(Jade.JADE_LOGGER));
		}

		// JADE properties service
		if (this.isApplicationPropertiesInDb()) {
			// This runs only when application.properties.in.db was set to true, either in the
			// environment properties or in the Jade node, before this method is called.
			this.initializeService(Jade.JADE_PROPERTIES_SERVICE, this.getProperties().getNode(Jade.JADE_PROPERTIES_SERVICE));
		}

		{
			// JADE i18n service
			this.initializeService(Jade.JADE_I18N, this.getProperties().getNode(Jade.JADE_I18N));
			// JADE profiler
			this.initializeService(Jade.JADE_PROFILER, this.getProperties().getNode(Jade.JADE_PROFILER));
			// JADE jdbc profiler
			this.initializeService(Jade.JADE_JDBC_PROFILER, this.getProperties().getNode(Jade.JADE_JDBC_PROFILER));
			// JADE jdbc query tracker
			this.initializeService(Jade.JADE_JDBC_QUERY_TRACKER,
					this.getProperties().getNode(Jade.JADE_JDBC_QUERY_TRACKER));
			// JADE http trace tool
			this.initializeService(Jade.JADE_HTTP_TRACE_TOOL, this.getProperties().getNode(Jade.JADE_HTTP_TRACE_TOOL));
			this.initializeService(Jade.JADE_HTTP_STATISTICS, this.getProperties().getNode(Jade.JADE_HTTP_STATISTICS));
			// JADE statistics
			this.initializeService(Jade.JADE_STATISTICS, this.getProperties().getNode(Jade.JADE_STATISTICS));
			// JADE snapshot
			this.initializeService(Jade.JADE_SNAPSHOT, this.getProperties().getNode(Jade.JADE_SNAPSHOT));
			// JADE system snapshot
			this.initializeService(Jade.JADE_SYSTEM_SNAPSHOT, this.getProperties().getNode(Jade.JADE_SYSTEM_SNAPSHOT));
			// JADE verbose components
			this.initializeService(Jade.JADE_VERBOSE_COMPONENTS_SERVICE,
					this.getProperties().getNode(Jade.JADE_VERBOSE_COMPONENTS_SERVICE));
		}

		// JADE filesystem service
		this.initializeService(Jade.JADE_FS_SERVER, this.getProperties().getNode(Jade.JADE_FS_SERVER));

		// JADE daemon locator service
		this.initializeService(Jade.JADE_DAEMON_LOCATOR, this.getProperties().getNode(Jade.JADE_DAEMON_LOCATOR));

		// encrypter locator service
		this.initializeService(Jade.JADE_ENCRYPTER_LOCATOR, this.getProperties().getNode(Jade.JADE_ENCRYPTER_LOCATOR));
	}

	/**
	 * initialize a service...
	 * 
	 * @return JadeService
	 */
	protected JadeService initializeService(final String serviceName, final Node node)
			throws JadeInitializationException
	{
		JadeService service = null;

		final long beginTime = System.currentTimeMillis();

		try {

			if (this.isVerbose()) {
				JadeLogger.info(this, "  --------------------------------------------------------");
				JadeLogger.info(this, "->INITIALIZING SERVICE: " + serviceName);
			}

			// A service is named by its fully qualified class name, which must expose a public
			// static no-argument getInstance(). A missing class or method fails here and is
			// rethrown as JadeInitializationException.
			final Class serviceClass = Class.forName(serviceName);

			// call the getInstance() method via the serviceClass class's
			// Method object.
			final Method methodGetInstance = serviceClass.getMethod("getInstance");

			// Since the method is a static method, the invoke method's first
			// parameter is ignored, we supply null to it.
			service = (JadeService) methodGetInstance.invoke(null);

			// reset the service
			service.reset();

			// Initialize service
			service.initialize(node);

			// register the service
			this.getServices().put(serviceName, service);

			// The service is registered only after reset() and initialize(node) both succeed, so a
			// failing service never appears in the registry. The node may be null when nothing is
			// declared for a core service.
			final long duration = System.currentTimeMillis() - beginTime;

			if (this.isVerbose()) {
				JadeLogger.info(this, "  SERVICE INITIALIZED in " + duration + " ms: " + serviceName);
			}

		} catch (Exception e) {
			// Every failure is logged and rethrown, so the caller decides whether to abort.
			// initialize() always aborts.
			JadeLogger.error(this, "  SERVICE NOT INITIALIZED: " + serviceName + " (" + e.toString() + ")");
			throw new JadeInitializationException(e);
		}

		return service;
	}

	/**
	 * Initialize all next services
	 */
	protected void initializeServices() throws JadeInitializationException
	{
		if (this.isVerbose()) {
			JadeLogger.info(this, "************************************************************");
			JadeLogger.info(this, "->INITIALIZING SERVICES:");
			JadeLogger.info(this, "************************************************************");
		}

		// Root node names are service class names, and the Jade node itself is skipped because it
		// was handled by initialize(node).
		final Map nodes = this.getProperties().getRootNodes();

		// all nodes: for each node, create a service
		for (Iterator iter = nodes.entrySet().iterator(); iter.hasNext();) {

			final Map.Entry entry = (Map.Entry) iter.next();

			// node name contains the service class name...
			final String nodeName = (String) entry.getKey();
			final Node node = (Node) entry.getValue();

			// NB: the <Jade> node was already initialized
			if (!nodeName.equals(Jade.JADE)) {

				// service already registered ? (like a core service...)
				if (this.getServices().containsKey(nodeName)) {
					continue;
				}

				// Names listed in deadServices are only warned about and never loaded, so an old
				// properties file still starts.
				if (this.deadServicesList.contains(nodeName)) {
					JadeLogger.warn(this, "Service '" + nodeName
							+ "' is no longer used: it can be removed from the brisaren.xml file");
				} else {
					this.initializeService(nodeName, node);
				}
			}
		}
	}

	/**
	 * Returns true if application properties are in database
	 */
	public boolean isApplicationPropertiesInDb()
	{
		return this.applicationPropertiesInDb;
	}

	public boolean isCheckTechnicalUser()
	{
		return this.checkTechnicalUser;
	}

	public boolean isHttpTraceActive()
	{
		return this.httpTrace;
	}

	public boolean isImmediatelyDeleteTempFiles()
	{
		return this.immediatelyDeleteTempFiles;
	}

	/**
	 * Returns true if jsp utils use populate which instances from Jade project; false otherwise
	 */
	public boolean isJspUtilsUsePopulate()
	{
		return this.jspUtilsUsePopulate;
	}

	/**
	 * Returns TRUE if the environment runs in an NNSS system installation
	 */
	public boolean isNNSS()
	{
		return this.nnss;
	}

	/**
	 * returns true if this service is initialized if the service class name is null, returns false
	 */
	public boolean isServiceInitialized(final String serviceClassName)
	{
		if (serviceClassName == null) {
			return false;
		}

		// just check it in the list of registered services...
		return this.getServices().containsKey(serviceClassName);
	}

	public boolean isUserCreationAllowed()
	{
		return this.userCreationAllowed;
	}

	/**
	 * Loads the properties
	 * 
	 * @throws JadeXmlReaderException
	 */
	protected void loadProperties() throws JadeXmlReaderException
	{
		this.getProperties().loadProperties();
	}

	/**
	 * Asks every service, the daemon locator first, whether it is ready to stop.
	 * 
	 * If the shutdown status is not ready (any service refuses to stop), return a message
	 */
	@Override
	public String prepareForShutdown()
	{
		if (this.isVerbose()) {
			JadeLogger.info(this, "************************************************************");
			JadeLogger.info(this, "->PREPARING TO STOP ALL SERVICES:");
			JadeLogger.info(this, "************************************************************");
		}

		// we guarantee that the locator stops first...

		JadeService daemonLocatorService = (JadeService) this.getServices().get(Jade.JADE_DAEMON_LOCATOR);

		// The daemon locator is asked first. The first service that returns a non-null message
		// ends the check, and the remaining services are not asked in this round.
		String message = daemonLocatorService.prepareForShutdown();
		if (message != null) {
			return message;
		}

		if (this.isVerbose()) {
			JadeLogger.info(this, "  SERVICE ready to shutdown:" + daemonLocatorService.toString());
		}

		final Set entrySet = this.getServices().entrySet();

		// Iteration is over the HashMap, so the order among the other services is unspecified. The
		// locator is skipped here by class name because it was asked above.
		for (Iterator iter = entrySet.iterator(); iter.hasNext();) {

			final java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
			final JadeService service = (JadeService) entry.getValue();

			if (!service.getClass().getName().equals(Jade.JADE_DAEMON_LOCATOR)) {

				message = service.prepareForShutdown();
				if (message != null) {
					return message;
				}

				if (this.isVerbose()) {
					JadeLogger.info(this, "  SERVICE ready to shutdown:" + service.toString());
				}
			}
		}

		if (this.isVerbose()) {
			JadeLogger.info(this, "************************************************************");
			JadeLogger.info(this, "->ALL SERVICES PREPARED TO STOP");
			JadeLogger.info(this, "************************************************************");
		}

		// This returns null only when every service, and then the superclass, agrees to stop.
		return super.prepareForShutdown();
	}

	protected void readBrisarenEnvironmentProperties()
	{
		// Everything read here is stored before the properties file is loaded, which is what gives
		// these values precedence over the file.
		try {
			//
			// some user (system/environment properties) and environment variables are also provided by the
			// environment properties file brisaren-environment.properties
			//

			// (used to display or not some urgent logging actions because logger JadeLogger is not initialized)
			Jade.fullSilent = JadeStringUtil.parseBoolean(System.getProperty("brisaren.silent"), false);

			// optional, used for images
			InputStream in = null;

			// A missing resource makes load() fail. The failure is only logged, and the fallbacks
			// below then apply.
			try {
				in = Jade.class.getResourceAsStream("/brisaren-environment.properties");

				final Properties props = new Properties();
				props.load(in);

				// This entry holds the name of a system property, not the path itself. For
				// example, "brisaren.path=app.root" makes the path the value of -Dapp.root.
				final String pathProperty = props.getProperty("brisaren.path");
				if (!JadeStringUtil.isBlank(pathProperty)) {
					this.brisarenPath = System.getProperty(pathProperty);
				}

			} catch (Exception e) {
				JadeCodingUtil.catchException(JadeUtil.class, "readBrisarenEnvironmentProperties", e);
			} finally {
				if (in != null) {
					in.close();
				}
			}

			// The fallback lookup order is the system property "brisaren.path", then "BRISAREN_PATH".
			if (JadeStringUtil.isBlank(this.brisarenPath)) {
				// If not available through a classpath resource, let's try the system properties
				this.brisarenPath = System.getProperty("brisaren.path");

				if (JadeStringUtil.isBlank(this.brisarenPath)) {
					this.brisarenPath = System.getProperty("BRISAREN_PATH");
				}
			}

			final Properties environmentProperties = JadeUtil.getBrisarenEnvironmentProperties();

			if (!Jade.isFullSilent() && (environmentProperties.size() > 0)) {
				JadeLogger.info(this, "************************************************************");
				JadeLogger.info(this, "ACME SYSTEM PROPERTIES ENVIRONMENT VARIABLES:");
			}

			for (Iterator iter = environmentProperties.entrySet().iterator(); iter.hasNext();) {
				final Map.Entry entry = (Map.Entry) iter.next();

				// Keys are lower-cased so that later lookups, which also lower-case, find them.
				final String key = ((String) entry.getKey()).toLowerCase();

				// can occur twice: in system properties AND in the environment properties file
				if (this.getSystemProperties().getProperty(key) == null) {
					if (!Jade.isFullSilent()) {
						if (JadeStringUtil.contains(key, "password", true) || JadeStringUtil.contains(key, "pwd", true)) {
							JadeLogger.info(this, "- " + key + "=********");
						} else {
							JadeLogger.info(this, "- " + key + "=" + JadeUrlUtil.hidePassword(entry.getValue()
									.toString()));
						}
					}

					// Values of keys containing "password" or "pwd" are masked in the log only.
					// The stored value is the real one.
					this.setSystemProperty(key, (String) entry.getValue());
				} else {
					JadeLogger.warn(this, "Duplicate definition for property: " + key);
				}
			}

		} catch (Exception e) {
			JadeLogger.warn(this, "Error reading Acme Environment properties: " + e.toString());
		}
	}

	public void setApplicationPropertiesInDb(final boolean newApplicationPropertiesInDb)
	{
		this.applicationPropertiesInDb = newApplicationPropertiesInDb;
	}

	public void setCheckTechnicalUser(final boolean newCheckTechnicalUser)
	{
		this.checkTechnicalUser = newCheckTechnicalUser;
	}

	/**
	 * Sets the clientLogoFile
	 */
	private void setClientLogoFile(final String newClientLogoFile)
	{
		this.clientLogoFile = newClientLogoFile;
	}

	/**
	 * Sets the defaultJdbcProcessTransactionIsolation
	 */
	public void setDefaultJdbcProcessTransactionIsolation(final int newDefaultJdbcProcessTransactionIsolation)
	{
		this.defaultJdbcProcessTransactionIsolation = newDefaultJdbcProcessTransactionIsolation;
	}

	/**
	 * Sets the defaultJdbcSchema
	 */
	public void setDefaultJdbcSchema(final String newDefaultJdbcSchema)
	{
		this.defaultJdbcSchema = newDefaultJdbcSchema;
	}

	/**
	 * Sets the defaultJdbcTablePrefix
	 */
	public void setDefaultJdbcTablePrefix(final String newDefaultJdbcTablePrefix)
	{
		this.defaultJdbcTablePrefix = newDefaultJdbcTablePrefix;
	}

	/**
	 * Sets the defaultJdbcUrl
	 */
	public void setDefaultJdbcUrl(final String newDefaultJdbcUrl)
	{
		this.defaultJdbcUrl = newDefaultJdbcUrl;
	}

	public void setDocumentationUrl(final String newDocumentationUrl)
	{
		this.documentationUrl = JadeFilenameUtil.normalizePathRoot(newDocumentationUrl);
	}

	private void setExecClientCommandSeconds(final int newExecClientCommandSeconds)
	{
		this.execClientCommandSeconds = newExecClientCommandSeconds;
	}

	/**
	 * @param newExternalHelpBrisarenApplicationId
	 *            parameter used by global help
	 */
	public void setExternalHelpBrisarenApplicationId(final String newExternalHelpBrisarenApplicationId)
	{
		this.externalHelpBrisarenApplicationId = newExternalHelpBrisarenApplicationId;
	}

	/**
	 * @param newExternalHelpBrisarenClientId
	 *            parameter used by global help (if available / defined)
	 */
	public void setExternalHelpBrisarenClientId(final String newExternalHelpBrisarenClientId)
	{
		this.externalHelpBrisarenClientId = newExternalHelpBrisarenClientId;
	}

	/**
	 * @param newExternalHelpBrisarenUserId
	 *            parameter used by global help
	 */
	public void setExternalHelpBrisarenUserId(final String newExternalHelpBrisarenUserId)
	{
		this.externalHelpBrisarenUserId = newExternalHelpBrisarenUserId;
	}

	public void setExternalHelpProvider(final String newExternalHelpProvider)
	{
		this.externalHelpProvider = newExternalHelpProvider;
	}

	public void setExternalHelpUrl(final String newExternalHelpUrl)
	{
		this.externalHelpUrl = newExternalHelpUrl;
	}

	/**
	 * Sets the external model directory, creating it if needed; blank values are ignored
	 */
	public void setExternalModelDir(String newExternalModelDir)
	{
		if ((newExternalModelDir == null) || (newExternalModelDir.trim().length() == 0)) {
			return;
		}

		// The same normalization as setHomeDir applies: slashes are unified and a trailing slash
		// is added before the directory is checked or created.
		newExternalModelDir = newExternalModelDir.replace('\\', '/');

		// the path must end with a slash
		if (!newExternalModelDir.endsWith("/")) {
			newExternalModelDir += '/';
		}

		final File dir = new File(newExternalModelDir);

		if (!dir.exists()) {
			if (dir.mkdirs()) {
				if (this.isVerbose()) {
					JadeLogger.info(this, "    path created: " + JadeUrlUtil.hidePassword(newExternalModelDir));
				}
			} else {
				JadeLogger.warn(this, "    could not create path: " + JadeUrlUtil.hidePassword(newExternalModelDir));
			}
		}

		if (dir.exists()) {
			if (dir.isDirectory()) {
				this.externalModelDir = newExternalModelDir;
			} else {
				JadeLogger.warn(this, "    path is not a directory: " + JadeUrlUtil.hidePassword(newExternalModelDir));
			}
		}

	}

	/**
	 * Sets the home directory, creating it if needed; blank values are ignored
	 */
	public void setHomeDir(String newHomeDir)
	{
		if ((newHomeDir == null) || (newHomeDir.trim().length() == 0)) {
			return;
		}

		// Example: "C:\app" becomes "C:/app/". A blank or null value is ignored, and so is a path
		// that exists as a plain file.
		newHomeDir = newHomeDir.replace('\\', '/');

		// the path must end with a slash
		if (!newHomeDir.endsWith("/")) {
			newHomeDir += '/';
		}

		final File dir = new File(newHomeDir);

		if (!dir.exists()) {
			if (dir.mkdirs()) {
				if (this.isVerbose()) {
					JadeLogger.info(this, "    path created: " + JadeUrlUtil.hidePassword(newHomeDir));
				}
			} else {
				JadeLogger.warn(this, "    could not create path: " + JadeUrlUtil.hidePassword(newHomeDir));
			}
		}

		// homeDir changes only when the directory exists after the creation attempt, so a failed
		// mkdirs leaves the previous value in place.
		if (dir.exists()) {
			if (dir.isDirectory()) {
				this.homeDir = newHomeDir;
			} else {
				JadeLogger.warn(this, "    path is not a directory: " + JadeUrlUtil.hidePassword(newHomeDir));
			}
		}
	}

	public void setHttpTraceActive(final boolean active)
	{
		this.httpTrace = active;
	}

	private void setImmediatelyDeleteTempFiles(final boolean newImmediatelyDeleteTempFiles)
	{
		this.immediatelyDeleteTempFiles = newImmediatelyDeleteTempFiles;
	}

	/**
	 * Sets the jdbcIncrementationProcedureName
	 */
	public void setJdbcIncrementationProcedureName(final String newJdbcIncrementationProcedureName)
	{
		this.jdbcIncrementationProcedureName = newJdbcIncrementationProcedureName;
	}

	/**
	 * Sets the jdbcIncrementationTransaction
	 */
	public void setJdbcIncrementationTransaction(final String newJdbcIncrementationTransaction)
	{
		// The value is checked case-insensitively but stored as given, so "own" stays lower case.
		// Callers should compare it with equalsIgnoreCase. A rejected value leaves the previous
		// one, SHARED by default.
		if (Jade.JADE_JDBC_INC_METHOD_TRANSACTION_SHARED.equalsIgnoreCase(newJdbcIncrementationTransaction)
				|| Jade.JADE_JDBC_INC_METHOD_TRANSACTION_OWN.equalsIgnoreCase(newJdbcIncrementationTransaction)) {
			this.jdbcIncrementationTransaction = newJdbcIncrementationTransaction;
		} else {
			JadeLogger.warn(this, "   cannot set JDBC incrementation method to " + newJdbcIncrementationTransaction
					+ " : unsupported value");
		}
	}

	private void setJspUtilsUsePopulate(final boolean newJspUtilsUsePopulate)
	{
		this.jspUtilsUsePopulate = newJspUtilsUsePopulate;
	}

	/**
	 * Sets the languagePath
	 */
	public void setLanguagePath(final boolean newLanguagePath)
	{
		this.languagePath = newLanguagePath;
	}

	/**
	 * Define where are log files are stored (used by JadeLogger)
	 */
	public void setLogDir(String newLogDir)
	{
		// this parameter could be omitted
		if (newLogDir == null) {
			return;
		}

		// Backslashes become slashes and a trailing slash is added, so callers can append file
		// names directly.
		newLogDir = newLogDir.replace('\\', '/');

		if (newLogDir.length() > 0) {

			// will become later like a file path, so maybe it's a good idea to
			// end with "/"
			if (!newLogDir.endsWith("/")) {
				newLogDir += '/';
			}

			final File dir = new File(newLogDir);

			if (!dir.exists()) {
				if (dir.mkdirs()) {
					if (this.isVerbose()) {
						JadeLogger.info(this, "    log path created: " + JadeUrlUtil.hidePassword(newLogDir));
					}
				}
			}

			if (dir.exists() && dir.isDirectory()) {
				// OK
				logDir = newLogDir;
				return;
			}

		}

		// else: we set to default value
		newLogDir = homeDir + Jade.DEFAULT_LOG_SUBDIR;

		// The fallback uses the homeDir current at this moment, so homeDir must be defined before
		// logDir for the fallback to point under it. If the fallback directory does not exist,
		// logDir keeps its previous value and getLogDir still falls back at read time.
		final File dir = new File(newLogDir);

		if (dir.exists() && dir.isDirectory()) {
			logDir = newLogDir;
		}
	}

	private void setNNSS(final boolean newNnss)
	{
		this.nnss = newNnss;
	}

	public void setPersistenceDir(String newPersistenceDir)
	{
		// this global parameter could be omitted

		if (newPersistenceDir == null) {
			return;
		}

		newPersistenceDir = newPersistenceDir.replace('\\', '/');

		// try the given value...
		if (newPersistenceDir.length() > 0) {

			if (!newPersistenceDir.endsWith("/")) {
				newPersistenceDir += '/';
			}

			final File dir = new File(newPersistenceDir);

			if (!dir.exists()) {
				if (dir.mkdirs()) {
					if (this.isVerbose()) {
						JadeLogger.info(this,
								"    persistence path created: " + JadeUrlUtil.hidePassword(newPersistenceDir));
					}
				}
			}

			if (dir.exists() && dir.isDirectory()) {
				// OK
				this.persistenceDir = newPersistenceDir;
				return;
			}

		}

		// we set to default value
		newPersistenceDir = this.homeDir + Jade.DEFAULT_PERSISTENT_SUBDIR;

		// This mirrors setLogDir: the fallback is kept only if it already exists, because it is
		// not created here.
		final File dir = new File(newPersistenceDir);

		if (dir.exists() && dir.isDirectory()) {
			this.persistenceDir = newPersistenceDir;
		}
	}

	public void setPersistenceKeepDays(final int newPersistenceKeepDays)
	{
		this.persistenceKeepDays = newPersistenceKeepDays;
	}

	public void setRmiPort(final int newRmiPort)
	{
		this.rmiPort = newRmiPort;
	}

	/**
	 * Sets the rootUrl
	 */
	public void setRootUrl(String newRootUrl)
	{
		newRootUrl = JadeFilenameUtil.normalizePathRoot(newRootUrl);
		if (!newRootUrl.startsWith("http://") && !newRootUrl.startsWith("https://")) {
			newRootUrl = "http://" + newRootUrl;
		}

		this.rootUrl = newRootUrl;
	}

	/**
	 * @param newSecurityGuestGroup
	 *            the security Guest Group to set
	 */
	public void setSecurityGuestGroup(final String newSecurityGuestGroup)
	{
		this.securityGuestGroup = newSecurityGuestGroup;
	}

	/**
	 * @param newSedexInputDir
	 *            the sedexInputDir to set
	 */
	public void setSedexInputDir(final String newSedexInputDir)
	{
		this.sedexInputDir = newSedexInputDir;
	}

	/**
	 * @param newSedexOutputDir
	 *            the sedexOutputDir to set
	 */
	public void setSedexOutputDir(final String newSedexOutputDir)
	{
		this.sedexOutputDir = newSedexOutputDir;
	}

	/**
	 * @param newSedexRepositoryDir
	 *            the sedexRepositoryDir to set
	 */
	public void setSedexRepositoryDir(final String newSedexRepositoryDir)
	{
		this.sedexRepositoryDir = newSedexRepositoryDir;
	}

	/**
	 * @param newSdexSenderId
	 *            the sedexSenderId to set
	 */
	public void setSedexSenderId(final String newSdexSenderId)
	{
		this.sedexSenderId = newSdexSenderId;
	}

	public void setSharedDir(String newSharedDir)
	{
		// this global parameter could be omitted

		if (newSharedDir == null) {
			return;
		}

		newSharedDir = newSharedDir.replace('\\', '/');

		// try the given value...
		if (newSharedDir.length() > 0) {

			if (!newSharedDir.endsWith("/")) {
				newSharedDir += '/';
			}

			final File dir = new File(newSharedDir);

			if (!dir.exists()) {
				if (dir.mkdirs()) {
					if (this.isVerbose()) {
						JadeLogger.info(this, "    shared path created: " + JadeUrlUtil.hidePassword(newSharedDir));
					}
				}
			}

			if (dir.exists() && dir.isDirectory()) {
				// OK
				this.sharedDir = newSharedDir;
				return;
			}

		}

		// we set to default value
		newSharedDir = this.homeDir + Jade.DEFAULT_SHARED_SUBDIR;

		// As in setPersistenceDir, the default directory under homeDir is not created. A missing
		// one leaves sharedDir unchanged.
		final File dir = new File(newSharedDir);

		if (dir.exists() && dir.isDirectory()) {
			this.sharedDir = newSharedDir;
		}

	}

	public void setSystemId(final String newSystemId)
	{
		this.systemId = newSystemId;
	}

	public void setSystemName(final String newSystemName)
	{
		this.systemName = newSystemName;
	}

	/**
	 * Stores the property and applies the known ones to this instance
	 */
	protected void setSystemProperty(final String propertyName, final String propertyValue)
	{
		// Blank names are ignored and null values are skipped with a warning, so a null value is
		// never stored.
		if (JadeStringUtil.isBlank(propertyName)) {
			return;
		}

		// the new value should never be null
		if (propertyValue == null) {
			JadeLogger.warn(this, "  -> Property omitted (NULL value): " + propertyName);
			return;
		}

		// if the property is already defined, it must be redefined
		if (!JadeStringUtil.isBlank(this._getSystemProperty(propertyName))) {

			// An existing non-blank value can be replaced only by a non-blank one. A blank value
			// never overwrites it.
			if (!JadeStringUtil.isBlank(propertyValue)) {
				// we REDEFINE the property with the new value !
				this.getSystemProperties().remove(propertyName);
				this.getSystemProperties().setProperty(propertyName, propertyValue);

				if (this.isVerbose()) {
					JadeLogger.info(this, "  -> Property redefined: " + propertyName);
				}
			} else {
				// we DO NOT ALLOW TO RE-DEFINE a value WITH ANOTHER EMPTY ONE
				if (this.isVerbose()) {
					JadeLogger.warn(this, "  -> Property redefinition omitted (redefinition value is empty): "
							+ propertyName);
				}
			}

		} else {

			// just add the new property (that's all)
			this.getSystemProperties().setProperty(propertyName, propertyValue);
		}

		// The name-specific handling below runs whatever happened above, including when a blank
		// redefinition was refused, so setters here may still receive a blank value. Names are
		// matched case-insensitively, so the lower-cased keys used by callers still match.
		if (propertyName.equalsIgnoreCase(Jade.JADE_REPLACE_SYSTEM_OUT)) {
			Jade.replaceSystemOut = JadeStringUtil.parseBoolean(propertyValue, false);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_REPLACE_SYSTEM_OUT + "=" + Jade.replaceSystemOut);
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_HOMEDIR)) {
			this.setHomeDir(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_HOMEDIR + "=" + this.getHomeDir());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_LOGDIR)) {
			this.setLogDir(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_LOGDIR + "=" + this.getLogDir());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_PERSISTENCEDIR)) {
			this.setPersistenceDir(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_PERSISTENCEDIR + "=" + this.getPersistenceDir());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_WEBAPP_TITLE_COLORS)) {
			this.setWebappTitleColors(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_WEBAPP_TITLE_COLORS + "=" + "text:"
						+ this.getWebappTextColor() + "/" + "background:" + this.getWebappBackgroundColor());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_PERSISTENCE_KEEPDAYS)) {
			this.setPersistenceKeepDays(JadeStringUtil.parseInt(propertyValue, 0));

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_PERSISTENCE_KEEPDAYS + "=" + this.getPersistenceKeepDays());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_SHAREDDIR)) {
			this.setSharedDir(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_SHAREDDIR + "=" + this.getSharedDir());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_ROOTURL)) {
			this.setRootUrl(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_ROOTURL + "=" + this.getRootUrl());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_DOCUMENTATIONURL)) {
			this.setDocumentationUrl(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_DOCUMENTATIONURL + "=" + this.getDocumentationUrl());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_DEFAULTJDBCURL)) {
			this.setDefaultJdbcUrl(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_DEFAULTJDBCURL + "=" + this.getDefaultJdbcUrl());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_DEFAULTJDBCSCHEMA)) {
			this.setDefaultJdbcSchema(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_DEFAULTJDBCSCHEMA + "=" + this.getDefaultJdbcSchema());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_DEFAULTJDBCTABLEPREFIX)) {
			this.setDefaultJdbcTablePrefix(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_DEFAULTJDBCTABLEPREFIX + "="
						+ this.getDefaultJdbcTablePrefix());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_DEFAULTJDBCPROCESSTRANSACTIONISOLATION)) {
			// Values other than the five listed names leave the isolation unchanged,
			// READ_COMMITTED by default.
			if (propertyValue.equalsIgnoreCase("NONE")) {
				this.setDefaultJdbcProcessTransactionIsolation(Connection.TRANSACTION_NONE);
				if (this.isVerbose()) {
					JadeLogger.info(this, "  - " + Jade.JADE_DEFAULTJDBCPROCESSTRANSACTIONISOLATION + "=" + "NONE");
				}

			} else if (propertyValue.equalsIgnoreCase("READ_UNCOMMITTED")) {
				this.setDefaultJdbcProcessTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
				if (this.isVerbose()) {
					JadeLogger
							.info(this, "  - " + Jade.JADE_DEFAULTJDBCPROCESSTRANSACTIONISOLATION + "="
									+ "READ_UNCOMMITTED");

				}

			} else if (propertyValue.equalsIgnoreCase("READ_COMMITTED")) {
				this.setDefaultJdbcProcessTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
				if (this.isVerbose()) {
					JadeLogger
							.info(this, "  - " + Jade.JADE_DEFAULTJDBCPROCESSTRANSACTIONISOLATION + "="
									+ "READ_COMMITTED");

				}

			} else if (propertyValue.equalsIgnoreCase("REPEATABLE_READ")) {
				this.setDefaultJdbcProcessTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
				if (this.isVerbose()) {
					JadeLogger.info(this, "  - " + Jade.JADE_DEFAULTJDBCPROCESSTRANSACTIONISOLATION + "="
							+ "REPEATABLE_READ");

				}

			} else if (propertyValue.equalsIgnoreCase("SERIALIZABLE")) {
				this.setDefaultJdbcProcessTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
				if (this.isVerbose()) {
					JadeLogger.info(this, "  - " + Jade.JADE_DEFAULTJDBCPROCESSTRANSACTIONISOLATION + "="
							+ "SERIALIZABLE");

				}
			}
		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_JDBC_INCREMENTATION_TRANSACTION)) {
			this.setJdbcIncrementationTransaction(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_JDBC_INCREMENTATION_TRANSACTION + "="
						+ this.getJdbcIncrementationTransaction());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_JDBC_INCREMENTATION_PROCEDURE_NAME)) {
			this.setJdbcIncrementationProcedureName(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_JDBC_INCREMENTATION_PROCEDURE_NAME + "="
						+ this.getJdbcIncrementationProcedureName());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_RMIPORT)) {
			// A missing or non-numeric port is stored as 0.
			int newRmiPort = 0;

			try {
				newRmiPort = Integer.parseInt(propertyValue);
			} catch (Exception e) {
				newRmiPort = 0;
			}

			this.setRmiPort(newRmiPort);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_RMIPORT + "=" + this.getRmiPort());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_SEDEX_INPUT_DIR)) {
			this.setSedexInputDir(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_SEDEX_INPUT_DIR + "="
						+ JadeUrlUtil.hidePassword(this.getSedexInputDir()));
			}

		} else if (propertyName.equalsIgnoreCase(Jade.JADE_SEDEX_OUTPUT_DIR)) {
			this.setSedexOutputDir(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_SEDEX_OUTPUT_DIR + "="
						+ JadeUrlUtil.hidePassword(this.getSedexOutputDir()));
			}

		} else if (propertyName.equalsIgnoreCase(Jade.JADE_SEDEX_REPOSITORY_DIR)) {
			this.setSedexRepositoryDir(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_SEDEX_REPOSITORY_DIR + "="
						+ JadeUrlUtil.hidePassword(this.getSedexRepositoryDir()));
			}

		} else if (propertyName.equalsIgnoreCase(Jade.JADE_SEDEX_SENDER_ID)) {
			this.setSedexSenderId(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_SEDEX_SENDER_ID + "=" + this.getSedexSenderId());
			}

		} else if (propertyName.equalsIgnoreCase(Jade.JADE_SYSTEMID)) {
			this.setSystemId(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_SYSTEMID + "=" + this.getSystemId());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_SYSTEMNAME)) {
			this.setSystemName(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_SYSTEMNAME + "=" + this.getSystemName());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_CHECKTECHNICALUSER)) {
			this.setCheckTechnicalUser(JadeStringUtil.parseBoolean(propertyValue, false));

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_CHECKTECHNICALUSER + "=" + this.isCheckTechnicalUser());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_USERCREATIONALLOWED)) {
			this.setUserCreationAllowed(JadeStringUtil.parseBoolean(propertyValue, false));

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_USERCREATIONALLOWED + "=" + this.isUserCreationAllowed());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_SECURITYUSERGROUP)) {
			this.setSecurityGuestGroup(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_SECURITYUSERGROUP + "=" + this.getSecurityGuestGroup());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_LANGUAGEPATH)) {
			this.setLanguagePath(JadeStringUtil.parseBoolean(propertyValue, false));

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_LANGUAGEPATH + "=" + this.getLanguagePath());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_EXTERNALHELPPROVIDER)) {
			this.setExternalHelpProvider(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_EXTERNALHELPPROVIDER + "=" + this.getExternalHelpProvider());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_EXTERNALHELPURL)) {
			this.setExternalHelpUrl(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_EXTERNALHELPURL + "=" + this.getExternalHelpUrl());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_EXTERNALHELPGLOBAZAPPLICATIONID)) {
			this.setExternalHelpBrisarenApplicationId(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_EXTERNALHELPGLOBAZAPPLICATIONID + "="
						+ this.getExternalHelpBrisarenApplicationId());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_EXTERNALHELPGLOBAZCLIENTID)) {
			this.setExternalHelpBrisarenClientId(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_EXTERNALHELPGLOBAZCLIENTID + "="
						+ this.getExternalHelpBrisarenClientId());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_EXTERNALHELPGLOBAZUSERID)) {
			this.setExternalHelpBrisarenUserId(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_EXTERNALHELPGLOBAZUSERID + "="
						+ this.getExternalHelpBrisarenUserId());
			}

		} else if (propertyName.equalsIgnoreCase(Jade.JADE_CLIENTLOGOFILE)) {

			// A blank value restores the default logo file name rather than clearing it.
			if (JadeStringUtil.isBlank(propertyValue)) {
				this.setClientLogoFile(Jade.JADE_CLIENTLOGOFILE_DEFAULT);
			} else {
				this.setClientLogoFile(propertyValue);
			}

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_CLIENTLOGOFILE + "=" + this.getClientLogoFile());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_IMMEDIATELYDELETETEMPFILES)) {
			this.setImmediatelyDeleteTempFiles(JadeStringUtil.parseBoolean(propertyValue, false));

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_IMMEDIATELYDELETETEMPFILES + "="
						+ this.isImmediatelyDeleteTempFiles());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_JSPUTILS_USEPOPULATE)) {
			this.setJspUtilsUsePopulate(JadeStringUtil.parseBoolean(propertyValue, false));

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_JSPUTILS_USEPOPULATE + "="
						+ this.isJspUtilsUsePopulate());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_NNSS)) {
			this.setNNSS(JadeStringUtil.parseBoolean(propertyValue, false));

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_NNSS + "="
						+ this.isNNSS());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_EXEC_CLIENT_TIMEOUT_SECONDS)) {

			// An unparseable value gives 20 seconds, whereas when the property is absent the field
			// keeps its initial 10.
			this.setExecClientCommandSeconds(JadeStringUtil.parseInt(propertyValue, 20));
			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_EXEC_CLIENT_TIMEOUT_SECONDS + "="
						+ this.getExecClientCommandSeconds());
			}

		}

		else if (propertyName.equalsIgnoreCase(Jade.JADE_APPLICATION_PROPERTIES_IN_DB)) {

			this.setApplicationPropertiesInDb(JadeStringUtil.parseBoolean(propertyValue, false));
			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_APPLICATION_PROPERTIES_IN_DB + "="
						+ this.isApplicationPropertiesInDb());
			}

		} else if (propertyName.equalsIgnoreCase(Jade.JADE_EXTERNAL_MODEL_DIR)) {

			this.setExternalModelDir(propertyValue);

			if (this.isVerbose()) {
				JadeLogger.info(this, "  - " + Jade.JADE_EXTERNAL_MODEL_DIR + "=" + this.getExternalModelDir());
			}

		} else if (propertyName.equalsIgnoreCase(Jade.JADE_USER_DIRECTORY_CONFIG_FILE)) {

			this.setUserDirectoryConfigFile(propertyValue);
			if (this.isVerbose()) {
				JadeLogger
						.info(this, "  - " + Jade.JADE_USER_DIRECTORY_CONFIG_FILE + "=" + getUserDirectoryConfigFile());
			}

		}

	}

	public void setUserCreationAllowed(final boolean newUserCreationAllowed)
	{
		this.userCreationAllowed = newUserCreationAllowed;
	}

	public void setUserDirectoryConfigFile(final String userDirectoryConfigFile)
	{
		this.userDirectoryConfigFile = userDirectoryConfigFile;
	}

	private void setWebappTitleColors(final String propertyValue)
	{
		if (!JadeStringUtil.isBlank(propertyValue)) {
			// Expected form is "text;background", e.g. "white;navy". String.split drops trailing
			// empty parts, so "red;" has only one part and is rejected as a whole.
			final String[] colors = propertyValue.split(";");
			// With the wrong part count neither color changes. With " ;navy", only the background
			// is set and the text color keeps its previous value.
			if (colors.length != 2) {
				JadeLogger.warn(this, "cannot use " + Jade.JADE_WEBAPP_TITLE_COLORS + " \"" + propertyValue
						+ "\". Should be foreGround;background . Using standard white and black instead.");
				return;
			}

			// first color is text color
			if (!JadeStringUtil.isBlank(colors[0])) {
				// we assume it works
				this.webappTextColor = colors[0];
			} else {
				JadeLogger.warn(this, "webappTextColor is invalid [" + colors[0]
						+ "], sticking to default value.");
			}

			// second color is background color

			if (!JadeStringUtil.isBlank(colors[1])) {
				// again assume it works
				this.webappBackgroundColor = colors[1];
			} else {
				JadeLogger.warn(this, "webappBackgroundColor is invalid [" + colors[1]
						+ "], sticking to default value.");
			}

		}
	}

	/**
	 * MUST unregister all application components (own shutdowns)
	 */
	@Override
	public void shutdown()
	{
		if (!JadeStringUtil.isBlank(this.getStartTime()) && this.isVerbose()) {
			JadeLogger.info(this, "************************************************************");
			JadeLogger.info(this, "->STOPPING ALL SERVICES:");
			JadeLogger.info(this, "************************************************************");
		}

		// we guarantee that the locator stops first...

		JadeService daemonLocatorService = (JadeService) this.getServices().get(Jade.JADE_DAEMON_LOCATOR);

		// The daemon locator is stopped before all other services. If no locator is registered,
		// stopService receives null and does nothing.
		this.stopService(daemonLocatorService);

		if ((daemonLocatorService != null) && this.isVerbose()) {
			JadeLogger.info(this, "  SERVICE stopped:" + daemonLocatorService.toString());
		}

		final Set entrySet = this.getServices().entrySet();

		for (Iterator iter = entrySet.iterator(); iter.hasNext();) {

			final java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
			final JadeService service = (JadeService) entry.getValue();

			// we know that the daemon service is already stopped...
			if (!service.getClass().getName().equals(Jade.JADE_DAEMON_LOCATOR)) {

				this.stopService(service);

				if (this.isVerbose()) {
					JadeLogger.info(this, "  SERVICE stopped:" + service.toString());
				}
			}
		}

		// just clear the services registry (if a restart is performed...)
		this.getServices().clear();

		// A blank startTime means initialize() never reached its end, which is why the
		// incomplete-start warning is shown instead.
		if (this.isVerbose()) {
			if (!JadeStringUtil.isBlank(this.getStartTime())) {
				JadeLogger.info(this, "************************************************************");
				JadeLogger.info(this, " -> ALL SERVICES STOPPED (was started at " + this.getStartTime());
				JadeLogger.info(this, "************************************************************");
			} else {
				JadeLogger.warn(this, "************************************************************");
				JadeLogger.warn(this, " -> ALL SERVICES STOPPED - WARNING: check configuration !!!");
				JadeLogger.warn(this, "    (Runtime environment was not started completely)");
				JadeLogger.warn(this, "************************************************************");
			}
		}

	}

	/**
	 * Start all backgrounds threads for each Jade Service: Jobs Server, Publish Server...
	 */
	@Override
	public void start() throws JadeInitializationException
	{
		super.start();

		// initialize all services
		if (this.isVerbose()) {
			JadeLogger.info(this, "************************************************************");
			JadeLogger.info(this, "->STARTING SERVICES:");
			JadeLogger.info(this, "************************************************************");
		}

		// super.start() runs before any service is started.
		final Set entrySet = this.getServices().entrySet();

		// we guarantee that some work will be done after, then before, and finally
		// we'll start the daemon service...
		final List<JadeService> start0 = new LinkedList<JadeService>(); // properties services
		final List<JadeService> start1 = new LinkedList<JadeService>(); // job s, publish...
		final List<JadeService> start2 = new LinkedList<JadeService>(); // daemon locator...

		// Services other than the four named classes start first, in the HashMap's iteration
		// order, which is unspecified. They are followed by the properties service, then the job
		// and publish servers, and last the daemon locator.
		for (Iterator iter = entrySet.iterator(); iter.hasNext();) {

			final java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
			final JadeService service = (JadeService) entry.getValue();

			if ((service.getClass().getName().equals(Jade.JADE_JOB_SERVER) || service.getClass().getName()
					.equals(Jade.JADE_PUBLISH_SERVER))) {

				start1.add(service);

			} else if (service.getClass().getName().equals(Jade.JADE_DAEMON_LOCATOR)) {

				start2.add(service);

			} else if (service.getClass().getName().equals(Jade.JADE_PROPERTIES_SERVICE)) {

				start0.add(service);

			} else {
				// start specialized services
				this.startService(service);
				
			}
		}

		// then start the properties services
		for (JadeService service : start0) {
			this.startService(service);
		}
		
		// then start all autonomous services
		for (JadeService service : start1) {
			this.startService(service);
		}

		// and finally start the locator services (if any)
		for (JadeService service : start2) {
			this.startService(service);
		}
	}

	/**
	 * Start a service. In case of service launch (IO) failure, only log an error.
	 */
	protected void startService(final JadeService service)
	{
		// A start failure is logged and the next service still starts, so one faulty service does
		// not block the others.
		if (service != null) {
			try {
				long beginTime = System.currentTimeMillis();
				if (this.isVerbose()) {
					JadeLogger.info(this, "  --------------------------------------------------------");
					JadeLogger.info(this, "->STARTING SERVICE: " + service.getClass().getName());
				}
				service.start();
				long duration = System.currentTimeMillis() - beginTime;
				if (this.isVerbose()) {

					JadeLogger.info(this, "  SERVICE STARTED in " + duration + " ms: " + service.getClass().getName());
				}
			} catch (Exception e) {
				// Failed to start a JVM service: log the error and continue
				JadeLogger.error(this, "  SERVICE NOT STARTED: " + service.getClass().getName() + ":");
				JadeLogger.error(this, e);
			}
		}
	}

	/**
	 * Stops a service, logging any failure
	 */
	protected void stopService(final JadeService service)
	{
		// A null service is ignored, and a shutdown failure is reported without stopping the
		// remaining services.
		if (service != null) {
			try {
				service.shutdown();
				if (this.isVerbose()) {
					JadeLogger.info(this, "  SERVICE STOPPED: " + service.getClass().getName());
				}
			} catch (Exception e) {
				JadeCodingUtil.catchException(this, "_stopService()", e);
			}
		}
	}

	/**
	 * Returns the name of the object as a string
	 * 
	 * @return String
	 */
	@Override
	public String toString()
	{
		return this.getName();
	}

}
