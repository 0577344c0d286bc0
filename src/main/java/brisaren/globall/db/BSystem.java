package brisaren.globall.db;

import brisaren.framework.application.FWApplication;
import brisaren.framework.printing.itext.fill.FWIImportProperties;
import brisaren.globall.api.BIApplication;
import brisaren.globall.shared.BrisarenSecurityManager;
import brisaren.globall.util.JAHashtable;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.job.client.JadeJobServerFacade;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.product.JadeProduct;
import brisaren.jade.product.extension.JadeExtension;
import brisaren.jade.product.extension.JadeExtensionContext;
import brisaren.jade.product.extension.JadeExtensionService;
import brisaren.jade.prof.JadeProfiler;
import brisaren.jade.properties.JadePropertiesService;
import brisaren.jade.publish.client.JadePublishServerFacade;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class BSystem extends UnicastRemoteObject implements BIBrisarenSystem {
    public static final String COMMON_PREFIX = "common.";
    public static final String DEFAULT_LANGUE = "F";
    public static final String DEFAULT_LANGUE_ISO = "FR";
    public static final String EXTERNAL_SERVICES_FILENAME = "ExternalServices.properties";

    private static boolean isResettingCache = false;

    public static final String LABELS_FILENAME = "LABELS.properties";
    public static final String PROPERTY_CLASSNAME = "applicationClassName";

    private static final long serialVersionUID = 1L;

    private JAHashtable applications = new JAHashtable();
    private transient BCache cache = null;

    private Properties commonProperties = null;

    private String copyright = "An e-Business Framework System by BRISAREN S.A.";

    private Hashtable externalServices = new Hashtable();

    private String id = "BRISAREN";

    private Properties labels = new Properties();

    private String name = "BRISAREN e-Business System";

    private transient Registry rmiRegistry = null;

    private Hashtable services = new Hashtable();

    private Hashtable<String, BSession> suspendedSessions = new Hashtable<String, BSession>();

    private BSystemStatistics systemStatistics = null;
    private boolean triedToRegisterFramework = false;

    private boolean tryToSetSecurity = true;

    private String version = "release 2005-1 for eSeries";

    /**
     * System default constructor.
     * 
     */
    public BSystem() throws Exception {
        // Exports this object for RMI before initialize runs; failures inside initialize are
        // logged, not thrown.
        super();
        initialize();
    }

    /**
     * Return the external entity objects (pre-and-post-processing services).
     * 
     */
    protected List _getExternalServices(String entityClassname) {
        // Null for a null name and for a name with no services.
        if (entityClassname == null) {
            return null;
        }

        return (List) getExternalServices().get(entityClassname);
    }

    /**
     * Return the suspended sessions.
     * 
     */
    protected Hashtable<String, BSession> _getSuspendedSessions() {
        // Returns the table itself, so callers change the suspended set directly.
        return suspendedSessions;
    }

    /**
     * Add an external entity service to this system.
     * 
     */
    private void addExternalService(BIEntityExternalService externalService, String instanceName) throws Exception {
        // retreive the list of services for this entity
        List servicesList = _getExternalServices(instanceName);

        // if the list does not exist
        if (servicesList == null) {
            // create it
            servicesList = new ArrayList();

            // and register it
            getExternalServices().put(instanceName, servicesList);
        }

        // complete the list with the service
        servicesList.add(externalService);
    }

    private BIEntityExternalService createExternalService(JadeExtension extension, JadeExtensionContext context,
            String instanceName) throws Exception {

        BIEntityExternalService extensionService = (BIEntityExternalService) Class.forName(extension.getClassName())
                .newInstance();

        extensionService.setContextName(context.getName());

        // now try to set the common properties, using introspection
        try {
            // getMethod throws NoSuchMethodException when the setter is absent, so a service
            // without it ends in the catch and is still returned.
            Method setCommonProperties = extensionService.getClass().getMethod("setCommonProperties",
                    new Class[] { Properties.class });
            if (setCommonProperties != null) {
                setCommonProperties.invoke(extensionService, new Object[] { context.getCommonProperties() });
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_createExternalService()", e);
        }

        // now try to set the instance properties, using introspection
        try {
            Method setInstanceProperties = extensionService.getClass().getMethod("setInstanceProperties",
                    new Class[] { Properties.class });
            if (setInstanceProperties != null) {
                setInstanceProperties.invoke(extensionService,
                        new Object[] { context.getInstanceProperties(instanceName) });
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_createExternalService()", e);
        }

        return extensionService;
    }

    /**
     * Create the RMI registry.
     * 
     */
    private void createRmiRegistry() throws Exception {
        // get configured RMI port
        int rmiPort = Jade.getInstance().getRmiPort();

        // A port of 0 disables RMI; rmiRegistry stays null and registerService keeps services in
        // the local table instead.
        if (rmiPort != 0) {
            SecurityManager oldSecurityManager = null;
            if (tryToSetSecurity) {
                oldSecurityManager = System.getSecurityManager();
            }

            try {
                // if RMI port not found to be 0
                // try to set security manager
                if (tryToSetSecurity && oldSecurityManager == null) {
                    try {
                        System.setSecurityManager(new BrisarenSecurityManager());
                    } catch (Exception e) {
                        // After one refusal, both this method and registerService stop changing
                        // the security manager.
                        tryToSetSecurity = false;
                    }
                }

                // start RMI registry using configured RMI port
                // and return registry address
                rmiRegistry = LocateRegistry.createRegistry(rmiPort);
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "RMI REGISTRY STARTED ON PORT #" + rmiPort);
                }
            } catch (Exception e) {
                // createRegistry fails when the port is already in use, for instance by a registry
                // already running there. getRegistry only builds a stub and does not contact the
                // port, so an absent registry shows up later, at bind or lookup time.
                try {
                    // if RMI registry could not be started but it already exists
                    // try to retrieve it
                    rmiRegistry = LocateRegistry.getRegistry(rmiPort);
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "RMI REGISTRY FOUND ON PORT #" + rmiPort);
                    }
                } catch (Exception ex) {
                    // rmiRegistry stays null; initialize logs this and goes on without RMI.
                    throw new Exception("ERROR: not able to find or start RMI registry: " + ex.toString());
                }
            } finally {
                if (tryToSetSecurity && oldSecurityManager != null) {
                    try {
                        System.setSecurityManager(oldSecurityManager);
                    } catch (Exception e) {
                        tryToSetSecurity = false;
                    }
                }
            }
        } else {
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "BRISAREN RMI SERVER NOT STARTED (rmi.port=0)");
            }
        }
    }

    /**
     * Return the applications enumeration.
     * 
     */
    public Enumeration enumApplications() {
        return applications.elements();
    }

    /**
     * Extract system informations.
     * 
     */
    private void extractJadeSystemProperties() throws Exception {
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "--------------------------------------------------");
            JadeLogger.info(this, getName() + " [" + getId() + "] reading JADE properties:");
            JadeLogger.info(this, "--------------------------------------------------");
        }

        // get system ID
        id = Jade.getInstance().getSystemId();

    }

    /**
     * @see brisaren.globall.db.BIBrisarenSystem#freeApplication(java.lang.String)
     */
    @Override
    public void freeApplication(String applicationId) {
        try {
            // The next getApplication for this id creates and initializes a new instance.
            applications.remove(applicationId);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "freeApplication()", e);
        }
    }

    /**
     * Return the application corresponding to the given application id.
     * 
     */
    @Override
    public BIApplication getApplication(String applicationId) throws Exception {
        return getApplication(applicationId, null);
    }

    /**
     * Return the application corresponding to the given application id.
     * 
     */
    public BIApplication getApplication(String applicationId, String applicationClassName) throws Exception {
        BIApplication application = null;

        // Registration happens inside the lock, so two threads asking for the same unknown id do
        // not create two instances. registerApplication calls back into getApplication for
        // FRAMEWORK on the same thread; Java monitors are reentrant, so this does not deadlock.
        synchronized (applications) {
            if (!applications.containsKey(applicationId)) {
                registerApplication(applicationId, applicationClassName);
            }

            // Null when registration left nothing under this id, for example when the
            // application's initialize() threw; for ids other than FRAMEWORK the next call tries
            // again.
            application = (BIApplication) applications.get(applicationId);
        }

        return application;
    }

    /**
     * Return the application class name of the given application id.
     * 
     */
    private String getApplicationClassName(String applicationId) throws Exception {
        /*
         * try to retrieve the property from the properties service
         */
        {
            // The properties service is checked first, with a lower-cased key: id "Bureau" gives
            // "bureau.applicationClassName".
            String key = applicationId.toLowerCase() + "." + PROPERTY_CLASSNAME;
            String value = JadePropertiesService.getInstance().getProperty(key);
            if (value != null) {
                return value;
            }
        }

        // set filename (ApplicationId.properties)
        String filename = applicationId + ".properties";

        // init stream reference
        InputStream is = null;

        // get datas from app specified properties file (ie bureau.properties)
        try {
            is = JadeUtil.getBrisarenInputStream(filename);

            // The file name keeps the id's case ("Bureau.properties"); inside it the key
            // applicationClassName is matched case-insensitively and has no id prefix.
            if (is != null) {
                Properties properties = new Properties();
                properties.load(is);
                Iterator propertyIterator = properties.entrySet().iterator();
                Map.Entry<Object, Object> entry;
                while (propertyIterator.hasNext()) {
                    entry = (Map.Entry) propertyIterator.next();
                    if (PROPERTY_CLASSNAME.equalsIgnoreCase(entry.getKey().toString())) {
                        return entry.getValue().toString();
                    }
                }
            }
        } finally {
            // close data stream
            if (is != null) {
                is.close();
            }
        }
        String key = applicationId.toLowerCase() + "." + PROPERTY_CLASSNAME;
        // Reached when neither source defines the class name; registerApplication lets this
        // propagate.
        throw new Exception("La propriété '" + key + "' n'a pas pu être trouvée");
    }

    /**
     * Return the server objects cache.
     * 
     */
    protected BCache getCache() {
        return cache;
    }

    /**
     * @see brisaren.globall.db.BIBrisarenSystem#getCopyright()
     */
    @Override
    public String getCopyright() {
        return copyright;
    }

    /**
     * Return the external entity objects (pre-and-post-processing services).
     * 
     */
    protected Hashtable getExternalServices() {
        return externalServices;
    }

    /**
     * Return the external entity objects (pre-and-post-processing services).
     * 
     */
    public List getExternalServices(String entityClassname) {
        return _getExternalServices(entityClassname);
    }

    /**
     * @see brisaren.globall.db.BIBrisarenSystem#getId()
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * @see brisaren.globall.db.BIBrisarenSystem#getIP()
     */
    @Override
    public String getIP() {
        return getSystemInfo().getIP();
    }

    /**
     * Return the casted label corresponding to the given rubric id and ISO language.
     * 
     */
    public String getLabel(String id, String isoLanguage) {
        JadeProfiler.begin(this, "getLabel");
        // The whole key is upper-cased: id "title" and language "fr" give "LABEL_TITLE_FR".
        String propertyKey = "LABEL_" + id + "_" + isoLanguage;
        propertyKey = propertyKey.toUpperCase();
        // Never null; a missing label comes back as the key plus a marker, e.g.
        // "LABEL_TITLE_FR(label not found)".
        String result = getLabels().getProperty(propertyKey, propertyKey + "(label not found)");
        JadeProfiler.end(this, "getLabel");
        return result;
    }

    /**
     * Return the labels.
     * 
     */
    protected Properties getLabels() {
        return labels;
    }

    /**
     * Return the locally registered application for the given id, or null if it is not a BApplication.
     * 
     */
    public BApplication getLocalApplication(String applicationId) throws Exception {
        BIApplication application = (BIApplication) applications.get(applicationId);
        // Only looks up; unlike getApplication it never registers, so an id not yet loaded gives
        // null.
        if (application != null && BApplication.class.isAssignableFrom(application.getClass())) {
            return (BApplication) application;
        } else {
            return null;
        }
    }

    /**
     * Return the local home directory.
     * 
     */
    public String getLocalPath() {
        return Jade.getInstance().getHomeDir();
    }

    /**
     * @see brisaren.globall.db.BIBrisarenSystem#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Return the service registered under the given name.
     * 
     */
    public Remote getService(String serviceName) throws Exception {
        // With a registry, an unknown name raises NotBoundException; in the local table it gives
        // null.
        if (rmiRegistry != null) {
            return rmiRegistry.lookup(serviceName);
        } else {
            return (Remote) services.get(serviceName);
        }
    }

    /**
     * Return the suspended sessions.
     * 
     */
    public Hashtable<String, BSession> getSuspendedSessions() {
        return _getSuspendedSessions();
    }

    /**
     * @see brisaren.globall.db.BIBrisarenSystem#getSystemInfo()
     */
    @Override
    public BSystemInfo getSystemInfo() {
        return getSystemStatistics().getSystemInfo();
    }

    /**
     * Return the server statistics.
     * 
     */
    public BSystemStatistics getSystemStatistics() {
        // Created on first use with the id current at that moment; later changes to the id are not
        // passed on.
        if (systemStatistics == null) {
            systemStatistics = new BSystemStatistics(getId());
        }

        return systemStatistics;
    }

    /**
     * @see brisaren.globall.db.BIBrisarenSystem#getSystemStatus()
     */
    @Override
    public String getSystemStatus() {
        StringBuffer buffer = new StringBuffer();

        // Sections are separated by CRLF.
        buffer.append(getSystemInfo().getSystemParameters(this));
        buffer.append("\r\n");
        buffer.append(getSystemInfo().getMemoryStatus());
        buffer.append(getSystemInfo().getObjectsStatus());
        buffer.append("\r\n");
        buffer.append(getSystemInfo().getSystemProperties(this));
        buffer.append("\r\n");

        return buffer.toString();
    }

    /**
     * @see brisaren.globall.db.BIBrisarenSystem#getUrlPath()
     */
    @Override
    public String getUrlPath() {
        return Jade.getInstance().getRootUrl();
    }

    /**
     * @see brisaren.globall.db.BIBrisarenSystem#getVersion()
     */
    @Override
    public String getVersion() {
        return version;
    }

    /**
     * System initialization.
     * 
     */
    private void initialize() {

        try {
            // Sets the id first: registerSystem binds under it and BSystemStatistics takes it on
            // first use.
            extractJadeSystemProperties();

            try {

                // createRmiRegistry must run before registerSystem, which binds into the registry
                // it creates; with no registry the system goes into the local services table.
                // Failures are caught here so the cache, external services and labels still load.
                createRmiRegistry();
                registerSystem();

            } catch (Exception e) {
                JadeLogger.error(this, "BRISAREN RMI REGISTRATION FAILED !!!:");
                JadeLogger.error(this, e);
            }

            // An exception from extractJadeSystemProperties skips this and every later step,
            // leaving getCache() returning null.
            cache = new BCache();

            loadExternalServices();

            loadLabels();
        } catch (Exception e) {
            // The constructor does not throw for these failures; the object exists with whatever
            // was loaded before the error.
            JadeLogger.fatal(this, "BRISAREN SERVER INITIALIZATION FAILED !!!:");
            JadeLogger.fatal(this, e);
        }
    }

    /**
     * Load the external entities objects definition (pre-and-post-processing services).
     * 
     */
    private void loadExternalServices() {

        // Cleared first so services are not listed twice if loading runs again.
        getExternalServices().clear();

        // set ExternalServices.properties file name
        String filename = EXTERNAL_SERVICES_FILENAME;//$NON-NLS-1$
        // init stream reference
        InputStream is = null;

        try {
            // get filename
            is = JadeUtil.getBrisarenInputStream(filename);
            // loading information
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "--------------------------------------------------");
                JadeLogger.info(this, "EXTERNAL SERVICES from " + filename + ":");
                JadeLogger.info(this, "--------------------------------------------------");
            }

            // internal objects
            BufferedReader in = null;
            String line = null;
            String propertyName = null;
            String propertyValue = null;
            int idx;

            try {
                // create the reader for the object
                in = new BufferedReader(new InputStreamReader(is));

                // read lines
                while ((line = in.readLine()) != null) {

                    // if line not blank
                    if (!JadeStringUtil.isBlank(line)) {
                        // look for "=" character
                        idx = line.indexOf('=');

                        // if "=" character found
                        if (idx >= 0) {
                            // extract property name
                            propertyName = JadeStringUtil.stripBlanks(line.substring(0, idx));
                            // extract class name (property value)
                            propertyValue = JadeStringUtil.stripBlanks(line.substring(idx + 1));

                            // Each line has the form entity=className, split at the first '=' with
                            // both sides stripped. Several lines for the same entity add several
                            // services, in file order. A class that fails to load or instantiate
                            // is only logged, and the next line is read.
                            try {
                                // try to instantiate the service
                                BIEntityExternalService service = (BIEntityExternalService) Class.forName(propertyValue)
                                        .newInstance();

                                // add the service to the services list of this entity (property name)
                                // retreive the list of services for this property name
                                List servicesList = _getExternalServices(propertyName);

                                // if the list does not exist
                                if (servicesList == null) {
                                    // create it
                                    servicesList = new ArrayList();

                                    // and register it
                                    getExternalServices().put(propertyName, servicesList);
                                }

                                // complete the list with the service
                                servicesList.add(service);

                                // service instantiated for this entity
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "-> External Service " + propertyValue + " for "
                                            + propertyName + " found and instantiated");
                                }
                            } catch (Exception e) {
                                // service not instantiated for this entity
                                JadeLogger.warn(this, "-> External Service " + propertyValue + " for " + propertyName
                                        + " not instantiated (" + e.toString() + ")");
                            }
                        } else {
                            // invalid definition
                            JadeLogger.warn(this, "-> Invalid External Service definition: " + line);
                        }
                    }
                }
            } catch (Exception e) {
                // An error while reading stops the file but keeps the services already added.
                JadeLogger.warn(this, e);
            } finally {
                // close the reader
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(this, "_loadExternalServices()", e);
                    }
                }
            }
        } catch (IOException e) {
            // Only an IOException from opening the file is reported as a missing file.
            JadeLogger.warn(this, "FILE NOT FOUND: " + filename + " (" + e + ")");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_loadExternalServices()", e);
                }
            }
        }

        // now look for defined external services (in JadeProduct)
        JadeExtensionService service = JadeProduct.getInstance().getExtensionService(
                BIEntityExternalService.class.getName());

        // Extensions are added to the same table after the file, so for a shared entity name the
        // services from the file come first in its list.
        if (service != null) {
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "--------------------------------------------------");
                JadeLogger.info(this, "EXTERNAL SERVICES from JadeProduct:");
                JadeLogger.info(this, "--------------------------------------------------");
            }

            // for all installed extensions
            Iterator extensionsIterator = service.extensionsIterator();
            while (extensionsIterator.hasNext()) {
                JadeExtension extension = (JadeExtension) extensionsIterator.next();

                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "-> INSTALLING EXTENSION: " + extension.getClassName());
                }

                try {
                    // for all installed contexts
                    Iterator contextsIterator = extension.contextNamesIterator();
                    while (contextsIterator.hasNext()) {
                        String contextName = (String) contextsIterator.next();

                        JadeExtensionContext context = extension.getContext(contextName);
                        if (context != null) {
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "  -> INSTALLING CONTEXT: " + contextName);
                            }

                            // for all installed instances
                            Iterator instancesIterator = context.instanceNamesIterator();
                            while (instancesIterator.hasNext()) {
                                String instanceName = (String) instancesIterator.next();

                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  -> INSTALLING instance: " + instanceName);
                                }

                                // A failure for one instance skips only that instance; other
                                // instances, contexts and extensions still install.
                                try {
                                    // create the external service
                                    BIEntityExternalService externalService = createExternalService(extension, context,
                                            instanceName);

                                    // add the external service
                                    try {
                                        addExternalService(externalService, instanceName);
                                        if (!Jade.isSilent()) {
                                            JadeLogger.info(this, "    -> INSTANCE INSTALLED: " + instanceName);
                                        }
                                    } catch (Exception e) {
                                        JadeLogger.warn(this, "    -> INSTANCE NOT INSTALLED: " + instanceName + " ("
                                                + e.toString() + ")");
                                    }

                                    // add the external service also to "ViewBean" class instance
                                    // if it doesnt end by "ViewBean"
                                    if (!instanceName.endsWith("ViewBean")) {
                                        // The same service object is also registered under the
                                        // "ViewBean" name: instance "Compte" is added under
                                        // "Compte" and "CompteViewBean".
                                        instanceName = instanceName + "ViewBean";
                                        try {
                                            addExternalService(externalService, instanceName);
                                            if (!Jade.isSilent()) {
                                                JadeLogger.info(this, "    -> INSTANCE INSTALLED: " + instanceName);
                                            }
                                        } catch (ClassNotFoundException e) {
                                            JadeCodingUtil.catchException(this, "_loadExternalServices()", e);
                                        } catch (Exception e) {
                                            JadeLogger.warn(this, "    -> INSTANCE NOT INSTALLED: " + instanceName
                                                    + " (" + e.toString() + ")");
                                        }
                                    }

                                } catch (Exception e) {
                                    // service not added for this entity
                                    JadeLogger.warn(this, "    -> EXTENSION SERVICE NOT CREATED FOR INSTANCE: "
                                            + instanceName + " (" + e.toString() + ")");
                                }
                            }

                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "  -> CONTEXT INSTALLED: " + contextName);
                            }
                        } else {
                            // CONTEXT NOT INSTALLED
                            JadeLogger.warn(this, "-> CONTEXT NOT INSTALLED: " + contextName
                                    + " (context not found in extensions)");
                        }
                    }

                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "-> EXTENSION INSTALLED: " + extension.getClassName());
                    }
                } catch (Exception e) {
                    // EXTENSION NOT INSTALLED
                    JadeLogger.warn(this, "-> EXTENSION NOT INSTALLED: " + extension.getClassName() + " ("
                            + e.toString() + ")");
                }

            }

        }
    }

    /**
     * Load the labels definition.
     * 
     */
    private void loadLabels() {
        // Cleared first so a reload replaces the labels instead of merging them.
        getLabels().clear();

        // set LABELS.properties file name
        String filename = LABELS_FILENAME;//$NON-NLS-1$
        // init stream reference
        InputStream is = null;

        try {
            // get filename
            is = JadeUtil.getBrisarenInputStream(filename);
            // Only IOException is handled here; any other exception reaches initialize, which logs
            // it as fatal.
            getLabels().load(is);
        } catch (IOException e) {
            JadeLogger.warn(this, "FILE NOT FOUND: " + filename + ":");
        }
    }

    /**
     * Register the given application into this system.
     * 
     */
    private void registerApplication(BApplication application) throws Exception {
        if (application != null) {
            applications.put(application.getId(), application);

            if (!Jade.isSilent()) {
                JadeLogger.info(this, "Application '" + application.getId() + "' successfully registered");
            }
        }
    }

    /**
     * Register the an application into this system.
     * 
     */
    public void registerApplication(String applicationId) throws Exception {
        registerApplication(applicationId, null);
    }

    /**
     * Register the an application into this system.
     * 
     */
    public void registerApplication(String applicationId, String applicationClassName) throws Exception {
        /*
         * if framework is not registered another application has been requested look for framework registration marker
         */

        if (!triedToRegisterFramework && !applicationId.equalsIgnoreCase("FRAMEWORK")) {

            // try to instantiate and register framework application
            getApplication("FRAMEWORK", FWApplication.class.getName());
        }

        // The framework call above goes through getApplication, which comes back here with
        // "FRAMEWORK" as id; the first check is then false, so the recursion stops after one
        // level.
        if (applicationId != null) {
            // Once a FRAMEWORK registration has been attempted it is never attempted again, even
            // if it failed; every other id always passes this check.
            if (!triedToRegisterFramework || !applicationId.equalsIgnoreCase("FRAMEWORK")) {
                if (applicationId.equalsIgnoreCase("FRAMEWORK")) {
                    // The flag is set before the class is loaded, so a framework that fails to
                    // load or initialize is not retried on later calls.
                    triedToRegisterFramework = true;
                }

                if (applicationClassName == null) {
                    // get application class name from the application id
                    applicationClassName = getApplicationClassName(applicationId);
                }

                // create the application instance
                BApplication application = null;
                // An unknown class name or a class that is not a BApplication throws here and
                // reaches the caller, unlike failures of initialize() below.
                Class applicationClass = Class.forName(applicationClassName);
                application = (BApplication) applicationClass.newInstance();

                // force the application id
                application._setId(applicationId);

                if (application != null) {
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "Initializing Application '" + applicationId + "' ("
                                + application.getClass().getName() + ")...");
                    }
                    // An initialize() failure is only logged; the application stays unregistered
                    // and the caller gets no exception.
                    try {
                        // initialize application (ask the application to register itself)
                        application.initialize();

                        registerApplication(application);
                    } catch (Exception e) {
                        JadeLogger.error(this, "Application '" + applicationId + "' not initialized:");
                        JadeLogger.error(this, e);
                    }
                }
            }
        }
    }

    /**
     * Register the given service into the RMI registry, or locally when no registry is available.
     * 
     */
    public void registerService(String serviceName, Remote service) throws Exception {

        if (rmiRegistry != null) {

            // get configured RMI port
            int rmiPort = Jade.getInstance().getRmiPort();

            // The registry exists only if the port was non-zero at creation; if the port reads 0
            // here, nothing is bound and no error is raised.
            if (rmiPort != 0) {
                SecurityManager oldSecurityManager = null;
                if (tryToSetSecurity) {
                    oldSecurityManager = System.getSecurityManager();
                }

                // try to set security manager
                if (tryToSetSecurity && oldSecurityManager == null) {
                    try {
                        System.setSecurityManager(new BrisarenSecurityManager());
                    } catch (Exception e) {
                        tryToSetSecurity = false;
                    }
                }

                try {
                    try {
                        // The first registration of a name has nothing to unbind; that exception
                        // is only logged. rebind replaces any existing binding.
                        rmiRegistry.unbind(serviceName);
                    } catch (Exception ex) {
                        JadeCodingUtil.catchException(this, "registerService()", ex);
                    }

                    rmiRegistry.rebind(serviceName, service);
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "NEW SERVICE BOUND INTO RMI REGISTRY: '" + serviceName + "'");
                    }
                } catch (Exception e) {
                    throw new Exception("ERROR: not able to register service '" + serviceName + "' into RMI registry ("
                            + e.toString() + ")");
                }

                if (tryToSetSecurity && oldSecurityManager != null) {
                    try {
                        System.setSecurityManager(oldSecurityManager);
                    } catch (Exception e) {
                        tryToSetSecurity = false;
                    }
                }
            }
        } else {
            try {
                // Local table used when no registry exists; put replaces any previous entry, so
                // each name holds one service.
                services.remove(serviceName);
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "registerService()", e);
            }
            services.put(serviceName, service);
        }
    }

    /**
     * Register the system itself into the RMI registry.
     * 
     */
    protected void registerSystem() throws Exception {
        // Bound under the upper-cased id, e.g. id "brisaren" is bound as "BRISAREN"; getService
        // matches names exactly, so lookups must use the upper-cased form.
        registerService(getId().toUpperCase(), this);
    }

    /**
     * Reinitializes the server.
     **/
    @Override
    public void reinitialize(boolean deleteLogs) {
        try {
            brisaren.globall.db.BrisarenServer.reinitialize(deleteLogs);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "reinitialize()", e);
        }
    }

    public void resetCache() {
        // Static flag shared by all BSystem instances: a call made while a reset is running
        // returns without doing anything.
        if (isResettingCache) {
            return;
        } else {
            isResettingCache = true;
        }
        try {
            commonProperties = null;
            getCache().reset();
            Enumeration enumeration = enumApplications();
            BApplication application = null;

            while (enumeration.hasMoreElements()) {
                application = (BApplication) enumeration.nextElement();

                application.resetCache();
                try {
                    // Runs once per registered application; with no applications the properties
                    // are not reloaded here.
                    JadePropertiesService.getInstance().loadProperties();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "resetCache", e);
                }
            }
            JadeAdminServiceLocatorProvider.getInstance().getServiceLocator().reset();

            FWIImportProperties.resetCache();
            try {
                // Remote job and publish servers are reset separately, each in its own try, so a
                // failure in one does not skip the other.
                if (!JadeJobServerFacade.isLocal()) {
                    JadeJobServerFacade.resetCache();
                }
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "resetCache", e);
            }
            try {
                if (!JadePublishServerFacade.isLocal()) {
                    JadePublishServerFacade.resetCache();
                }
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "resetCache", e);
            }
        } finally {
            // Cleared in finally so an exception during a reset does not block every later reset.
            isResettingCache = false;
        }
    }

    /**
     * Return the given session identified by the given session id. Return null if not found.
     * 
     */
    public synchronized BSession resumeSession(String sessionId) {

        // try to find the given session
        BSession session = _getSuspendedSessions().get(sessionId);

        // if found
        if (session != null) {
            // remove the session from suspended sessions
            _getSuspendedSessions().remove(sessionId);
        }

        // return the session reference (or null)
        return session;
    }

    /**
     * @see brisaren.globall.db.BIBrisarenSystem#startTrace()
     */
    @Override
    public void startTrace() {
        getSystemStatistics().setTraceOn(true);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "BRISAREN SERVER '" + getId() + "' TRACE MODE ON");
        }
    }

    /**
     * @see brisaren.globall.db.BIBrisarenSystem#stopTrace()
     */
    @Override
    public void stopTrace() {
        getSystemStatistics().setTraceOn(false);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "BRISAREN SERVER '" + getId() + "' TRACE MODE OFF");
        }

    }

    /**
     * Mark the given modified session as session to be suspended. Session suspension is used to suspend session when it
     * is modified and will not be resumed by the modifying object. This method permits to know if a session associated
     * with a modified entity exists. This suspended session can be resumed later by the object which will be notified of
     * modifications.
     * 
     */
    public synchronized String suspendSession(BSession session) {
        try {
            if (session == null) {
                return null;
            }

            // remove the existing session for this id (with same session id)
            if (_getSuspendedSessions().containsKey(session.getId())) {
                _getSuspendedSessions().remove(session.getId());
            }

            // put the session in the table of suspended sessions
            _getSuspendedSessions().put(session.getId(), session);

            // This id is the key to pass to resumeSession. The method returns null for a null
            // session or when getId throws.
            return session.getId();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Add the given text to the system trace.
     * 
     */
    public void trace(String text) {
        // Always traces at level 1.
        getSystemStatistics().trace(1, text);
    }

}
