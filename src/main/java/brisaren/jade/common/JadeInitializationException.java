package brisaren.jade.common;

/**
 * Classe Exception à lever lors d'une exception à l'initialisation,
 * (souci avec les service ( resources JDBC, JMS, ...).
 */
public class JadeInitializationException extends JadeException {
    private final static long serialVersionUID = 1;

    /**
     * JadeInitializationException constructor.
     * 
     * @param m
     *            java.lang.String
     */
    public JadeInitializationException(String m) {
        super(m);
    }

    /**
     * JadeInitializationException constructor.
     * 
     * @param m
     *            java.lang.String
     * @param t
     *            java.lang.Throwable
     */
    public JadeInitializationException(String m, Throwable t) {
        // A cause that is itself a JadeInitializationException is replaced by its own cause, if it
        // has one, so it is not wrapped twice (JadeException keeps it in getThrowable, not in
        // getCause). A null cause passes through unchanged.
        super(m, t != null && JadeInitializationException.class.isAssignableFrom(t.getClass())
                && ((JadeException) t).getThrowable() != null ? ((JadeException) t).getThrowable() : t);
    }

    /**
     * JadeInitializationException constructor.
     */
    public JadeInitializationException(Throwable t) {
        // Unlike the two-argument constructor, t must not be null here.
        super(JadeInitializationException.class.isAssignableFrom(t.getClass())
                && ((JadeException) t).getThrowable() != null ? ((JadeException) t).getThrowable()
                : t);
    }
}
