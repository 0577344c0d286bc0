package brisaren.jade.job.server;

/**
 * <H1>Description</H1>
 * 
 * Listener for the Job threads.
 */
public interface JadeJobThreadListener {
    /**
     * Event to fire when a job finished to run.
     * 
     * @param thread
     * @throws Exception
     */
    void onEndRunnable(JadeJobExecutionThread thread) throws Exception;

    /**
     * Event to fire when a job ended on an error
     * 
     * @param thread
     * @param e exception causing the job to be abnormally aborted
     * @throws Exception
     */
    void onRunnableError(JadeJobExecutionThread thread, Throwable e) throws Exception;

    /**
     * Event to fire when a job starts running.
     * 
     * @param thread
     * @throws Exception
     */
    void onStartRunnable(JadeJobExecutionThread thread) throws Exception;

}
