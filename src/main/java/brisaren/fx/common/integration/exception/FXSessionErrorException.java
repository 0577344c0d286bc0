package brisaren.fx.common.integration.exception;

/**
 * 
 * <p>
 * Exception lancée lorsqu'une erreur de connexion à Brisaren est survenue.
 * </p>
 * 
 */
public class FXSessionErrorException extends Exception {
	/**
	 * Fixed serial version; change it only if the serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for FXSessionErrorException.
	 * 
	 * @param msg
	 */
	public FXSessionErrorException(String msg) {
		super(msg);
	}
}
