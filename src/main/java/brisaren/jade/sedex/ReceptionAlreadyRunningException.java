/*
 * Checked exception thrown by doReception when the running flag is already set by another manual
 * pass.
 */
package brisaren.jade.sedex;

/**
 * Une reception SEDEX est deja en cours dans cette machine virtuelle.
 */
public class ReceptionAlreadyRunningException extends Exception {
	public ReceptionAlreadyRunningException(String message) {
		super(message);
	}
}
