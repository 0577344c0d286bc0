/*
 * Unchecked exception for widget technical failures, built from a message, a cause, or both; as a
 * RuntimeException it needs no throws declaration.
 */
package brisaren.framework.servlets.widget;

public class WidgetTechnicalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WidgetTechnicalException(final String message) {
        super(message);

    }

    public WidgetTechnicalException(final String message, final Throwable nestedException) {
        super(message, nestedException);

    }

    public WidgetTechnicalException(final Throwable nestedException) {
        super(nestedException);

    }

}
