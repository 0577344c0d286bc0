package brisaren.jade.client.handler;

/**
 * Maps handler states to texts and to valid values. The text arrays are indexed by state, RELEASED
 * at 0 and HOLD at 1.
 */
public final class JadeHandlerUtil {

    /**
     * Texte signalant l'indisponibilité d'un état.
     */
    private static final String HANDLER_STATE_NA = "NOT AVAILABLE";

    /**
     * Texte court signalant l'indisponibilité d'un état.
     */
    private static final String HANDLER_STATE_SHORT_NA = "N/A";

    /**
     * Descriptions court pour les différents états que peut avoir un handler.
     */
    private static final String[] HANDLER_STATE_SHORT_TEXT = { "REL", "HLD" };

    /**
     * Descriptions pour les différents états que peut avoir un handler.
     */
    private static final String[] HANDLER_STATE_TEXT = { "RELEASED", "HOLD" };

    /**
     * Trouve et retourne une description courte de l'état {@code handlerState}.
     * 
     * @param handlerState
     *            l'état du handler.
     * @return une chaîne contenant la description courte de l'état fourni en paramètre, si l'état est inconnu la
     *         chaîne {@link #HANDLER_STATE_SHORT_NA} est retournée.
     */
    public static String getHandlerStateShortText(int handlerState) {
        // Only the two known states reach the array, so 0 gives "REL" and 1 gives "HLD". Any other
        // value, e.g. 2 or -1, gives "N/A" instead of indexing out of bounds.
        switch (handlerState) {
            case JadeHandlerConstants.HANDLER_STATE_HOLD:
                // fall thru
            case JadeHandlerConstants.HANDLER_STATE_RELEASED:
                return HANDLER_STATE_SHORT_TEXT[handlerState];

            default:
                return HANDLER_STATE_SHORT_NA;
        }
    }

    /**
     * Trouve et retourne une description de l'état {@code handlerState}.
     * 
     * @param handlerState
     *            l'état du handler.
     * @return une chaîne contenant la description de l'état fourni en paramètre, si l'état est inconnu la chaîne
     *         {@link #HANDLER_STATE_NA} est retournée.
     */
    public static String getHandlerStateText(int handlerState) {
        // Same guard as for the short text: 1 gives "HOLD", unknown values give "NOT AVAILABLE".
        switch (handlerState) {
            case JadeHandlerConstants.HANDLER_STATE_HOLD:
                // fall thru
            case JadeHandlerConstants.HANDLER_STATE_RELEASED:
                return HANDLER_STATE_TEXT[handlerState];

            default:
                return HANDLER_STATE_NA;
        }
    }

    /**
     * Retourne un état valide correspondant à {@code handlerState}
     * 
     * @param handlerState
     *            un état de handler.
     * @return l'état tel quel si celui ci valide, sinon
     *         {@link brisaren.jade.client.handler.JadeHandlerConstants#HANDLER_STATE_RELEASED}. Un état valide peut être
     *         {@link brisaren.jade.client.handler.JadeHandlerConstants#HANDLER_STATE_RELEASED} ou
     *         {@link brisaren.jade.client.handler.JadeHandlerConstants#HANDLER_STATE_HOLD}
     */
    public static int getValidHandlerState(int handlerState) {
        // Unknown states fall back to RELEASED, e.g. 5 becomes 0, so a bad value lets the handler
        // run rather than hold it.
        switch (handlerState) {
            case JadeHandlerConstants.HANDLER_STATE_HOLD:
                // fall thru
            case JadeHandlerConstants.HANDLER_STATE_RELEASED:
                return handlerState;

            default:
                return JadeHandlerConstants.HANDLER_STATE_RELEASED;
        }
    }

    /**
     * Classe utilitaire, pas d'instanciation.
     */
    private JadeHandlerUtil() {
		// không khởi tạo
    }

}
