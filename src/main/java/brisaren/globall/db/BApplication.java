/*
 * Base of every application registered in the system. It is an RMI remote object that resolves its
 * own settings and creates sessions and API helpers on demand. It lazily builds and caches its
 * anonymous session, security manager, properties and calendar. A setting comes from the
 * properties service under a key prefixed with the lower-cased id, else from the id's properties
 * file, else from a default. initialize runs the subclass hooks in a fixed order and then records
 * the start date and time, and resetCache drops cached pieces so the next call rebuilds them.
 */
package brisaren.globall.db;

import brisaren.framework.security.FWSecurityManager;
import brisaren.framework.security.FWSecurityManagerFactory;
import brisaren.globall.api.BIEntity;
import brisaren.globall.api.BISession;
import brisaren.globall.api.BISystem;
import brisaren.globall.util.JACalendar;
import brisaren.globall.util.JACalendarGregorian;
import brisaren.globall.util.JATime;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.properties.JadePropertiesService;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

/**
 * Application enregistrée dans le système (BSystem) sous son identifiant. Elle fournit ses propriétés (service des
 * propriétés, clé "&lt;id&gt;.&lt;clé&gt;", sinon le fichier &lt;ID&gt;.properties), sa session anonyme, son
 * gestionnaire de sécurité et l'accès au cache du système. Les sous-classes complètent l'initialisation par
 * _initializeApplication, _declareAPI et _initializeCustomActions.
 */
public abstract class BApplication extends UnicastRemoteObject implements BIBrisarenApplication {
    private static final long serialVersionUID = 1L;

    /**
     * Java serialization skips transient fields, so after deserialization they are null and their
     * getters rebuild them lazily.
     */
    private transient BSession anonymousSession = null;
    private transient JACalendar calendar = null;
    private String id = null;
    /**
     * Last id handed out by _newSessionId; 0 means none has been handed out yet.
     */
    private int lastSessionId = 0;
    private transient Properties properties = null;
    /**
     * Counts reserveApplication calls not yet matched by freeApplication; it never drops below 0.
     */
    private int reservations = 0;
    private transient FWSecurityManager securityManager = null;
    private String startingDate = "";
    private String startingTime = "";

    /**
     * UnicastRemoteObject's constructor exports this object for RMI on an anonymous port, which is
     * one reason construction can throw.
     */
    public BApplication() throws Exception {
        super();
    }

    protected BApplication(String id) throws Exception {
        this();
        // The id is set before any property lookup, because both the service key and the
        // properties file name depend on it.
        _setId(id);
    }

    protected void _declareAPI() throws Exception {
    }

    public synchronized BSession _getAnonymousSession() throws Exception {
        // The field is set only after _connectAnonymous succeeds, so a failed connect leaves it
        // null and the next call tries again. The method is synchronized, so concurrent callers
        // share one session.
        if (anonymousSession == null) {
            BSession session = new BSession(this);
            session._connectAnonymous();
            anonymousSession = session;
        }
        return anonymousSession;
    }

    public BCache _getCache() {
        return BrisarenServer.getCurrentSystem().getCache();
    }

    public int _getDefaultManagerSize() {
        return _getIntProperty("defaultManagerSize", 100);
    }

