/*
 * Checked exception thrown by doReception when the service is configured for daemon reception; it
 * carries only a message.
 */
package brisaren.jade.sedex;

/**
 * Une reception manuelle est demandee alors que le service SEDEX recoit par son daemon.
 */
public class NoManualReceptionAllowedException extends Exception {
	public NoManualReceptionAllowedException(String message) {
		super(message);
	}
}
