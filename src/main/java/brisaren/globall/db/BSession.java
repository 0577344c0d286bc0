/*
 * Holds the per-user state of a connection to one application: the application id and session
 * number, the technical and acting user ids with the password, the language, error and warning
 * text buffers, named attributes and, for each thread, a chain of transactions. The connect
 * methods check their input, probe the database with a transaction that is opened and closed at
 * once, and then let the application's security manager authenticate before the session is marked
 * connected and logged to the system statistics. Remote callers pass a value object and a method
 * name to ask, execute, getObject, getArray or invoke. Each of these builds an entity from the
 * value object, binds it to this session, calls the method by reflection and converts the result
 * back into value objects. When errors or warnings are read, the session buffers are merged with
 * the business messages of the current thread context. Static counters track how many sessions
 * were created, connected and finalized.
 */
package brisaren.globall.db;

import brisaren.framework.security.FWSecurityLoginException;
import brisaren.framework.security.FWSecurityManager;
import brisaren.globall.api.BIApplication;
import brisaren.globall.api.BISession;
import brisaren.globall.api.BITransaction;
import brisaren.globall.context.BJadeThreadContext;
import brisaren.globall.parameters.FWParametersUserCode;
import brisaren.globall.shared.BrisarenHelper;
import brisaren.globall.shared.BrisarenValueObject;
import brisaren.jade.admin.user.bean.JadeUser;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.context.JadeThreadContext;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.log.business.JadeBusinessMessage;
import brisaren.jade.log.business.JadeBusinessMessageLevels;
import brisaren.jade.log.business.renderer.JadeBusinessMessageRenderer;
import brisaren.jade.log.business.renderer.JadeBusinessMessageRendererAdapter;
import brisaren.jade.prof.JadeProfiler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Extending UnicastRemoteObject exports each instance for remote calls as soon as it is built,
 * which is why every constructor declares Exception.
 */
public final class BSession extends UnicastRemoteObject implements BIBrisarenSession {
    private static final long serialVersionUID = 1L;

    /**
     * Process-wide counters. statNbConnected rises on every successful connect path and falls only
     * in disconnectSession. statNbNew counts constructions and statNbKilled counts finalizations.
     */
    static int statNbConnected = 0;
    static int statNbKilled = 0;
    static int statNbNew = 0;
    /**
     * Set by _connectAnonymous and cleared by connectUserId. While true, checkUserAccess logs in
     * anonymously and hasRight grants every right.
     */
    private boolean anonymous = false;
    private String applicationId = null;
    /**
     * Hashtable rejects null keys and values, so setAttribute with a null value throws
     * NullPointerException, while getAttribute turns a null name into a null result.
     */
    private Hashtable attributes = new Hashtable();
    private boolean connected = false;
    /**
     * Messages are separated by newlines. getErrors hands this buffer object to the caller and
     * installs a new one.
     */
    private StringBuffer errorBuffer = new StringBuffer();
    /**
     * These defaults are used only when no language can be read from the loaded user; setIdLangue
     * and setIdLangueISO change them.
     */
    private String idLangue = "F";
    private String idLangueISO = "FR";
    /**
     * Starts at 1 and is post-incremented by nextTransactionNumber, so the first call returns 1
     * and the next returns 2.
     */
    private int nextTransactionNumber = 1;
    /**
     * Kept so that connectSession and connectWithSessionUser can reconnect other sessions with the
     * same credentials. The four-argument connectAs replaces it with the new password, and
     * disconnectSession clears it.
     */
    private String password = null;
    /**
     * Allocated by the application in the constructors and in setApplication. getId appends it to
     * the application id.
     */
    private int sessionId = 0;
    /**
     * The account that is authenticated, which can differ from userId, the alias the session acts
     * as when connectAs takes the loginAs branch.
     */
    private String technicalUserId = null;
    /**
     * Transient and created lazily in getTransactions, so a deserialized session starts with an
     * empty map. Keys are Thread.toString() of the owning thread; each value is the top of that
     * thread's chain, linked through getPreviousTransaction.
     */
    private transient Map transactions = null;
    /**
     * Cache filled by getUser from the security manager using userId. It is transient, so it is
     * reloaded after deserialization.
     */
    private transient JadeUser user = null;
    private String userId = null;
    private StringBuffer warningBuffer = new StringBuffer();

    /**
     * The session is not attached to any application here, so getApplication throws until
     * setApplication is called or a subclassing constructor sets applicationId.
     */
    public BSession() throws Exception {
        super();

        JadeLogger.trace(BSession.class, "new()");

        statNbNew++;
    }

    /**
     * A null application leaves the session unattached with sessionId 0; otherwise a fresh session
     * number is taken from that application.
     */
    protected BSession(BApplication application) throws Exception {
        this();
        if (application != null) {
            applicationId = application.getId();
            sessionId = application._newSessionId();
        }
    }

    /**
     * parentSession must not be null. Only a parent implementing BIBrisarenSession is used; any
     * other parent leaves this session unattached and unconnected. The parent then connects this
     * session with its own identity; for a BSession parent that follows connectSession below.
     */
    public BSession(BISession parentSession) throws Exception {
        this();
        if (BIBrisarenSession.class.isAssignableFrom(parentSession.getClass())) {
            BIBrisarenSession brisarenSession = (BIBrisarenSession) parentSession;

            if (parentSession.getApplicationId() != null) {
                BApplication application = BrisarenServer.getCurrentSystem().getLocalApplication(
                        parentSession.getApplicationId());
                sessionId = application._newSessionId();
                applicationId = application.getId();
            }

            brisarenSession.connectSession(this);
        }
    }

    /**
     * Throws when the system does not know the application id, as setApplication does.
     */
    public BSession(String applicationId) throws Exception {
        this();

        setApplication(applicationId);
    }

