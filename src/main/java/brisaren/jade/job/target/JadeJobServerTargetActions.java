/*
 * Holds the string constants that name job-server actions, plus two parameter names (priority and
 * queue name). The constants are shared so that callers refer to the same identifiers instead of
 * repeating the literals.
 */
package brisaren.jade.job.target;

public final class JadeJobServerTargetActions {
    /**
     * Each value follows the pattern "JadeJobServer.action." plus a verb. Because these are
     * compile-time constants, Java copies the value into every caller, so changing a value also
     * means recompiling those callers.
     */
    public static final String ACTION_ABORT_JOB = "JadeJobServer.action.abortJob";
    public static final String ACTION_ADD_JOB = "JadeJobServer.action.addJob";
    public static final String ACTION_CHANGE_JOB_PRIORITY = "JadeJobServer.action.changeJobPriority";
    public static final String ACTION_GET_JOB_INFO = "JadeJobServer.action.getJobInfo";
    public static final String ACTION_GET_QUEUE_FINISHED_JOBS = "JadeJobServer.action.getQueueFinishedJobs";
    public static final String ACTION_GET_QUEUE_INFO = "JadeJobServer.action.getQueueInfo";
    public static final String ACTION_GET_QUEUE_RUNNING_JOBS = "JadeJobServer.action.getQueueRunningJobs";
    public static final String ACTION_GET_QUEUE_WAITING_JOBS = "JadeJobServer.action.getQueueWaitingJobs";
    public static final String ACTION_GET_QUEUES = "JadeJobServer.action.getQueues";
    public static final String ACTION_GET_SERVER_INFO = "JadeJobServer.action.getServerInfo";
    public static final String ACTION_HOLD_JOB = "JadeJobServer.action.holdJob";
    public static final String ACTION_HOLD_QUEUE = "JadeJobServer.action.holdQueue";
    public static final String ACTION_IS_VERBOSE = "JadeJobServer.action.isVerbose";
    public static final String ACTION_MOVE_JOB_TO_QUEUE = "JadeJobServer.action.moveJobToQueue";
    public static final String ACTION_RELEASE_JOB = "JadeJobServer.action.releaseJob";
    public static final String ACTION_RELEASE_QUEUE = "JadeJobServer.action.releaseQueue";
    public static final String ACTION_REMOVE_JOB = "JadeJobServer.action.removeJob";
    public static final String ACTION_RESET_CACHE = "JadeJobServer.action.resetCache";
    public static final String ACTION_RESTART_QUEUE = "JadeJobServer.action.restartQueue";
    /**
     * The constant name and its value put the words in a different order ("SERVER_RESET" against
     * "resetServer"), so a search by value will not find it under the name.
     */
    public static final String ACTION_SERVER_RESET = "JadeJobServer.action.resetServer";
    public static final String ACTION_SERVER_SHUTDOWN = "JadeJobServer.action.shutdownServer";
    public static final String ACTION_SERVER_START = "JadeJobServer.action.startServer";
    public static final String ACTION_SET_VERBOSE = "JadeJobServer.action.setVerbose";
    public static final String ACTION_STOP_QUEUE = "JadeJobServer.action.stopQueue";
    /**
     * Parameter keys use the "JadeJobServer.parameter." prefix, which keeps them apart from the
     * action names above.
     */
    public static final String PARAMETER_PRIORITY = "JadeJobServer.parameter.priority";
    public static final String PARAMETER_QUEUE_NAME = "JadeJobServer.parameter.queueName";

    /**
     * With this private constructor and the final class, the type can be neither instantiated nor
     * subclassed.
     */
    private JadeJobServerTargetActions() {
        // Empty private constructor for static class!
    }
}
