/*
 * Static client calls to a job server. Most public methods name one server action by a string key
 * and pass an argument to JadeServiceUtil.invokeAction. That argument is a job UID, a job
 * definition, a Boolean, or a Properties bag of string parameters. The call goes against the
 * target that the shared singleton resolves for its default client adapter. Replies follow one
 * pattern: a missing JadeMBean raises JadeServiceActivatorException, a missing payload becomes
 * null or an empty list, and a payload of the wrong runtime class raises ClassCastException. Any
 * JadeBusinessError is rewrapped as JadeServiceActivatorException. isLocal and getInstance send no
 * action, and resetCache and setVerbose ignore the reply.
 */
package brisaren.jade.job.client;

import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeClassCastException;
import brisaren.jade.job.message.JadeJobDefinition;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.job.message.JadeJobQueueInfo;
import brisaren.jade.job.message.JadeJobServerInfo;
import brisaren.jade.patterns.facade.JadePatternsFacade;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeServiceUtil;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The class is final and its constructor private, so the static field below holds the only
 * instance it creates. Its inherited getTarget and getDefaultClientAdapterName, together with
 * getTargetClassName, decide where every action is sent.
 */
public final class JadeJobServerFacade extends JadePatternsFacade {

    /**
     * Created during class initialisation, which the JVM runs once under its own lock, so
     * getInstance needs no synchronisation and does not return null after loading.
     */
    private static JadeJobServerFacade singleton = new JadeJobServerFacade();