    /**
     * connected is cleared first so that a failing database probe leaves the session disconnected.
     * No userId is set, so getUser returns nothing until connectUserId or a connect call supplies
     * one.
     */
    public void _connectAnonymous() throws Exception {
        JadeLogger.trace(this, "_connectAnonymous()");
        connected = false;
        checkDbConnection();
        anonymous = true;
        connected = true;
        statNbConnected++;
        BrisarenServer.getCurrentSystem().getSystemStatistics().logSession(BSystemStatistics.ACTION_SESSION_CONNECT, this);
    }

    /**
     * Takes the first letter of the user's language in upper case, for example "de" gives "D";
     * without a userId, a user or a language it falls back to idLangue. A user language that is an
     * empty string makes substring throw.
     */
    protected String _getIdLangue() {
        if ((userId != null) && (getUser() != null) && (getUser().getLanguage() != null)) {
            return getUser().getLanguage().toUpperCase().substring(0, 1);
        } else {
            return idLangue;
        }
    }

    /**
     * Returns the whole user language in lower case, for example "DE" gives "de", and falls back
     * to idLangueISO when no user or language is available.
     */
    protected String _getIdLangueISO() {
        if ((getUser() != null) && (getUser() != null) && (getUser().getLanguage() != null)) {
            return getUser().getLanguage().toLowerCase();
        } else {
            return idLangueISO;
        }
    }

    public void addError(String error) {
        addErrors(error);
    }

    /**
     * The text goes to the current thread's business log only when a context exists and is not a
     * BJadeThreadContext. It is always appended to errorBuffer, with a newline only between
     * entries: adding "A" and then "B" gives "A\nB".
     */
    protected void addErrors(String errors) {
        JadeLogger.trace(this, "addErrors(" + errors + ")");
        if ((JadeThread.currentContext() != null) && (!(JadeThread.currentContext() instanceof BJadeThreadContext))) {
            JadeThread.logError(getClass().getName(), errors);
        }

        if (errorBuffer.length() != 0) {
            errorBuffer.append("\n");
        }
        errorBuffer.append(errors);
    }

    public void addWarning(String warning) {
        addWarnings(warning);
    }

    /**
     * Unlike addErrors, warnings are only buffered and never forwarded to the thread log.
     */
    protected void addWarnings(String warnings) {
        JadeLogger.trace(this, "addWarnings(" + warnings + ")");
        if (warningBuffer.length() != 0) {
            warningBuffer.append("\n");
        }
        warningBuffer.append(warnings);
    }

    @Override
    public boolean ask(BrisarenValueObject valueObject, String methodName, Object[] parameters) throws Exception {
        JadeLogger.trace(this, "ask(" + valueObject + "," + methodName + ")");
        JadeProfiler.begin(this, "ask(" + valueObject.getParameter("implementationClassName") + "." + methodName + ")");

        BEntity entity = BEntity.newInstance(valueObject);
        if (entity != null) {
            entity.setSession(this);
            Method method = entity.getClass().getMethod(methodName);
            boolean result = ((Boolean) method.invoke(entity)).booleanValue();
            JadeProfiler.end(this, "ask(" + valueObject.getParameter("implementationClassName") + "." + methodName
                    + ")");
            return result;
        } else {
            JadeProfiler.skip(this, "ask(" + valueObject.getParameter("implementationClassName") + "." + methodName
                    + ")");
            return false;
        }
    }

    /**
     * Makes the given transaction the current one for the calling thread and links it to the
     * transaction that was current before. The method is synchronized because the map is shared by
     * every thread using this session. Example: the current transaction is T2 and its predecessor
     * is T1; attaching T3 sets T3's predecessor to T2 and stores T3, while attaching T2 or T1
     * changes nothing.
     */
    protected synchronized void attachTransaction(BTransaction transaction) {
        JadeLogger.trace(this, "_attachTransaction(" + transaction + ")");

        String currentThreadId = Thread.currentThread().toString();

        BTransaction previousTransaction = null;
        try {
            previousTransaction = (BTransaction) getTransactions().get(currentThreadId);
        } catch (Exception e) {
            previousTransaction = null;
        }

        // The second test stops the direct predecessor from being attached again above its own
        // child, which would make the chain loop back on itself.
        if ((transaction != previousTransaction)
                && ((previousTransaction == null) || (previousTransaction.getPreviousTransaction() != transaction))) {
            if (previousTransaction != null) {
                getTransactions().remove(currentThreadId);
            }
            if (transaction != null) {
                transaction.setPreviousTransaction(previousTransaction);
                getTransactions().put(currentThreadId, transaction);
            }
        }
    }

