package brisaren.globall.api;

import brisaren.globall.shared.BrisarenSecurityManager;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.rmi.Naming;
import java.rmi.Remote;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Class BrisarenSystem.
 */
public final class BrisarenSystem {

    public static final String APPLICATION_FRAMEWORK = "FRAMEWORK";

    // Table contenant toutes les applications
    private static Map applications = new TreeMap();

    // Properties systemes
    private static BrisarenSystemProperties systemProps;

    // Nom du fichier xml brisarenSystem
    public static final String XML_PROPERTIES_URI = "BrisarenSystem.xml";

    // Initialisation de la table des applicatifs

    static {

        // Runs once when the class loads. A failure while reading BrisarenSystem.xml is logged
        // rather than thrown, so later lookups may find no entries and raise "not found in BRISAREN
        // registry".
        BrisarenSystem.initialize();

    }

    /**
     * Prepare url.
     * 
     * @param url
     *            the url
     * @param session
     *            the session
     * @return the string
     * @throws Exception
     *             the exception
     */
    protected static String _prepareUrl(String url, brisaren.globall.api.BISession session) throws Exception {
        // Null, empty or blank URLs, sessions that are missing or not connected, and sessions
        // without a remote application all return the URL unchanged.
        if ((url == null) || (url.trim().length() == 0)) {
            return url;
        }

        if ((session == null) || !session.isConnected()) {
            return url;
        }

        if (session.getRemoteApplication() == null) {
            return url;
        }

        System.out.println("BRISAREN looking for remote application '" + session.getApplicationId() + "_REMOTE'");
        // The target application is registered as "<session application id>_REMOTE".
        // getApplication upper-cases it before the lookup.
        BIApplication application = BrisarenSystem.getApplication(session.getApplicationId() + "_REMOTE");
        if (application == null) {
            throw new Exception("Cannot prepare URL: no application");
        }

        System.out.println("BRISAREN found remote application '" + application.getId() + "' on ["
                + application.getSystem() + "]");
        // From here on, session is the new remote session. The application id lowercased below and
        // the suspended session both come from it, not from the caller's session.
        session = application.newSession(session);
        System.out.println("BRISAREN created new remote session '" + session.getId() + "' [" + session + "]");

        StringBuffer targetUrl = new StringBuffer();
        if (!url.startsWith("http://")) {
            targetUrl.append(application.getSystem().getUrlPath());
            if (url.startsWith("?")) {
                targetUrl.append(session.getApplicationId().toLowerCase());
            }
        }

        targetUrl.append(url);
        // suspend() runs after the target URL is built. A null service name adds no session
        // parameter.
        String serviceName = session.suspend();
        System.out.println("BRISAREN session '" + session.getId() + "' [" + session + "] suspended on ["
                + application.getSystem() + "]");
        if (serviceName != null) {
            // The separator depends on whether the caller's URL already has a query: "?a=1"
            // becomes "?a=1&_brisarenSessionId=S", and "pyxis" becomes "pyxis?_brisarenSessionId=S".
            if (url.indexOf('?') != -1) {
                targetUrl.append("&");
            } else {
                targetUrl.append("?");
            }
            targetUrl.append("_brisarenSessionId=");
            targetUrl.append(serviceName);
        }

        System.out.println("BRISAREN prepareUrl returning " + targetUrl.toString());
        return targetUrl.toString();
    }

    /**
     * Adds the application.
     * 
     * @param system
     *            the system
     * @param applicationId
     *            the application id
     * @param application
     *            the application
     */
    private static void addApplication(String system, String applicationId, BIApplication application) {
        if (system == null) {
            return;
        }

        if (applicationId == null) {
            return;
        }

        if (application == null) {
            return;
        }

        try {
            // Cache key is "<system>¬<applicationId>", for example "SYS¬APP". It must match the
            // key built in getApplication(String, String).
            String appKey = system + '¬' + applicationId;
            // The first registration for a key wins, and later ones are ignored. A stale entry
            // therefore has to be removed (see the getId probe) before a new reference can be
            // stored.
            if (applications.containsKey(appKey) == false) {
                applications.put(appKey, application);
            }

        } catch (Exception e) {
            JadeCodingUtil.catchException(BrisarenSystem.class, "_addApplication(String, String, BIApplication)", e);
        }
    }

