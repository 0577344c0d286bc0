/*
 * Checked exception whose three constructors pass a message, a cause, or both straight to
 * Exception.
 */
package brisaren.jade.common;

/**
 * <p>
 * This exception rises when something unexpected happens that can't be resolved in the meaning of business rules
 * 
 */
public class JadeBusinessError extends Exception {

    private static final long serialVersionUID = 1L;

    public JadeBusinessError(String m) {
        super(m);
    }

    public JadeBusinessError(String m, Throwable t) {
        super(m, t);
    }

    public JadeBusinessError(Throwable t) {
        super(t);
    }
}
