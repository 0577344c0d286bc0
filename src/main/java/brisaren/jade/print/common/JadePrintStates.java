/*
 * String constants name each print task state, and package-private arrays group them into waiting,
 * executing, finished and error sets. The private constructor prevents instances.
 */
package brisaren.jade.print.common;

import java.io.Serializable;

/**
 * Constantes pour la gestion des différents éléments en rapport avec l'impression.
 */
public final class JadePrintStates implements Serializable {
    public static final String ABORTED = "aborted";
    public static final String ABORTING = "aborted";
    public static final String ERROR = "error";
    public static final String HOLD = "hold";
    /**
     * These arrays use constants declared further down. That compiles because those fields are
     * compile-time constant strings, so their values are already in place.
     */
    final static String[] JOBS_ERROR = { JadePrintStates.ERROR };
    final static String[] JOBS_EXECUTION = { JadePrintStates.RUNNING, JadePrintStates.ABORTING };
    final static String[] JOBS_FINISHED = { JadePrintStates.OUT, JadePrintStates.ABORTED, JadePrintStates.ERROR };
    final static String[] JOBS_WAITING = { JadePrintStates.RELEASED, JadePrintStates.HOLD };
    public static final String OUT = "out";
    public static final String RELEASED = "released";
    public static final String RUNNING = "running";

    private static final long serialVersionUID = 1L;
    public static final String UNKNOWN = "unknown";

    private JadePrintStates() {
    }

}
