package brisaren.fx.common.integration.exception;

/**
 * 
 * <p>
 * Exception lancée lorsqu'une fonctionnalité n'a pas encore été implémentée.
 * </p>
 * 
 */
public class FXUnsupportedFeatureException extends Exception {
	/**
	 * Fixed serial version; change it only if the serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for FXUnsupportedFeatureException.
	 * 
	 * @param msg
	 */
	public FXUnsupportedFeatureException(String msg) {
		super(msg);
	}
}
