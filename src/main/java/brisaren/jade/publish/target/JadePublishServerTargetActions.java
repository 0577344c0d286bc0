/*
 * Holds the string constants that JadePublishServerTarget.invoke recognizes. Action names are
 * matched with equals against the action taken from a JadeMBean, and parameter names are the
 * property keys read from that bean. The private constructor keeps the class from being
 * instantiated.
 */
package brisaren.jade.publish.target;

/**
 * Actions et paramètres reconnus par {@link JadePublishServerTarget}.
 */
public final class JadePublishServerTargetActions {
    public static final String ACTION_ABORT_JOB = "JadePublishServer.action.abortJob";
    public static final String ACTION_ADD_JOB = "JadePublishServer.action.addJob";
    public static final String ACTION_ADD_JOB_PACKET = "JadePublishServer.action.addJob";
    public static final String ACTION_ADD_JOB_PACKET_END = "JadePublishServer.action.addJob";
    /**
     * This action needs PARAMETER_PRIORITY as a decimal integer string, plus a job UID string or a
     * JadeJobInfo as the bean's object.
     */
    public static final String ACTION_CHANGE_JOB_PRIORITY = "JadePublishServer.action.changeJobPriority";

    /**
     * This action takes a job UID string or a JadeJobInfo as the bean's object. The reply is the
     * job as read from the datastore.
     */
    public static final String ACTION_GET_JOB_INFO = "JadePublishServer.action.getJobInfo";

    public static final String ACTION_GET_QUEUE_FINISHED_JOBS = "JadePublishServer.action.getQueueFinishedJobs";
    public static final String ACTION_GET_QUEUE_INFO = "JadePublishServer.action.getQueueInfo";
    public static final String ACTION_GET_QUEUE_RUNNING_JOBS = "JadePublishServer.action.getQueueRunningJobs";
    public static final String ACTION_GET_QUEUE_WAITING_JOBS = "JadePublishServer.action.getQueueWaitingJobs";
    public static final String ACTION_GET_QUEUES = "JadePublishServer.action.getQueues";
    public static final String ACTION_GET_SERVER_INFO = "JadePublishServer.action.getServerInfo";
    public static final String ACTION_HOLD_JOB = "JadePublishServer.action.holdJob";
    public static final String ACTION_HOLD_QUEUE = "JadePublishServer.action.holdQueue";
    public static final String ACTION_IS_VERBOSE = "JadeJobServer.action.isVerbose";
    public static final String ACTION_RELEASE_JOB = "JadePublishServer.action.releaseJob";
    public static final String ACTION_RELEASE_QUEUE = "JadePublishServer.action.releaseQueue";
    public static final String ACTION_REMOVE_JOB = "JadePublishServer.action.removeJob";
    public static final String ACTION_RESET_CACHE = "JadePublishServer.action.resetCache";
    /**
     * This action may use PARAMETER_QUEUE_NAME. When that property is blank, invoke uses the queue
     * "publish".
     */
    public static final String ACTION_RESTART_JOB_PUBLISH = "JadePublishServer.action.restartJobPublish";
    public static final String ACTION_RESTART_QUEUE = "JadePublishServer.action.restartQueue";
    public static final String ACTION_SERVER_RESET = "JadePublishServer.action.resetServer";
    public static final String ACTION_SERVER_SHUTDOWN = "JadePublishServer.action.shutdownServer";
    public static final String ACTION_SERVER_START = "JadePublishServer.action.startServer";
    public static final String ACTION_SET_VERBOSE = "JadeJobServer.action.setVerbose";
    public static final String ACTION_STOP_QUEUE = "JadePublishServer.action.stopQueue";

    // Parametres
    public static final String PARAMETER_PRIORITY = "JadePublishServer.parameter.priority";

    /**
     * This key is required by every queue action, where a blank value is refused. For the
     * restart-publish action it is optional.
     */
    public static final String PARAMETER_QUEUE_NAME = "JadePublishServer.parameter.queueName";

    /**
     * Empeche la creation d'instances sur cette classe de constantes
     */
    private JadePublishServerTargetActions() {
    }
}
