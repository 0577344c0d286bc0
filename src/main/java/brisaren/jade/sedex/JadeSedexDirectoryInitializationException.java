/*
 * Raised while building a JadeSedexDirectory: parser setup and parse failures are wrapped with
 * their cause, and the message-only form reports a local participant ID missing from the
 * directory.
 */
package brisaren.jade.sedex;

import brisaren.jade.common.JadeInitializationException;

public class JadeSedexDirectoryInitializationException extends
		JadeInitializationException {

	/**
	 * Package-private constructors, so only this package creates it.
	 */
	JadeSedexDirectoryInitializationException(String message, Throwable cause) {
		super(message, cause);
	}
	JadeSedexDirectoryInitializationException(String message) {
		super(message);
	}
	JadeSedexDirectoryInitializationException(Throwable cause) {
		super(cause);
	}	

}
