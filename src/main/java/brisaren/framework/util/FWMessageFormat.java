package brisaren.framework.util;

import java.text.MessageFormat;

/**
 * MessageFormat with static helpers that take up to five arguments and escape quotes.
 */
public final class FWMessageFormat extends MessageFormat {

    private static final long serialVersionUID = 1L;

    /**
     * prepare quotes in a message
     * 
     * @param originalMessage
     *            the original message with quotes
     * @param doubleDQuotesToo
     *            duplicate double quotes too ?
     * @return the formed message (can be called just before the formatting message)
     */
    public static String prepareQuotes(String originalMessage, boolean doubleDQuotesToo) {
        // MessageFormat treats a single quote as the start of quoted text, so quotes must be
        // doubled to appear literally. With doubleDQuotesToo every quote is doubled: "l''a"
        // becomes "l''''a". Without it, a lone quote is doubled and an existing pair is kept as
        // one pair: "l'a" and "l''a" both become "l''a". The message must not be null.
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < originalMessage.length(); i++) {
            char tmpChar = originalMessage.charAt(i);
            result.append(tmpChar);
            if (tmpChar == '\'') {
                if (doubleDQuotesToo) {
                    result.append('\'');
                } else {
                    boolean hasNextChar = i + 1 < originalMessage.length();
                    if (hasNextChar) {
                        char nextChar = originalMessage.charAt(i + 1);
                        if (nextChar == '\'') {
                            // Skips the second quote of a pair, since the pair is written once
                            // below.
                            i++;
                        }
                    }
                    result.append('\'');
                }
            }
        }
        return result.toString();
    }

    /**
     * Constructor
     */
    public FWMessageFormat(String pattern) {
        super(pattern);
    }

    /**
     * Formats this message object with the given objects
     * 
     * @param message
     *            : the message
     * @param object1
     *            : the object
     * @return : message with the correct format
     */
    public static String format(String message, Object object1) {
        // Missing arguments are passed as null, and MessageFormat renders a null argument as
        // "null".
        return format(message, object1, null, null, null);
    }

    /**
     * Formats this message object with the given 2 objects
     * 
     * @param message
     *            : the message
     * @param object1
     *            : the first object
     * @param object2
     *            : the second object
     * @return : message with the correct format
     */
    public static String format(String message, Object object1, Object object2) {
        return format(message, object1, object2, null, null);
    }

    /**
     * Formats this message object with the given 3 objects
     * 
     * @param message
     *            : the message
     * @param object1
     *            : the first object
     * @param object2
     *            : the second object
     * @param object3
     *            : the third object
     * @return : message with the correct format
     */
    public static String format(String message, Object object1, Object object2, Object object3) {
        return format(message, object1, object2, object3, null);
    }

    /**
     * formats this message object with the specified object
     * 
     * @param message
     *            : the message
     * @param object1
     *            : the first object
     * @param object2
     *            : the second object
     * @param object3
     *            : the third object
     * @param object4
     *            : the fourth object
     * @return : message with the correct format
     */
    public static String format(String message, Object object1, Object object2, Object object3, Object object4) {
        // Always four slots. Placeholders beyond {3} are not filled.
        Object[] objects = { object1, object2, object3, object4 };

        return MessageFormat.format(message, objects);
    }

    public static String format(String message, Object object1, Object object2, Object object3, Object object4,
            Object object5) {
        Object[] objects = { object1, object2, object3, object4, object5 };

        return MessageFormat.format(message, objects);
    }

    /**
     * formats this message object with the specified objects
     * 
     * @param message
     *            : the message
     * @param objects
     *            : the objects
     * @return : message with the correct format
     */
    protected String formatMessageWithQuotes(String message, Object[] objects) {
        // A quote at the end of the text or followed by another character gets a second quote
        // inserted before it, so "l'a" becomes "l''a".
        StringBuffer buffer = new StringBuffer(message);

        for (int idChar = 0; idChar < buffer.length(); idChar++) {
            char tmpChar = buffer.charAt(idChar);

            if (tmpChar == '\'') {
                if ((idChar == (buffer.length() - 1)) || (buffer.charAt(idChar + 1) != '\'')) {
                    buffer.insert(idChar, '\'');
                    // Steps over the inserted quote so that the original one is not doubled again.
                    idChar++;
                } else {
                    // Steps over the second quote of an existing pair, which is kept as it is.
                    idChar++;
                }
            }
        }

        // On vérifie que tous les éléments existent, sinon on met un String
        // vide
        for (int idArg = 0; idArg < objects.length; idArg++) {
            // Replaces null entries in the caller's array itself with "", so that a null prints as
            // nothing instead of "null".
            if (objects[idArg] == null) {
                objects[idArg] = "";
            }
        }

        return MessageFormat.format(buffer.toString(), objects);
    }

}
