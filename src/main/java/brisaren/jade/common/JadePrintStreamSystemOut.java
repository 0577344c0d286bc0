package brisaren.jade.common;

import java.io.PrintStream;

import org.w3c.dom.Node;

/**
 * A subclass of PrintStream making sure System.out is always present as possible for a JadePrintStreamManager.
 */
public class JadePrintStreamSystemOut extends PrintStream {

    /**
     * JadePrintStreamSystemOut constructor comment.
     */
    public JadePrintStreamSystemOut() {
        // Wraps the System.out current at construction. A later System.setOut does not change
        // where this stream writes.
        super(System.out);
        // Captured once, so toString keeps naming that original stream. The null initializer of
        // the field runs before this line and does not overwrite it.
        toString = System.out.toString();
    }

    /**
     * Initialize <code>PrintStream</code> JADE Service
     */
    public final synchronized void initialize(Node node) throws JadeInitializationException {
        // this class cannot be initialized
    }

    /**
     * Reset <code>PrintStream</code> service
     */
    public final synchronized void reset() {
        shutdown();
    }

    /**
     * Shutdown a <code>java.io.PrintStream</code> service
     */
    public void shutdown() {
        // this class cannot be shutdown
    }

    /**
     * Start a <code>java.io.PrintStream</code> service
     */
    public void start() throws JadeInitializationException {
        // this class cannot be started
    }

    /**
     * Return the string representation of the wrapped System.out
     */
    public final String toString() {
        return toString;
    }

    private String toString = null;
}
