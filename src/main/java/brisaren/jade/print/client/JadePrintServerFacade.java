/*
 * Turns each print server operation into a remote action call and unwraps the reply for client
 * code. Every public static method goes through the one eagerly built instance. It asks the
 * inherited facade code for the target of the default client adapter, then passes that target, the
 * class name from getTargetClassName, an action name and an optional argument to
 * JadeServiceUtil.invokeAction. The replies are checked in the same order: a missing JadeMBean,
 * then a null payload, then the payload's type. A JadeBusinessError raised by the call is
 * rewrapped as JadeServiceActivatorException, so callers see one checked type for server-side
 * failures.
 */
package brisaren.jade.print.client;

import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeClassCastException;
import brisaren.jade.patterns.facade.JadePatternsFacade;
import brisaren.jade.print.message.JadePrintServerInfo;
import brisaren.jade.print.message.JadePrintTaskDefinition;
import brisaren.jade.print.message.JadePrintTaskInfo;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeServiceUtil;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;

/**
 * Façade cliente pour les actions du serveur d'impression.
 */
public final class JadePrintServerFacade extends JadePatternsFacade {

    /**
     * Created once when the class is initialised. getInstance hands out this same object, and the
     * private constructor stops any other from being made, so all static methods share its target
     * lookup.
     */
    private static JadePrintServerFacade singleton = new JadePrintServerFacade();

    /**
     * Sends the abortJob action with the job UID and returns the task info the server sends back,
     * or null when the reply carries no object.
     */
    public static JadePrintTaskInfo abortPrintTask(String jobUID) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = null;

            // The target is looked up again on every call from the default client adapter name.
            // The action string is not checked here before sending; it goes out as is, with the
            // job UID as its only argument.
            mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePrintServer.action.abortJob", jobUID);

