package brisaren.jade.context.exception;

/**
 * Signals that no thread context is available for a source.
 */
public class JadeContextMissingError extends Error {

    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    /** The source requesting a context */
    private Object source;

    /**
     * Constructor.
     * 
     * @param source the source requesting a context
     */
    public JadeContextMissingError(Object source) {
        // toString repeats this text but reads getSource again, so a source whose own toString
        // changes can make the two texts differ.
        super("Thread context unavailable for " + source);
        this.source = source;
    }

    /**
     * Returns the source requesting a context.
     * 
     * @return the source requesting a context
     */
    public final Object getSource() {
        return this.source;
    }

    /**
     * The string description of this context missing error.
     * 
     * @return the string description of this context missing error
     */
    @Override
    public final String toString() {
        return "Thread context unavailable for " + getSource();
    }
}
