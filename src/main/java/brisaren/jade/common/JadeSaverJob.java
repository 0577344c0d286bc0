package brisaren.jade.common;

import brisaren.jade.log.JadeLogger;

/**
 * This utility class wraps the data saving operation of a
 * <code>JadeSavable</code> as a job.
 */
public class JadeSaverJob {

    private JadeSavable savable = null;

    /**
     * @param _savable the object whose data is saved by this job
     */
    public JadeSaverJob(JadeSavable _savable) {
        // Must not be null, since doRun, getJobName and onError all dereference it.
        savable = _savable;
    }

    /**
     * Run the JOB given in the constructor
     */
    protected final void doRun() throws Exception {

        // do the actual task
        savable.save();
    }

    /**
     * Get the name of this JOB
     *
     * @return A <code>String</code> with the name of the JOB
     */
    public String getJobName() {
        StringBuffer buf = new StringBuffer();
        // For a savable whose toString is "Snapshot", the job name is "Snapshot SAVE JOB".
        buf.append(savable.toString());
        buf.append(" SAVE JOB");
        return buf.toString();
    }

    /**
     * Method getSavable.
     * @return JadeSavable
     */
    protected final JadeSavable getSavable() {
        return savable;
    }

    /**
     * Called after the job is executed. There is currently no data to
     * return from the job, so this method does nothing.
     */
    protected final void onEnd() throws Exception {
        // nothing to do for now
        return;
    }

    /**
     * Called if the JOB given in the constructor fails during execution.
     */
    protected final void onError(Exception e) throws Exception  {
        // Logs the message and the exception separately; nothing is rethrown.
        JadeLogger.warn(this, "ERROR while saving "+savable.toString()+ " data");
        JadeLogger.warn(this, e);
    }

}
