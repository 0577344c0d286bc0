/*
 * Turns business messages into JadeTranslatedMessage objects that hold a level and translated
 * text, which the JSON adapter hands to Gson. createList maps an array through createMessage,
 * keeping the order. createMessage does the translation through JadeI18n with the message id and
 * parameters.
 */
package brisaren.jade.log.business.renderer;

import brisaren.jade.i18n.JadeI18n;
import brisaren.jade.log.business.JadeBusinessMessage;

import java.util.ArrayList;
import java.util.List;

public final class JadeBusinessMessageRendererUtil {
    /**
     * Transforme les messages traduisibles en message "textuel"
     * 
     * @param messages
     * @param language
     * @return Une collection de message véritable
     */
    public static List<JadeTranslatedMessage> createList(final JadeBusinessMessage[] messages, final String language) {
        // Null or empty input returns null, not an empty list; the JSON adapter checks for this
        // before calling.
        if ((messages != null) && (messages.length != 0)) {
            List<JadeTranslatedMessage> list = new ArrayList<JadeTranslatedMessage>(messages.length);
            for (int i = 0; i < messages.length; i++) {
                list.add(createMessage(messages[i], language));
            }
            return list;
        }
        return null;
    }

    /**
     * Transforme un message traduisibles en message "textuel"
     * 
     * @param message
     * @param language
     * @return Le message véritable
     */
    public static JadeTranslatedMessage createMessage(final JadeBusinessMessage message, final String language) {
        // The message must not be null: its level is read at once, and createList passes array
        // entries through unchecked.
        JadeTranslatedMessage jadeMessage = new JadeTranslatedMessage();
        jadeMessage.setLevel(message.getLevel());
        jadeMessage.setMessage(JadeI18n.getInstance()
                .getMessage(language, message.getMessageId(), message.getParameters()));
        return jadeMessage;
    }

    /**
     * Private, so the class serves only its static methods.
     */
    private JadeBusinessMessageRendererUtil() {
    }
}
