package brisaren.fx.common.business.exception;

/** FXUnimplementedFeatureException lève une exeception si cette fonctionnalité n'est pas implémentée */
public class FXUnimplementedFeatureException extends Exception {

    /** serialVersionUID long */
    private static final long serialVersionUID = 1L;

    /**
     * Crée une nouvelle instance de la classe FXUnimplementedFeatureException.
     * 
     * @param msg
     */
    public FXUnimplementedFeatureException(String msg) {
        // Checked exception, so callers must declare or catch it; the message is the only detail
        // it carries.
        super(msg);
    }

}