    /**
     * Retourne l'application (par son id Brisaren) recherché
     * (APPLICATION_FRAMEWORK pour le framework). Retourne null
     * si elle n'a pas été trouvée sur son systeme
     * 
     * @param applicationId
     *            the application id
     * @return the application
     * @throws Exception
     *             the exception
     */
    public static BIApplication getApplication(String applicationId) throws Exception {
        if (applicationId == null) {
            throw new Exception("ERROR: application NULL not found in BRISAREN registry");
        }
        // Ids are upper-cased before both the registry lookup and the cache key. An application
        // declared in lower or mixed case in BrisarenSystem.xml is therefore never found here.
        applicationId = applicationId.toUpperCase();

        // On recherche le systeme ou se trouve l'applicatif
        String systemId = systemProps.getApplicationSystemId(applicationId);
        if (systemId == null) {
            throw new Exception("ERROR: application '" + applicationId + "' not found in BRISAREN registry");
        }

        BIApplication application = getApplication(systemId, applicationId);
        // On a cache miss, the reference comes from the owning system using the application's
        // remote id. A null result is returned as is and is not cached.
        if (application == null) { // il faut chercher la reference de l'appl dans le systeme proprietaire
            application = BrisarenSystem.getSystem(systemId).getApplication(
                    systemProps.getApplicationRemoteId(systemId, applicationId));
            if (application != null) {
                addApplication(systemId, applicationId, application);
            }
        }

        return application;
    }

    /**
     * Retourne l'instance de l'application sur le systeme Systeme et pour
     * l'Application donnes. Si l'instance n'avait pas encore ete chargee, elle
     * ne sera disponible qu'apres un appel a addApplication
     * 
     * @param system
     *            the system
     * @param applicationId
     *            the application id
     * @return the application
     */
    private static BIApplication getApplication(String system, String applicationId) {
        if (system == null) {
            return null;
        }

        if (applicationId == null) {
            return null;
        }

        try {
            String appKey = system + '¬' + applicationId;
            if (applications.containsKey(appKey) == false) {
                return null;
            }

            BIApplication application = (BIApplication) applications.get(appKey);

            try {
                // The getId() call checks that a cached, possibly remote, reference still answers.
                // If it throws, the entry is evicted and null is returned, so the caller fetches a
                // fresh one.
                application.getId();

            } catch (Exception e) {
                applications.remove(appKey);
                application = null;
            }

            return application;

        } catch (Exception e) {
            JadeCodingUtil.catchException(BrisarenSystem.class, "_getApplication(String, String)", e);
            return null;
        }
    }

    /**
     * Gets the rmi service.
     * 
     * @param host
     *            the host
     * @param port
     *            the port
     * @param service
     *            the service
     * @return the rmi service
     * @throws Exception
     *             the exception
     */
    private static Remote getRmiService(String host, String port, String service) throws Exception {
        // No service name means no lookup. The caller then casts null and gets null back.
        if (service == null) {
            return null;
        }

        // A security manager is installed once, only if none is present. If installing it fails,
        // the failure is logged and the lookup still goes ahead.
        if (System.getSecurityManager() == null) {
            try {
                System.setSecurityManager(new BrisarenSecurityManager());
            } catch (Exception e) {
                JadeCodingUtil.catchException(BrisarenSystem.class, "_getRmiService(String, String, String)", e);
            }
        }

        StringBuffer url = new StringBuffer();
        if (host != null) {
            url.append("rmi://");
            url.append(host);
        }

        // An empty, null or non-numeric port becomes 0, and then no port is written into the URL.
        int serviceport = 0;
        try {
            serviceport = Integer.parseInt(port);
        } catch (Exception e) {
            serviceport = 0;
        }

        if (serviceport != 0) {
            url.append(":");
            url.append(serviceport);
        }

        url.append("/");
        url.append(service);

        // Naming.lookup throws if the registry cannot be reached or the name is not bound. That
        // exception reaches the caller unchanged.
        Remote remoteObject = Naming.lookup(url.toString());
        System.out.println("Service '" + service + "' found in RMI registry on " + host + ":" + port);
        return remoteObject;
    }

