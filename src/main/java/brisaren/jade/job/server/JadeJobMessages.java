package brisaren.jade.job.server;

/**
 * Message keys used by the job server.
 */
public final class JadeJobMessages {

    /**
     * Takes one parameter: the base class name of the finished job.
     */
    public static final String FINISHED = "brisaren.jade.job.FINISHED";

    public static final String RUNTIME_ERROR = "brisaren.jade.job.RUNTIME_ERROR";

    private JadeJobMessages() {
    }

}
