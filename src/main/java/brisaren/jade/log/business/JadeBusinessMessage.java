package brisaren.jade.log.business;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.log.business.renderer.JadeBusinessMessageRenderer;

import java.io.Serializable;

/**
 * Un message comprenant un id de message, les paramètres pour renseigner la chaine du message, ainsi que le niveau
 * d'erreur (à propager).
 * 
 */
public class JadeBusinessMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * level
     */
    private int level = 0;

    /**
     * messageId
     */
    private String messageId = null;

    /**
     * parameters
     */
    private String[] parameters = null;

    /**
     * source
     */
    private String source = null;

    /**
     * Modificateur
     */
    public JadeBusinessMessage() {
    }

    /**
     * Modificateur
     * 
     * @param level
     *            Le level du message
     * @param source
     *            La source du message
     * @param messageId
     *            l'id du message
     */
    public JadeBusinessMessage(int level, String source, String messageId) {
        this(level, source, messageId, null);
    }

    /**
     * Modificateur
     * 
     * @param level
     *            Le level du message
     * @param source
     *            La source du message
     * @param messageId
     *            l'id du message
     * @param parameters
     *            les parametres pour le message
     */
    public JadeBusinessMessage(int level, String source, String messageId, String[] parameters) {

        // Levels outside UNKNOWN..ERROR (0..3) are stored as UNKNOWN. Example: 7 or -1 becomes 0.
        if ((level >= JadeBusinessMessageLevels.UNKNOWN) && (level <= JadeBusinessMessageLevels.ERROR)) {
            this.level = level;
        } else {
            this.level = JadeBusinessMessageLevels.UNKNOWN;
        }

        this.source = source;
        this.messageId = messageId;
        // The parameters are copied, so later changes to the caller's array do not alter the
        // message. getParameters copies again on the way out.
        this.parameters = JadeConversionUtil.copy(parameters);
    }

    /**
     * Retourne le texte du message dans la langue <code>language</code>.
     * 
     * @param language
     *            la langue
     * @return le texte du message
     */
    public final String getContents(String language) {

        // A blank language falls back to the language of the current thread context.
        if (JadeStringUtil.isBlank(language)) {
            language = JadeThread.currentLanguage();
        }

        // Any exception while rendering yields the raw message id instead. This includes a null
        // renderer or a null default adapter.
        try {
            return JadeBusinessMessageRenderer.getInstance().getDefaultAdapter().renderMessage(this, language);
        } catch (Exception e) {
            return messageId;
        }
    }

    /**
     * Retourne le niveau
     * 
     * @return le niveau
     */
    public final int getLevel() {
        return level;
    }

    /**
     * @return the messageId
     */
    public final String getMessageId() {
        return messageId;
    }

    /**
     * @return the parameters
     */
    public final String[] getParameters() {
        return JadeConversionUtil.copy(parameters);
    }

    /**
     * @return the source
     */
    public final String getSource() {
        return source;
    }

    /**
     * Modificateur
     * 
     * @param level
     *            le level de message
     */
    public final void setLevel(int level) {
        // Unlike the constructor, any int is stored here, including values outside 0..3.
        this.level = level;
    }

    /**
     * @param messageId
     *            the messageId to set
     */
    public final void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * @param parameters
     *            the parameters to set
     */
    public final void setParameters(String[] parameters) {
        this.parameters = JadeConversionUtil.copy(parameters);
    }

    /**
     * @param source
     *            the source to set
     */
    public final void setSource(String source) {
        this.source = source;
    }
}
