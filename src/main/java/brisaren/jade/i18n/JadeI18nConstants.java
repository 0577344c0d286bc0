package brisaren.jade.i18n;

/**
 * Contient les constantes utilisées par les services d'internationalisation
 */
public final class JadeI18nConstants {
    /**
     * Fallback language for lookups and for file keys without a language suffix. It must stay
     * lowercase to match the stored keys.
     */
    public static final String DEFAULT_LANGUAGE = "fr";
    public static final String BRISAREN = "BRISAREN";
    public static final String BRISAREN_WELCOME = "BRISAREN_WELCOME";
    public static final String MESSAGE_NOT_FOUND = "Message not found: ";
    public static final String MESSAGE_TEXT = "brisaren.TEXT";
    public static final String NO_MESSAGE_ID = "Unknown message (no ID)";
    /**
     * A tag is prefix + index + suffix, for example "&0" for the first parameter.
     */
    public static final String PARAMETER_PREFIX = "&";
    public static final String PARAMETER_SUFFIX = "";

    /**
     * Constructeur privé empêchant l'instanciation d'un objet de type "JadeI18nConstants"
     */
    private JadeI18nConstants() {
        // do nothing
    }
}
