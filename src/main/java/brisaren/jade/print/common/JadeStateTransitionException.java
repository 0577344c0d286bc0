package brisaren.jade.print.common;

/**
 * Levée lorsqu'une transition d'état d'une tâche d'impression n'est pas permise.
 */
public class JadeStateTransitionException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * @param m
     */
    public JadeStateTransitionException(String m) {
        // Thrown by advanceJobState with a message naming the current state, the requested state
        // and the allowed ones.
        super(m);
    }

    /**
     * @param m
     * @param t
     */
    public JadeStateTransitionException(String m, Throwable t) {
        super(m, t);
    }

    /**
     * @param t
     */
    public JadeStateTransitionException(Throwable t) {
        super(t);
    }

}
