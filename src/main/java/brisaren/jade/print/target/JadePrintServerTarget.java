/*
 * Receives a JadeMBean request, checks that it is a JadeMBean naming this exact class as its
 * target, reads its action string and dispatches to the JadePrintServer singleton. Each handled
 * action writes its result into the same bean with storeObject and returns that bean as the
 * response, so request and reply share one object. The actions are compared one after another
 * against the constants of JadePrintServerTargetActions, and an unmatched action is rejected. Any
 * Exception raised while checking or dispatching leaves the method as a
 * JadeServiceActivatorException, and initialize needs no properties.
 */
package brisaren.jade.print.target;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.print.message.JadePrintTaskDefinition;
import brisaren.jade.print.message.JadePrintTaskInfo;
import brisaren.jade.print.server.JadePrintServer;
import brisaren.jade.service.JadeAbstractTargetAdapter;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeServiceUtil;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.io.Serializable;
import java.util.Properties;

/**
 * <H1>Description</H1>
 * 
 * Target dispatching the actions of {@link JadePrintServerTargetActions} to the {@link JadePrintServer}.
 */
public final class JadePrintServerTarget extends JadeAbstractTargetAdapter {

    /**
     * @see brisaren.jade.service.JadeAbstractTargetAdapter#initialize(java.util.Properties)
     */
    @Override
    protected void initialize(Properties properties) throws JadeInitializationException {
    }

