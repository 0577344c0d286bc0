package brisaren.jade.job.client;

/**
 * Zero means success; -1 is the generic error value.
 */
public interface JadeJobReturnCodeProducer {

    public final static int RC_OK = 0;

    public final static int RC_ERROR_UNKNOWN = -1;

    /**
     * @return A return code for the job, RC_OK when the job succeeded
     */
    public int getReturnCode();

}