    @Override
    public String[] attributeNames() {
        // Copies the keys into a new array, so later changes to the attributes do not affect the
        // result. The order follows Hashtable iteration and is not defined.
        Set keySet = attributes.keySet();
        String[] keyArray = new String[keySet.size()];
        int i = 0;
        Iterator iter = keySet.iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            keyArray[i++] = key;
        }
        return keyArray;
    }

    @Deprecated
    public void checkConnection(String reqUser, String reqPassword) throws Exception {
        JadeLogger.trace(this, "checkConnection(" + reqUser + "," + "********" + ")");

        connect(reqUser, reqPassword);
    }

    /**
     * Opens a transaction only to prove that the database can be reached. The finally block closes
     * it even when opening fails, and the exception from openTransaction still propagates and
     * aborts the calling connect method.
     */
    void checkDbConnection() throws Exception {
        BTransaction transaction = new BTransaction(this);
        try {
            transaction.openTransaction();
        } finally {
            transaction.closeTransaction();
        }
    }

    /**
     * For a named user, rights are reset first when the application asks for a reload on
     * connection. loginAs is used when the technical user acts under a different alias (the
     * comparison is case-sensitive), and plain login when both are the same. Failures arrive only
     * as exceptions, so the method returns true whenever it returns at all. technicalUser must not
     * be null.
     */
    boolean checkUserAccess(String technicalUser, String technicalPassword, String applicationUser) throws Exception,
            FWSecurityLoginException {
        if (!isAnonymous()) {
            if (getApplication()._isRightsConnectionReload()) {
                getApplication()._resetRights();
            }

            if (!technicalUser.equals(applicationUser)) {
                getApplication()._getSecurityManager().loginAs(null, technicalUser, technicalPassword, applicationUser);
            } else {
                getApplication()._getSecurityManager().login(null, technicalUser, technicalPassword);
            }
        }
        else {
            BApplication application = null;
            // The anonymous login uses this application's security manager but takes the anonymous
            // session of the "FRAMEWORK" application, unless this application itself has that id,
            // compared without regard to case.
            if (!getApplication().getId().equalsIgnoreCase("FRAMEWORK")) {
                application = (BApplication) BrisarenServer.getCurrentSystem().getApplication("FRAMEWORK");
            } else {
                application = getApplication();
            }

            getApplication()._getSecurityManager().loginAnonymous(application.getAnonymousSession(), technicalUser,
                    technicalPassword);
        }

        connected = true;

        return true;
    }

    /**
     * Same as the three-argument variant, except that the plain login also passes newPassword, and
     * connected is left to the caller. When the alias differs from the technical user, newPassword
     * is ignored.
     */
    void checkUserAccess(String technicalUser, String technicalPassword, String applicationUser, String newPassword)
            throws Exception, FWSecurityLoginException {
        if (!isAnonymous()) {
            if (getApplication()._isRightsConnectionReload()) {
                getApplication()._resetRights();
            }

            if (!technicalUser.equals(applicationUser)) {
                getApplication()._getSecurityManager().loginAs(null, technicalUser, technicalPassword, applicationUser);
            }

            else {
                getApplication()._getSecurityManager().login(null, technicalUser, technicalPassword, newPassword);

                // The system cache is reset only when the password really changes, ignoring case:
                // old "abc" with new "ABC" resets nothing, and a null old password never resets.
                if ((technicalPassword != null) && (!technicalPassword.equalsIgnoreCase(newPassword))) {
                    BrisarenServer.getCurrentSystem().resetCache();
                }
            }
        }

        else {
            BApplication application = null;
            if (!getApplication().getId().equalsIgnoreCase("FRAMEWORK")) {
                application = (BApplication) BrisarenServer.getCurrentSystem().getApplication("FRAMEWORK");
            } else {
                application = getApplication();
            }

            getApplication()._getSecurityManager().loginAnonymous(application.getAnonymousSession(), technicalUser,
                    technicalPassword);
        }
    }

    /**
     * A new buffer replaces the old one instead of emptying it, so a buffer already returned by
     * getErrors keeps its text.
     */
    protected void clearErrorBuffer() {
        JadeLogger.trace(this, "_clearErrorBuffer()");
        errorBuffer = new StringBuffer();
    }

    protected void clearWarningBuffer() {
        JadeLogger.trace(this, "_clearWarningBuffer()");
        warningBuffer = new StringBuffer();
    }

    @Override
    public void connect(String reqUser, String reqPassword) throws Exception, FWSecurityLoginException {
        JadeLogger.trace(this, "connect(" + reqUser + "," + "********" + ")");

        connectAs(reqUser, reqPassword, reqUser);
    }

    /**
     * The password-change form of connect, sent through the four-argument connectAs with the user
     * as its own alias.
     */
    public void connect(String reqUser, String reqOldPassword, String reqNewPassword) throws Exception,
            FWSecurityLoginException {
        connectAs(reqUser, reqOldPassword, reqUser, reqNewPassword);
    }

    @Override
    public void connectAs(String technicalUser, String technicalPassword, String alias) throws Exception,
            FWSecurityLoginException {
        JadeLogger.trace(this, "connectAs(" + technicalUser + "," + "********" + "," + alias + ")");

        connected = false;

        if (technicalUser == null) {
            throw new Exception("ERROR: Connection failed - user = null");
        } else if (alias == null) {
            throw new Exception("ERROR: Connection failed - alias = null");
        } else if (getApplication() == null) {
            throw new Exception("ERROR: Connection failed - Session linked to no application");
        }

        // The probe runs before any credential is stored, so a database failure leaves the
        // previous credentials in place.
        checkDbConnection();

        technicalUserId = technicalUser;
        password = technicalPassword;

        checkUserAccess(technicalUser, technicalPassword, alias);

        userId = alias;

        connected = true;
        statNbConnected++;

        BrisarenServer.getCurrentSystem().getSystemStatistics().logSession(BSystemStatistics.ACTION_SESSION_CONNECT, this);
    }

    /**
     * Before authentication, the stored technical user and password have blanks stripped, and the
     * alias is also stripped and lowercased. checkUserAccess receives the raw technicalUser and
     * technicalOldPassword but the normalized alias and newPassword, so the equality test there
     * compares the raw user with the lowercased alias.
     */
    public void connectAs(String technicalUser, String technicalOldPassword, String alias, String newPassword)
            throws Exception, FWSecurityLoginException {
        JadeLogger.trace(this, "connectAs(" + technicalUser + "," + "********" + "," + alias + "," + "********" + ")");

        connected = false;

        if (technicalUser == null) {
            throw new Exception("ERROR: Connection failed - user = null");
        } else if (alias == null) {
            throw new Exception("ERROR: Connection failed - alias = null");
        } else if (getApplication() == null) {
            throw new Exception("ERROR: Connection failed - Session linked to no application");
        }

        checkDbConnection();

        technicalUserId = JadeStringUtil.stripBlanks(technicalUser);
        password = JadeStringUtil.stripBlanks(technicalOldPassword);
        alias = JadeStringUtil.stripBlanks(alias).toLowerCase();
        newPassword = JadeStringUtil.stripBlanks(newPassword);

        checkUserAccess(technicalUser, technicalOldPassword, alias, newPassword);

        userId = alias;
        // Storing the new password lets sessions later connected through connectSession inherit
        // it. Clearing the cached user makes getUser reload it for the new alias.
        password = newPassword;
        user = null;

        connected = true;
        statNbConnected++;

        BrisarenServer.getCurrentSystem().getSystemStatistics().logSession(BSystemStatistics.ACTION_SESSION_CONNECT, this);
    }

    @Override
    public void connectSession(BISession session) throws Exception, FWSecurityLoginException {
        JadeLogger.trace(this, "connectSession(" + session + ")");

        if (session == null) {
            throw new NullPointerException("session parameter is null in connectSession()");
        } else if (BSession.class.isAssignableFrom(session.getClass())) {
            BSession bsession = (BSession) session;
            bsession._connectAnonymous();
            bsession.connectUserId(getUserId());
            bsession.technicalUserId = getTechnicalUserId();
            bsession.password = getPassword();
            bsession.setIdLangue(getIdLangue());
            bsession.setIdLangueISO(getIdLangueISO());
            if (isConnected()) {
                bsession.user = user;
            }
        } else {
            session.connectAs(getTechnicalUserId(), getPassword(), getUserId());
            return;
        }
    }

    /**
     * Marks the session as connected under newUserId without any authentication; only the database
     * probe can fail. technicalUserId defaults to the same value, and the anonymous flag is
     * cleared.
     */
    protected void connectUserId(String newUserId) throws Exception {
        JadeLogger.trace(this, "_connectUserId()");
        connected = false;
        checkDbConnection();
        userId = newUserId;

        technicalUserId = userId;

        connected = true;
        anonymous = false;
        statNbConnected++;
        BrisarenServer.getCurrentSystem().getSystemStatistics().logSession(BSystemStatistics.ACTION_SESSION_CONNECT, this);
    }

    /**
     * Unlike connectSession, this runs a full connectAs, so the other session's credentials are
     * checked again by the security manager.
     */
    protected void connectWithSessionUser(BSession session) throws Exception {
        JadeLogger.trace(this, "_connectWithSessionUser(" + session + ")");
        connectAs(session.getTechnicalUserId(), session.getPassword(), session.getUserId());
    }

    /**
     * Walks the calling thread's chain from its top down to the given transaction and unlinks it.
     * Example: with the chain T3 → T2 → T1, detaching T2 sets T3's predecessor to T1; detaching T3
     * puts T2 at the top, and detaching the only entry removes the thread's key. A transaction not
     * found in the chain changes nothing, and exceptions are reported rather than thrown.
     */
    protected synchronized void detachTransaction(BTransaction transaction) {
        JadeLogger.trace(this, "_detachTransaction(" + transaction + ")");

        try {
            String currentThreadId = Thread.currentThread().toString();

            BTransaction motherTransaction = null;
            BTransaction currentTransaction = null;
            try {
                currentTransaction = (BTransaction) getTransactions().get(currentThreadId);
            } catch (Exception e) {
                currentTransaction = null;
            }
            while ((currentTransaction != null) && (currentTransaction != transaction)) {
                motherTransaction = currentTransaction;
                currentTransaction = motherTransaction.getPreviousTransaction();
                // A transaction whose predecessor is itself ends the walk here, which keeps the
                // loop from running forever.
                if (currentTransaction == motherTransaction) {
                    break;
                }
            }
            if (currentTransaction != null) {
                if (motherTransaction != null) {
                    motherTransaction.setPreviousTransaction(currentTransaction.getPreviousTransaction());
                } else {
                    getTransactions().remove(currentThreadId);
                    if (currentTransaction.getPreviousTransaction() != null) {
                        getTransactions().put(currentThreadId, currentTransaction.getPreviousTransaction());
                    }
                }
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_detachTransaction", e);
            return;
        }
    }

    /**
     * The statistics and the connected counter change only if the session was connected; the
     * credentials are cleared in every case. The anonymous flag, the cached user and the languages
     * are left unchanged.
     */
    void disconnectSession() {
        JadeLogger.trace(this, "_disconnectSession()");
        if (connected) {
            connected = false;
            BrisarenServer.getCurrentSystem().getSystemStatistics().logSession(BSystemStatistics.ACTION_SESSION_DISCONNECT, this);
            statNbConnected--;
        }
        userId = null;
        password = null;
        technicalUserId = null;
    }

    @Override
    public void execute(BrisarenValueObject valueObject, String methodName, Object[] parameters) throws Exception {
        JadeLogger.trace(this, "execute(" + valueObject + "," + methodName + ")");
        JadeProfiler.begin(this, "execute(" + valueObject.getParameter("implementationClassName") + "." + methodName
                + ")");

        BEntity entity = BEntity.newInstance(valueObject);
        if (entity != null) {
            entity.setSession(this);
            Method method = findMethodFor(entity, methodName, parameters);
            if (method != null) {
                method.invoke(entity, parameters);
                JadeProfiler.end(this, "execute(" + valueObject.getParameter("implementationClassName") + "."
                        + methodName + ")");
            } else {
                JadeProfiler.skip(this, "execute(" + valueObject.getParameter("implementationClassName") + "."
                        + methodName + ")");
            }
        } else {
            JadeProfiler.skip(this, "execute(" + valueObject.getParameter("implementationClassName") + "." + methodName
                    + ")");
        }
    }

    /**
     * The service is registered under getId, the application id followed by the session number,
     * for example application "X" with session 12 gives "X12".
     */
    public void exportAsService() throws Exception {
        JadeLogger.trace(this, "exportAsService()");
        BrisarenServer.getCurrentSystem().registerService(getId(), this);
    }

    /**
     * getErrors and getWarnings drain the session buffers, so after the export those messages
     * remain only in the thread context's log. Nothing happens when there is no current context.
     */
    public void exportMessagesToCurrentThreadContext() {
        if ((hasErrors() || hasWarnings()) && (JadeThread.currentContext() != null)) {
            if (hasErrors()) {
                JadeThread.logError(this.getClass().getName(), getErrors().toString());
            }
            if (hasWarnings()) {
                JadeThread.logWarn(this.getClass().getName(), getWarnings().toString());
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        JadeLogger.trace(this, "finalize()");
        disconnectSession();
        statNbKilled++;
        super.finalize();
    }

    /**
     * First tries an exact match on the runtime classes of the arguments. If that fails, it takes
     * the first public method with the same name and number of parameters whose declared types
     * accept those classes. Because runtime classes are used, a method declaring a primitive such
     * as int never matches, since int.class.isAssignableFrom(Integer.class) is false. Returns null
     * when nothing fits.
     */
    protected Method findMethodFor(Object object, String methodName, Object[] parameters) throws Exception {
        JadeLogger.trace(this, "_findMethodFor(" + object + "," + methodName + ")");

        Method method = null;
        try {
            // A null parameters array or null element ends in the catch below and comes back
            // wrapped as a "Method ... not found" exception.
            Class[] parameterTypes = new Class[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] == null) {
                    throw new Exception("NULL parameters are not allowed !!!");
                } else {
                    parameterTypes[i] = parameters[i].getClass();
                }
            }
            try {
                method = object.getClass().getMethod(methodName, parameterTypes);
            } catch (Exception ex) {
                boolean methodFound = false;
                Method[] methods = object.getClass().getMethods();
                int len = methods.length;
                for (int i = 0; (!methodFound) && (i < len); i++) {
                    method = methods[i];
                    if (method.getName().equals(methodName)) {
                        Class[] methodParameters = method.getParameterTypes();
                        int parametersLen = methodParameters.length;
                        if (parametersLen == parameterTypes.length) {
                            boolean parametersOk = true;
                            for (int j = 0; (parametersOk) && (j < parametersLen); j++) {
                                if (!methodParameters[j].isAssignableFrom(parameterTypes[j])) {
                                    parametersOk = false;
                                }
                            }
                            methodFound = parametersOk;
                        }
                    }
                }
                // method still refers to the last method examined, so it must be reset when no
                // candidate matched.
                if (!methodFound) {
                    method = null;
                }
            }

            return method;
        } catch (Exception e) {
            throw new Exception("Method '" + methodName + "' not found for " + object + " (" + e.toString() + ")");
        }
    }

    /**
     * Hands the application back, the counterpart of reserveApplication; any failure is only
     * reported.
     */
    public synchronized void freeApplication() {
        try {
            getApplication().freeApplication();
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "freeApplication", e);
        }
    }

    @Override
    public Object getAPIFor(Class interfaceClass) throws Exception {
        JadeLogger.trace(this, "getAPIFor(" + interfaceClass + ")");

        if (interfaceClass != null) {
            return getAPIFor(interfaceClass.getName());
        } else {
            throw new Exception("ERROR: Cannot return API for <unknown.class>");
        }
    }

    @Override
    public Object getAPIFor(String interfaceName) throws Exception {
        JadeLogger.trace(this, "getAPIFor(" + interfaceName + ")");

        if (getApplication() == null) {
            throw new Exception("ERROR: session is not linked to an application");
        } else {
            return getApplication().getAPIFor(this, interfaceName);
        }
    }

    @Override
    public Object getAPIFor(String interfaceName, BrisarenValueObject vo) throws Exception {
        JadeLogger.trace(this, "getAPIFor(" + interfaceName + ")");

        if (getApplication() == null) {
            throw new Exception("ERROR: session is not linked to an application");
        } else {
            BrisarenHelper helper = (BrisarenHelper) getAPIFor(interfaceName);
            if ((helper != null) && (vo != null)) {
                helper.setVO(vo);
            }
            return helper;
        }
    }

    @Override
    public BApplication getApplication() throws Exception {
        if (applicationId == null) {
            throw new Exception("Session is not attached to any valid application");
        } else {
            return (BApplication) BrisarenServer.getCurrentSystem().getApplication(applicationId);
        }
    }

    @Override
    public String getApplicationId() {
        return applicationId;
    }

    @Override
    public Object[] getArray(BrisarenValueObject valueObject, String methodName, Object[] parameters) throws Exception {
        JadeLogger.trace(this, "getArray(" + valueObject + "," + methodName + ")");
        JadeProfiler.begin(this, "getArray(" + valueObject.getParameter("implementationClassName") + "." + methodName
                + ")");

        BEntity entity = BEntity.newInstance(valueObject);
        if (entity != null) {
            entity.setSession(this);

            JadeProfiler.begin(this, "getArray()._findMethodFor()");
            Method method = findMethodFor(entity, methodName, parameters);
            JadeProfiler.end(this, "getArray()._findMethodFor()");

            if (method != null) {
                Object[] result;

                if (BManager.class.isAssignableFrom(method.getReturnType())) {
                    JadeProfiler.begin(this, "getArray().invoke(" + method.getName() + ")");
                    result = ((BManager) method.invoke(entity, parameters)).toValueObjects();
                    JadeProfiler.end(this, "getArray().invoke(" + method.getName() + ")");
                } else {
                    result = new Object[0];
                }
                JadeProfiler.end(this, "getArray(" + valueObject.getParameter("implementationClassName") + "."
                        + methodName + ")");
                return result;
            } else {
                JadeProfiler.skip(this, "getArray(" + valueObject.getParameter("implementationClassName") + "."
                        + methodName + ")");
                return null;
            }
        } else {
            JadeProfiler.skip(this, "getArray(" + valueObject.getParameter("implementationClassName") + "."
                    + methodName + ")");
            return null;
        }
    }

    @Override
    public Object getAttribute(String attributeName) {
        try {
            return attributes.get(attributeName);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getCode(String idCode) {
        if (JadeStringUtil.isBlankOrZero(idCode)) {
            return "";
        }

        FWParametersUserCode userCode = getUserCode(idCode);

        if (userCode != null) {
            return userCode.getCodeUtilisateur();
        } else {
            return "";
        }
    }

    @Override
    public String getCodeLibelle(String idCode) {
        if (JadeStringUtil.isBlankOrZero(idCode)) {
            return "";
        }

        FWParametersUserCode userCode = getUserCode(idCode);

        if (userCode != null) {
            return userCode.getLibelle();
        } else {
            return "";
        }
    }

    /**
     * Also falls back to a transaction wrapping the thread context's JDBC connection.
     */
    public BTransaction getCurrentThreadTransaction() {
        return getCurrentThreadTransaction(true);
    }

    /**
     * A transaction registered for this thread is returned only while it is open; a closed one is
     * detached before the fallback is tried. With alsoFromThreadContext, each call wraps the
     * context's JDBC connection in a new BTransaction marked as opened, or returns null when that
     * connection is missing or closed. Any exception is passed to assertNotAccessible and ends
     * with a null result.
     */
    protected BTransaction getCurrentThreadTransaction(boolean alsoFromThreadContext) {
        JadeLogger.trace(this, "_getCurrentThreadTransaction()");
        String currentThreadId = Thread.currentThread().toString();

        BTransaction currentTransaction = null;
        try {
            currentTransaction = (BTransaction) getTransactions().get(currentThreadId);
        } catch (Exception e) {
            currentTransaction = null;
        }

        if (currentTransaction != null) {
            if (currentTransaction.isOpened()) {
                return currentTransaction;
            } else {
                detachTransaction(currentTransaction);
                currentTransaction = null;
            }
        }

        if (alsoFromThreadContext) {
            JadeThreadContext context = JadeThread.currentContext();
            if (context != null) {
                try {
                    // This wrapper is never attached to the map, so detachTransaction and
                    // releaseCurrentTransactions never see it.
                    BTransaction transaction = new BTransaction(this);
                    transaction.setConnection(context.getJdbcConnection());
                    if ((context.getJdbcConnection() == null) || (context.getJdbcConnection().isClosed())) {
                        return null;
                    } else {
                        transaction.setOpened(true);
                        return transaction;
                    }
                } catch (Exception e) {
                    JadeCodingUtil.assertNotAccessible(this, "_getCurrentThreadTransaction", e.toString());
                }
            }
        }

        JadeLogger.trace(this, "_getCurrentThreadTransaction() returns " + currentTransaction);

        return currentTransaction;
    }

    protected StringBuffer getErrorBuffer() {
        return errorBuffer;
    }

    @Override
    public StringBuffer getErrors() {
        StringBuffer returnedBuffer = getErrorBuffer();
        clearErrorBuffer();

        JadeBusinessMessage[] messages = JadeThread.logMessagesFromLevel(JadeBusinessMessageLevels.ERROR);
        if (messages != null) {
            returnedBuffer.append("\n");
            JadeBusinessMessageRendererAdapter renderer = JadeBusinessMessageRenderer.getInstance().getDefaultAdapter();
            returnedBuffer.append(renderer.render(messages, getIdLangueISO()));
        }

        return returnedBuffer;
    }

    @Override
    public String getId() {
        return getApplicationId() + getSessionId();
    }

    @Override
    public String getIdLangue() {
        return _getIdLangue();
    }

    @Override
    public String getIdLangueISO() {
        return _getIdLangueISO();
    }

    /**
     * Labels are looked up in the ISO language. Every failure, including an unattached session,
     * returns a text containing the id instead of throwing.
     */
    public String getLabel(String id) {
        try {
            if (getApplication() == null) {
                return "Unknown label " + id + " (Application not found)";
            } else {
                String isoLanguage = getIdLangueISO();
                return getApplication().getLabel(id, isoLanguage);
            }
        } catch (Exception e) {
            return "Unknown label " + id + " (Application not found)";
        }
    }

    public String getLibelleLangue() {
        // Always returns the same fixed label, whatever idLangue or the user's language is.
        return "Fran\u00e7ais";
    }

    @Override
    public Object getObject(BrisarenValueObject valueObject, String methodName, Object[] parameters) throws Exception {
        JadeLogger.trace(this, "getObject(" + valueObject + "," + methodName + ")");
        JadeProfiler.begin(this, "getObject(" + valueObject.getParameter("implementationClassName") + "."
                + methodName + ")");

        BEntity entity = BEntity.newInstance(valueObject);
        if (entity != null) {
            entity.setSession(this);
            Class[] parameterTypes = new Class[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                parameterTypes[i] = parameters[i].getClass();
            }
            Method method = entity.getClass().getMethod(methodName, parameterTypes);
            Object result = method.invoke(entity, parameters);
            if ((result != null) && (BEntity.class.isAssignableFrom(result.getClass()))) {
                result = ((BEntity) result).toValueObject();
            }
            JadeProfiler.end(this, "getObject(" + valueObject.getParameter("implementationClassName") + "."
                    + methodName + ")");
            return result;
        } else {
            JadeProfiler.skip(this, "getObject(" + valueObject.getParameter("implementationClassName") + "."
                    + methodName + ")");
            return null;
        }
    }

    /**
     * Returns the credential that connectSession copies to other sessions.
     */
    protected String getPassword() {
        return password;
    }

    @Override
    public BIApplication getRemoteApplication() {
        try {
            return getApplication();
        } catch (Exception e) {
            return null;
        }
    }

    public FWSecurityManager getSecurityManager() {
        // Returns null when the application cannot be resolved.
        try {
            return getApplication()._getSecurityManager();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getSessionId() {
        return sessionId;
    }

    /**
     * Reverse of getCode: finds the system code id from a code type and a user code in the session
     * language, or returns "" when none matches.
     */
    public String getSystemCode(String typeCode, String userCode) {
        FWParametersUserCode entityUserCode = getUserCode(typeCode, userCode);

        if (entityUserCode != null) {
            return entityUserCode.getIdCodeSysteme();
        } else {
            return "";
        }
    }

    String getTechnicalUserId() {
        return technicalUserId;
    }

    Map getTransactions() {
        // Creating the map lazily also rebuilds it after deserialization, because the field is
        // transient.
        if (transactions == null) {
            transactions = new HashMap();
        }
        return transactions;
    }

    protected JadeUser getUser() {
        // Loads the user by visa from the security manager only while the cache is empty and a
        // userId exists. A failure leaves the cache null, so the next call tries again. Once
        // loaded, the user is kept until the four-argument connectAs clears it.
        if ((user == null) && (getUserId() != null)) {
            JadeProfiler.begin(this, "_getUser()");
            try {
                user = getApplication()._getSecurityManager().getUserForVisa(null, getUserId());
                JadeProfiler.end(this, "_getUser()");
            } catch (Exception e) {
                JadeProfiler.skip(this, "_getUser()");
                user = null;
            }
        }
        return user;
    }

    /**
     * Reads by system code id and language. A record that is still new after retrieve was not
     * found, so null is returned, as it is for any exception.
     */
    FWParametersUserCode getUserCode(String idCode) {
        FWParametersUserCode userCode = new FWParametersUserCode();
        userCode.setSession(this);
        userCode.setIdCodeSysteme(idCode);
        userCode.setIdLangue(getIdLangue());

        try {
            userCode.retrieve();

            if (userCode.isNew()) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        return userCode;
    }

    FWParametersUserCode getUserCode(String typeCode, String userCode) {
        FWParametersUserCode entityUserCode = new FWParametersUserCode();
        entityUserCode.setSession(this);
        entityUserCode.setTypeCode(typeCode);
        entityUserCode.setIdLangue(getIdLangue());
        entityUserCode.setCodeUtilisateur(userCode);

        try {
            // Alternate key 1 is the lookup by type, user code and language set above, instead of
            // by system code id.
            entityUserCode.setAlternateKey(1);
            entityUserCode.retrieve();

            if (entityUserCode.isNew()) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        return entityUserCode;
    }

    @Override
    public String getUserEMail() {
        if (getUser() != null) {
            return getUser().getEmail();
        } else {
            return null;
        }
    }

    @Override
    public String getUserFullName() {
        if (getUser() != null) {
            return getUser().getFirstname() + " " + getUser().getLastname();
        } else {
            return null;
        }
    }

    @Override
    public String getUserId() {
        return userId;
    }

    public JadeUser getUserInfo() {
        return getUser();
    }

    @Override
    public String getUserName() {
        // The visa of the loaded user, or null when there is none.
        if (getUser() != null) {
            return getUser().getVisa();
        } else {
            return null;
        }
    }

    protected StringBuffer getWarningBuffer() {
        return warningBuffer;
    }

    @Override
    public StringBuffer getWarnings() {
        StringBuffer returnedBuffer = getWarningBuffer();
        clearWarningBuffer();

        JadeBusinessMessage[] messages = JadeThread.logMessagesOfLevel(JadeBusinessMessageLevels.WARN);
        if (messages != null) {
            returnedBuffer.append("\n");
            JadeBusinessMessageRendererAdapter renderer = JadeBusinessMessageRenderer.getInstance().getDefaultAdapter();
            returnedBuffer.append(renderer.render(messages, getIdLangueISO()));
        }

        return returnedBuffer;
    }

    @Override
    public boolean hasErrors() {
        if (JadeThread.logHasMessagesFromLevel(JadeBusinessMessageLevels.ERROR)) {
            return true;
        } else {
            return (getErrorBuffer().length() != 0);
        }
    }

    @Override
    public boolean hasRight(String element, String right) {
        return hasRight(element, right, null);
    }

    @Override
    public boolean hasRight(String element, String right, String owner) {
        if (!securityEnabled()) {
            return true;
        } else if (isAnonymous()) {
            return true;
        } else {
            try {
                getApplication()._getSecurityManager().hasRight(getUser(), element, right, owner);
                return true;
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "hasRight", e);
                return false;
            }
        }
    }

    @Override
    public boolean hasWarnings() {
        if (JadeThread.logHasMessagesOfLevel(JadeBusinessMessageLevels.WARN)) {
            return true;
        } else {
            return (getWarningBuffer().length() != 0);
        }
    }

    public void importMessagesFromCurrentThreadContext() {
        // Errors pass through addError, so when the context is not a BJadeThreadContext they are
        // also written back into the thread log.
        if (JadeThread.logHasMessagesOfLevel(JadeBusinessMessageLevels.ERROR)) {
            addError(JadeBusinessMessageRenderer.getInstance()
                    .getDefaultAdapter()
                    .render(JadeThread.logMessagesOfLevel(JadeBusinessMessageLevels.ERROR), getIdLangueISO()));
        }
        if (JadeThread.logHasMessagesOfLevel(JadeBusinessMessageLevels.WARN)) {
            addWarning(JadeBusinessMessageRenderer.getInstance()
                    .getDefaultAdapter()
                    .render(JadeThread.logMessagesOfLevel(JadeBusinessMessageLevels.WARN), getIdLangueISO()));
        }
    }

    @Override
    public BrisarenValueObject invoke(BrisarenValueObject valueObject, String methodName, Object[] parameters)
            throws Exception {
        JadeLogger.trace(this, "invoke(" + valueObject + "," + methodName + ")");
        JadeProfiler.begin(this, "invoke(" + valueObject.getParameter("implementationClassName") + "." + methodName
                + ")");

        BEntity entity = BEntity.newInstance(valueObject);
        if (entity != null) {
            BSession contextSession = null;
            try {
                contextSession = BSessionUtil.getSessionFromThreadContext();

                if ((contextSession != null) && !JadeStringUtil.equals(getApplicationId(), contextSession.getId(), true)) {
                    JadeThread.currentContext().storeTemporaryObject("bsession", this);
                }

                entity.setSession(this);
                Method method = findMethodFor(entity, methodName, parameters);
                if (method != null) {
                    try {
                        method.invoke(entity, parameters);
                    } catch (InvocationTargetException e) {
                        Exception error = null;
                        try {
                            error = (Exception) e.getTargetException();
                        } catch (Exception ex) {
                            error = e;
                        }
                        throw error;
                    }
                    BrisarenValueObject result = entity.toValueObject();
                    JadeProfiler.end(this, "invoke(" + valueObject.getParameter("implementationClassName") + "."
                            + methodName + ")");
                    return result;
                } else {
                    JadeProfiler.skip(this, "invoke(" + valueObject.getParameter("implementationClassName") + "."
                            + methodName + ")");
                    throw new Exception("Method '" + methodName + "' not found in entity '"
                            + valueObject.getParameter("implementationClassName") + "'");
                }
            } finally {
                // This runs even when the call throws. Errors collected by this session are
                // appended, without a separator, to the context session's buffer, and the original
                // session is stored back under "bsession". This session's own buffer is not
                // cleared.
                if (contextSession != null) {
                    if (getErrorBuffer().length() > 0) {
                        contextSession.getErrorBuffer().append(getErrorBuffer());
                    }
                    JadeThread.currentContext().storeTemporaryObject("bsession", contextSession);
                }
            }
        } else {
            JadeProfiler.skip(this, "invoke(" + valueObject.getParameter("implementationClassName") + "." + methodName
                    + ")");
            throw new Exception("Unable to create an instance of entity '"
                    + valueObject.getParameter("implementationClassName") + "'");
        }
    }

    boolean isAnonymous() {
        return anonymous;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * The transaction is marked manual and returned without being opened or attached to the thread
     * map.
     */
    public BITransaction newTransaction() throws Exception {
        JadeLogger.trace(this, "newTransaction()");
        JadeProfiler.begin(this, "newTransaction()");
        try {
            BTransaction transaction = new BTransaction(this);
            transaction.setManual();
            JadeProfiler.end(this, "newTransaction()");
            return transaction;
        } catch (Exception e) {
            JadeProfiler.skip(this, "newTransaction()");
            throw e;
        }
    }

    protected int nextTransactionNumber() {
        return nextTransactionNumber++;
    }

    /**
     * Closes only the top transaction of each thread's chain, since only those are stored in the
     * map; their predecessors are not visited. The map is cleared in finally even when closing
     * fails.
     */
    public void releaseAllTransactions() {
        JadeLogger.trace(this, "releaseAllTransactions()");
        try {
            Iterator iter = getTransactions().values().iterator();
            while (iter.hasNext()) {
                BTransaction transaction = (BTransaction) iter.next();
                try {
                    transaction.closeTransaction();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "releaseAllTransactions", e);
                }
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "releaseAllTransactions", e);
        } finally {
            getTransactions().clear();
        }
    }

    /**
     * Each pass takes the calling thread's top open transaction, detaches it and closes it, so the
     * loop walks down the chain until no open one remains. Because detaching happens before
     * closing, a failed close still moves the loop on.
     */
    public void releaseCurrentTransactions() {
        JadeLogger.trace(this, "releaseCurrentTransactions()");
        BTransaction transaction = null;
        try {
            while ((transaction = getCurrentThreadTransaction(false)) != null) {
                detachTransaction(transaction);
                try {
                    transaction.closeTransaction();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "releaseCurrentTransactions", e);
                }
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "releaseCurrentTransactions", e);
        }
    }

    @Override
    public void removeAttribute(String attributeName) {
        JadeLogger.trace(this, "removeAttribute(" + attributeName + ")");
        if (attributes.containsKey(attributeName)) {
            attributes.remove(attributeName);
        }
    }

    /**
     * Any failure, including a session without an application, reports that nothing could be
     * reserved.
     */
    protected boolean reserveApplication() {
        JadeLogger.trace(this, "_clearErrorBuffer()");
        try {
            return getApplication().reserveApplication();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * When the application cannot be resolved, security is treated as enabled.
     */
    boolean securityEnabled() {
        try {
            return getApplication()._securityEnabled();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Reattaching to the same id keeps the connection and the session number. Any other id
     * disconnects first, even if the new application is then not found, in which case the session
     * stays attached to the old application but is disconnected. A successful switch takes a new
     * session number.
     */
    public void setApplication(String applicationId) throws Exception {
        if ((getApplicationId() != null) && (getApplicationId().equals(applicationId))) {
            return;
        } else {
            disconnectSession();
            BApplication application = (BApplication) BrisarenServer.getCurrentSystem().getApplication(applicationId);
            if (application != null) {
                sessionId = application._newSessionId();
                this.applicationId = application.getId();
                return;
            } else {
                throw new Exception("Application '" + applicationId + "' not found");
            }
        }
    }

    @Override
    public void setAttribute(String attributeName, Object value) {
        JadeLogger.trace(this, "setAttribute(" + attributeName + ")");
        if (attributes.containsKey(attributeName)) {
            attributes.remove(attributeName);
        }

        attributes.put(attributeName, value);
    }

    /**
     * The caller's buffer becomes the live error buffer, so later addError calls write into it.
     */
    protected void setErrorBuffer(StringBuffer newErrorBuffer) {
        errorBuffer = newErrorBuffer;
    }

    /**
     * A null value is ignored and the previous language is kept.
     */
    public void setIdLangue(String newIdLangue) {
        if (newIdLangue != null) {
            idLangue = newIdLangue;
        }
    }

    public void setIdLangueISO(String newIdLangueISO) {
        if (newIdLangueISO != null) {
            idLangueISO = newIdLangueISO;
        }
    }

    /**
     * The caller's buffer becomes the live warning buffer, like setErrorBuffer for errors.
     */
    protected void setWarningBuffer(StringBuffer newWarningBuffer) {
        warningBuffer = newWarningBuffer;
    }

    @Override
    public String suspend() {
        JadeLogger.trace(this, "suspend()");
        return BrisarenServer.getCurrentSystem().suspendSession(this);
    }

    /**
     * Uses getErrors, so the session buffer is drained as the exception is built.
     */
    public void throwErrors() throws JadeBusinessError {
        if (hasErrors()) {
            throw new JadeBusinessError(getErrors().toString());
        }
    }

    @Override
    public String toString() {
        return getApplicationId() + " #" + getSessionId();
    }
}