    /**
     * Sends abortJob with the job UID as the single action argument. It returns the JadeJobInfo
     * the server sends back, or null when the reply carries no object.
     */
    public static JadeJobInfo abortJob(String jobUID) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            // The facade keeps no target of its own. getTarget is asked on each call with the
            // default client adapter name, and the target class name travels with the action key.
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(
                    getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadeJobServer.action.abortJob", jobUID);
            // A null JadeMBean means no reply at all and counts as a failure. A reply whose object
            // is null is handled differently, just below.
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            // An empty reply reaches the caller as null, so callers of the job methods must
            // null-check the result.
            if (mBeanResult.getObject() == null) {
                return null;
            }
            // Checking the runtime class first yields a ClassCastException whose message is just
            // the received class name, for example java.lang.String. The catch below handles only
            // JadeBusinessError, so this exception escapes unwrapped.
            if (!JadeJobInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }
            return (JadeJobInfo) mBeanResult.getObject();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Submits a whole JadeJobDefinition as the action argument. The reply is checked exactly as in
     * abortJob.
     */
    public static JadeJobInfo addJob(JadeJobDefinition jobDefinition) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(
                    getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadeJobServer.action.addJob", jobDefinition);
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (!JadeJobInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }
            return (JadeJobInfo) mBeanResult.getObject();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Sends the job UID as the argument and the new priority in a Properties bag beside it.
     */
    public static JadeJobInfo changeJobPriority(String jobUID, int priority) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            Properties properties = new Properties();
            // Properties stores strings only, so the int goes through Integer.toString: priority 5
            // is sent as "5" and -2 as "-2".
            properties.setProperty("JadeJobServer.parameter.priority", Integer.toString(priority));
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(
                    getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadeJobServer.action.changeJobPriority", jobUID, properties);
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (!JadeJobInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }
            return (JadeJobInfo) mBeanResult.getObject();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Every static method reaches the target and the target class name through this instance.
     */
    public static JadeJobServerFacade getInstance() {
        return singleton;
    }

    /**
     * Reads one job's info by UID with the same reply handling as abortJob: null on an empty
     * reply, ClassCastException for a non-JadeJobInfo payload.
     */
    public static JadeJobInfo getJobInfo(String jobUID) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(
                    getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadeJobServer.action.getJobInfo", jobUID);
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (!JadeJobInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }
            return (JadeJobInfo) mBeanResult.getObject();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Goes through invokeQueueListAction, so an empty reply gives an empty list rather than null.
     */
    public static List getQueueFinishedJobs(String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        return getInstance().invokeQueueListAction("JadeJobServer.action.getQueueFinishedJobs", queueName);
    }

    /**
     * Goes through invokeQueueAction. A null queueName sends an empty Properties bag instead of
     * failing locally.
     */
    public static JadeJobQueueInfo getQueueInfo(String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        return getInstance().invokeQueueAction("JadeJobServer.action.getQueueInfo", queueName);
    }

    /**
     * Same request shape as getQueueFinishedJobs; only the action key differs.
     */
    public static List getQueueRunningJobs(String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        return getInstance().invokeQueueListAction("JadeJobServer.action.getQueueRunningJobs", queueName);
    }

    /**
     * Sends getQueues with no argument at all, not even the Properties bag that the queue helpers
     * pass.
     */
    public static List getQueues() throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(
                    getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadeJobServer.action.getQueues");
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            // An empty reply becomes a new, empty, mutable ArrayList on each call, so callers can
            // iterate without a null check.
            if (mBeanResult.getObject() == null) {
                return new ArrayList();
            }
            // Only the container is checked; the raw List's elements are not, so casting each item
            // is left to the caller.
            if (!List.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }
            return (List) mBeanResult.getObject();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Same request shape as getQueueFinishedJobs, with the waiting-jobs action key.
     */
    public static List getQueueWaitingJobs(String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        return getInstance().invokeQueueListAction("JadeJobServer.action.getQueueWaitingJobs", queueName);
    }

    /**
     * Fetches server-wide info with no argument. A payload that is not a JadeJobServerInfo raises
     * ClassCastException, and an empty reply gives null.
     */
    public static JadeJobServerInfo getServerInfo() throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(
                    getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadeJobServer.action.getServerInfo");
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (!JadeJobServerInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }
            return (JadeJobServerInfo) mBeanResult.getObject();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Sends holdJob with the job UID. The reply is handled as in abortJob.
     */
    public static JadeJobInfo holdJob(String jobUID) throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(
                    getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadeJobServer.action.holdJob", jobUID);
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (!JadeJobInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }
            return (JadeJobInfo) mBeanResult.getObject();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Queue command through invokeQueueAction. The queue name goes only into the Properties, and
     * the job argument slot stays null.
     */
    public static JadeJobQueueInfo holdQueue(String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        return getInstance().invokeQueueAction("JadeJobServer.action.holdQueue", queueName);
    }

    /**
     * Queries the resolved target directly and sends no server action, so no reply checks or
     * JadeBusinessError handling apply. It declares only JadeServiceLocatorException.
     */
    public static boolean isLocal() throws JadeServiceLocatorException {
        return getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isLocal();
    }

    /**
     * Reads the server's verbose flag as a primitive boolean.
     */
    public static boolean isVerbose() throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(
                    getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadeJobServer.action.isVerbose");
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            // A missing object cannot map to a primitive boolean, so, unlike the other queries, an
            // empty reply is reported as incomplete instead of returning a default.
            if (mBeanResult.getObject() == null) {
                throw new JadeServiceActivatorException("Incomplete response from server");
            }
            if (!Boolean.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }
            // Unboxes the Boolean after the class check; a payload such as the String "true" has
            // already been rejected above.
            return ((Boolean) mBeanResult.getObject()).booleanValue();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Sends the job UID as the argument and the destination queue in a Properties bag.
     */
    public static JadeJobInfo moveJobToQueue(String jobUID, String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            Properties properties = new Properties();
            // Properties.setProperty rejects a null value with NullPointerException, so a null
            // queueName fails here before any server call. invokeQueueAction instead skips the
            // property.
            properties.setProperty("JadeJobServer.parameter.queueName", queueName);
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(
                    getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadeJobServer.action.moveJobToQueue", jobUID, properties);
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (!JadeJobInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }
            return (JadeJobInfo) mBeanResult.getObject();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Sends releaseJob with the job UID. The reply is handled as in abortJob.
     */
    public static JadeJobInfo releaseJob(String jobUID) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {

        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(
                    getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadeJobServer.action.releaseJob", jobUID);
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (!JadeJobInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }
            return (JadeJobInfo) mBeanResult.getObject();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }

    }

    /**
     * Queue command through invokeQueueAction, with the releaseQueue action key.
     */
    public static JadeJobQueueInfo releaseQueue(String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        return getInstance().invokeQueueAction("JadeJobServer.action.releaseQueue", queueName);
    }

    /**
     * Sends removeJob with the job UID. The returned JadeJobInfo, if any, is checked as in
     * abortJob.
     */
    public static JadeJobInfo removeJob(String jobUID) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(
                    getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadeJobServer.action.removeJob", jobUID);
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (!JadeJobInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }
            return (JadeJobInfo) mBeanResult.getObject();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * The reply is discarded, even a null one, so unlike the query methods no "No response from
     * server" error can come from here. Only a JadeBusinessError is turned into a failure.
     */
    public static void resetCache() throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadeJobServer.action.resetCache");
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Sends resetServer with no argument and returns the JadeJobServerInfo reply, or null on an
     * empty reply.
     */
    public static JadeJobServerInfo resetServer() throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(
                    getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadeJobServer.action.resetServer");
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (!JadeJobServerInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }
            return (JadeJobServerInfo) mBeanResult.getObject();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Queue command through invokeQueueAction, with the restartQueue action key.
     */
    public static JadeJobQueueInfo restartQueue(String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        return getInstance().invokeQueueAction("JadeJobServer.action.restartQueue", queueName);
    }

    /**
     * The flag is boxed with Boolean.valueOf to serve as the action argument. As in resetCache,
     * the reply is ignored.
     */
    public static void setVerbose(boolean verbose) throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadeJobServer.action.setVerbose", Boolean
                            .valueOf(verbose));
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Sends shutdownServer with no argument. Reply handling matches startServer and resetServer.
     */
    public static JadeJobServerInfo shutdownServer() throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(
                    getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadeJobServer.action.shutdownServer");
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (!JadeJobServerInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }
            return (JadeJobServerInfo) mBeanResult.getObject();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Sends startServer with no argument and returns the server info the reply carries, or null.
     */
    public static JadeJobServerInfo startServer() throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(
                    getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadeJobServer.action.startServer");
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (!JadeJobServerInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }
            return (JadeJobServerInfo) mBeanResult.getObject();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Queue command through invokeQueueAction, with the stopQueue action key.
     */
    public static JadeJobQueueInfo stopQueue(String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        return getInstance().invokeQueueAction("JadeJobServer.action.stopQueue", queueName);
    }

    /**
     * Private, so getInstance is the only way to obtain a facade.
     */
    private JadeJobServerFacade() {
        super();
    }

    /**
     * Supplies the class name that every action in this facade passes to invokeAction alongside
     * the resolved target.
     */
    @Override
    public String getTargetClassName() {
        return "brisaren.jade.job.target.JadeJobServerTarget";
    }

    /**
     * Shared by the queue commands that return one JadeJobQueueInfo. The argument slot is null
     * because the queue is named only through the Properties parameter.
     */
    private JadeJobQueueInfo invokeQueueAction(String action, String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            Properties properties = new Properties();
            // The property is set only for a non-null name, because setProperty would throw
            // NullPointerException on null. For example, getQueueInfo("batch") sends
            // {JadeJobServer.parameter.queueName=batch}, while getQueueInfo(null) sends an empty
            // bag.
            if (queueName != null) {
                properties.setProperty("JadeJobServer.parameter.queueName", queueName);
            }
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(
                    getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), action, null, properties);
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            // An empty reply gives null here, unlike the list helper below, which gives an empty
            // list.
            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (!JadeJobQueueInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }
            return (JadeJobQueueInfo) mBeanResult.getObject();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Builds the same request as invokeQueueAction but expects a List payload. The finished,
     * running and waiting job queries use it.
     */
    private List invokeQueueListAction(String action, String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            Properties properties = new Properties();
            if (queueName != null) {
                properties.setProperty("JadeJobServer.parameter.queueName", queueName);
            }
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(
                    getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), action, null, properties);
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            // A fresh empty ArrayList replaces a missing payload, so these three queries never
            // return null on a reply that arrived.
            if (mBeanResult.getObject() == null) {
                return new ArrayList();
            }
            if (!List.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }
            return (List) mBeanResult.getObject();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }
}