    /**
     * Retourne l'interface demande dans un context local si le systeme demande
     * est le systeme local, ou via RMI si le systeme est distant. Retourne null
     * si le systeme transmis est null, leve une exception si le systeme n'a pas
     * ete trouve.
     * 
     * @param system
     *            the system
     * @return the system
     * @throws Exception
     *             the exception
     */
    public static BISystem getSystem(String system) throws Exception {
        if (system == null) {
            return null;
        }

        // A system with no access type, or with a type other than "local" or "rmi", ends in the
        // "not found" exception below.
        String accessType = systemProps.getSystemProperty(system, BrisarenSystemProperties.PROPERTY_SYSTEM_ACCESS_TYPE);
        if (accessType != null) {
            if (accessType.equals(BrisarenSystemProperties.VALUE_SYSTEM_ACCESS_TYPE_LOCAL)) {
                // For a local system, the check uses system.remote.id (default "BRISAREN") rather
                // than the system id itself.
                return BrisarenSystem.getSystemLocal(systemProps.getSystemProperty(system,
                        BrisarenSystemProperties.PROPERTY_SYSTEM_REMOTE_ID));

            } else if (accessType.equals(BrisarenSystemProperties.VALUE_SYSTEM_ACCESS_TYPE_RMI)) {
                return BrisarenSystem.getSystemRmi(system);

            }
        }

        throw new Exception("ERROR: system " + system + " not found in BRISAREN registry");
    }

    /**
     * Retourne l'interface demandee pour l'application dans un context local si
     * le systeme demande est le systeme local, ou via RMI si le systeme est
     * distant. Leve une exception si l'application n'est pas enregistree.
     * 
     * @param applicationId
     *            the application id
     * @return the system for
     * @throws Exception
     *             the exception
     */
    public static BISystem getSystemFor(String applicationId) throws Exception {
        String systemId;

        // Unlike getApplication, the id is not upper-cased here, so it must match the case used in
        // the XML.
        systemId = systemProps.getApplicationSystemId(applicationId);

        if (systemId == null) {
            throw new Exception("ERROR: application '" + applicationId + "' not found in BRISAREN registry");
        }

        return getSystem(systemId);
    }

    /**
     * Retourne l'interface demande sur le systeme demande dans un context local.
     * Leve une exception si le systeme local ne correspond pas.
     * 
     * @param system
     *            the system
     * @return the system local
     * @throws Exception
     *             the exception
     */
    private static BISystem getSystemLocal(String system) throws Exception {
        if (system == null) {
            return null;
        }

        try {
            // Reflexion sur la classe
            Class brisarenServer = Class.forName("brisaren.globall.db.BrisarenServer");
            Method getCurrentSystem = brisarenServer.getMethod("getCurrentSystem"); // No parameter
            // getCurrentSystem is static, so the Class object passed as the target is ignored by
            // invoke.
            BISystem localSystem = (BISystem) getCurrentSystem.invoke(brisarenServer);

            // The ids are compared ignoring case.
            if (localSystem.getId().equalsIgnoreCase(system.toUpperCase()) == false) {
                throw new Exception("ERROR: system " + system + " not found on local system");
            }

            return localSystem;

        } catch (Exception e) {
            // Every failure is reported with this same message and the original cause is dropped:
            // missing class, null result, or id mismatch, including the exception thrown just
            // above.
            throw new Exception("ERROR: system " + system + " not found on local system");
        }
    }

    /**
     * Gets the system rmi.
     * 
     * @param system
     *            the system
     * @return the system rmi
     * @throws Exception
     *             the exception
     */
    private static BISystem getSystemRmi(String system) throws Exception {

        // These are the keys filled by fillAccessType for an <rmi> access element.
        String host = systemProps.getSystemProperty(system, "rmi.host.name");
        String port = systemProps.getSystemProperty(system, "rmi.service.port");
        return (BISystem) BrisarenSystem.getRmiService(host, port,
                systemProps.getSystemProperty(system, BrisarenSystemProperties.PROPERTY_SYSTEM_REMOTE_ID));

    }

