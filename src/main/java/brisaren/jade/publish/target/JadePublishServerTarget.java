/*
 * Serves administration requests for the publishing server. invoke receives a JadeMBean, checks
 * that the bean is addressed to this class, reads its action name and dispatches through an
 * if/else chain. Each branch works on the shared JadePublishServer singleton, one of its queues,
 * its datastore or the current BrisarenServer system. It then stores the result in the same
 * JadeMBean and returns that bean as the reply. Queue actions take the queue name from a bean
 * property. Job actions take a job UID string or a JadeJobInfo as the bean's object, and most of
 * them find the job's queue from its job definition. Any exception reaches the caller as a
 * JadeServiceActivatorException, and isLocal always reports local invocation.
 */
package brisaren.jade.publish.target;

import brisaren.globall.db.BrisarenServer;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.job.exception.JadeJobNotFoundException;
import brisaren.jade.job.exception.JadeJobQueueNotFoundException;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.publish.message.JadePublishDocumentMessage;
import brisaren.jade.publish.message.JadePublishJobDefinition;
import brisaren.jade.publish.message.JadePublishQueueInfo;
import brisaren.jade.publish.server.JadePublishQueue;
import brisaren.jade.publish.server.JadePublishServer;
import brisaren.jade.service.JadeAbstractTargetAdapter;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeServiceUtil;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * Cible de service exécutant les actions d'administration du serveur de publication.
 */
public final class JadePublishServerTarget extends JadeAbstractTargetAdapter {
    // CONSTRUCTORS
    public JadePublishServerTarget() {
        // The class has no fields, so an instance holds no state of its own. Every request acts on
        // the JadePublishServer singleton or on BrisarenServer's current system.
        super();
    }

    /**
     * Initialisations d'usage.
     * 
     * @param param java.util.Properties
     * @exception brisaren.jade.common.JadeInitializationException si un problème survient durant l'initialisation
     */
    @Override
    protected void initialize(final Properties param) throws JadeInitializationException {
    }

