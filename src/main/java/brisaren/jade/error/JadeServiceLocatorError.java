package brisaren.jade.error;

/**
 * This error occurs whenever an error during the service lookup has occurred.<br>
 */
public class JadeServiceLocatorError extends JadeConfigurationError {

    /**
     * @param id the error message
     */
    public JadeServiceLocatorError(final String id) {
        // Unchecked like every JadeAbstractError subclass, so lookup failures propagate without
        // throws clauses.
        super(id);
    }

    /**
     * @param id the error message
     * @param clause the cause
     */
    public JadeServiceLocatorError(final String id, final Throwable clause) {
        super(id, clause);
    }

}
