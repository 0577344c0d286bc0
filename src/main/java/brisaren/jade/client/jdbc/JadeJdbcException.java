package brisaren.jade.client.jdbc;

/**
 * Classe d'exception de base
 */
public class JadeJdbcException extends Exception {
	/**
	 * Constructeur sans paramètres de l'exception de base
	 */
	public JadeJdbcException() {
		super();
	}

	/**
	 * Constructeur avec message
	 * 
	 * @param message
	 *            Message de l'exception
	 */
	public JadeJdbcException(String message) {
		super(message);
	}

	/**
	 * Constructeur avec message et exception
	 * 
	 * @param message
	 *            Message de l'exception
	 * 
	 * @param cause
	 *            Exception origine
	 */
	public JadeJdbcException(String message, Throwable cause) {
		// Keeps the original exception as the cause, so its stack trace appears in the chained
		// output.
		super(message, cause);
	}

	/**
	 * Constructeur avec exception
	 * 
	 * @param cause
	 *            Exception origine
	 */
	public JadeJdbcException(Throwable cause) {
		// The message is taken from the cause.
		super(cause);
	}
}
