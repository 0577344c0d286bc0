package brisaren.jade.error;

/**
 * The base Error class for configuration errors related to the Jade framework.<br>
 * 
 */
public abstract class JadeConfigurationError extends JadeAbstractError {

    /**
     * The id becomes the Error message text. The class is abstract, so only a concrete subclass
     * can be thrown.
     */
    public JadeConfigurationError(final String id) {
        super(id);
    }

    public JadeConfigurationError(final String id, final Throwable clause) {
        super(id, clause);
    }

    public JadeConfigurationError(final Throwable clause) {
        super(clause);
    }

}
