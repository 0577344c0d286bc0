/*
 * Static checks on numeric text: isInteger uses a regular expression, isNumeric tries a BigDecimal
 * parse, and isEmptyOrZero delegates to JadeStringUtil.isDecimalEmpty.
 */
package brisaren.jade.client.util;

import java.math.BigDecimal;

/**
 * Tests on numbers held in texts. None of them throws on null or non-numeric text.
 * <p>
 * The default constructor is private: the class only gathers static methods.
 * </p>
 * 
 */
public final class JadeNumericUtil {

    /**
     * True when the text is null, blank or holds a numeric zero ("0", "0.00").
     */
    public static boolean isEmptyOrZero(String s) {
        return JadeStringUtil.isDecimalEmpty(s);
    }

    /**
     * True when the text (surrounding blanks ignored) is an integer: an optional sign and digits.
     */
    public static boolean isInteger(String s) {
        // \\d matches ASCII digits only, and no length limit applies, so a 30-digit text is true
        // even though it fits in no long.
        return (s != null) && s.trim().matches("[+-]?\\d+");
    }

    /**
     * True when the text (surrounding blanks ignored) is a decimal number, such as "-12.5".
     */
    public static boolean isNumeric(String s) {
        if (JadeStringUtil.isBlank(s)) {
            return false;
        }
        try {
            // The BigDecimal parse also accepts an exponent and a leading dot, such as "1E5" or
            // ".5".
            new BigDecimal(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Private constructor: prohibits instances of this class.
     */
    private JadeNumericUtil() {
    }
}
