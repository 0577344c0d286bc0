/*
 * Public checked exception that JadeSedexMessageParser.parse declares when a SEDEX message cannot
 * become a Java instance; constructors forward to Exception.
 */
package brisaren.jade.sedex;

public class CannotParseSedexMessageException extends Exception {
	public CannotParseSedexMessageException() {
		super();
	}
	public CannotParseSedexMessageException(String message) {
		super(message);
	}
	public CannotParseSedexMessageException(String message, Throwable cause) {
		super(message, cause);
	}
	public CannotParseSedexMessageException(Throwable cause) {
		super(cause);
	}
}