    /**
     * Envoi un message et retourner la réponse.
     * 
     * @param msg java.io.Serializable Object message à envoyer
     * @return java.io.Serializable Object la réponse
     * @exception brisaren.jade.service.exception.JadeServiceActivatorException si un problème survient durant le
     *                traitement de l'action
     */
    @Override
    public java.io.Serializable invoke(final java.io.Serializable msg) throws JadeServiceActivatorException {
        // Every failure in the body passes through the catch at the end, including the
        // NullPointerException and ClassCastException thrown here for bad input. The caller
        // therefore only ever sees JadeServiceActivatorException.
        try {
            if (msg == null) {
                throw new NullPointerException("No message");
            }

            // The check uses isAssignableFrom, so any subclass or implementation of JadeMBean is
            // accepted, not just the exact type.
            if (!JadeMBean.class.isAssignableFrom(msg.getClass())) {
                throw new ClassCastException("Expected " + JadeMBean.class.getName() + " but received "
                        + msg.getClass().getName());
            }

            JadeMBean mBean = (JadeMBean) msg;
            // The target class name must equal this class's fully qualified name exactly. A bean
            // meant for another target is refused here, before any action runs.
            if (!(this.getClass().getName().equals(mBean.getTargetClassName()))) {
                throw new ClassCastException("JadeMBean.getTargetServiceName() expected to return "
                        + this.getClass().getName() + " but returned " + mBean.getTargetClassName());
            }

            // The action is compared with the constants through action.equals. If extractAction
            // yields null, the first comparison throws a NullPointerException, and the catch wraps
            // it.
            String action = JadeServiceUtil.extractAction(mBean);

            // The branches are tested in order and the first match wins. Each branch reuses mBean
            // as the reply: it puts its result in with storeObject and returns the same object.
            if (action.equals(JadePublishServerTargetActions.ACTION_SERVER_START)) {
                JadePublishServer.getInstance().start();
                // The server info is read after start returns, so the reply shows the server's
                // state after the call. The shutdown and reset branches below follow the same
                // pattern.
                mBean.storeObject(JadePublishServer.getInstance().getServerInfo());
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_SERVER_SHUTDOWN)) {
                JadePublishServer.getInstance().shutdown();
                mBean.storeObject(JadePublishServer.getInstance().getServerInfo());
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_SERVER_RESET)) {
                JadePublishServer.getInstance().reset();
                mBean.storeObject(JadePublishServer.getInstance().getServerInfo());
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_GET_SERVER_INFO)) {
                // This is a read-only query: it stores the current server info without changing
                // the server.
                mBean.storeObject(JadePublishServer.getInstance().getServerInfo());
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_RESET_CACHE)) {
                // This resets the cache of BrisarenServer's current system, not anything on the
                // publish server. No storeObject call is made, so the bean goes back without a new
                // result being stored.
                BrisarenServer.getCurrentSystem().resetCache();

                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_HOLD_QUEUE)) {
                // The queue name comes from the bean's properties, not from its object. A null or
                // blank value is refused with a NullPointerException, which the catch wraps. Every
                // queue action below repeats this check.
                String paramQueueName = mBean.getProperty(JadePublishServerTargetActions.PARAMETER_QUEUE_NAME);
                if (JadeStringUtil.isBlank(paramQueueName)) {
                    throw new NullPointerException("Required property "
                            + JadePublishServerTargetActions.PARAMETER_QUEUE_NAME + " for action " + action
                            + " is missing in the JadeMBean object");
                }
                // The lookup is by name on the singleton. A null result becomes a
                // JadeJobQueueNotFoundException whose message names the server, and the queue is
                // never touched.
                JadePublishQueue queue = JadePublishServer.getInstance().getPublishQueue(paramQueueName);
                if (queue == null) {
                    throw new JadeJobQueueNotFoundException("Queue " + paramQueueName + " not found on the "
                            + JadePublishServer.getInstance().getName());
                }
                // The queue info is read only after hold returns, so the reply reflects the
                // queue's new state.
                queue.hold();

                mBean.storeObject(queue.getQueueInfo());
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_STOP_QUEUE)) {
                String paramQueueName = mBean.getProperty(JadePublishServerTargetActions.PARAMETER_QUEUE_NAME);
                if (JadeStringUtil.isBlank(paramQueueName)) {
                    throw new NullPointerException("Required property "
                            + JadePublishServerTargetActions.PARAMETER_QUEUE_NAME + " for action " + action
                            + " is missing in the JadeMBean object");
                }
                JadePublishQueue queue = JadePublishServer.getInstance().getPublishQueue(paramQueueName);
                if (queue == null) {
                    throw new JadeJobQueueNotFoundException("Queue " + paramQueueName + " not found on the "
                            + JadePublishServer.getInstance().getName());
                }
                // This follows the same lookup and checks as the hold branch. Only the operation
                // applied to the queue differs.
                queue.stop();

                mBean.storeObject(queue.getQueueInfo());
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_RESTART_QUEUE)) {
                String paramQueueName = mBean.getProperty(JadePublishServerTargetActions.PARAMETER_QUEUE_NAME);
                if (JadeStringUtil.isBlank(paramQueueName)) {
                    throw new NullPointerException("Required property "
                            + JadePublishServerTargetActions.PARAMETER_QUEUE_NAME + " for action " + action
                            + " is missing in the JadeMBean object");
                }
                JadePublishQueue queue = JadePublishServer.getInstance().getPublishQueue(paramQueueName);
                if (queue == null) {
                    throw new JadeJobQueueNotFoundException("Queue " + paramQueueName + " not found on the "
                            + JadePublishServer.getInstance().getName());
                }
                // The queue must already exist on the server; restart cannot create one. The reply
                // is its info read after the restart.
                queue.restart();

                mBean.storeObject(queue.getQueueInfo());
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_RELEASE_QUEUE)) {
                String paramQueueName = mBean.getProperty(JadePublishServerTargetActions.PARAMETER_QUEUE_NAME);
                if (JadeStringUtil.isBlank(paramQueueName)) {
                    throw new NullPointerException("Required property "
                            + JadePublishServerTargetActions.PARAMETER_QUEUE_NAME + " for action " + action
                            + " is missing in the JadeMBean object");
                }
                JadePublishQueue queue = JadePublishServer.getInstance().getPublishQueue(paramQueueName);
                if (queue == null) {
                    throw new JadeJobQueueNotFoundException("Queue " + paramQueueName + " not found on the "
                            + JadePublishServer.getInstance().getName());
                }
                // The reply carries the queue info read after release.
                queue.release();

                mBean.storeObject(queue.getQueueInfo());
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_GET_QUEUES)) {
                // Queue names come from the server info, and each name is looked up again on the
                // server. If a lookup returns null, an empty JadePublishQueueInfo takes its place.
                // The list therefore keeps the same length and order as the names. For example,
                // names [a, b] with b missing give [info of a, empty info].
                List queueNames = JadePublishServer.getInstance().getServerInfo().getQueueNames();
                List queues = new LinkedList();
                Iterator iter = queueNames.iterator();
                while (iter.hasNext()) {
                    String queueName = (String) iter.next();
                    JadePublishQueue queue = JadePublishServer.getInstance().getPublishQueue(queueName);
                    if (queue != null) {
                        queues.add(queue.getQueueInfo());
                    } else {
                        queues.add(new JadePublishQueueInfo());
                    }
                }
                mBean.storeObject(queues);
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_GET_QUEUE_INFO)) {
                String paramQueueName = mBean.getProperty(JadePublishServerTargetActions.PARAMETER_QUEUE_NAME);
                // This uses the same required-name check as the other queue actions. Only the
                // not-found test is written the other way round, with the store in the found
                // branch.
                if (JadeStringUtil.isBlank(paramQueueName)) {
                    throw new NullPointerException("Required property "
                            + JadePublishServerTargetActions.PARAMETER_QUEUE_NAME + " for action " + action
                            + " is missing in the JadeMBean object");
                }
                JadePublishQueue queue = JadePublishServer.getInstance().getPublishQueue(paramQueueName);
                if (queue != null) {
                    mBean.storeObject(queue.getQueueInfo());
                } else {
                    throw new JadeJobQueueNotFoundException("Queue " + paramQueueName + " not found on the "
                            + JadePublishServer.getInstance().getName());
                }
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_GET_QUEUE_WAITING_JOBS)) {
                String paramQueueName = mBean.getProperty(JadePublishServerTargetActions.PARAMETER_QUEUE_NAME);
                if (JadeStringUtil.isBlank(paramQueueName)) {
                    throw new NullPointerException("Required property "
                            + JadePublishServerTargetActions.PARAMETER_QUEUE_NAME + " for action " + action
                            + " is missing in the JadeMBean object");
                }
                JadePublishQueue queue = JadePublishServer.getInstance().getPublishQueue(paramQueueName);
                if (queue == null) {
                    throw new JadeJobQueueNotFoundException("Queue " + paramQueueName + " not found on the "
                            + JadePublishServer.getInstance().getName());
                }

                // The list returned by waitingJobs is stored in the reply as is, with no filtering
                // or copying here. The running and finished branches below do the same.
                List jobs = queue.waitingJobs();
                mBean.storeObject(jobs);
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_GET_QUEUE_RUNNING_JOBS)) {
                String paramQueueName = mBean.getProperty(JadePublishServerTargetActions.PARAMETER_QUEUE_NAME);
                if (JadeStringUtil.isBlank(paramQueueName)) {
                    throw new NullPointerException("Required property "
                            + JadePublishServerTargetActions.PARAMETER_QUEUE_NAME + " for action " + action
                            + " is missing in the JadeMBean object");
                }
                JadePublishQueue queue = JadePublishServer.getInstance().getPublishQueue(paramQueueName);
                if (queue == null) {
                    throw new JadeJobQueueNotFoundException("Queue " + paramQueueName + " not found on the "
                            + JadePublishServer.getInstance().getName());
                }

                // This uses the same queue checks as the waiting-jobs branch, but reads
                // runningJobs instead.
                List jobs = queue.runningJobs();
                mBean.storeObject(jobs);
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_GET_QUEUE_FINISHED_JOBS)) {
                String paramQueueName = mBean.getProperty(JadePublishServerTargetActions.PARAMETER_QUEUE_NAME);
                if (JadeStringUtil.isBlank(paramQueueName)) {
                    throw new NullPointerException("Required property "
                            + JadePublishServerTargetActions.PARAMETER_QUEUE_NAME + " for action " + action
                            + " is missing in the JadeMBean object");
                }
                JadePublishQueue queue = JadePublishServer.getInstance().getPublishQueue(paramQueueName);
                if (queue == null) {
                    throw new JadeJobQueueNotFoundException("Queue " + paramQueueName + " not found on the "
                            + JadePublishServer.getInstance().getName());
                }

                // This uses the same queue checks as the waiting-jobs branch, but reads
                // finishedJobs instead.
                List jobs = queue.finishedJobs();
                mBean.storeObject(jobs);
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_ADD_JOB)) {
                // Job actions read their input from the bean's object rather than from its
                // properties. A null object is refused before any server call.
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                }

                // The object must be a JadePublishDocumentMessage or one of its subclasses. Any
                // other type is refused with a ClassCastException, which the catch wraps.
                if (!JadePublishDocumentMessage.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadePublishJobDefinition.class.getName() + " but was of type "
                            + message.getClass().getName());
                }

                JadePublishDocumentMessage publishData = (JadePublishDocumentMessage) message;

                // The server creates the job from the document message and returns its
                // JadeJobInfo. That JadeJobInfo becomes the reply.
                JadeJobInfo publishJob = JadePublishServer.getInstance().addPublishJob(publishData);
                mBean.storeObject(publishJob);
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_GET_JOB_INFO)) {
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing the Publish job for action " + action
                            + " is missing in the JadeMBean object");
                }

                // The object may be either a job UID string or a JadeJobInfo. Any other type is
                // refused. The job actions below all accept the same two forms.
                if (!JadeJobInfo.class.isAssignableFrom(message.getClass())
                        && !String.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadeJobInfo.class.getName() + " or " + String.class.getName() + " but was of type "
                            + message.getClass().getName());
                }

                JadeJobInfo job = null;
                String jobUID = null;
                // A String is taken as the UID and looked up in the server's datastore. A
                // JadeJobInfo supplies its own UID, and the object passed in is used as the job.
                if (String.class.isAssignableFrom(message.getClass())) {
                    jobUID = (String) message;
                    job = JadePublishServer.getInstance().getDatastore().getJob(jobUID);
                } else {
                    job = (JadeJobInfo) message;
                    jobUID = job.getUID();
                }
                // The job is read again from the datastore by UID whatever form was sent. The
                // reply therefore holds the datastore's record, not the caller's copy. No
                // not-found check is made in this branch, so the reply holds whatever getJob
                // returns.
                job = JadePublishServer.getInstance().getDatastore().getJob(jobUID);
                mBean.storeObject(job);
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_CHANGE_JOB_PRIORITY)) {
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                }

                if (!JadeJobInfo.class.isAssignableFrom(message.getClass())
                        && !String.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadeJobInfo.class.getName() + " or " + String.class.getName() + " but was of type "
                            + message.getClass().getName());
                }

                JadeJobInfo job = null;
                String jobUID = null;
                if (String.class.isAssignableFrom(message.getClass())) {
                    jobUID = (String) message;
                    job = JadePublishServer.getInstance().getDatastore().getJob(jobUID);
                } else {
                    job = (JadeJobInfo) message;
                    jobUID = job.getUID();
                }

                // The priority is a required bean property, checked for blank the same way as
                // queue names.
                String paramPriority = mBean.getProperty(JadePublishServerTargetActions.PARAMETER_PRIORITY);
                if (JadeStringUtil.isBlank(paramPriority)) {
                    throw new NullPointerException("Required property "
                            + JadePublishServerTargetActions.PARAMETER_PRIORITY + " for action " + action
                            + " is missing in the JadeMBean object");
                }
                // Integer.parseInt runs before the job-existence check. For example, "5" gives 5,
                // while "high" throws NumberFormatException even if the job is unknown, and the
                // catch wraps it.
                int priority = Integer.parseInt(paramPriority);
                // job can only be null here when the UID string found nothing in the datastore. In
                // the JadeJobInfo form, job is the non-null object that was passed in.
                if (job == null) {
                    throw new JadeJobNotFoundException("Job " + jobUID + " not found on the "
                            + JadePublishServer.getInstance().getName());
                }
                // The queue is taken from the job's own definition, not from any request property.
                // changeJobPriority returns the updated job, which replaces the local variable and
                // becomes the reply.
                job = JadePublishServer.getInstance().getPublishQueue(job.getJobDefinition().getQueueName())
                        .changeJobPriority(jobUID, priority);

                mBean.storeObject(job);
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_RESTART_JOB_PUBLISH)) {
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                }

                if (!JadeJobInfo.class.isAssignableFrom(message.getClass())
                        && !String.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadeJobInfo.class.getName() + " or " + String.class.getName() + " but was of type "
                            + message.getClass().getName());
                }

                JadeJobInfo job = null;
                String jobUID = null;
                if (String.class.isAssignableFrom(message.getClass())) {
                    // In this branch only jobUID is used further on. The job fetched or cast here
                    // is not checked for null and is not passed on.
                    jobUID = (String) message;
                    job = JadePublishServer.getInstance().getDatastore().getJob(jobUID);
                } else {
                    job = (JadeJobInfo) message;
                    jobUID = job.getUID();
                }

                // The target queue property is optional. A null or blank value falls back to the
                // queue name "publish".
                String paramQueueName = mBean.getProperty(JadePublishServerTargetActions.PARAMETER_QUEUE_NAME);
                if (JadeStringUtil.isBlank(paramQueueName)) {
                    paramQueueName = "publish";
                }

                // The server restarts publishing of the job identified by UID into the chosen
                // queue and returns the resulting job info. That job info is stored as the reply.
                JadeJobInfo movedJob = JadePublishServer.getInstance().restartJobPublish(jobUID, paramQueueName);
                mBean.storeObject(movedJob);
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_HOLD_JOB)) {
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                }

                if (!JadeJobInfo.class.isAssignableFrom(message.getClass())
                        && !String.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadeJobInfo.class.getName() + " or " + String.class.getName() + " but was of type "
                            + message.getClass().getName());
                }

                JadeJobInfo job = null;
                String jobUID = null;
                if (String.class.isAssignableFrom(message.getClass())) {
                    jobUID = (String) message;
                    job = JadePublishServer.getInstance().getDatastore().getJob(jobUID);
                } else {
                    job = (JadeJobInfo) message;
                    jobUID = job.getUID();
                }
                // A UID that the datastore does not know is refused before any queue is looked up.
                if (job == null) {
                    throw new JadeJobNotFoundException("Job " + jobUID + " not found on the "
                            + JadePublishServer.getInstance().getName());
                }
                // The job is held in the queue named by its definition, and the job returned by
                // holdJob becomes the reply.
                job = JadePublishServer.getInstance().getPublishQueue(job.getJobDefinition().getQueueName())
                        .holdJob(jobUID);
                mBean.storeObject(job);
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_RELEASE_JOB)) {
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                }

                if (!JadeJobInfo.class.isAssignableFrom(message.getClass())
                        && !String.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadeJobInfo.class.getName() + " or " + String.class.getName() + " but was of type "
                            + message.getClass().getName());
                }

                JadeJobInfo job = null;
                String jobUID = null;
                if (String.class.isAssignableFrom(message.getClass())) {
                    jobUID = (String) message;
                    job = JadePublishServer.getInstance().getDatastore().getJob(jobUID);
                } else {
                    job = (JadeJobInfo) message;
                    jobUID = job.getUID();
                }
                // This uses the same not-found rule as the hold branch. It applies only when a UID
                // string found nothing.
                if (job == null) {
                    throw new JadeJobNotFoundException("Job " + jobUID + " not found on the "
                            + JadePublishServer.getInstance().getName());
                }
                // releaseJob is sent to the queue named in the job's definition, and its result
                // becomes the reply.
                job = JadePublishServer.getInstance().getPublishQueue(job.getJobDefinition().getQueueName())
                        .releaseJob(jobUID);
                mBean.storeObject(job);
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_REMOVE_JOB)) {
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                }

                if (!JadeJobInfo.class.isAssignableFrom(message.getClass())
                        && !String.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadeJobInfo.class.getName() + " or " + String.class.getName() + " but was of type "
                            + message.getClass().getName());
                }

                JadeJobInfo job = null;
                String jobUID = null;
                if (String.class.isAssignableFrom(message.getClass())) {
                    jobUID = (String) message;
                    job = JadePublishServer.getInstance().getDatastore().getJob(jobUID);
                } else {
                    job = (JadeJobInfo) message;
                    jobUID = job.getUID();
                }
                // The existence check comes before removal, so an unknown UID never reaches
                // removeJob.
                if (job == null) {
                    throw new JadeJobNotFoundException("Job " + jobUID + " not found on the "
                            + JadePublishServer.getInstance().getName());
                }
                // The reply holds what removeJob returns for the removed job.
                job = JadePublishServer.getInstance().getPublishQueue(job.getJobDefinition().getQueueName())
                        .removeJob(jobUID);
                mBean.storeObject(job);
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_ABORT_JOB)) {
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                }

                if (!JadeJobInfo.class.isAssignableFrom(message.getClass())
                        && !String.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadeJobInfo.class.getName() + " or " + String.class.getName() + " but was of type "
                            + message.getClass().getName());
                }

                JadeJobInfo job = null;
                String jobUID = null;
                if (String.class.isAssignableFrom(message.getClass())) {
                    jobUID = (String) message;
                    job = JadePublishServer.getInstance().getDatastore().getJob(jobUID);
                } else {
                    job = (JadeJobInfo) message;
                    jobUID = job.getUID();
                }

                // A UID string that finds nothing is refused, while a JadeJobInfo object is always
                // taken as found.
                if (job == null) {
                    throw new JadeJobNotFoundException("Job " + jobUID + " not found on the "
                            + JadePublishServer.getInstance().getName());
                }

                // abortJob is sent to the queue named in the job's definition, and the job it
                // returns becomes the reply.
                job = JadePublishServer.getInstance().getPublishQueue(job.getJobDefinition().getQueueName())
                        .abortJob(jobUID);
                mBean.storeObject(job);
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_SET_VERBOSE)) {
                // Here the bean's object must be a non-null Boolean. Any other type, such as the
                // string "true", is refused with a ClassCastException.
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing a boolean value for action " + action
                            + " is missing in the JadeMBean object");
                }

                if (!Boolean.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + Boolean.class.getName() + " but was of type " + message.getClass().getName());
                }
                Boolean verbose = (Boolean) message;
                // The Boolean is unboxed, and the flag is set on the singleton server. It is not
                // set on a queue.
                JadePublishServer.getInstance().setVerbose(verbose.booleanValue());
                // storeObject(null) is used so that the reply carries no result for this action.
                mBean.storeObject(null);
                return mBean;
            } else if (action.equals(JadePublishServerTargetActions.ACTION_IS_VERBOSE)) {
                // The primitive flag is boxed with Boolean.valueOf so it can be stored as the
                // reply object.
                boolean verbose = JadePublishServer.getInstance().isVerbose();
                mBean.storeObject(Boolean.valueOf(verbose));
                return mBean;
            } else {
                // Any action string not matched above ends here. The exception names the action,
                // and the catch wraps it like every other failure.
                throw new ClassCastException(this.getClass().getName()
                        + " does not provide an implementation for the action: " + action);
            }
        } catch (Exception e) {
            // A JadeServiceActivatorException thrown inside the try is rethrown unchanged, so it
            // is not wrapped twice. Every other exception, checked or unchecked, is wrapped, with
            // the original as its cause argument.
            if (JadeServiceActivatorException.class.isAssignableFrom(e.getClass())) {
                throw (JadeServiceActivatorException) e;
            } else {
                throw new JadeServiceActivatorException(e);
            }
        }
    }

    /**
     * Le service est toujours invoqué localement.
     * 
     * @return boolean true (le déploiement ne peut en aucun cas avoir un comportement client)
     * @exception brisaren.jade.service.exception.JadeServiceLocatorException si un problème survient durant la
     *                localisation du service
     */
    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
        // This always returns true, with no condition, so the service is reported as local on
        // every call.
        return true;
    }
}
