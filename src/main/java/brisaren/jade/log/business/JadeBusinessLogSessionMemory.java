/*
 * Holds one business log session in memory as a LinkedList of JadeBusinessMessage, in insertion
 * order, together with a UUID. The info, warn and error methods all build a message through the
 * protected addMessage(int, ...) and then append it. Every query walks the same list: the array
 * getters copy matching messages into a new array and return null when nothing matches, while the
 * has* methods stop at the first match. The class is Serializable, so its list and UUID travel
 * with it.
 */
package brisaren.jade.log.business;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeUUIDGenerator;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Une session de log
 * 
 */
public class JadeBusinessLogSessionMemory implements JadeBusinessLogSession, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * messages
     */
    private List<JadeBusinessMessage> messages = new LinkedList<JadeBusinessMessage>();

    /**
     * uuid
     */
    private String uuid = null;

    /**
     * Modificateur
     */
    public JadeBusinessLogSessionMemory() {
        // The no-argument constructor generates its own UUID; the other constructor takes the UUID
        // as given.
        uuid = JadeUUIDGenerator.createStringUUID();
    }

    /**
     * Modificateur
     * 
     * @param uuid
     * @param messages
     */
    public JadeBusinessLogSessionMemory(String uuid, JadeBusinessMessage[] messages) {
        // The UUID is stored as passed, with no check, and a null UUID is accepted.
        this.uuid = uuid;

        if (messages != null) {
            // With a null array the session keeps the empty list created by the field initializer.
            this.messages = JadeConversionUtil.toList(messages);
        }
    }

    /**
     * Ajoute un message
     * 
     * @param level
     * @param source
     * @param messageId
     * @param parameters
     */
    protected final void addMessage(int level, String source, String messageId, String[] parameters) {
        // The JadeBusinessMessage constructor clamps any level outside UNKNOWN (0) to ERROR (3)
        // down to UNKNOWN. For example, addMessage(7, ...) stores a message of level 0.
        JadeBusinessMessage message = new JadeBusinessMessage(level, source, messageId, parameters);
        addMessage(message);
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#addMessage(brisaren.jade.log.business.JadeBusinessMessage)
     */
    @Override
    public final void addMessage(JadeBusinessMessage message) {
        // Null messages are ignored silently, so numberOfMessages counts only real messages.
        if (message != null) {
            getMessagesList().add(message);
        }
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#clear()
     */
    @Override
    public final void clear() {
        // Replaces the list with a new one instead of emptying it. A list reference taken earlier
        // through getMessagesList keeps the old messages.
        messages = new LinkedList<JadeBusinessMessage>();
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#error(java.lang.String, java.lang.String)
     */
    @Override
    public final void error(String source, String messageId) {
        // The two-argument forms pass null parameters, and the message then copies null through
        // JadeConversionUtil.copy.
        error(source, messageId, null);
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#error(java.lang.String, java.lang.String, java.lang.String[])
     */
    @Override
    public final void error(String source, String messageId, String[] parameters) {
        addMessage(JadeBusinessMessageLevels.ERROR, source, messageId, parameters);
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#getMaxLevel()
     */
    @Override
    public final int getMaxLevel() {
        // Starts from UNKNOWN (0), so an empty session reports 0. A session holding INFO and WARN
        // reports WARN (2). The loop returns as soon as it meets an ERROR, since ERROR is the
        // highest level the constructor accepts.
        int maxLevel = JadeBusinessMessageLevels.UNKNOWN;
        for (JadeBusinessMessage message : getMessagesList()) {
            if (message.getLevel() == JadeBusinessMessageLevels.ERROR) {
                return JadeBusinessMessageLevels.ERROR;
            }
            if (message.getLevel() > maxLevel) {
                maxLevel = message.getLevel();
            }
        }
        return maxLevel;
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#getMessages()
     */
    @Override
    public final JadeBusinessMessage[] getMessages() {
        // An empty session returns null rather than an empty array, so callers must check for null
        // before iterating.
        if (getMessagesList().size() == 0) {
            return null;
        }
        // The array is new, but it holds the same message objects as the session, so changing a
        // message through its setters changes it inside the session too.
        Object[] objectArray = getMessagesList().toArray();
        JadeBusinessMessage[] messageArray = new JadeBusinessMessage[objectArray.length];
        System.arraycopy(objectArray, 0, messageArray, 0, objectArray.length);
        return messageArray;
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#getMessagesFromLevel(int)
     */
    @Override
    public final JadeBusinessMessage[] getMessagesFromLevel(int level) {
        // The bound is inclusive: level WARN (2) selects WARN and ERROR messages, in their
        // original order.
        List<JadeBusinessMessage> subSelection = new LinkedList<JadeBusinessMessage>();
        for (JadeBusinessMessage message : getMessagesList()) {
            if (message.getLevel() >= level) {
                subSelection.add(message);
            }
        }

        // Returns null when nothing matches, as getMessages does when the session is empty.
        if (subSelection.size() == 0) {
            return null;
        }
        Object[] objectArray = subSelection.toArray();
        JadeBusinessMessage[] messageArray = new JadeBusinessMessage[objectArray.length];
        System.arraycopy(objectArray, 0, messageArray, 0, objectArray.length);
        return messageArray;
    }

    /**
     * Returns the live internal list, not a copy, so anything a subclass adds here is seen by
     * every query.
     */
    protected final List<JadeBusinessMessage> getMessagesList() {
        return messages;
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#getMessagesOfLevel(int)
     */
    @Override
    public final JadeBusinessMessage[] getMessagesOfLevel(int level) {
        List<JadeBusinessMessage> subSelection = new LinkedList<JadeBusinessMessage>();
        for (JadeBusinessMessage message : getMessagesList()) {
            // Exact match only: level WARN returns WARN messages and leaves out ERROR.
            if (message.getLevel() == level) {
                subSelection.add(message);
            }
        }

        if (subSelection.size() == 0) {
            return null;
        }
        Object[] objectArray = subSelection.toArray();
        JadeBusinessMessage[] messageArray = new JadeBusinessMessage[objectArray.length];
        System.arraycopy(objectArray, 0, messageArray, 0, objectArray.length);
        return messageArray;
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#getMessagesToLevel(int)
     */
    @Override
    public final JadeBusinessMessage[] getMessagesToLevel(int level) {
        List<JadeBusinessMessage> subSelection = new LinkedList<JadeBusinessMessage>();
        for (JadeBusinessMessage message : getMessagesList()) {
            // Inclusive upper bound: level INFO (1) selects UNKNOWN and INFO messages and leaves
            // out WARN and ERROR.
            if (message.getLevel() <= level) {
                subSelection.add(message);
            }
        }

        if (subSelection.size() == 0) {
            return null;
        }
        Object[] objectArray = subSelection.toArray();
        JadeBusinessMessage[] messageArray = new JadeBusinessMessage[objectArray.length];
        System.arraycopy(objectArray, 0, messageArray, 0, objectArray.length);
        return messageArray;
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#getUUID()
     */
    @Override
    public final String getUUID() {
        return uuid;
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#hasMessages()
     */
    @Override
    public final boolean hasMessages() {
        // Defined through isEmpty, which in turn uses the list size.
        return !isEmpty();
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#hasMessagesFromLevel(int)
     */
    @Override
    public final boolean hasMessagesFromLevel(int level) {
        for (JadeBusinessMessage message : getMessagesList()) {
            // Stops at the first match. It gives the same answer as checking getMessagesFromLevel
            // for null, without building an array.
            if (message.getLevel() >= level) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#hasMessagesOfLevel(int)
     */
    @Override
    public final boolean hasMessagesOfLevel(int level) {
        for (JadeBusinessMessage message : getMessagesList()) {
            if (message.getLevel() == level) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#hasMessagesToLevel(int)
     */
    @Override
    public final boolean hasMessagesToLevel(int level) {
        for (JadeBusinessMessage message : getMessagesList()) {
            if (message.getLevel() <= level) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#info(java.lang.String, java.lang.String)
     */
    @Override
    public final void info(String source, String messageId) {
        info(source, messageId, null);
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#info(java.lang.String, java.lang.String, java.lang.String[])
     */
    @Override
    public final void info(String source, String messageId, String[] parameters) {
        addMessage(JadeBusinessMessageLevels.INFO, source, messageId, parameters);
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#isEmpty()
     */
    @Override
    public final boolean isEmpty() {
        return numberOfMessages() == 0;
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#numberOfMessages()
     */
    @Override
    public final int numberOfMessages() {
        return getMessagesList().size();
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#warn(java.lang.String, java.lang.String)
     */
    @Override
    public final void warn(String source, String messageId) {
        warn(source, messageId, null);
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogSession#warn(java.lang.String, java.lang.String, java.lang.String[])
     */
    @Override
    public final void warn(String source, String messageId, String[] parameters) {
        addMessage(JadeBusinessMessageLevels.WARN, source, messageId, parameters);
    }
}
