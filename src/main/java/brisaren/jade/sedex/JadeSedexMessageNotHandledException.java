/*
 * Public checked exception for a SEDEX message that is not handled; unlike its siblings it has no
 * cause-only constructor.
 */
package brisaren.jade.sedex;

public class JadeSedexMessageNotHandledException extends Exception {
	public JadeSedexMessageNotHandledException() {
		super();
	}
	public JadeSedexMessageNotHandledException(String message) {
		super(message);
	}
	public JadeSedexMessageNotHandledException(String message, Throwable cause) {
		super(message, cause);
	}
}
