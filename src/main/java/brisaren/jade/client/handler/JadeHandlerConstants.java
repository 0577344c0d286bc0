package brisaren.jade.client.handler;

/**
 * The state values also index the text arrays in JadeHandlerUtil, so RELEASED must stay 0 and HOLD
 * 1.
 */
public final class JadeHandlerConstants {

    /**
     * Variable indiquant que le handler est en pause.
     */
    public static final int HANDLER_STATE_HOLD = 1;

    /**
     * Variable indiquant que le handler est libéré et peut s'exécuter.
     */
    public static final int HANDLER_STATE_RELEASED = 0;

    /**
     * Classe de constante, pas d'instanciation. Les variables de cette classe sont sujettes à changer!
     * <p>
     * You should not instantiate the JadeHandlerContants class as the variables in this class are subject to be <b>
     * changed</b>!.
     * </p>
     */
    private JadeHandlerConstants() {
		// không khởi tạo
    }
}
