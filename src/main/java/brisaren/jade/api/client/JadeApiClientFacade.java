/*
 * Opens, calls, refreshes and closes sessions on a remote API through named adapters, sending the
 * open, call, info and close actions through the inherited invokeAction. Two maps keyed by API
 * instance record which adapter and which JadeApiContext belong to each opened external API. An
 * instance with no recorded adapter falls back to the default client adapter. Each context that
 * comes back is merged into the current thread's JadeThreadContext: createCurrentThreadContext
 * starts one when none exists, and updateCurrentThreadContext copies attributes, objects and log
 * messages, or turns an error-level log session into a JadeException. The close and update methods
 * throw when no session or no recorded adapter exists.
 */
package brisaren.jade.api.client;

import brisaren.jade.api.common.JadeApiCallMessage;
import brisaren.jade.api.common.JadeApiContext;
import brisaren.jade.api.common.JadeApiOpenMessage;
import brisaren.jade.api.common.JadeApiResultMessage;
import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeException;
import brisaren.jade.context.JadeContextImplementation;
import brisaren.jade.context.JadeThread;
import brisaren.jade.context.JadeThreadActivator;
import brisaren.jade.context.JadeThreadContext;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.log.business.JadeBusinessLogSession;
import brisaren.jade.log.business.JadeBusinessLogger;
import brisaren.jade.log.business.JadeBusinessMessageLevels;
import brisaren.jade.log.business.renderer.JadeBusinessMessageRenderer;
import brisaren.jade.patterns.facade.JadePatternsFacade;
import brisaren.jade.service.JadeTarget;
import brisaren.jade.service.provider.JadeClientServiceLocator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class JadeApiClientFacade extends JadePatternsFacade {
    /**
     * Makes sure Jade is initialized.
     */
    static {
        // Static initializers run in textual order, so Jade is set up before the singleton on the
        // field below is constructed.
        Jade.getInstance();
    }
    /**
     * Used with IMPLEMENTATION_EXTENSION to derive an implementation class name from an API
     * interface name: "client" goes through JadeClassUtil.addPackageExtension, and "Impl" is
     * appended to the result.
     */
    private final static String CLIENT_PACKAGE_EXTENSION = "client";
    private final static String IMPLEMENTATION_EXTENSION = "Impl";
    /**
     * Keys read from the adapter target's properties in openExternalApiSession; their values are
     * passed through the default decrypter before use.
     */
    private final static String PROPERTY_APPLICATION_USER = "application.user";
    private final static String PROPERTY_APPLICATION_PASSWORD = "application.password";
    private static JadeApiClientFacade singleton = new JadeApiClientFacade();

    /**
     * Sends one action to the remote API behind caller and returns the unwrapped reply. The API
     * name is the caller's class with its package and Impl suffix removed. The adapter and context
     * are the ones recorded for this caller by openExternalApiSession or openJdbcSession, if any.
     * Returns null when the adapter returns nothing or the reply carries no message.
     */
    public static Object call(Object caller, String action, Class paramaterClasses[], Serializable parameterValues[])
            throws Exception {
        if (caller == null) {
            throw new NullPointerException("Unexpected NULL caller parameter");
        }
        // Lookup uses the caller object itself as the key, so only the same instance that was
        // registered finds its adapter.
        String adapterName = (String) JadeApiClientFacade.getInstance().getExternalApiAdapters().get(caller);
        if (JadeStringUtil.isBlank(adapterName)) {
            adapterName = JadeApiClientFacade.getInstance().getDefaultClientAdapterName();
        }
        String apiName = JadeClassUtil.removePackageAndImplExtension(caller.getClass());
        JadeApiContext apiContext = (JadeApiContext) JadeApiClientFacade.getInstance().getExternalApiContexts()
                .get(caller);
        JadeApiCallMessage message = null;
        // Only openJdbcSession stores a context, so callers opened with openSession or obtained
        // from getApi send no context.
        if (apiContext == null) {
            message = new JadeApiCallMessage(apiName, action, paramaterClasses, parameterValues);
        } else {
            message = new JadeApiCallMessage(apiName, action, paramaterClasses, parameterValues, apiContext);
        }
        JadeApiResultMessage result = (JadeApiResultMessage) JadeApiClientFacade.getInstance().invokeAction(adapterName,
                "JadeApi.action.call", message);
        if (result != null) {
            // The owner is the thread context's temporary owner when a thread context exists,
            // otherwise the caller itself.
            JadeThreadContext context = JadeThread.currentContext();
            Object owner = null;
            if (context != null) {
                owner = context.getTemporaryOwner();
            } else {
                owner = caller;
            }
            // The merge runs before the reply is returned, so an error-level log session in the
            // returned context surfaces as a JadeException instead of a result.
            JadeApiClientFacade.updateCurrentThreadContext(owner, result.getContext());
            if (result.getMessage() != null) {
                return result.getMessage().get();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Requires an adapter recorded for api. The stored context is taken out of the map first, and
     * the close action is sent with its UUID. The log session of the returned context is then
     * dropped from the local logger. The adapter entry is removed and the thread session closed
     * even when no context was stored.
     */
    public static void closeExternalApiSession(Object api) throws Exception {
        String adapterName = (String) JadeApiClientFacade.getInstance().getExternalApiAdapters().get(api);
        if (JadeStringUtil.isBlank(adapterName)) {
            throw new Exception("No external API");
        }
        JadeApiContext apiContext = (JadeApiContext) JadeApiClientFacade.getInstance().getExternalApiContexts()
                .remove(api);
        if (apiContext != null) {
            apiContext = (JadeApiContext) JadeApiClientFacade.getInstance().invokeAction(adapterName,
                    "JadeApi.action.close", apiContext.getUUID());
            // remove log
            if (apiContext.getLogSession() != null) {
                // This log session was registered locally by addLogSession when contexts were
                // merged, so it is unregistered here once the remote session is closed.
                JadeBusinessLogger.getInstance().getLogAdapter().removeLogSession(apiContext.getLogSession().getUUID());
            }
            JadeThreadContext context = JadeThread.currentContext();
            if (context != null) {
                Object owner = context.getTemporaryOwner();
                JadeApiClientFacade.updateCurrentThreadContext(owner, apiContext);
            }
        }
        JadeApiClientFacade.getInstance().getExternalApiAdapters().remove(api);
        JadeThread.closeSession();
    }

    /**
     * Closes the default-adapter session identified by the thread context's UUID. The reply is
     * merged first, so if the merge throws, JadeThread.closeSession is not reached.
     */
    public static void closeSession() throws Exception {
        JadeThreadContext context = JadeThread.currentContext();
        if (context == null) {
            throw new Exception("No opened session");
        }
        Object owner = context.getTemporaryOwner();
        JadeApiContext apiContext = (JadeApiContext) JadeApiClientFacade.getInstance().invokeAction(
                JadeApiClientFacade.getInstance().getDefaultClientAdapterName(),
                "JadeApi.action.close", context.getUUID());
        JadeApiClientFacade.updateCurrentThreadContext(owner, apiContext);
        JadeThread.closeSession();
    }

    /**
     * Builds a thread context only when the thread has none, copying identity, language, JDBC flag
     * and application from the reply and setting owner as temporary owner. If a thread context
     * already exists, only the reply's log session is registered. A null reply does nothing.
     */
    private static void createCurrentThreadContext(Object owner, JadeApiContext contextMessage) {
        if (contextMessage != null) {
            // add external log session to this system
            JadeBusinessLogger.getInstance().getLogAdapter().addLogSession(contextMessage.getLogSession());
            JadeThreadContext currentContext = JadeThread.currentContext();
            if (currentContext == null) {
                // startUsingContext binds the new context to the thread, and currentContext is
                // read again to get that bound instance before its fields are filled.
                JadeThreadActivator.startUsingContext(owner, new JadeContextImplementation());
                currentContext = JadeThread.currentContext();
                currentContext.setUUID(contextMessage.getUUID());
                currentContext.setUserId(contextMessage.getUserId());
                currentContext.setUserName(contextMessage.getUserName());
                currentContext.setUserEmail(contextMessage.getUserEmail());
                currentContext.setLanguage(contextMessage.getLanguage());
                currentContext.setJdbc(contextMessage.getJdbc());
                currentContext.setApplicationId(contextMessage.getApplicationId());
                currentContext.setTemporaryOwner(owner);
            }
        }
    }

    /**
     * Instantiates the client implementation of apiInterface reflectively through its no-argument
     * constructor. No adapter or context is recorded, so call() on this instance uses the default
     * adapter and sends no context. Class lookup and instantiation errors propagate.
     */
    public static Object getApi(Class apiInterface) throws Exception {
        if (apiInterface == null) {
            throw new NullPointerException("Unexpected NULL apiInterface parameter");
        }
        String apiImplementationName = JadeClassUtil.addPackageExtension(apiInterface.getName(),
                JadeApiClientFacade.CLIENT_PACKAGE_EXTENSION) + JadeApiClientFacade.IMPLEMENTATION_EXTENSION;
        Class apiImplementationClass = Class.forName(apiImplementationName);
        return apiImplementationClass.newInstance();
    }

    /**
     * Returns the singleton instance of this facade.
     * 
     * @return brisaren.jade.api.client.JadeApiClientFacade
     */
    public static JadeApiClientFacade getInstance() {
        return JadeApiClientFacade.singleton;
    }

    /**
     * Instantiates the client implementation for apiInterface and reads the user and password from
     * the adapter target's properties. Both are decrypted. The adapter is recorded under the new
     * instance, and a JDBC session is opened whose context is stored under that same instance,
     * which call(), updateExternalApiSessionContext and closeExternalApiSession later look up.
     */
    public static Object openExternalApiSession(String adapterName, Class apiInterface, String applicationId)
            throws Exception {
        if (JadeStringUtil.isBlank(adapterName)) {
            adapterName = JadeApiClientFacade.getInstance().getDefaultClientAdapterName();
        }
        if (apiInterface == null) {
            throw new NullPointerException("Unexpected NULL apiInterface parameter");
        }
        String apiImplementationName = JadeClassUtil.addPackageExtension(apiInterface.getName(),
                JadeApiClientFacade.CLIENT_PACKAGE_EXTENSION) + JadeApiClientFacade.IMPLEMENTATION_EXTENSION;
        Class apiImplementationClass = Class.forName(apiImplementationName);
        Object apiImplementation = apiImplementationClass.newInstance();
        // opens a session for external API
        JadeTarget target = JadeClientServiceLocator.getInstance().getTarget(adapterName);
        String userId = target.getProperties().getProperty(JadeApiClientFacade.PROPERTY_APPLICATION_USER);
        if (JadeStringUtil.isBlank(userId)) {
            throw new JadeException("Missing <" + JadeApiClientFacade.PROPERTY_APPLICATION_USER
                    + "> in the following adapter: " + adapterName);
        }
        // A decryption failure is passed to JadeCodingUtil.catchException instead of propagating
        // here; if that returns, the value read from the properties is used unchanged.
        try {
            userId = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(userId);
        } catch (Exception e) {
            JadeCodingUtil.catchException(JadeApiClientFacade.class, "openExternalApiSession", e);
        }
        String password = target.getProperties().getProperty(JadeApiClientFacade.PROPERTY_APPLICATION_PASSWORD);
        if (JadeStringUtil.isBlank(userId)) {
            throw new JadeException("Missing <" + JadeApiClientFacade.PROPERTY_APPLICATION_PASSWORD
                    + "> in the following adapter: " + adapterName);
        }
        try {
            password = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(password);
        } catch (Exception e) {
            JadeCodingUtil.catchException(JadeApiClientFacade.class, "openExternalApiSession", e);
        }
        // The adapter is recorded before the session is opened, and the map keys on this exact
        // instance, which is the one returned to the caller.
        JadeApiClientFacade.getInstance().getExternalApiAdapters().put(apiImplementation, adapterName);
        JadeApiClientFacade.openJdbcSession(apiImplementation, adapterName, userId, password, applicationId);
        return apiImplementation;
    }

    /**
     * Same as the five-argument overload, with the default client adapter.
     */
    public static void openJdbcSession(Object caller, String userId, String password, String applicationId)
            throws Exception {
        JadeApiClientFacade.openJdbcSession(caller, JadeApiClientFacade.getInstance().getDefaultClientAdapterName(),
                userId, password, applicationId);
    }

    /**
     * Sends an open action with the JDBC flag set. The returned context is stored under caller;
     * this is the only place externalApiContexts is written. createCurrentThreadContext runs
     * before updateCurrentThreadContext, so a thread context exists by the time the reply is
     * merged.
     */
    public static void openJdbcSession(Object caller, String adapterName, String userId, String password,
            String applicationId) throws Exception {
        if (caller == null) {
            throw new NullPointerException("Unexpected NULL caller parameter");
        }
        if (JadeStringUtil.isBlank(adapterName)) {
            adapterName = JadeApiClientFacade.getInstance().getDefaultClientAdapterName();
        }
        JadeApiOpenMessage message = new JadeApiOpenMessage();
        message.setUser(userId);
        message.setPassword(password);
        message.setJdbc(true);
        message.setApplication(applicationId);
        JadeApiContext apiContext = (JadeApiContext) JadeApiClientFacade.getInstance().invokeAction(adapterName,
                "JadeApi.action.open", message);
        JadeApiClientFacade.getInstance().getExternalApiContexts().put(caller, apiContext);
        JadeApiClientFacade.createCurrentThreadContext(caller, apiContext);
        JadeApiClientFacade.updateCurrentThreadContext(caller, apiContext);
    }

    /**
     * Like openJdbcSession, but with the JDBC flag cleared and without storing the returned
     * context under caller. The adapter is the one recorded for caller, or the default adapter.
     */
    public static void openSession(Object caller, String userId, String password, String applicationId)
            throws Exception {
        if (caller == null) {
            throw new NullPointerException("Unexpected NULL caller parameter");
        }
        String adapterName = (String) JadeApiClientFacade.getInstance().getExternalApiAdapters().get(caller);
        if (JadeStringUtil.isBlank(adapterName)) {
            adapterName = JadeApiClientFacade.getInstance().getDefaultClientAdapterName();
        }
        JadeApiOpenMessage message = new JadeApiOpenMessage();
        message.setUser(userId);
        message.setPassword(password);
        message.setJdbc(false);
        message.setApplication(applicationId);
        JadeApiContext apiContext = (JadeApiContext) JadeApiClientFacade.getInstance().invokeAction(adapterName,
                "JadeApi.action.open", message);
        JadeApiClientFacade.createCurrentThreadContext(caller, apiContext);
        JadeApiClientFacade.updateCurrentThreadContext(caller, apiContext);
    }

    /**
     * Two cases. If the thread has no context, or it has no inner context, or the inner UUID
     * equals the reply's UUID, the reply is only checked: error-level log messages are rendered in
     * the reply's language into a JadeException. Otherwise the reply's persistent attributes and
     * objects are copied into the thread context, and its log messages are appended to the
     * thread's business log session. A null reply does nothing.
     */
    private static void updateCurrentThreadContext(Object owner, JadeApiContext contextMessage) throws JadeException {
        if (contextMessage != null) {
            // add external log session to this system
            JadeBusinessLogger.getInstance().getLogAdapter().addLogSession(contextMessage.getLogSession());
            JadeThreadContext currentContext = JadeThread.currentContext();
            if (currentContext == null || currentContext.getContext() == null
                    || contextMessage.getUUID().equals(currentContext.getContext().getUUID())) {
                if ((contextMessage.getLogSession() != null) && (contextMessage.getLogSession().getMessages() != null)
                        && (contextMessage.getLogSession().hasMessagesFromLevel(JadeBusinessMessageLevels.ERROR))) {
                    // invalid context
                    throw new JadeException(JadeBusinessMessageRenderer.getInstance().getDefaultAdapter()
                            .render(contextMessage.getLogSession().getMessages(), contextMessage.getLanguage()));
                }
            } else {
                // Each key from the reply replaces any entry with the same key, so remote values
                // win, and keys absent from the reply stay as they were.
                Iterator attributesIter = contextMessage.getPersistentAttributes().entrySet().iterator();
                while (attributesIter.hasNext()) {
                    Map.Entry entry = (Map.Entry) attributesIter.next();
                    currentContext.getPersistentAttributes().remove(entry.getKey());
                    currentContext.getPersistentAttributes().put(entry.getKey(), entry.getValue());
                }
                Iterator objectsIter = contextMessage.getPersistentObjects().entrySet().iterator();
                while (objectsIter.hasNext()) {
                    Map.Entry entry = (Map.Entry) objectsIter.next();
                    currentContext.getPersistentObjects().remove(entry.getKey());
                    currentContext.getPersistentObjects().put(entry.getKey(), entry.getValue());
                }
                // update messages
                if ((contextMessage.getLogSession() != null) && (contextMessage.getLogSession().getMessages() != null)
                        && (contextMessage.getLogSession().getMessages().length > 0)) {
                    JadeBusinessLogSession logSession = JadeBusinessLogger.getInstance().getLogAdapter()
                            .getLogSession(currentContext.getBusinessLogSessionUUID());
                    // If the thread's business log session is not registered with the local
                    // logger, the reply's messages are dropped without error.
                    if (logSession != null) {
                        for (int i = 0; i < contextMessage.getLogSession().getMessages().length; i++) {
                            logSession.addMessage(contextMessage.getLogSession().getMessages()[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires an adapter recorded for api. When a context was stored at open, the info action
     * fetches a fresh context by its UUID, and that context is merged into the thread context if
     * one exists. The map entry itself keeps the context stored at open.
     */
    public static void updateExternalApiSessionContext(Object api) throws Exception {
        String adapterName = (String) JadeApiClientFacade.getInstance().getExternalApiAdapters().get(api);
        if (JadeStringUtil.isBlank(adapterName)) {
            throw new Exception("No external API");
        }
        JadeApiContext apiContext = (JadeApiContext) JadeApiClientFacade.getInstance().getExternalApiContexts()
                .get(api);
        if (apiContext != null) {
            apiContext = (JadeApiContext) JadeApiClientFacade.getInstance().invokeAction(adapterName,
                    "JadeApi.action.info", apiContext.getUUID());
            JadeThreadContext context = JadeThread.currentContext();
            if (context != null) {
                Object owner = context.getTemporaryOwner();
                JadeApiClientFacade.updateCurrentThreadContext(owner, apiContext);
            }
        }
    }

    /**
     * Refreshes the thread context from the default adapter using the thread context's UUID, and
     * throws when the thread has no context.
     */
    public static void updateSessionContext() throws Exception {
        JadeThreadContext context = JadeThread.currentContext();
        if (context == null) {
            throw new Exception("No opened session");
        }
        Object owner = context.getTemporaryOwner();
        JadeApiContext apiContext = (JadeApiContext) JadeApiClientFacade.getInstance().invokeAction(
                JadeApiClientFacade.getInstance().getDefaultClientAdapterName(),
                "JadeApi.action.info", context.getUUID());
        JadeApiClientFacade.updateCurrentThreadContext(owner, apiContext);
    }

    /**
     * Maps an API implementation instance to its adapter name; filled by openExternalApiSession
     * and emptied by closeExternalApiSession.
     */
    private Map externalApiAdapters;
    /**
     * Maps a caller to the JadeApiContext returned by the open action; filled by openJdbcSession
     * and read by call and the external-session methods.
     */
    private Map externalApiContexts;

    private JadeApiClientFacade() {
        super();
        externalApiAdapters = new HashMap();
        externalApiContexts = new HashMap();
    }

    private Map getExternalApiAdapters() {
        return externalApiAdapters;
    }

    private Map getExternalApiContexts() {
        return externalApiContexts;
    }

    /**
     * Fully qualified target class name reported to the JadePatternsFacade base class.
     */
    @Override
    public String getTargetClassName() {
        return "brisaren.jade.api.target.JadeApiTarget";
    }
}
