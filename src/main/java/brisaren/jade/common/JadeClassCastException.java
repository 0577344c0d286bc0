/*
 * Subclass of JadeException whose four constructors forward nothing, a message, a cause, or both
 * to the matching superclass constructor.
 */
package brisaren.jade.common;

/**
 * <p>
 * This exception rises when an object can't be cast to the expected type
 * 
 */
public class JadeClassCastException extends JadeException {
    private static final long serialVersionUID = 1L;

    public JadeClassCastException() {
        super();
    }

    public JadeClassCastException(String m) {
        super(m);
    }

    public JadeClassCastException(String m, Throwable t) {
        super(m, t);
    }

    public JadeClassCastException(Throwable t) {
        super(t);
    }
}
