/*
 * Unchecked exception that carries a message, an optional component object and an optional root
 * cause. Every constructor funnels into the three-argument one, and getCause is overridden to
 * return the stored root cause instead of the base class's own cause field.
 */
package brisaren.jade.service.exception;

public class JadeApplicationRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    /**
     * Transient, so the component is dropped on serialization and reads back as null.
     */
    private transient Object component = null;
    private Throwable rootCause = null;

    public JadeApplicationRuntimeException(String message) {
        this(message, null, null);
    }

    /**
     * @param message
     * @param component
     * @param rootCause
     */
    public JadeApplicationRuntimeException(String message, Object component, Throwable rootCause) {
        super(message);
        this.rootCause = rootCause;
        this.component = component;
    }

    public JadeApplicationRuntimeException(String message, Throwable rootCause) {
        this(message, null, rootCause);
    }

    public JadeApplicationRuntimeException(Throwable rootCause) {
        // rootCause must be non-null here because its toString becomes the message.
        this(rootCause.toString(), rootCause);
    }

    @Override
    public Throwable getCause() {
        return rootCause;
    }

    public Object getComponent() {
        return component;
    }

    public Throwable getRootCause() {
        return rootCause;
    }

}