    private int _getIntProperty(String key, int defaultValue) {
        try {
            // The default is passed as text so a missing key still parses. A value such as "abc"
            // throws inside the try and falls back to the default, for example 100 for
            // defaultManagerSize.
            return Integer.parseInt(getProperty(key, Integer.toString(defaultValue)).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public int _getMaxAddressLength() {
        return _getIntProperty("maxAddressLength", 40);
    }

    public synchronized FWSecurityManager _getSecurityManager() throws Exception {
        if (securityManager == null) {
            // Built once by the factory for this application and kept until resetCache.
            securityManager = FWSecurityManagerFactory.createSecurityManager(this);
        }
        return securityManager;
    }

    protected void _initializeApplication() throws Exception {
    }

    protected void _initializeCustomActions() {
    }

    public boolean _isRightsCheckOnDAO() {
        return JadeStringUtil.parseBoolean(getProperty("rightsCheckOnDAO"), false);
    }

    public boolean _isRightsConnectionReload() {
        return JadeStringUtil.parseBoolean(getProperty("rightsConnectionReload"), false);
    }

    public synchronized int _newSessionId() {
        // The increment happens under the lock, so the first session gets 1 and no two calls get
        // the same id. Past Integer.MAX_VALUE the counter wraps to negative values.
        return ++lastSessionId;
    }

    public void _resetRights() {
        try {
            _getSecurityManager().loadRights();
        } catch (Exception e) {
            // A failure to reload rights is logged through catchException and not thrown to the
            // caller.
            JadeCodingUtil.catchException(this, "_resetRights", e);
        }
    }

    public boolean _securityEnabled() {
        // The second argument is the value used when the property gives none, so security defaults
        // to on while the other flags default to off.
        return JadeStringUtil.parseBoolean(getProperty("securityEnabled"), true);
    }

    public void _setId(String id) {
        this.id = id;
    }

    public boolean _usesExternalTransactions() {
        return JadeStringUtil.parseBoolean(getProperty("usesExternalTransactions"), false);
    }

    public boolean _usesViewBean() {
        return JadeStringUtil.parseBoolean(getProperty("usesViewBean"), true);
    }

    @Override
    public String exportService(BISession session) throws Exception {
        ((BSession) session).exportAsService();
        return session.getId();
    }

    public synchronized void freeApplication() {
        // The count never goes negative; reserveApplication always returns true.
        if (reservations > 0) {
            reservations--;
        }
    }

    public BSession getAnonymousSession() throws Exception {
        return _getAnonymousSession();
    }

    @Override
    public Object getAPIFor(BISession session, Class clazz) throws Exception {
        return getAPIFor(session, clazz.getName());
    }

    /**
     * Helper d'une interface: pour &lt;paquet&gt;.api.IXxx, la classe &lt;paquet&gt;.api.helper.IXxxHelper; une
     * autre classe nommée est instanciée telle quelle.
     */
    @Override
    public Object getAPIFor(BISession session, String interfaceName) throws Exception {
        String className = interfaceName;
        int idx = interfaceName.lastIndexOf('.');
        // For "a.b.api.IFoo" the prefix "a.b.api" ends with ".api", which gives
        // "a.b.api.helper.IFooHelper". "a.b.IFoo" and a top-level "api.IFoo" are instantiated as
        // named.
        if ((idx > 0) && interfaceName.substring(0, idx).endsWith(".api")) {
            className = interfaceName.substring(0, idx) + ".helper." + interfaceName.substring(idx + 1) + "Helper";
        }
        // Each lookup is recorded in the system statistics, with both the requested and the
        // resolved name, before the instance is created.
        BrisarenServer.getCurrentSystem().getSystemStatistics().logExternal(
                BSystemStatistics.ACTION_EXTERNAL_GET, this, interfaceName, className);
        return newInstanceFor(session, className);
    }

    public BCache getCache() {
        return _getCache();
    }

    public JACalendar getCalendar() {
        // Created on first use without locking; resetCache does not clear it.
        if (calendar == null) {
            calendar = new JACalendarGregorian();
        }
        return calendar;
    }

    @Override
    public String getCopyright() {
        return BrisarenServer.getCurrentSystem().getCopyright();
    }

    @Override
    public String getDate() {
        return Jade.getDate();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Object getImplementationFor(BISession session, Class clazz) throws Exception {
        return getImplementationFor(session, clazz.getName());
    }

    @Override
    public Object getImplementationFor(BISession session, String className) throws Exception {
        BrisarenServer.getCurrentSystem().getSystemStatistics().logExternal(
                BSystemStatistics.ACTION_EXTERNAL_FIND, this, className, className);
        return newInstanceFor(session, className);
    }

    public String getLabel(String id, String isoLanguage) {
        return BrisarenServer.getCurrentSystem().getLabel(id, isoLanguage);
    }

    @Override
    public String getName() {
        return getId();
    }

    @Override
    public String getProperty(String key) {
        return getProperty(key, null);
    }

    /**
     * Propriété de l'application: clé "&lt;id&gt;.&lt;clé&gt;" du service des propriétés, sinon &lt;clé&gt; du fichier
     * &lt;ID&gt;.properties, sinon la valeur par défaut.
     */
    @Override
    public String getProperty(String key, String defaultValue) {
        try {
            // For id "FX" and key "securityEnabled", the service is asked for
            // "fx.securityEnabled". An exception there is logged and the lookup moves on to the
            // file.
            String value = JadePropertiesService.getInstance().getProperty(getId().toLowerCase() + "." + key);
            if (value != null) {
                return value;
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "getProperty", e);
        }
        // The file lookup uses the bare key, and this is the only place where defaultValue
        // applies.
        return getProperties().getProperty(key, defaultValue);
    }

    private synchronized Properties getProperties() {
        // The file is read once and cached even when it is missing: a null stream or an
        // IOException leaves an empty Properties until resetCache. The file name uses the id as
        // is, so id "FX" reads "FX.properties".
        if (properties == null) {
            properties = new Properties();
            InputStream is = null;
            try {
                is = JadeUtil.getBrisarenInputStream(getId() + ".properties");
                if (is != null) {
                    properties.load(is);
                }
            } catch (IOException e) {
                JadeLogger.warn(this, "FILE NOT FOUND: " + getId() + ".properties (" + e + ")");
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        JadeCodingUtil.catchException(this, "getProperties", e);
                    }
                }
            }
        }
        return properties;
    }

    @Override
    public String getServletUrl() {
        // For id "FX" this gives the root URL followed by "/fx".
        return Jade.getInstance().getRootUrl() + "/" + getId().toLowerCase();
    }

    public String getStartingDate() {
        return startingDate;
    }

    public String getStartingTime() {
        return startingTime;
    }

    @Override
    public BISystem getSystem() {
        return BrisarenServer.getCurrentSystem();
    }

    @Override
    public String getVersion() {
        return Jade.getVersion();
    }

    /**
     * Initialise l'application (appelé par le système avant l'enregistrement).
     */
    public void initialize() throws Exception {
        // The subclass hooks run in this order. If one throws, initialize stops and the start date
        // and time stay empty strings.
        _initializeApplication();
        _declareAPI();
        _initializeCustomActions();
        startingDate = JACalendar.format(JACalendar.today());
        startingTime = new JATime(JACalendar.now()).toStr(JACalendar.getTimeSeparator());
    }

    @Override
    public BISession newSession() throws Exception {
        return new BSession(this);
    }

    @Override
    public BISession newSession(BISession session) throws Exception {
        return new BSession(session);
    }

    @Override
    public BISession newSession(String login, String password) throws Exception {
        BSession session = new BSession(this);
        session.connect(login, password);
        return session;
    }

    @Override
    public BISession newSession(String login, String password, String langue) throws Exception {
        BSession session = (BSession) newSession(login, password);
        // The language is set only after connect has succeeded.
        session.setIdLangueISO(langue);
        return session;
    }

    private Object newInstanceFor(BISession session, String className) throws Exception {
        // newInstance needs a public no-argument constructor. The session is passed only to
        // BIEntity or BAccessBean instances, checked in that order.
        Object object = Class.forName(className).newInstance();
        if (object instanceof BIEntity) {
            ((BIEntity) object).setISession(session);
        } else if (object instanceof BAccessBean) {
            ((BAccessBean) object).setISession(session);
        }
        return object;
    }

    public synchronized boolean reserveApplication() {
        reservations++;
        return true;
    }

    /**
     * Oublie les propriétés lues, la session anonyme et les droits chargés.
     */
    public synchronized void resetCache() {
        // The next getProperty, _getAnonymousSession or _getSecurityManager call rebuilds its
        // piece; the calendar, id and session counter are kept.
        properties = null;
        anonymousSession = null;
        securityManager = null;
    }

    @Override
    public String toString() {
        return getClass().getName() + "(" + getId() + ")";
    }
}
