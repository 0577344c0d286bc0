/*
 * Gathers static string operations that mostly accept null: hex conversion, literal and
 * case-insensitive search and replace, padding and cutting to a width, blank and zero tests,
 * wildcard matching, lenient number parsing and splitting. Higher-level methods are built on a few
 * core ones. The private indexOf drives change, contains and the template filler, fill backs the
 * padding methods, split backs numWords and word, and the parse methods back the to-methods. The
 * only static field is a digit table that is only read.
 */
package brisaren.jade.client.util;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Null-safe helpers on strings (tests, searching, replacing, padding, parsing, splitting).
 * <p>
 * The default constructor is private: the class only gathers static methods. Unless told
 * otherwise, a null string never throws: tests give false, searches give -1.
 * </p>
 * 
 */
public final class JadeStringUtil {

    /**
     * Lookup table indexed by a nibble value from 0 to 15, giving the lower-case digits that
     * byte2hex writes.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Returns the bytes as hex text, two lower-case digits per byte.
     * 
     * @param bytes
     *            the bytes to render
     * @return the hex text, or null for null
     */
    public static String byte2hex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The shifted value is masked because a negative byte is sign-extended: byte -1 shifts
            // to -1, and & 0xf turns that into 15, so the byte prints as "ff".
            sb.append(JadeStringUtil.HEX_DIGITS[(b >> 4) & 0xf]).append(JadeStringUtil.HEX_DIGITS[b & 0xf]);
        }
        return sb.toString();
    }

    /**
     * Replaces every occurrence of a character.
     */
    public static String change(String s, char from, char to) {
        return s == null ? null : s.replace(from, to);
    }

    /**
     * Replaces every occurrence of a text (literal, case-sensitive).
     */
    public static String change(String s, String from, String to) {
        return JadeStringUtil.change(s, from, to, 0, false);
    }

    /**
     * Replaces every occurrence of a text found at or after startIndex. The text before startIndex
     * is kept as is.
     * 
     * @param s
     *            the text to change
     * @param from
     *            the text to look for
     * @param to
     *            the replacement (null counts as "")
     * @param startIndex
     *            the position where the search starts
     * @param ignoreCase
     *            true to find from in any case
     * @return the changed text, or null for null
     */
    public static String change(String s, String from, String to, int startIndex, boolean ignoreCase) {
        // A null or empty search text returns s untouched. An empty text would otherwise match at
        // the same position on every pass and the loop would never advance.
        if ((s == null) || JadeStringUtil.isEmpty(from)) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int last = 0;
        // A negative startIndex is clamped to 0. Because last starts at 0, everything before the
        // first match, including the text ahead of startIndex, is copied unchanged.
        int i = JadeStringUtil.indexOf(s, from, Math.max(0, startIndex), ignoreCase);
        while (i >= 0) {
            sb.append(s, last, i).append(to == null ? "" : to);
            // The search resumes after the replaced text, so the replacement is never rescanned
            // and matches do not overlap: "aaa" with "aa" replaced by "b" gives "ba".
            last = i + from.length();
            i = JadeStringUtil.indexOf(s, from, last, ignoreCase);
        }
        // Copies the tail after the last match, or the whole text when nothing matched.
        return sb.append(s, last, s.length()).toString();
    }

    /**
     * Tests whether a text contains another (case-sensitive).
     */
    public static boolean contains(String s, String part) {
        return JadeStringUtil.indexOf(s, part) >= 0;
    }

    /**
     * Tests whether a text contains another, in any case when ignoreCase is true.
     */
    public static boolean contains(String s, String part, boolean ignoreCase) {
        return JadeStringUtil.indexOf(s, part, ignoreCase) >= 0;
    }

    /**
     * Tests whether the value equals one element of the array (false for a null array).
     */
    public static boolean contains(String[] array, String value) {
        if (array != null) {
            for (String element : array) {
                // A null value matches a null element; otherwise the comparison is equals, which
                // is case-sensitive.
                if (value == null ? element == null : value.equals(element)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces accented letters by their plain form ("é" gives "e", "Ä" gives "A").
     */
    public static String convertSpecialChars(String s) {
        if (s == null) {
            return null;
        }
        // NFD splits each accented letter into its base letter plus combining marks, and \p{M}
        // deletes those marks. Characters with no decomposition are kept as they are.
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * Returns a text made of the given number of spaces.
     */
    public static String createBlankString(int length) {
        // A zero or negative length gives "".
        return JadeStringUtil.fill("", ' ', length);
    }

    /**
     * Null-safe suffix test (case-sensitive).
     */
    public static boolean endsWith(String s, String suffix) {
        return JadeStringUtil.endsWith(s, suffix, false);
    }

    /**
     * Null-safe suffix test, in any case when ignoreCase is true.
     */
    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        // The length test keeps the start offset passed to regionMatches from going negative. An
        // empty suffix always matches.
        return (s != null) && (suffix != null) && (s.length() >= suffix.length())
                && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /**
     * Null-safe equality: two nulls are equal, null and a text are not.
     */
    public static boolean equals(String a, String b, boolean ignoreCase) {
        if ((a == null) || (b == null)) {
            // When either side is null, reference equality gives true only if both are null.
            return a == b;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /**
     * Pads a text on the right with the given character up to width. A longer text is returned
     * unchanged, null counts as "".
     */
    public static String fill(String s, char c, int width) {
        StringBuilder sb = new StringBuilder(s == null ? "" : s);
        // A width at or below the current length adds nothing, so fill never cuts the text.
        while (sb.length() < width) {
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Replaces the placeholders %0, %1, ... of the template by values[0], values[1], ...
     */
    public static String fillStringTemplate(String template, String[] values) {
        String result = template;
        if (values != null) {
            // highest index first, so that %1 does not eat the start of %10
            for (int i = values.length - 1; i >= 0; i--) {
                // A null value is replaced by "" through change, and a null template stays null.
                result = JadeStringUtil.change(result, "%" + i, values[i]);
            }
        }
        return result;
    }

    /**
     * Left-aligns a text in a field of the given width: shorter text is padded with spaces on the
     * right, longer text is cut to the width. Null counts as "".
     */
    public static String fillWithSpaces(String s, int width) {
        String result = JadeStringUtil.fill(s, ' ', width);
        // Because fill never shortens, only a text longer than width is cut here: "abcdef" in
        // width 4 gives "abcd". A negative width gives "" through the max with 0.
        return result.length() > width ? result.substring(0, Math.max(0, width)) : result;
    }

    /**
     * Pads a text on the left with '0' up to width ("7" gives "0007" for 4). A longer text is
     * returned unchanged, null counts as "".
     */
    public static String fillWithZeroes(String s, int width) {
        StringBuilder sb = new StringBuilder(s == null ? "" : s);
        while (sb.length() < width) {
            // Zeroes go in front of whatever the text holds, with no sign handling: "-7" in width
            // 4 gives "00-7".
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * Returns the text with its first character in upper case.
     */
    public static String firstLetterToUpperCase(String s) {
        if (JadeStringUtil.isEmpty(s)) {
            return s;
        }
        // Only the first char is changed; the rest keeps its case.
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Turns hex text (two digits per byte, any case) into bytes: the reverse of byte2hex.
     */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex == null) {
            return null;
        }
        // Each byte takes two characters, so a text of odd length leaves its last character
        // unread: "abc" yields one byte.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Parsing gives 0 to 255, and the cast wraps the upper half: "ff" gives 255, stored as
            // byte -1, which byte2hex renders back as "ff". A pair that is not hex throws
            // NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Position of a character, -1 if absent or if the text is null.
     */
    public static int indexOf(String s, char c) {
        return s == null ? -1 : s.indexOf(c);
    }

    /**
     * Position of a text (case-sensitive), -1 if absent or if either is null.
     */
    public static int indexOf(String s, String part) {
        return JadeStringUtil.indexOf(s, part, false);
    }

    /**
     * Position of a text, in any case when ignoreCase is true; -1 if absent or if either is null.
     */
    public static int indexOf(String s, String part, boolean ignoreCase) {
        return JadeStringUtil.indexOf(s, part, 0, ignoreCase);
    }

    /**
     * Core search behind every indexOf, contains and change overload. The case-sensitive path
     * delegates to String.indexOf. The case-insensitive path tests each window with regionMatches
     * ignoring case, so neither text is lower-cased or copied.
     */
    private static int indexOf(String s, String part, int from, boolean ignoreCase) {
        if ((s == null) || (part == null)) {
            return -1;
        }
        if (!ignoreCase) {
            return s.indexOf(part, from);
        }
        // The last start worth testing is s.length() - part.length(). When part is longer than s
        // the loop does not run and -1 is returned.
        for (int i = from; i <= s.length() - part.length(); i++) {
            if (s.regionMatches(true, i, part, 0, part.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position of the first character of s that is not among the allowed characters, -1 if all are
     * allowed. With ignoreCase, a letter is allowed in either case.
     */
    public static int indexOfAnyBut(String s, String allowedChars, boolean ignoreCase) {
        if (s == null) {
            return -1;
        }
        // A null allowed set allows nothing, so any non-empty s returns 0.
        String allowed = allowedChars == null ? "" : allowedChars;
        if (ignoreCase) {
            // Both sides are lower-cased once, so that a plain indexOf per character can stand in
            // for a case-insensitive comparison.
            s = s.toLowerCase();
            allowed = allowed.toLowerCase();
        }
        for (int i = 0; i < s.length(); i++) {
            if (allowed.indexOf(s.charAt(i)) < 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position of the first character of s that is one of the given characters, -1 if none.
     */
    public static int indexOfAnyOf(String s, String chars) {
        if ((s != null) && (chars != null)) {
            for (int i = 0; i < s.length(); i++) {
                // Returns at the first hit, so the result is the lowest position in s, whatever
                // order chars lists the characters in.
                if (chars.indexOf(s.charAt(i)) >= 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * True for null, "" and a text made only of whitespace.
     */
    public static boolean isBlank(String s) {
        // trim removes every char up to ' ', so tabs and line breaks count as blank too.
        return (s == null) || (s.trim().length() == 0);
    }

    /**
     * True when the text is blank or holds a numeric zero ("0", "00", "0.0").
     */
    public static boolean isBlankOrZero(String s) {
        return JadeStringUtil.isDecimalEmpty(s);
    }

    /**
     * True when the text is blank or holds a decimal zero ("0", "0.00"). Text that is not a number
     * gives false.
     */
    public static boolean isDecimalEmpty(String s) {
        if (JadeStringUtil.isBlank(s)) {
            return true;
        }
        try {
            // signum ignores scale, so "0.00", "-0" and "0E3" all count as zero. "0,0" is not a
            // BigDecimal and gives false.
            return new BigDecimal(s.trim()).signum() == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when the text is not empty and made only of the digits 0-9.
     */
    public static boolean isDigit(String s) {
        if (JadeStringUtil.isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Only the ASCII digits 0 to 9 pass; signs, points and digits from other scripts fail.
            if ((s.charAt(i) < '0') || (s.charAt(i) > '9')) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for null and "" only: whitespace is not empty.
     */
    public static boolean isEmpty(String s) {
        return (s == null) || (s.length() == 0);
    }

    /**
     * True when the text is blank or holds an integer zero ("0", "000"). Other text gives false.
     */
    public static boolean isIntegerEmpty(String s) {
        if (JadeStringUtil.isBlank(s)) {
            return true;
        }
        try {
            // "000" and "+0" parse to zero and give true. "0.0" and numbers beyond the long range
            // fail to parse and give false.
            return Long.parseLong(s.trim()) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True for null and the text "null" in any case.
     */
    public static boolean isNull(String s) {
        return (s == null) || "null".equalsIgnoreCase(s);
    }

    /**
     * True when the text is a mask holding a wildcard: '*' (any run of characters) or '?' (one
     * character).
     */
    public static boolean isTemplate(String s) {
        return JadeStringUtil.indexOfAnyOf(s, "*?") >= 0;
    }

    /**
     * Last position of a character, -1 if absent or if the text is null.
     */
    public static int lastIndexOf(String s, char c) {
        return s == null ? -1 : s.lastIndexOf(c);
    }

    /**
     * Matches a value against a mask, '*' standing for any run of characters and '?' for one
     * character (case-sensitive). Null gives false.
     */
    public static boolean match(String value, String template) {
        if ((value == null) || (template == null)) {
            return false;
        }
        // Two cursors walk value (v) and template (t). starT remembers the position of the last
        // '*' seen, and starV the value position that star currently stops at, so that a mismatch
        // can retry with the star swallowing one more character.
        int v = 0;
        int t = 0;
        int starT = -1;
        int starV = 0;
        while (v < value.length()) {
            if ((t < template.length()) && ((template.charAt(t) == '?') || (template.charAt(t) == value.charAt(v)))) {
                v++;
                t++;
            } else if ((t < template.length()) && (template.charAt(t) == '*')) {
                // A star first matches nothing: its position is saved and the template moves past
                // it without consuming value.
                starT = t++;
                starV = v;
            } else if (starT >= 0) {
                // the last '*' takes one more character
                t = starT + 1;
                // Trace of "abc" against "a*c": 'a' matches, '*' is saved with starV=1, 'b' fails
                // against 'c', so the retry sets t=2 and v=2, and 'c' then matches.
                v = ++starV;
            } else {
                // A mismatch before any star cannot be recovered.
                return false;
            }
        }
        // Once the value is used up, only trailing stars may remain, since each can match nothing:
        // "ab" matches "ab**" but not "ab?".
        while ((t < template.length()) && (template.charAt(t) == '*')) {
            t++;
        }
        return t == template.length();
    }

    /**
     * Returns the number of segments of s separated by the separator (0 for null or "").
     */
    public static int numWords(String s, char separator) {
        // split keeps empty segments, so "a,,b" gives 3 and "," gives 2. "" is handled separately
        // and gives 0 rather than 1.
        return JadeStringUtil.isEmpty(s) ? 0 : JadeStringUtil.split(s, String.valueOf(separator)).size();
    }

    /**
     * "true"/"false" in any case (surrounding blanks ignored) give that value; anything else gives
     * the default.
     */
    public static boolean parseBoolean(String s, boolean def) {
        // null and blank text fall through both tests to the default. " TRUE " counts as true
        // after trimming.
        String value = s == null ? "" : s.trim();
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        return "false".equalsIgnoreCase(value) ? false : def;
    }

    /**
     * The byte value of the text, or the default when it cannot be read.
     */
    public static byte parseByte(String s, byte def) {
        try {
            // Catching RuntimeException also covers the NullPointerException from trimming a null
            // text. So null, blank, malformed and out-of-range input all give def: "200" gives def
            // because it exceeds the byte range.
            return Byte.parseByte(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * The double value of the text, or the default when it cannot be read.
     */
    public static double parseDouble(String s, double def) {
        try {
            // Same lenient pattern. Double.parseDouble also accepts forms such as "1e3" and "NaN".
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * The float value of the text, or the default when it cannot be read.
     */
    public static float parseFloat(String s, float def) {
        try {
            return Float.parseFloat(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * The int value of the text, or the default when it is null, blank or cannot be read.
     */
    public static int parseInt(String s, int def) {
        try {
            // Decimal text such as "1.5" is not an int and gives def.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * The long value of the text, or the default when it cannot be read.
     */
    public static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * The short value of the text, or the default when it cannot be read.
     */
    public static short parseShort(String s, short def) {
        try {
            return Short.parseShort(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * Removes length characters from position begin ("jdbc:jade:Main", 0, 10 gives "Main"). Out of
     * range positions are clamped.
     */
    public static String remove(String s, int begin, int length) {
        if (s == null) {
            return null;
        }
        // begin is clamped into 0..length, a negative length counts as 0, and the end stops at the
        // end of the text. remove("abc", 1, 10) gives "a", and remove("abc", -5, 1) gives "bc".
        int start = Math.min(Math.max(0, begin), s.length());
        int end = Math.min(s.length(), start + Math.max(0, length));
        return s.substring(0, start) + s.substring(end);
    }

    /**
     * Removes every occurrence of a character.
     */
    public static String removeChar(String s, char c) {
        // The CharSequence overload of replace removes literal matches; no regular expression is
        // involved.
        return s == null ? null : s.replace(String.valueOf(c), "");
    }

    /**
     * Removes the control characters (line breaks, tabs, ...).
     */
    public static String removeNonPrintableChars(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            // isISOControl covers U+0000 to U+001F and U+007F to U+009F, so ordinary spaces are
            // kept.
            if (!Character.isISOControl(s.charAt(i))) {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Right-justifies a text in the given width, padding with '0' on the left ("9" gives "09" for
     * 2). The text is not parsed, a longer text is returned unchanged.
     */
    public static String rightJustifyInteger(String s, int width) {
        return JadeStringUtil.fillWithZeroes(s, width);
    }

    /**
     * Splits a text on a separator text; empty parts are kept, so that n separators give n+1
     * parts. Null gives an empty list.
     */
    public static List<String> split(String s, String separator) {
        // A new list is built on every call, including the empty result for null.
        List<String> parts = new ArrayList<String>();
        if (s == null) {
            return parts;
        }
        // With no separator there is nothing to split on, so the whole text becomes one part.
        if (JadeStringUtil.isEmpty(separator)) {
            parts.add(s);
            return parts;
        }
        int last = 0;
        // The search is literal, unlike String.split, which takes a regular expression. Empty
        // trailing parts are kept: "a,b," gives "a", "b" and "".
        for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, last)) {
            parts.add(s.substring(last, i));
            last = i + separator.length();
        }
        parts.add(s.substring(last));
        return parts;
    }

    /**
     * Null-safe prefix test (case-sensitive).
     */
    public static boolean startsWith(String s, String prefix) {
        return JadeStringUtil.startsWith(s, prefix, false);
    }

    /**
     * Null-safe prefix test, in any case when ignoreCase is true.
     */
    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        // regionMatches returns false when prefix is longer than s, and an empty prefix always
        // matches.
        return (s != null) && (prefix != null) && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    /**
     * Removes the leading and trailing blanks, keeping inner ones.
     */
    public static String stripBlanks(String s) {
        return s == null ? null : s.trim();
    }

    /**
     * Removes every leading occurrence of a character ("007", '0' gives "7").
     */
    public static String stripLeading(String s, char c) {
        if (s == null) {
            return null;
        }
        int i = 0;
        while ((i < s.length()) && (s.charAt(i) == c)) {
            i++;
        }
        return s.substring(i);
    }

    /**
     * Removes the leading blanks only.
     */
    public static String stripLeadingBlanks(String s) {
        if (s == null) {
            return null;
        }
        int i = 0;
        // Uses the same rule as trim, every char up to ' ', so this removes the leading half of
        // what stripBlanks removes.
        while ((i < s.length()) && (s.charAt(i) <= ' ')) {
            i++;
        }
        return s.substring(i);
    }

    /**
     * Removes every trailing occurrence of a character ("a/b//", '/' gives "a/b").
     */
    public static String stripTrailing(String s, char c) {
        if (s == null) {
            return null;
        }
        int i = s.length();
        // Scans back from the end, so a text made only of c becomes "".
        while ((i > 0) && (s.charAt(i - 1) == c)) {
            i--;
        }
        return s.substring(0, i);
    }

    /**
     * The text from position begin; "" when begin is past the end.
     */
    public static String substring(String s, int begin) {
        // Passing the full length as the count always reaches the end after clamping.
        return s == null ? null : JadeStringUtil.substring(s, begin, s.length());
    }

    /**
     * At most length characters from position begin (the third argument is a length, not an end
     * index). Never throws: positions are clamped to the text.
     */
    public static String substring(String s, int begin, int length) {
        if (s == null) {
            return null;
        }
        int start = Math.min(Math.max(0, begin), s.length());
        // begin is clamped into 0..length, a negative count is treated as 0, and the end stops at
        // the end of the text. substring("abcdef", 4, 10) gives "ef", and substring("abc", 5, 2)
        // gives "".
        return s.substring(start, Math.min(s.length(), start + Math.max(0, length)));
    }

    /**
     * True only for "true" in any case.
     */
    public static boolean toBoolean(String s) {
        return JadeStringUtil.parseBoolean(s, false);
    }

    /**
     * The int value of the text, 0 when it cannot be read.
     */
    public static int toInt(String s) {
        return JadeStringUtil.parseInt(s, 0);
    }

    /**
     * List of the tokens separated by any of the delimiter characters (empty tokens are skipped).
     */
    public static List<String> tokenize(String s, String delimiters) {
        List<String> tokens = new ArrayList<String>();
        if (s != null) {
            // StringTokenizer merges runs of delimiters and drops leading and trailing ones, so
            // "a,,b," with "," gives "a" and "b".
            StringTokenizer tokenizer = new StringTokenizer(s, delimiters);
            while (tokenizer.hasMoreTokens()) {
                tokens.add(tokenizer.nextToken());
            }
        }
        return tokens;
    }

    /**
     * The long value of the text, 0 when it cannot be read.
     */
    public static long toLong(String s) {
        return JadeStringUtil.parseLong(s, 0);
    }

    /**
     * Null-safe lower-casing.
     */
    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase();
    }

    /**
     * "" for null, else the text itself.
     */
    public static String toNotNullString(String s) {
        return s == null ? "" : s;
    }

    /**
     * The short value of the text, 0 when it cannot be read.
     */
    public static short toShort(String s) {
        return JadeStringUtil.parseShort(s, (short) 0);
    }

    /**
     * Null-safe upper-casing.
     */
    public static String toUpperCase(String s) {
        return s == null ? null : s.toUpperCase();
    }

    /**
     * The blank-separated word at index (0-based), "" when there is none.
     */
    public static String word(String s, int index) {
        List<String> words = JadeStringUtil.tokenize(s, " \t\r\n");
        // Runs of spaces, tabs and line breaks count as one separator, so word("  a  b", 1) gives
        // "b". A negative or too-large index gives "".
        return (index >= 0) && (index < words.size()) ? words.get(index) : "";
    }

    /**
     * The segment at index (0-based) of s split on the separator, "" when there is none.
     */
    public static String word(String s, int index, char separator) {
        // Unlike the blank variant, empty segments count here: word("a,,b", 2, ',') gives "b", and
        // index 1 gives "".
        List<String> words = JadeStringUtil.split(s, String.valueOf(separator));
        return (index >= 0) && (index < words.size()) ? words.get(index) : "";
    }

    /**
     * Splits a text into words, a word being a run of characters from wordChars. With
     * keepSeparators, every other character is returned in order as a token of its own, so that the
     * tokens joined together give the text back.
     */
    public static List<String> words(String s, String wordChars, boolean keepSeparators) {
        List<String> words = new ArrayList<String>();
        if (s == null) {
            return words;
        }
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Word characters build up the current word; any other character ends it.
            if (wordChars.indexOf(c) >= 0) {
                word.append(c);
                continue;
            }
            // The pending word is flushed before the separator, so the tokens keep the order they
            // have in the text.
            if (word.length() > 0) {
                words.add(word.toString());
                word.setLength(0);
            }
            if (keepSeparators) {
                words.add(String.valueOf(c));
            }
        }
        // Flushes a word that runs to the end of the text. Example: "ab, c" with letters as
        // wordChars and keepSeparators gives "ab", ",", " " and "c".
        if (word.length() > 0) {
            words.add(word.toString());
        }
        return words;
    }

    /**
     * Private constructor: prohibits instances of this class.
     */
    private JadeStringUtil() {
    }
}
