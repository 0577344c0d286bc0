package brisaren.jade.error;

/**
 * The base Error class for the Jade framework.<br>
 */
public abstract class JadeAbstractError extends Error {

    /**
     * Extends Error, not Exception, so callers need not declare or catch it.
     */
    public JadeAbstractError(final String id) {
        super(id);
    }

    public JadeAbstractError(final String id, final Throwable clause) {
        super(id, clause);
    }

    public JadeAbstractError(final Throwable clause) {
        super(clause);
    }

}