    /**
     * Initialize.
     */
    private static void initialize() {
        BrisarenSystem.loadBrisarenSystemProperties();

    }

    /**
     * Chargement des informations dans le fichier BrisarenSystem.xml.
     */
    private static void loadBrisarenSystemProperties() {
        try {
            // Ouverture du fichier
            systemProps = new BrisarenSystemProperties();
            InputStream is = JadeUtil.getBrisarenInputStream(BrisarenSystem.XML_PROPERTIES_URI);
            // Chargement du fichier
            systemProps.parse(is);

            // Enumeration ids applications distantes
            String systemId;
            String applicationId;
            Enumeration e = systemProps.getSystemIdEnumeration();
            while (e.hasMoreElements()) {
                systemId = (String) e.nextElement();

                // Preloads the applications of every system whose access type is "local". A system
                // without an access element yields null here, and the resulting
                // NullPointerException ends the whole loading loop.
                if (systemProps.getAccessType(systemId).equals(BrisarenSystemProperties.VALUE_SYSTEM_ACCESS_TYPE_LOCAL)) {
                    Enumeration enumeration = systemProps.getApplicationIdEnumeration(systemId);
                    while (enumeration.hasMoreElements()) {
                        // Keys carry the "REMOTE." prefix. getApplicationRemoteId accepts that
                        // form, so the remote id is what gets passed to getApplication.
                        applicationId = (String) enumeration.nextElement();
                        // On charge l'application des systemes locaux
                        BrisarenSystem.getApplication(systemProps.getApplicationRemoteId(systemId, applicationId));
                    }
                }
            }
        } catch (Exception e) {
            JadeLogger.error(BrisarenSystem.class, "Failed to load all BRISAREN applications (see stack trace below):");
            JadeLogger.error(BrisarenSystem.class, e);
        }

    }

    /**
     * Retourne l'URL à laquelle doit se connecter un applicatif pour invoquer la
     * session suspendue. Si l'URL transmis est nul ou vide, si la session est
     * nulle ou non connectee, ou si elle n'a pas d'application distante,
     * l'URL transmis est retourne inchange.
     * 
     * @param url
     *            the url
     * @param session
     *            the session
     * @return the string
     * @throws Exception
     *             the exception
     */
    public static String prepareUrl(String url, brisaren.globall.api.BISession session) throws Exception {
        System.out.println("BRISAREN Entering prepareUrl(" + url + "," + session + ")");
        return BrisarenSystem._prepareUrl(url, session);
    }

    /**
     * Prepare url.
     * 
     * @param application
     *            the application
     * @param action
     *            the action
     * @param parameters
     *            the parameters
     * @param session
     *            the session
     * @return the string
     * @throws Exception
     *             the exception
     */
    public static String prepareUrl(String application, String action, Map parameters,
            brisaren.globall.api.BISession session) throws Exception {
        // Example: application "Pyxis", action "pyxis.tiers.tiers.afficher", parameters
        // {selectedId=12} give "pyxis?userAction=pyxis.tiers.tiers.afficher&selectedId=12".
        StringBuffer url = new StringBuffer();
        if (application != null) {
            url.append(application.toLowerCase());
        }
        // With a null application the URL starts with "?". _prepareUrl then inserts the remote
        // application id in front of it.
        url.append('?');
        if (action != null) {
            url.append("userAction=");
            url.append(action);
            // Parameters are written only when an action is given. They follow the map's iteration
            // order and are appended verbatim without encoding. Keys must be Strings, and a null
            // value throws NullPointerException.
            if (parameters != null) {
                Iterator iter = parameters.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    url.append('&');
                    url.append((String) entry.getKey());
                    url.append('=');
                    url.append(entry.getValue().toString());
                }
            }
        }
        return BrisarenSystem.prepareUrl(url.toString(), session);
    }

    /**
     * Instantiates a new brisaren system.
     */
    private BrisarenSystem() {
        // Empty constructor
    }

}
