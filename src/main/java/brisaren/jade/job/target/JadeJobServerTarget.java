/*
 * Receives a JadeMBean message, checks it, and runs the one server operation named by its action
 * string. Server-wide actions go to the JadeJobServer singleton. Queue actions look up a
 * JadeJobQueue by the queueName property. Job actions resolve a job UID through the server's
 * datastore and hand it to the queue named in the job's stored definition. The result is stored
 * back into the same mBean, which is returned. Any failure leaves invoke as a
 * JadeServiceActivatorException. isLocal reports true, and initialize does nothing, so the class
 * holds no state between calls.
 */
package brisaren.jade.job.target;

import brisaren.globall.db.BrisarenServer;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.job.exception.JadeJobAlreadyExistsException;
import brisaren.jade.job.exception.JadeJobNotFoundException;
import brisaren.jade.job.exception.JadeJobQueueNotFoundException;
import brisaren.jade.job.message.JadeJobDefinition;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.job.message.JadeJobQueueInfo;
import brisaren.jade.job.server.JadeJobQueue;
import brisaren.jade.job.server.JadeJobServer;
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
 * Stateless target adapter: every call reads JadeJobServer.getInstance() afresh, so each
 * invocation sees the server's state at that moment. Because the class is final,
 * getClass().getName() below always yields this class's own name.
 */
public final class JadeJobServerTarget extends JadeAbstractTargetAdapter {

    /**
     * Not used.
     * 
     * @see brisaren.jade.service.JadeAbstractTargetAdapter#initialize(java.util.Properties)
     */
    @Override
    protected void initialize( Properties properties ) throws JadeInitializationException {
    }

