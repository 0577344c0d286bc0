package brisaren.jade.context.exception;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.log.business.JadeBusinessMessageUtil;

/**
 * Erreur signalant qu'aucune session de log business n'est disponible pour enregistrer un message.
 */
public class JadeNoBusinessLogSessionError extends Error {

    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    /** The level of the message that was supposed to be logged */
    private int level = 0;

    /** The id of the message that was supposed to be logged */
    private String messageId = null;

    /** The parameters of the message that was supposed to be logged */
    private String[] parameters = null;

    /** The source of the message that was supposed to be logged */
    private String source = null;

    /**
     * Consructeur.
     * 
     * @param level see {@link #getLevel()}
     * @param source see {@link #getSource()}
     * @param messageId see {@link #getMessageId()}
     */
    public JadeNoBusinessLogSessionError(int level, String source, String messageId) {
        // Delegates with null parameters, which pass through the same JadeConversionUtil.copy as
        // in the four-argument constructor.
        this(level, source, messageId, null);
    }

    /**
     * Consructeur.
     * 
     * @param level see {@link #getLevel()}
     * @param source see {@link #getSource()}
     * @param messageId see {@link #getMessageId()}
     * @param parameters see {@link #getParameters()}
     */
    public JadeNoBusinessLogSessionError(int level, String source, String messageId, String[] parameters) {
        // The level appears as JadeBusinessMessageUtil.getLevelStr text, not as the raw int. The
        // parameters are stored but are not part of the message.
        super("No business logging session (level=" + JadeBusinessMessageUtil.getLevelStr(level) + ", source=" + source
                + ", messageId=" + messageId);

        this.level = level;
        this.source = source;
        this.messageId = messageId;
        // Both storing and returning the array go through JadeConversionUtil.copy, so this field
        // is never taken in or handed out directly.
        this.parameters = JadeConversionUtil.copy(parameters);
    }

    /**
     * Returns the log level of the message that was supposed to be logged.
     * 
     * @return the log level of the message that was supposed to be logged
     */
    public final int getLevel() {
        return level;
    }

    /**
     * Returns the id of the message that was supposed to be logged.
     * 
     * @return the id of the message that was supposed to be logged
     */
    public final String getMessageId() {
        return messageId;
    }

    /**
     * Returns the parameters of the message that was supposed to be logged.
     * 
     * @return the parameters of the message that was supposed to be logged
     */
    public final String[] getParameters() {
        return JadeConversionUtil.copy(parameters);
    }

    /**
     * Returns the source of the message that was supposed to be logged.
     * 
     * @return the source of the message that was supposed to be logged
     */
    public final String getSource() {
        return source;
    }

    /**
     * The string description of this error.
     * 
     * @return the string description of this error
     */
    @Override
    public final String toString() {
        // Rebuilds the constructor's message from the getters instead of calling getMessage. Keep
        // the two texts in step when either changes.
        return "No business logging session (level=" + JadeBusinessMessageUtil.getLevelStr(getLevel()) + ", source="
                + getSource() + ", messageId=" + getMessageId();
    }
}
