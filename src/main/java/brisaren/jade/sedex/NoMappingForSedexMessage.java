/*
 * Checked exception thrown by dispatchMessage when no handler is registered for the message's
 * type.
 */
package brisaren.jade.sedex;

/**
 * Aucun traitement n'est configure pour le type du message SEDEX recu.
 */
public class NoMappingForSedexMessage extends Exception {
	public NoMappingForSedexMessage(String message) {
		super(message);
	}
}
