/*
 * Provides two null-tolerant string rewrites that build their result one character at a time: one
 * turns line breaks into HTML break tags, and the other puts a backslash before every occurrence
 * of a chosen character.
 */
package brisaren.framework.util;

public final class FWTextFormatter {

    /**
     * Spare buffer capacity for inserted characters: a 20-character input starts with room for 22,
     * and the StringBuffer still grows past that if it has to.
     */
    private static final float SPECIAL_CHAR_RATIO = 1.1f;

    public static String newLineToBr(String text) {
        if (text == null) {
            return null;
        }

        StringBuffer result = new StringBuffer();

        for (int i = 0; i < text.length(); i++) {
            char tempChar = text.charAt(i);

            // A line feed becomes "<BR>" and a carriage return is dropped, so "a\r\nb" becomes
            // "a<BR>b" and a lone '\r' disappears.
            if (tempChar == '\n') {
                result.append("<BR>");
            } else if (tempChar != '\r') {
                result.append(tempChar);
            }
        }

        return result.toString();
    }

    public static String slash(final String aString, final char charToSlash) {
        if (null == aString) {
            return null;
        }

        int sourceLength = aString.length();

        /*
         * Compute the supposed result length with 10% ratio for special caracters (we add %10). If we
         * miss this we need to enlarge explicitely the StringBuffer..
         */
        int supposedResultLength = (int) (sourceLength * SPECIAL_CHAR_RATIO);

        StringBuffer result = new StringBuffer(supposedResultLength);

        for (int i = 0; i < sourceLength; i++) {
            char currentChar = aString.charAt(i);

            // Only the chosen character gets a backslash before it, so with '\'' the input "it's"
            // becomes "it\'s".
            if (charToSlash == currentChar) {
                result.append('\\');
            }

            result.append(currentChar);
        }

        return result.toString();
    }
    private FWTextFormatter() {
    }
}
