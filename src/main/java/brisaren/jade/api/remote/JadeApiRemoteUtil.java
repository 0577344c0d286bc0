/*
 * Serves the remote API on the server: opening a session, calling an API method, reporting session
 * details and closing a session, each tied to a context UUID. A session's JadeContext is kept in a
 * pool between requests. Each operation restores it onto the current thread, does its work, then
 * either saves it back or stops using it. Calls reach an implementation class derived from the
 * interface name, cached per name and invoked by reflection. Results carry a fresh JadeApiContext
 * snapshot, so the client receives the updated session state and log messages.
 */
package brisaren.jade.api.remote;

import brisaren.jade.api.common.JadeApiCallMessage;
import brisaren.jade.api.common.JadeApiContext;
import brisaren.jade.api.common.JadeApiOpenMessage;
import brisaren.jade.api.common.JadeApiResultMessage;
import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.context.JadeContext;
import brisaren.jade.context.JadeThread;
import brisaren.jade.context.JadeThreadActivator;
import brisaren.jade.context.JadeThreadContext;
import brisaren.jade.log.business.JadeBusinessLogSession;
import brisaren.jade.log.business.JadeBusinessLogger;
import brisaren.jade.log.business.JadeBusinessMessage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class JadeApiRemoteUtil {

    private static final String IMPLEMENTATION_EXTENSION = "Impl";
    /**
     * Implementation instances keyed by interface name, shared by all threads; getApi reads and
     * fills it only while holding this map's lock.
     */
    private static Map implementations = new HashMap();
    private static final String REMOTE_PACKAGE_EXTENSION = "remote";

    public static Object call(JadeApiCallMessage message) throws Exception {
        if (message == null) {
            throw new NullPointerException("Unexpected NULL message parameter");
        }

        JadeApiContext apiContext = message.getApiContext();

        JadeContext context = null;
        if (apiContext != null) {
            // Restoring happens before invocation so the method runs under the caller's session.
            // With no API context, or a UUID that restores nothing, the call still runs without a
            // restored context.
            context = JadeThreadActivator.restoreContext(Thread.currentThread(), apiContext.getUUID());
            if (context != null) {
                if (context.isJdbc()) {
                    JadeThreadActivator.startUsingJdbcContext(Thread.currentThread(), context);
                }

                // Log messages sent from the client are appended to this thread's server log
                // session, so they come back in the result snapshot; this step reads
                // JadeThread.currentContext() right after the restore.
                if ((apiContext.getLogSession() != null) && (apiContext.getLogSession().getMessages() != null)
                        && (apiContext.getLogSession().getMessages().length > 0)) {
                    JadeThreadContext currentContext = JadeThread.currentContext();
                    JadeBusinessLogSession logSession = JadeBusinessLogger.getInstance().getLogAdapter()
                            .getLogSession(currentContext.getBusinessLogSessionUUID());

                    JadeBusinessMessage[] messages = apiContext.getLogSession().getMessages();
                    for (int i = 0; i < messages.length; i++) {
                        logSession.addMessage(messages[i]);
                    }
                }
            }
        }

        try {

            // building call API parameters from message
            Object apiRemote = getApi(message.getApiInterfaceName());

            Class[] paramClasses = null;
            if (message.getParamClassNames() != null) {
                paramClasses = new Class[message.getParamClassNames().size()];
                for (int i = 0; i < message.getParamClassNames().size(); i++) {
                    String className = (String) message.getParamClassNames().get(i);
                    // A class name unknown on the server throws ClassNotFoundException before
                    // anything runs; getMethod then needs a public method with exactly these
                    // parameter types.
                    paramClasses[i] = Class.forName(className);
                }
            } else {
                paramClasses = new Class[0];
            }
            Method actionMethod = apiRemote.getClass().getMethod(message.getAction(), paramClasses);

            Object[] params = null;
            if (message.getParams() != null) {
                params = message.getParams().toArray(new Object[message.getParams().size()]);
            } else {
                params = new Object[0];
            }

            // executing the call action on the API
            Object result = null;
            try {
                result = actionMethod.invoke(apiRemote, params);
            } catch (InvocationTargetException e) {
                // a business error of the API goes back as such (JadeApiTarget), not as a failed call
                if (e.getTargetException() instanceof JadeBusinessError) {
                    throw (JadeBusinessError) e.getTargetException();
                }
                // Any other exception from the method is rethrown still wrapped in the
                // InvocationTargetException.
                throw e;
            }

            // returning the result
            return new JadeApiResultMessage(result);

        } finally {
            // saving context. Context is kept in the pool on the server
            if (context != null) {
                // Runs in finally, so the restored context goes back to the pool even when the
                // call throws; this happens only if a context was restored.
                JadeThreadActivator.prepareStopUsingContext(Thread.currentThread());
                JadeThreadActivator.saveContext(Thread.currentThread(), context);
            }
        }
    }

    /**
     * If the thread already holds a context, this returns its snapshot without restoring or
     * removing the pooled one. Otherwise it restores the pooled context, snapshots it, then
     * removes it, so the result shows the state just before removal.
     */
    public static JadeApiContext closeSession(String contextUUID) throws Exception {
        if (contextUUID == null) {
            throw new NullPointerException("Unexpected NULL contextUUID parameter");
        }

        JadeThreadContext currentContext = JadeThread.currentContext();
        if (currentContext != null) {
            return new JadeApiContext(currentContext.getContext(), JadeBusinessLogger.getInstance().getLogAdapter()
                    .getLogSession(currentContext.getBusinessLogSessionUUID()));
        }

        JadeApiContext apiContext = null;

        // restoring context
        JadeContext context = JadeThreadActivator.restoreContext(Thread.currentThread(), contextUUID);
        currentContext = JadeThread.currentContext();

        // updating result context
        if (currentContext != null) {
            apiContext = new JadeApiContext(currentContext.getContext(), JadeBusinessLogger.getInstance().getLogAdapter()
                    .getLogSession(currentContext.getBusinessLogSessionUUID()));
        }

        // removing context from pool (kept in memory on the server)
        if (context != null) {
            // cleaning up context
            JadeThreadActivator.prepareStopUsingContext(Thread.currentThread());
        }
        // Removal from the pool comes after prepareStopUsingContext has cleaned the context up;
        // both steps run only for a restored context, and in this order.
        if (context != null) {
            // removing context from the pool
            JadeThreadActivator.stopUsingContext(Thread.currentThread());
        }

        return apiContext;
    }

    private static Object getApi(String apiInterfaceName) throws Exception {
        if (apiInterfaceName == null) {
            throw new NullPointerException("Unexpected NULL apiInterfaceName parameter");
        }

        synchronized (getImplementations()) {
            Object apiImplementation = getImplementations().get(apiInterfaceName);
            if (apiImplementation != null) {
                return apiImplementation;
            }

            // The implementation class name is the interface name with the "remote" package
            // extension added and "Impl" appended, as built by JadeClassUtil.addPackageExtension.
            // newInstance needs an accessible no-argument constructor.
            String apiImplementationName = JadeClassUtil.addPackageExtension(apiInterfaceName,
                    JadeApiRemoteUtil.REMOTE_PACKAGE_EXTENSION)
                    + JadeApiRemoteUtil.IMPLEMENTATION_EXTENSION;
            Class apiImplementationClass = Class.forName(apiImplementationName);
            apiImplementation = apiImplementationClass.newInstance();

            // Lookup and creation share one lock, so concurrent requests for the same name get a
            // single shared instance; if creation throws, nothing is cached.
            getImplementations().put(apiInterfaceName, apiImplementation);
            return apiImplementation;
        }
    }

    private static Map getImplementations() {
        return implementations;
    }

    /**
     * Uses the same restore-and-snapshot steps as closeSession, but saves the context back to the
     * pool instead of removing it, so the session stays open.
     */
    public static JadeApiContext getSessionInformation(String contextUUID) throws Exception {
        if (contextUUID == null) {
            throw new NullPointerException("Unexpected NULL contextUUID parameter");
        }

        JadeThreadContext currentContext = JadeThread.currentContext();
        if (currentContext != null) {
            return new JadeApiContext(currentContext.getContext(), JadeBusinessLogger.getInstance().getLogAdapter()
                    .getLogSession(currentContext.getBusinessLogSessionUUID()));
        }

        JadeApiContext apiContext = null;

        // restoring context
        JadeContext context = JadeThreadActivator.restoreContext(Thread.currentThread(), contextUUID);
        currentContext = JadeThread.currentContext();

        // updating result context
        if (currentContext != null) {
            apiContext = new JadeApiContext(currentContext.getContext(), JadeBusinessLogger.getInstance().getLogAdapter()
                    .getLogSession(currentContext.getBusinessLogSessionUUID()));
        }

        // saving context if not error. Context is kept in the pool on the server
        if (context != null) {
            JadeThreadActivator.saveContext(Thread.currentThread(), context);
        }

        return apiContext;
    }

    public static JadeApiContext openSession(JadeApiOpenMessage message) throws Exception {
        if (message == null) {
            throw new NullPointerException("Unexpected NULL message parameter");
        }

        JadeThreadContext currentContext = JadeThread.currentContext();
        // A thread that already holds a context gets that context's snapshot back, and no new
        // session is opened.
        if (currentContext != null) {
            return new JadeApiContext(currentContext.getContext(), JadeBusinessLogger.getInstance().getLogAdapter()
                    .getLogSession(currentContext.getBusinessLogSessionUUID()));
        }

        // Only the user is checked; a null password or application is passed on as it is.
        if (message.getUser() == null) {
            throw new NullPointerException("Unexpected NULL user");
        }

        // opening session on server side
        if (message.getJdbc()) {
            JadeThread.openJdbcSession(message.getUser(), message.getPassword(), message.getApplication());
        } else {
            JadeThread.openSession(message.getUser(), message.getPassword(), message.getApplication());
        }

        // saving session in thread pool
        JadeThreadContext context = JadeThread.currentContext();
        // Saves the context that the opener left on this thread into the pool. The UUID in the
        // returned snapshot is the one that later call, info and close requests use to restore it.
        JadeThreadActivator.saveContext(Thread.currentThread(), context.getContext());

        // returning a detailed action result
        return new JadeApiContext(context.getContext(), JadeBusinessLogger.getInstance().getLogAdapter()
                .getLogSession(context.getBusinessLogSessionUUID()));
    }

    private JadeApiRemoteUtil() {
    }
}
