/*
 * Package-private checked exception for a message that cannot be dispatched; each constructor
 * passes its message and cause unchanged to Exception.
 */
package brisaren.jade.sedex;

class CannotDispatchMessageException extends Exception {
	public CannotDispatchMessageException() {
		super();
	}
	public CannotDispatchMessageException(String message) {
		super(message);
	}
	public CannotDispatchMessageException(String message, Throwable cause) {
		super(message, cause);
	}
	public CannotDispatchMessageException(Throwable cause) {
		super(cause);
	}
}
