/*
 * Holds a single shared instance of a stateless encoder. encode() walks the text one char at a
 * time, escaping backslash, quotes, CR, LF, '<', U+2028 and U+2029, and copies every other char
 * unchanged.
 */
package brisaren.fweb.util;

/**
 * Encodes text for a JavaScript string literal (single or double quoted) written into a script
 * block. Example: it's "a"\b becomes it\'s \"a\"\\b. A null text gives "".
 */
public final class JavascriptEncoder {
    /**
     * Holds no state, so one instance can be shared.
     */
    private static final JavascriptEncoder INSTANCE = new JavascriptEncoder();

    public static JavascriptEncoder getInstance() {
        return INSTANCE;
    }

    private JavascriptEncoder() {
        super();
    }

    /**
     * Backslash and quotes are escaped, CR and LF become \r and \n, '<' is written as a unicode escape so that the
     * text cannot close the script element, and U+2028/U+2029 (line ends for JavaScript) are
     * escaped too.
     */
    public String encode(String text) {
        if (text == null) {
            return "";
        }
        // Starts at the input length and grows as the escapes add characters.
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    buf.append("\\\\");
                    break;
                case '\'':
                    buf.append("\\'");
                    break;
                case '"':
                    buf.append("\\\"");
                    break;
                case '\n':
                    buf.append("\\n");
                    break;
                case '\r':
                    buf.append("\\r");
                    break;
                case '<':
                    buf.append("\\u003c");
                    break;
                case 0x2028:
                    buf.append("\\u2028");
                    break;
                case 0x2029:
                    buf.append("\\u2029");
                    break;
                // Tabs, other control characters and '>' pass through unchanged.
                default:
                    buf.append(c);
            }
        }
        return buf.toString();
    }
}
