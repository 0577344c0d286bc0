package brisaren.jade.i18n;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.context.JadeThread;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeServiceContainer;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Composant d'internationalisation. <br>
 * Le tag "JadeI18n" est accepté dans le fichier "Jade.xml".
 * 
 * <pre>
 *  {@code
 * <components>
 * 	<component>
 * 		<name>JadeI18n</name>
 * 		<class>brisaren.jade.i18n.JadeI18n</class>
 * 		<providers>
 * 			<provider
 * 				class="brisaren.jade.i18n.JadeI18nProviderPropertiesFile">
 * 				<filename>[nom du fichier]</filename>
 * 			</provider>
 * 		</providers>
 * ...
 * </pre>
 * 
 * <br>
 * L'utilisateur doit y définir autant de "provider" que souhaité. Ceux-ci sont chargés dans l'ordre défini et chacun
 * peut surcharger une traduction ajoutée précédemment (via un provider se trouvant plus haut dans le fichier de
 * configuration). <br>
 * Tout paramètre <i>i18n</i> ne pouvant être résolu est renvoyé tel quel et peut donc toujours être traité au niveau
 * applicatif.
 */
public final class JadeI18n extends JadeServiceContainer {

    /**
     * Single instance; the constructor is private.
     */
    private static JadeI18n singleton = new JadeI18n();

    /**
     * Récupère la seule instance de ce composant
     * 
     * @return singleton
     */
    public static JadeI18n getInstance() {
        return JadeI18n.singleton;
    }

    /** Structure contenant les messages par langage */
    private Map<String, Map<String, String>> messagesByLanguage = new HashMap<>();

    /**
     * Constructeur
     */
    private JadeI18n() {
        super();

        // Child element names for the provider list, matching <providers>/<provider> in the class
        // description.
        nodeComponents = "providers";
        nodeComponent = "provider";
        componentName = "PROVIDER";
    }

    /**
     * Ajoute un nouveau message
     * 
     * @param language
     *            le langage du message
     * @param messageId
     *            l'id du message
     * @param messageText
     *            le message
     */
    public void addMessage(String language, String messageId, String messageText) {
        // Blank language or id is ignored silently. Null text is stored as "", so a stored id
        // never resolves to null.
        if (JadeStringUtil.isBlank(language) || JadeStringUtil.isBlank(messageId)) {
            return;
        }
        if (messageText == null) {
            messageText = "";
        }
        Map<String, String> languageMessages = getMessagesForLanguage(language);
        // on créé l'entrée si nécessaire
        if (languageMessages == null) {
            languageMessages = new HashMap<>();
            // A language's map is created on its first message.
            getMessagesByLanguage().put(language, languageMessages);
        }
        // si une valeur existe déjà, on la supprime
        if (languageMessages.containsKey(messageId)) {
            languageMessages.remove(messageId);
        }
        // A later call with the same id replaces the earlier text. This is how a provider loaded
        // later overrides one loaded before it.
        languageMessages.put(messageId, messageText);
    }

    /**
     * Récupère le texte correspondant au message. <br>
     * Si le message n'est pas trouvé dans la langue spécifiée, on tente une résolution dans la langue par défaut. <br>
     * Si le message n'est pas trouvé, son ID est retourné.
     * 
     * @param language
     *            la langue
     * @param messageId
     *            l'id du message
     * @return le texte correspondant au message ou son ID s'il n'est pas trouvé
     */
    public String getMessage(String language, String messageId) {
        // A blank id returns the fixed NO_MESSAGE_ID text, not the id.
        if (JadeStringUtil.isBlank(messageId)) {
            return JadeI18nConstants.NO_MESSAGE_ID;
        }
        String message = null;
        // Résolution dans la langue spécifiée
        if (JadeStringUtil.isBlank(language)) {
            // A blank language falls back to the thread's current language before the default
            // language is tried.
            language = JadeThread.currentLanguage();
        }
        if (!JadeStringUtil.isBlank(language)) {
            Map<String, String> messages = getMessagesForLanguage(language);
            // s'il y a un message pour la langue
            if (messages != null) {
                message = messages.get(messageId);
                if (message != null) {
                    return message;
                }
            }
        }
        // la langue n'a pas été retrouvée ou il n'y a pas de message, on utilise celle par défaut
        Map<String, String> messages = getMessagesForLanguage(JadeI18nConstants.DEFAULT_LANGUAGE);
        // Lookup order is the requested (or thread) language, then "fr", then the id itself.
        // Language keys are compared case-sensitively, and providers store them lowercased, so
        // "FR" finds nothing before the fallback.
        if (messages != null) {
            message = messages.get(messageId);
            if (message != null) {
                return message;
            }
        }

        // Rien n'a été trouvé, on retourne l'ID
        return messageId;
    }

    /**
     * Récupère le texte correspondant au message et lui remplace ses paramètres. <br>
     * Si le message n'est pas trouvé dans la langue spécifiée, on tente une résolution dans la langue par défaut. <br>
     * Si le message n'est pas trouvé, son ID est retourné.
     * 
     * @param language
     *            la langue
     * @param messageId
     *            l'id du message
     * @param parameters
     *            la liste des arguments
     * @return le texte correspondant au message ou son ID s'il n'est pas trouvé
     */
    public String getMessage(String language, String messageId, String[] parameters) {
        // Parameter i is substituted for the tag "&" + i, starting at index 0. A null or empty
        // array returns the resolved message unchanged.
        String message = getMessage(language, messageId);
        if ((parameters != null) && (parameters.length > 0)) {
            for (int i = 0; i < parameters.length; i++) {
                String tag = JadeI18nConstants.PARAMETER_PREFIX + Integer.toString(i)
                        + JadeI18nConstants.PARAMETER_SUFFIX;
                message = JadeStringUtil.change(message, tag, parameters[i]);
            }
        }
        return message;
    }

    /**
     * @return la structure contenant les messages pour chaque langage
     */
    protected Map<String, Map<String, String>> getMessagesByLanguage() {
        return messagesByLanguage;
    }

    /**
     * Récupère la structure contenant les messages pour la langue spécifée
     * 
     * @param language
     *            la langue
     * @return la structure contenant les messages ou null si la langue n'existe pas
     */
    protected Map<String, String> getMessagesForLanguage(String language) {
        return getMessagesByLanguage().get(language);
    }

    /**
     * Initialisation du service
     * 
     * @param node
     *            les données XML
     * @exception JadeInitializationException
     *                initialisation impossible
     */
    @Override
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // The built-in provider is registered on every call, even with a null node, and ahead of
        // the configured providers. A failure is only logged and initialization continues.
        JadeI18nProvider defaultProvider = new JadeI18nProviderBrisarenI18NFile();
        try {
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "  ->INITIALIZING PROVIDER: " + defaultProvider.toString());
            }
            defaultProvider.initialize(null);
            // Keyed by its toString(); another component with the same name would replace it.
            getComponents().put(defaultProvider.toString() /* name */, defaultProvider);
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "    PROVIDER INITIALIZED: " + defaultProvider.toString());
            }
        } catch (Exception e) {
            JadeLogger.warn(this, "    PROVIDER NOT INITIALIZED: " + defaultProvider.toString() + " ("
                    + e.toString() + ")");
        }
        // With no configuration, only the built-in provider is registered.
        if (node == null) {
            return;
        }
        super.initialize(node);
    }

    /**
     * Supprime un message
     * 
     * @param language
     *            le langage du message
     * @param messageId
     *            l'id du message
     */
    public void removeMessage(String language, String messageId) {
        // Blank arguments, an unknown language or an unknown id make this a no-op.
        if (JadeStringUtil.isBlank(language) || JadeStringUtil.isBlank(messageId)) {
            return;
        }
        Map<String, String> languageMessages = getMessagesForLanguage(language);
        // la langue n'existe pas
        if (languageMessages == null) {
            return;
        }
        // si une valeur existe, on la supprime
        if (languageMessages.containsKey(messageId)) {
            languageMessages.remove(messageId);
        }
    }

    /**
     * @return le nom de l'objet
     */
    @Override
    public String toString() {
        return "Brisaren JADE Internationalization Component";
    }
}
