package brisaren.jade.print.target;

/**
 * <H1>Description</H1>
 * 
 * List of possible identifiers for an action handled by this target.
 */
public final class JadePrintServerTargetActions {

    /**
     * Constants holder that is never instantiated. Actions are matched by exact String.equals in
     * JadePrintServerTarget.invoke, so changing a value breaks every caller still sending the old
     * string.
     */
    private JadePrintServerTargetActions() {
        // Each job action takes either a JadePrintTaskInfo or its UID as a String; add job takes a
        // JadePrintTaskDefinition and set verbose takes a Boolean.
        super();
    }

    /**
     * Returns a Jade server status message
     */
    public static final String ACTION_GET_SERVER_INFO = "JadePrintServer.action.getServerInfo";

    /**
     * terminate a server.
     */
    public static final String ACTION_SERVER_SHUTDOWN = "JadePrintServer.action.shutdownServer";

    /**
     * starts a server
     */
    public static final String ACTION_SERVER_START = "JadePrintServer.action.startServer";

    /**
     * resets a server
     */
    public static final String ACTION_SERVER_RESET = "JadePrintServer.action.resetServer";

    /**
     * implique un parametre de contrainte.
     */
    public static final String PARAMETER_PRIORITY = "JadePrintServer.parameter.priority";

    /**
     * Ajoute une tache à la liste.
     * Le message doit référencer un {@link JadePrintTaskDefinition}
     */
    public static final String ACTION_ADD_JOB = "JadePrintServer.action.addJob";

    /**
     * Retourne les status d'une tache. Le message doit contenir un {@link JadePrintTaskInfo}
     * ou son UID (typé {@link String} )
     */
    public static final String ACTION_GET_JOB_INFO = "JadePrintServer.action.getJobInfo";

    /**
     * Enlève une tache de la liste. Le message doit contenir un {@link JadePrintTaskInfo}
     * ou son UID (typé {@link String} )
     */
    public static final String ACTION_REMOVE_JOB = "JadePrintServer.action.removeJob";

    /**
     * Tente d'abréger le process d'impression d'un job.
     * Le message doit contenir un {@link JadePrintTaskInfo} ou son UID (typé {@link String} )
     */
    public static final String ACTION_ABORT_JOB = "JadePrintServer.action.abortJob";

    /**
     * Set l'option verbose du serveur d'impression.
     * Le message doit contenir un {@link Boolean}
     */
    public static final String ACTION_SET_VERBOSE = "JadePrintServer.action.setVerbose";

    /**
     * retourne l'état de l'option verbose du serveur d'impression.
     * Pas de précondition sur l'élément message
     */
    public static final String ACTION_IS_VERBOSE = "JadePrintServer.action.isVerbose";

}