    /**
     * @see brisaren.jade.service.JadeTarget#invoke(java.io.Serializable)
     */
    @Override
    public Serializable invoke(Serializable object) throws JadeServiceActivatorException {
        // All precondition checks live inside the try so that the NullPointerException and
        // ClassCastException they throw reach the catch below and reach the caller only as
        // JadeServiceActivatorException.
        try {
            // Précondition
            if (object == null) {
                throw new NullPointerException("No message");
            }
            // isAssignableFrom accepts any class that implements or extends JadeMBean, not only
            // JadeMBean itself.
            if (!JadeMBean.class.isAssignableFrom(object.getClass())) {
                throw new ClassCastException("Expected " + JadeMBean.class.getName() + " but received "
                        + object.getClass().getName());
            }
            // If extractAction yields null, the first action.equals call throws
            // NullPointerException, which the catch wraps like every other failure.
            JadeMBean mBean = (JadeMBean) object;
            // Force le fait de savoir que c'est la bonne target
            if (!getClass().getName().equals(mBean.getTargetClassName())) {
                // The target class name must equal this class's fully qualified name exactly, so a
                // bean routed to the wrong target fails before any server call is made.
                throw new ClassCastException("JadeMBean.getTargetServiceName() expected to return "
                        + getClass().getName() + " but returned " + mBean.getTargetClassName());
            }
            // Pré-extraction
            String action = JadeServiceUtil.extractAction(mBean);
            // Traite selon les actions
            // action.getServerInfo
            if (action.equals(JadePrintServerTargetActions.ACTION_GET_SERVER_INFO)) {
                // Pas constrains
                // Set the information
                mBean.storeObject(JadePrintServer.getInstance().getServerInfo());
                // The reply is the request bean itself, now carrying the server info as its
                // payload; the shutdown, start and reset branches below follow the same pattern
                // after acting on the server.
                return mBean;
            }
            // action.shutdownServer
            if (action.equals(JadePrintServerTargetActions.ACTION_SERVER_SHUTDOWN)) {
                // Pas constrains
                JadePrintServer.getInstance().shutdown();
                // complète les informations réponses
                mBean.storeObject(JadePrintServer.getInstance().getServerInfo());
                // hop !
                return mBean;
            }
            // action.startServer
            if (action.equals(JadePrintServerTargetActions.ACTION_SERVER_START)) {
                // Pas constrains
                JadePrintServer.getInstance().start();
                // complète les informations réponses
                mBean.storeObject(JadePrintServer.getInstance().getServerInfo());
                // hop !
                return mBean;
            }
            // action.resetServer
            if (action.equals(JadePrintServerTargetActions.ACTION_SERVER_RESET)) {
                // Pas constrains
                JadePrintServer.getInstance().reset();
                // complète les informations réponses
                mBean.storeObject(JadePrintServer.getInstance().getServerInfo());
                // hop !
                return mBean;
            }
            // action.addJob
            if (action.equals(JadePrintServerTargetActions.ACTION_ADD_JOB)) {
                // Adding a job needs a JadePrintTaskDefinition payload; the JadePrintTaskInfo
                // returned by the server is what callers later pass, or whose UID they pass, to
                // the get, remove and abort actions.
                JadePrintTaskInfo job;
                // Preconditions
                Object message = mBean.getObject();
                // Nécessite un argument
                if (message == null) {
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                }
                // Argument typé
                if (!JadePrintTaskDefinition.class.isAssignableFrom(message.getClass())) {
                    // A subclass of JadePrintTaskDefinition passes this check; any other payload
                    // type is rejected here before the server is touched.
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadePrintTaskDefinition.class.getName() + " but was of type "
                            + message.getClass().getName());
                }
                JadePrintTaskDefinition jobDefinition = (JadePrintTaskDefinition) message;
                // The definition is handed to the server singleton, and the task info it creates
                // for the definition is returned to the caller inside the bean.
                job = JadePrintServer.getInstance().addJob(jobDefinition);
                mBean.storeObject(job);
                // hop !
                return mBean;
            }
            // action.getJobInfo
            if (action.equals(JadePrintServerTargetActions.ACTION_GET_JOB_INFO)) {
                JadePrintTaskInfo job;
                // Preconditions
                Object message = mBean.getObject();
                // Extract a job
                if (message == null) {
                    // Looking up a job needs a payload naming it; an absent payload is a
                    // precondition failure, not a request for all jobs.
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                }
                // might be a job or just the uid
                if (!JadePrintTaskInfo.class.isAssignableFrom(message.getClass())
                        && !String.class.isAssignableFrom(message.getClass())) {
                    // Only two payload forms are accepted, a JadePrintTaskInfo or a String UID;
                    // for example a numeric UID sent as a Long is rejected.
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadePrintTaskInfo.class.getName() + " or " + String.class.getName() + " but was of type "
                            + message.getClass().getName());
                }
                // job or job uid
                job = null;
                String jobUID = null;
                // Both forms reduce to a UID: a String "abc" is used as is, while a
                // JadePrintTaskInfo contributes only its getUID(); the rest of the passed task
                // info is ignored.
                if (String.class.isAssignableFrom(message.getClass())) {
                    jobUID = (String) message;
                } else {
                    job = (JadePrintTaskInfo) message;
                    jobUID = job.getUID();
                }
                // The bean returns what the server holds for the UID, not the task info the caller
                // sent.
                job = JadePrintServer.getInstance().getJob(jobUID);
                mBean.storeObject(job);
                // hop!
                return mBean;
            }
            // action.removeJob
            if (action.equals(JadePrintServerTargetActions.ACTION_REMOVE_JOB)) {
                JadePrintTaskInfo job;
                // Preconditions
                Object message = mBean.getObject();
                // Extract a job
                if (message == null) {
                    // Removal follows the same payload rules as the job lookup: a non-null
                    // JadePrintTaskInfo or String UID.
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                }
                // might be a job or just the uid
                if (!JadePrintTaskInfo.class.isAssignableFrom(message.getClass())
                        && !String.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadePrintTaskInfo.class.getName() + " or " + String.class.getName() + " but was of type "
                            + message.getClass().getName());
                }
                // job or job uid
                job = null;
                String jobUID = null;
                // As in the lookup, the UID is taken either directly from the String or from the
                // task info's getUID().
                if (String.class.isAssignableFrom(message.getClass())) {
                    jobUID = (String) message;
                } else {
                    job = (JadePrintTaskInfo) message;
                    jobUID = job.getUID();
                }
                job = JadePrintServer.getInstance().getJob(jobUID);
                // The task info returned by removeJob for the UID is what goes back to the caller.
                job = JadePrintServer.getInstance().removeJob(jobUID);
                mBean.storeObject(job);
                // hop!
                return mBean;
            }
            // action.abortJob
            if (action.equals(JadePrintServerTargetActions.ACTION_ABORT_JOB)) {
                JadePrintTaskInfo job;
                // Preconditions
                Object message = mBean.getObject();
                // Extract a job
                if (message == null) {
                    // Aborting also requires a non-null payload identifying the job.
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                }
                // might be a job or just the uid
                if (!JadePrintTaskInfo.class.isAssignableFrom(message.getClass())
                        && !String.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadePrintTaskInfo.class.getName() + " or " + String.class.getName() + " but was of type "
                            + message.getClass().getName());
                }
                // job or job uid
                job = null;
                String jobUID = null;
                // The UID is resolved the same way as for lookup and removal, so either form
                // identifies the job to abort.
                if (String.class.isAssignableFrom(message.getClass())) {
                    jobUID = (String) message;
                } else {
                    job = (JadePrintTaskInfo) message;
                    jobUID = job.getUID();
                }
                job = JadePrintServer.getInstance().getJob(jobUID);
                // The caller receives the task info returned by abortJob for the UID.
                job = JadePrintServer.getInstance().abortJob(jobUID);
                mBean.storeObject(job);
                // hop!
                return mBean;
            }
            // action.setVerbose
            if (action.equals(JadePrintServerTargetActions.ACTION_SET_VERBOSE)) {
                // Preconditions
                Object message = mBean.getObject();
                // Nécessite un argument
                if (message == null) {
                    throw new NullPointerException("Required message containing a boolean value for action " + action
                            + " is missing in the JadeMBean object");
                }
                // Argument typé
                if (!Boolean.class.isAssignableFrom(message.getClass())) {
                    // The verbose flag must arrive as a Boolean object; a String such as "true" is
                    // rejected rather than parsed.
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + Boolean.class.getName() + " but was of type " + message.getClass().getName());
                }
                Boolean verbose = (Boolean) message;
                JadePrintServer.getInstance().setVerbose(verbose);
                // Setting the flag has no result to report, so null is stored as the reply
                // payload.
                mBean.storeObject(null);
                // hop !
                return mBean;
            }
            // action.isVerbose
            if (action.equals(JadePrintServerTargetActions.ACTION_IS_VERBOSE)) {
                boolean verbose = JadePrintServer.getInstance().isVerbose();
                // The primitive flag is boxed to a Boolean when stored, matching the type
                // setVerbose expects.
                mBean.storeObject(verbose);
                // hop!
                return mBean;
            }
            // Reached only when no branch matched, for instance an action string absent from
            // JadePrintServerTargetActions such as the PARAMETER_PRIORITY identifier; the catch
            // then wraps this exception.
            throw new ClassCastException(this.getClass().getName() + " does not provide an implementation for the action: "
                    + action);
        } catch (Exception e) {
            // An activator exception raised by a server call is rethrown as is, so it is not
            // wrapped a second time.
            if (JadeServiceActivatorException.class.isAssignableFrom(e.getClass())) {
                throw (JadeServiceActivatorException) e;
            }
            // Every other exception, including the precondition failures above, becomes the cause
            // of a new JadeServiceActivatorException.
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * @see brisaren.jade.service.JadeTarget#isLocal()
     */
    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
        // Declares the target local unconditionally, independent of the server's state.
        return true;
    }

}