    /**
     * @see brisaren.jade.service.JadeAbstractTargetAdapter#invoke(java.io.Serializable)
     */
    @Override
    public Serializable invoke( Serializable object ) throws JadeServiceActivatorException {
        // One try block covers every branch, so a validation exception, a lookup failure or a
        // NumberFormatException all reach the single catch at the end. There they become a
        // JadeServiceActivatorException, the only checked exception invoke declares.
        try {
            // test incoming object
            if (object == null) {
                // A null message is rejected before any cast. The NullPointerException is wrapped
                // by the catch below like every other failure.
                throw new NullPointerException("No message");
            } else if (!JadeMBean.class.isAssignableFrom(object.getClass())) {
                throw new ClassCastException("Expected " + JadeMBean.class.getName() + " but received "
                        + object.getClass().getName());
            }
            // The isAssignableFrom check above means this cast cannot fail; subclasses of
            // JadeMBean are accepted too.
            JadeMBean mBean = (JadeMBean) object;
            // test target class
            if (!getClass().getName().equals(mBean.getTargetClassName())) {
                throw new ClassCastException("JadeMBean.getTargetServiceName() expected to return " + getClass().getName()
                        + " but returned " + mBean.getTargetClassName());
            }
            // retrieve the action
            String action = JadeServiceUtil.extractAction(mBean);
            // Actions are matched by exact, case-sensitive string equality in this order. A string
            // that matches no branch reaches the final else and is rejected.
            if (action.equals("JadeJobServer.action.getServerInfo")) {
                // The server info is stored as the result; the caller reads it back from the
                // returned mBean.
                mBean.storeObject(JadeJobServer.getInstance().getServerInfo());
                return mBean;
            } else if (action.equals("JadeJobServer.action.shutdownServer")) {
                JadeJobServer.getInstance().shutdown();
                // Server info is read after shutdown returns, so the reply describes the state the
                // shutdown left. The same order is used for start and reset below.
                mBean.storeObject(JadeJobServer.getInstance().getServerInfo());
                return mBean;
            } else if (action.equals("JadeJobServer.action.startServer")) {
                JadeJobServer.getInstance().start();
                mBean.storeObject(JadeJobServer.getInstance().getServerInfo());
                return mBean;
            } else if (action.equals("JadeJobServer.action.resetServer")) {
                JadeJobServer.getInstance().reset();
                mBean.storeObject(JadeJobServer.getInstance().getServerInfo());
                return mBean;
            } else if (action.equals("JadeJobServer.action.resetCache")) {
                // No object is stored here, so the returned mBean still carries whatever object it
                // arrived with.
                BrisarenServer.getCurrentSystem().resetCache();
                return mBean;
            } else if (action.equals("JadeJobServer.action.getQueues")) {
                // Builds one entry per queue name listed in the server info, keeping the list in
                // the same order as the names.
                List queueNames = JadeJobServer.getInstance().getServerInfo().getQueueNames();
                List queues = new LinkedList();
                Iterator iter = queueNames.iterator();
                while (iter.hasNext()) {
                    String queueName = (String) iter.next();
                    JadeJobQueue queue = JadeJobServer.getInstance().getJobQueue(queueName);
                    if (queue != null) {
                        queues.add(queue.getQueueInfo());
                    } else {
                        // A name with no live queue gets an empty JadeJobQueueInfo instead of
                        // being skipped. This keeps positions aligned: names [A, B] with B missing
                        // yield [info of A, empty info].
                        queues.add(new JadeJobQueueInfo());
                    }
                }
                mBean.storeObject(queues);
                return mBean;
            } else if (action.equals("JadeJobServer.action.getQueueInfo")) {
                // A blank queue name fails before any lookup. The same check opens every queue
                // action that follows.
                String queueName = mBean.getProperty("JadeJobServer.parameter.queueName");
                if (JadeStringUtil.isBlank(queueName)) {
                    throw new NullPointerException("Required property JadeJobServer.parameter.queueName for action "
                            + action + " is missing in the JadeMBean object");
                }
                JadeJobQueue queue = JadeJobServer.getInstance().getJobQueue(queueName);
                if (queue == null) {
                    // An unknown name raises JadeJobQueueNotFoundException rather than storing
                    // null, so the caller can tell "no such queue" apart from an empty reply.
                    throw new JadeJobQueueNotFoundException(queueName);
                }
                mBean.storeObject(queue.getQueueInfo());
                return mBean;
            } else if (action.equals("JadeJobServer.action.holdQueue")) {
                String queueName = mBean.getProperty("JadeJobServer.parameter.queueName");
                if (JadeStringUtil.isBlank(queueName)) {
                    throw new NullPointerException("Required property JadeJobServer.parameter.queueName for action "
                            + action + " is missing in the JadeMBean object");
                }
                JadeJobQueue queue = JadeJobServer.getInstance().getJobQueue(queueName);
                if (queue == null) {
                    throw new JadeJobQueueNotFoundException(queueName);
                }
                // The queue info is fetched after hold, so the reply shows the queue's new state.
                // stop, restart and release below follow the same pattern.
                queue.hold();
                mBean.storeObject(queue.getQueueInfo());
                return mBean;
            } else if (action.equals("JadeJobServer.action.stopQueue")) {
                String queueName = mBean.getProperty("JadeJobServer.parameter.queueName");
                if (JadeStringUtil.isBlank(queueName)) {
                    throw new NullPointerException("Required property JadeJobServer.parameter.queueName for action "
                            + action + " is missing in the JadeMBean object");
                }
                JadeJobQueue queue = JadeJobServer.getInstance().getJobQueue(queueName);
                if (queue == null) {
                    throw new JadeJobQueueNotFoundException(queueName);
                }
                queue.stop();
                mBean.storeObject(queue.getQueueInfo());
                return mBean;
            } else if (action.equals("JadeJobServer.action.restartQueue")) {
                String queueName = mBean.getProperty("JadeJobServer.parameter.queueName");
                if (JadeStringUtil.isBlank(queueName)) {
                    throw new NullPointerException("Required property JadeJobServer.parameter.queueName for action "
                            + action + " is missing in the JadeMBean object");
                }
                JadeJobQueue queue = JadeJobServer.getInstance().getJobQueue(queueName);
                if (queue == null) {
                    throw new JadeJobQueueNotFoundException(queueName);
                }
                queue.restart();
                mBean.storeObject(queue.getQueueInfo());
                return mBean;
            } else if (action.equals("JadeJobServer.action.releaseQueue")) {
                String queueName = mBean.getProperty("JadeJobServer.parameter.queueName");
                if (JadeStringUtil.isBlank(queueName)) {
                    throw new NullPointerException("Required property JadeJobServer.parameter.queueName for action "
                            + action + " is missing in the JadeMBean object");
                }
                JadeJobQueue queue = JadeJobServer.getInstance().getJobQueue(queueName);
                if (queue == null) {
                    throw new JadeJobQueueNotFoundException(queueName);
                }
                queue.release();
                mBean.storeObject(queue.getQueueInfo());
                return mBean;
            } else if (action.equals("JadeJobServer.action.getQueueWaitingJobs")) {
                String queueName = mBean.getProperty("JadeJobServer.parameter.queueName");
                if (JadeStringUtil.isBlank(queueName)) {
                    throw new NullPointerException("Required property JadeJobServer.parameter.queueName for action "
                            + action + " is missing in the JadeMBean object");
                }
                JadeJobQueue queue = JadeJobServer.getInstance().getJobQueue(queueName);
                if (queue == null) {
                    throw new JadeJobQueueNotFoundException(queueName);
                }
                // The list returned by the queue is stored as is, with no copy or filter made
                // here. The running and finished lists below are handled the same way.
                List waitingJobs = queue.waitingJobs();
                mBean.storeObject(waitingJobs);
                return mBean;
            } else if (action.equals("JadeJobServer.action.getQueueRunningJobs")) {
                String queueName = mBean.getProperty("JadeJobServer.parameter.queueName");
                if (JadeStringUtil.isBlank(queueName)) {
                    throw new NullPointerException("Required property JadeJobServer.parameter.queueName for action "
                            + action + " is missing in the JadeMBean object");
                }
                JadeJobQueue queue = JadeJobServer.getInstance().getJobQueue(queueName);
                if (queue == null) {
                    throw new JadeJobQueueNotFoundException(queueName);
                }
                List runningJobs = queue.runningJobs();
                mBean.storeObject(runningJobs);
                return mBean;
            } else if (action.equals("JadeJobServer.action.getQueueFinishedJobs")) {
                String queueName = mBean.getProperty("JadeJobServer.parameter.queueName");
                if (JadeStringUtil.isBlank(queueName)) {
                    throw new NullPointerException("Required property JadeJobServer.parameter.queueName for action "
                            + action + " is missing in the JadeMBean object");
                }
                JadeJobQueue queue = JadeJobServer.getInstance().getJobQueue(queueName);
                if (queue == null) {
                    throw new JadeJobQueueNotFoundException(queueName);
                }
                List finishedJobs = queue.finishedJobs();
                mBean.storeObject(finishedJobs);
                return mBean;
            } else if (action.equals("JadeJobServer.action.addJob")) {
                // The payload must be a JadeJobDefinition. The server turns it into a job, and the
                // JadeJobInfo it returns becomes the reply.
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                } else if (!JadeJobDefinition.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadeJobDefinition.class.getName() + " but was of type " + message.getClass().getName());
                }
                JadeJobDefinition jobDefinition = (JadeJobDefinition) message;
                // The server decides the new job's details, such as its UID, so the reply is the
                // server's JadeJobInfo, not the definition that was sent.
                JadeJobInfo job = JadeJobServer.getInstance().addJob(jobDefinition);
                mBean.storeObject(job);
                return mBean;
            } else if (action.equals("JadeJobServer.action.getJobInfo")) {
                // Job lookups accept either a UID string or a JadeJobInfo. Any other payload type
                // is refused before the datastore is touched.
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                } else if (!JadeJobInfo.class.isAssignableFrom(message.getClass())
                        && !String.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadeJobInfo.class.getName() + " or " + String.class.getName() + " but was of type "
                            + message.getClass().getName());
                }
                JadeJobInfo job = null;
                String jobUID = null;
                // Both payload forms are reduced to a UID. A JadeJobInfo supplies only getUID();
                // its other fields are not used.
                if (String.class.isAssignableFrom(message.getClass())) {
                    jobUID = (String) message;
                } else {
                    job = (JadeJobInfo) message;
                    jobUID = job.getUID();
                }
                // The job is always reloaded from the datastore, so the reply reflects stored
                // state. Unlike the job actions below, no not-found check is made, so whatever
                // getJob returns is stored.
                job = JadeJobServer.getInstance().getDatastore().getJob(jobUID);
                mBean.storeObject(job);
                return mBean;
            } else if (action.equals("JadeJobServer.action.changeJobPriority")) {
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                } else if (!JadeJobInfo.class.isAssignableFrom(message.getClass())
                        && !String.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadeJobInfo.class.getName() + " or " + String.class.getName() + " but was of type "
                            + message.getClass().getName());
                }
                JadeJobInfo job = null;
                String jobUID = null;
                if (String.class.isAssignableFrom(message.getClass())) {
                    jobUID = (String) message;
                } else {
                    job = (JadeJobInfo) message;
                    jobUID = job.getUID();
                }
                // The new priority comes from a property, not from the payload, and must not be
                // blank.
                String priority = mBean.getProperty("JadeJobServer.parameter.priority");
                if (JadeStringUtil.isBlank(priority)) {
                    throw new NullPointerException("Required property JadeJobServer.parameter.priority for action "
                            + action + " is missing in the JadeMBean object");
                }
                // The priority text must parse as a decimal int. "5" becomes 5, while "high"
                // throws a NumberFormatException, which the final catch wraps.
                int jobPriority = Integer.parseInt(priority);
                // The stored job is loaded first only to learn which queue holds it; a missing job
                // raises JadeJobNotFoundException.
                job = JadeJobServer.getInstance().getDatastore().getJob(jobUID);
                if (job == null) {
                    throw new JadeJobNotFoundException("Job " + jobUID + " not found on the "
                            + JadeJobServer.getInstance().getName());
                }
                // The queue is chosen by the queue name in the stored job definition. The queue's
                // changeJobPriority result, not the stored job, becomes the reply.
                job = JadeJobServer.getInstance().getJobQueue(job.getJobDefinition().getQueueName())
                        .changeJobPriority(jobUID, jobPriority);
                mBean.storeObject(job);
                return mBean;
            } else if (action.equals("JadeJobServer.action.moveJobToQueue")) {
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                } else if (!JadeJobInfo.class.isAssignableFrom(message.getClass())
                        && !String.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadeJobInfo.class.getName() + " or " + String.class.getName() + " but was of type "
                            + message.getClass().getName());
                }
                JadeJobInfo job = null;
                String jobUID = null;
                if (String.class.isAssignableFrom(message.getClass())) {
                    jobUID = (String) message;
                } else {
                    job = (JadeJobInfo) message;
                    jobUID = job.getUID();
                }
                // The stored job is needed to find the source queue; moving a UID the datastore
                // does not know fails here.
                job = JadeJobServer.getInstance().getDatastore().getJob(jobUID);
                if (job == null) {
                    throw new JadeJobNotFoundException("Job " + jobUID + " not found on the "
                            + JadeJobServer.getInstance().getName());
                }
                // The source queue is resolved from the job's stored definition and must exist
                // before the destination is even read.
                JadeJobQueue initialQueue = JadeJobServer.getInstance().getJobQueue(
                        job.getJobDefinition().getQueueName());
                if (initialQueue == null) {
                    throw new JadeJobQueueNotFoundException("Queue " + job.getJobDefinition().getQueueName()
                            + " not found on the " + JadeJobServer.getInstance().getName());
                }
                // The destination is named by the same queueName property the queue actions use,
                // and both queues are checked before the job is touched.
                String toQueueName = mBean.getProperty("JadeJobServer.parameter.queueName");
                if (JadeStringUtil.isBlank(toQueueName)) {
                    throw new NullPointerException("Required property JadeJobServer.parameter.queueName for action "
                            + action + " is missing in the JadeMBean object");
                }
                JadeJobQueue queue = JadeJobServer.getInstance().getJobQueue(toQueueName);
                if (queue == null) {
                    throw new JadeJobQueueNotFoundException("Queue " + toQueueName
                            + " not found on the " + JadeJobServer.getInstance().getName());
                }
                JadeJobInfo movedJob = null;
                try {
                    // Removal from the source comes first, and the removed JadeJobInfo is what
                    // gets added to the destination. A job is therefore never listed in both
                    // queues at once.
                    movedJob = initialQueue.removeJob(jobUID);
                    // The destination queue's returned job becomes the reply.
                    movedJob = queue.addJob(movedJob);
                    mBean.storeObject(movedJob);
                    return mBean;
                } catch (JadeJobAlreadyExistsException e) {
                    // put the job back into its original queue
                    try {
                        // If the destination already holds this job, the removed job is added back
                        // to its source, so a failed move leaves the job where it was.
                        initialQueue.addJob(movedJob);
                    } catch (JadeJobAlreadyExistsException e2) {
                        // Adding back to the queue the job was just removed from is not expected
                        // to find it already present. This path only reports that case through
                        // JadeCodingUtil.
                        JadeCodingUtil.assertNotAccessible(this, "invoke()", e2.toString());
                    }
                    // The original JadeJobAlreadyExistsException is rethrown after the rollback.
                    // The outer catch wraps it, so the caller still learns that the move did not
                    // happen.
                    throw e;
                }
            } else if (action.equals("JadeJobServer.action.holdJob")) {
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                } else if (!JadeJobInfo.class.isAssignableFrom(message.getClass())
                        && !String.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadeJobInfo.class.getName() + " or " + String.class.getName() + " but was of type "
                            + message.getClass().getName());
                }
                JadeJobInfo job = null;
                String jobUID = null;
                if (String.class.isAssignableFrom(message.getClass())) {
                    jobUID = (String) message;
                } else {
                    job = (JadeJobInfo) message;
                    jobUID = job.getUID();
                }
                job = JadeJobServer.getInstance().getDatastore().getJob(jobUID);
                if (job == null) {
                    throw new JadeJobNotFoundException("Job " + jobUID + " not found on the "
                            + JadeJobServer.getInstance().getName());
                }
                // Hold, like release, remove and abort below, resolves the UID, confirms the job
                // exists, then delegates to the queue named in its stored definition. The queue's
                // returned job is the reply.
                job = JadeJobServer.getInstance().getJobQueue(job.getJobDefinition().getQueueName()).holdJob(jobUID);
                mBean.storeObject(job);
                return mBean;
            } else if (action.equals("JadeJobServer.action.releaseJob")) {
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                } else if (!JadeJobInfo.class.isAssignableFrom(message.getClass())
                        && !String.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadeJobInfo.class.getName() + " or " + String.class.getName() + " but was of type "
                            + message.getClass().getName());
                }
                JadeJobInfo job = null;
                String jobUID = null;
                if (String.class.isAssignableFrom(message.getClass())) {
                    jobUID = (String) message;
                } else {
                    job = (JadeJobInfo) message;
                    jobUID = job.getUID();
                }
                job = JadeJobServer.getInstance().getDatastore().getJob(jobUID);
                if (job == null) {
                    throw new JadeJobNotFoundException("Job " + jobUID + " not found on the "
                            + JadeJobServer.getInstance().getName());
                }
                // Release goes through the same lookup as hold; only the queue method differs.
                job = JadeJobServer.getInstance().getJobQueue(job.getJobDefinition().getQueueName()).releaseJob(jobUID);
                mBean.storeObject(job);
                return mBean;
            } else if (action.equals("JadeJobServer.action.removeJob")) {
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                } else if (!JadeJobInfo.class.isAssignableFrom(message.getClass())
                        && !String.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadeJobInfo.class.getName() + " or " + String.class.getName() + " but was of type "
                            + message.getClass().getName());
                }
                JadeJobInfo job = null;
                String jobUID = null;
                if (String.class.isAssignableFrom(message.getClass())) {
                    jobUID = (String) message;
                } else {
                    job = (JadeJobInfo) message;
                    jobUID = job.getUID();
                }
                job = JadeJobServer.getInstance().getDatastore().getJob(jobUID);
                if (job == null) {
                    throw new JadeJobNotFoundException("Job " + jobUID + " not found on the "
                            + JadeJobServer.getInstance().getName());
                }
                // Removal is delegated to the owning queue. The JadeJobInfo the queue returns for
                // the removed job is stored as the reply.
                job = JadeJobServer.getInstance().getJobQueue(job.getJobDefinition().getQueueName()).removeJob(jobUID);
                mBean.storeObject(job);
                return mBean;
            } else if (action.equals("JadeJobServer.action.abortJob")) {
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing the job for action " + action
                            + " is missing in the JadeMBean object");
                } else if (!JadeJobInfo.class.isAssignableFrom(message.getClass())
                        && !String.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + JadeJobInfo.class.getName() + " or " + String.class.getName() + " but was of type "
                            + message.getClass().getName());
                }
                JadeJobInfo job = null;
                String jobUID = null;
                if (String.class.isAssignableFrom(message.getClass())) {
                    jobUID = (String) message;
                } else {
                    job = (JadeJobInfo) message;
                    jobUID = job.getUID();
                }
                job = JadeJobServer.getInstance().getDatastore().getJob(jobUID);
                if (job == null) {
                    throw new JadeJobNotFoundException("Job " + jobUID + " not found on the "
                            + JadeJobServer.getInstance().getName());
                }
                // Abort is delegated to the job's queue found through its stored definition; the
                // queue's result is the reply.
                job = JadeJobServer.getInstance().getJobQueue(job.getJobDefinition().getQueueName()).abortJob(jobUID);
                mBean.storeObject(job);
                return mBean;
            } else if (action.equals("JadeJobServer.action.setVerbose")) {
                Object message = mBean.getObject();
                if (message == null) {
                    throw new NullPointerException("Required message containing a boolean value for action " + action
                            + " is missing in the JadeMBean object");
                } else if (!Boolean.class.isAssignableFrom(message.getClass())) {
                    throw new ClassCastException("Message for action " + action + " expected of type "
                            + Boolean.class.getName() + " but was of type " + message.getClass().getName());
                }
                // Only a Boolean payload is accepted; any other type was refused just above.
                Boolean verbose = (Boolean) message;
                JadeJobServer.getInstance().setVerbose(verbose);
                // The mBean's object is set to null, so after setVerbose the caller gets the mBean
                // back with no payload.
                mBean.storeObject(null);
                return mBean;
            } else if (action.equals("JadeJobServer.action.isVerbose")) {
                boolean verbose = JadeJobServer.getInstance().isVerbose();
                // The primitive boolean is boxed to Boolean when it is stored as the mBean's
                // object.
                mBean.storeObject(verbose);
                return mBean;
            } else {
                // An unrecognised action is reported as a ClassCastException naming the action.
                // Like all other errors it is wrapped by the catch below.
                throw new ClassCastException(this.getClass().getName() + " does not provide an implementation for the action: "
 + action);
            }
        } catch (Exception e) {
            // An exception that is already a JadeServiceActivatorException is rethrown unchanged,
            // so it is not wrapped a second time.
            if (JadeServiceActivatorException.class.isAssignableFrom(e.getClass())) {
                throw (JadeServiceActivatorException) e;
            }
            // Every other exception, checked or unchecked, is wrapped with the original as its
            // cause.
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Always local.
     * 
     * @see brisaren.jade.service.JadeAbstractTargetAdapter#isLocal()
     */
    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
        // Always true, whatever the configuration, because initialize reads no properties that
        // could change it.
        return true;
    }
}