            // A null reply means the call produced no JadeMBean at all, which is reported as an
            // activation failure rather than as a null result.
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            } else if (mBeanResult.getObject() == null) {
                // An empty payload reaches the caller as null, so callers must null-check the
                // result; only a missing JadeMBean counts as an error.
                return null;
            } else if (!JadePrintTaskInfo.class.isAssignableFrom((mBeanResult.getObject()).getClass())) {
                // isAssignableFrom accepts JadePrintTaskInfo or any subclass. Anything else fails
                // with a ClassCastException whose message is the payload's actual class name, for
                // example java.lang.String, before the cast below is attempted.
                throw new ClassCastException((mBeanResult.getObject()).getClass().getName());
            } else {
                return ((JadePrintTaskInfo) mBeanResult.getObject());
            }
        } catch (JadeBusinessError e) {
            // Business errors from the call are passed to a JadeServiceActivatorException, so they
            // reach the caller under that type.
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Submits a new task definition through the addJob action. The reply is handled as in
     * abortPrintTask: a null JadeMBean throws, a null payload returns null, and any payload that
     * is not a JadePrintTaskInfo throws ClassCastException.
     */
    public static JadePrintTaskInfo addPrintTask(JadePrintTaskDefinition printTaskDefinition)
            throws JadeServiceLocatorException, JadeServiceActivatorException, NullPointerException, ClassCastException,
            JadeClassCastException {
        try {
            JadeMBean mBeanResult = null;

            mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePrintServer.action.addJob", printTaskDefinition);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            } else if (mBeanResult.getObject() == null) {
                return null;
            } else if (!JadePrintTaskInfo.class.isAssignableFrom((mBeanResult.getObject()).getClass())) {
                throw new ClassCastException((mBeanResult.getObject()).getClass().getName());
            } else {
                return ((JadePrintTaskInfo) mBeanResult.getObject());
            }
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Returns the shared instance; each static method calls it separately for getTarget,
     * getDefaultClientAdapterName and getTargetClassName.
     */
    public static JadePrintServerFacade getInstance() {
        return singleton;
    }

    /**
     * Looks up a task by UID through the getJobInfo action and returns null when the reply holds
     * no object.
     */
    public static JadePrintTaskInfo getPrintTaskInfo(String jobUID) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = null;

            mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePrintServer.action.getJobInfo", jobUID);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            } else if (mBeanResult.getObject() == null) {
                return null;
            } else if (!JadePrintTaskInfo.class.isAssignableFrom((mBeanResult.getObject()).getClass())) {
                throw new ClassCastException((mBeanResult.getObject()).getClass().getName());
            } else {
                return ((JadePrintTaskInfo) mBeanResult.getObject());
            }
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Takes no argument. The reply must hold a JadePrintServerInfo, not a task info, for the type
     * check to pass.
     */
    public static JadePrintServerInfo getServerInfo() throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = null;

            mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePrintServer.action.getServerInfo");

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            } else if (mBeanResult.getObject() == null) {
                return null;
            } else if (!JadePrintServerInfo.class.isAssignableFrom((mBeanResult.getObject()).getClass())) {
                throw new ClassCastException((mBeanResult.getObject()).getClass().getName());
            } else {
                return ((JadePrintServerInfo) mBeanResult.getObject());
            }
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Queries the server's verbose flag. The result is a primitive, so a reply without a payload
     * cannot map to null and is reported as an incomplete response instead.
     */
    public static boolean isVerbose() throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePrintServer.action.isVerbose");

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            } else if (mBeanResult.getObject() == null) {
                throw new JadeServiceActivatorException("Incomplete response from server");
            } else if (!Boolean.class.isAssignableFrom((mBeanResult.getObject()).getClass())) {
                throw new ClassCastException((mBeanResult.getObject()).getClass().getName());
            } else {
                // The type check above ensures a Boolean here, so neither the cast nor the
                // unboxing can fail.
                return ((Boolean) mBeanResult.getObject()).booleanValue();
            }
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Removes the task with the given UID through the removeJob action and returns the task info
     * in the reply, or null when there is none.
     */
    public static JadePrintTaskInfo removePrintTask(String jobUID) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = null;

            mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePrintServer.action.removeJob", jobUID);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            } else if (mBeanResult.getObject() == null) {
                return null;
            } else if (!JadePrintTaskInfo.class.isAssignableFrom((mBeanResult.getObject()).getClass())) {
                throw new ClassCastException((mBeanResult.getObject()).getClass().getName());
            } else {
                return ((JadePrintTaskInfo) mBeanResult.getObject());
            }
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Sends resetServer with no argument and returns the server info in the reply, or null when
     * the reply has no object.
     */
    public static JadePrintServerInfo resetServer() throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = null;

            mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePrintServer.action.resetServer");

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            } else if (mBeanResult.getObject() == null) {
                return null;
            } else if (!JadePrintServerInfo.class.isAssignableFrom((mBeanResult.getObject()).getClass())) {
                throw new ClassCastException((mBeanResult.getObject()).getClass().getName());
            } else {
                return ((JadePrintServerInfo) mBeanResult.getObject());
            }
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * The reply of invokeAction is not examined at all; only exceptions thrown by the call reach
     * the caller.
     */
    public static void setVerbose(boolean verbose) throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            // The flag is sent boxed as a Boolean, the same type that isVerbose expects back in
            // its reply.
            JadeServiceUtil.invokeAction(
                    getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(),
                    "JadePrintServer.action.setVerbose", Boolean.valueOf(verbose));
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Sends shutdownServer and returns the server info in the reply, or null, with the same checks
     * as getServerInfo.
     */
    public static JadePrintServerInfo shutdownServer() throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = null;

            mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePrintServer.action.shutdownServer");

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            } else if (mBeanResult.getObject() == null) {
                return null;
            } else if (!JadePrintServerInfo.class.isAssignableFrom((mBeanResult.getObject()).getClass())) {
                throw new ClassCastException((mBeanResult.getObject()).getClass().getName());
            } else {
                return ((JadePrintServerInfo) mBeanResult.getObject());
            }
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Sends startServer and unwraps a JadePrintServerInfo in the same way as shutdownServer.
     */
    public static JadePrintServerInfo startServer() throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = null;

            mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePrintServer.action.startServer");

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            } else if (mBeanResult.getObject() == null) {
                return null;
            } else if (!JadePrintServerInfo.class.isAssignableFrom((mBeanResult.getObject()).getClass())) {
                throw new ClassCastException((mBeanResult.getObject()).getClass().getName());
            } else {
                return ((JadePrintServerInfo) mBeanResult.getObject());
            }
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Private, so the eagerly built singleton field is the only instance.
     */
    private JadePrintServerFacade() {
        super();
    }

    /**
     * Classe cible pour la façade.
     * 
     * @see brisaren.jade.patterns.facade.JadePatternsFacade#getTargetClassName()
     */
    @Override
    public String getTargetClassName() {
        // This fully qualified name is passed to invokeAction on every call as the class of the
        // server-side target.
        return "brisaren.jade.print.target.JadePrintServerTarget";
    }

}
