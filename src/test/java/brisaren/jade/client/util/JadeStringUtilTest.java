/*
 * Pins down the null-tolerant string helpers and the filename and class-name helpers built on
 * them: blank and zero tests, length-based substrings, replacement, padding, tokenizing,
 * case-aware searches, masks, parsing with defaults, and conversions. Most helpers answer null,
 * "", -1 or a default instead of throwing.
 */
package brisaren.jade.client.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class JadeStringUtilTest {

    @Test
    void filenameAndClassNameHelpersRelyOnIt() {
        // Backslashes become slashes, and trailing slashes are stripped, including repeated ones.
        assertEquals("a/b/c", JadeFilenameUtil.normalizePathSeparators("a\\b\\c"));
        assertEquals("a/b", JadeFilenameUtil.removeLastPathSeparator("a/b//"));
        // The package segment just before the class and the Impl suffix are removed: "a.b.FooImpl"
        // gives "a.Foo".
        assertEquals("a.Foo", JadeClassUtil.removePackageAndImplExtension("a.b.FooImpl"));
    }

    @Test
    void removingAUidSuffixAddsNoDotToANameWithoutExtension() {
        // The underscore and UID are cut off, and "doc" gets no trailing dot.
        assertEquals("dir/doc", JadeFilenameUtil.removeFilenameSuffixUID("dir/doc_123e4567-e89b-12d3-a456-426614174000"));
    }

    @Test
    void blankEmptyAndZeroTests() {
        assertTrue(JadeStringUtil.isBlank(null) && JadeStringUtil.isBlank("") && JadeStringUtil.isBlank(" \t"));
        assertTrue(JadeStringUtil.isEmpty(null) && JadeStringUtil.isEmpty(""));
        // isEmpty treats a space as content, whereas isBlank does not.
        assertFalse(JadeStringUtil.isEmpty(" "));
        // All zeros or blank count as integer-empty, while a letter does not.
        assertTrue(JadeStringUtil.isIntegerEmpty("000") && JadeStringUtil.isIntegerEmpty(" "));
        assertFalse(JadeStringUtil.isIntegerEmpty("7") || JadeStringUtil.isIntegerEmpty("abc"));
        assertTrue(JadeStringUtil.isBlankOrZero("0.0"));
        // a date is neither blank nor zero, and must not throw
        assertFalse(JadeStringUtil.isBlankOrZero("01.01.2020"));
        // The text "NULL" counts as null.
        assertTrue(JadeStringUtil.isNull("NULL"));
        assertFalse(JadeStringUtil.isDigit(""));
    }

    @Test
    void substringTakesALengthAndNeverThrows() {
        // an 8-character affiliate number split at position 7
        assertEquals("1234567", JadeStringUtil.substring("12345678", 0, 7));
        // The length is clipped at the end: start 7, length 2 on 8 characters gives "8".
        assertEquals("8", JadeStringUtil.substring("12345678", 7, 2));
        // A start past the end, or a negative length, gives "".
        assertEquals("", JadeStringUtil.substring("abc", 5));
        assertEquals("", JadeStringUtil.substring("abc", 0, -1));
        // remove cuts the 10 characters of "jdbc:jade:" from index 0.
        assertEquals("Main", JadeStringUtil.remove("jdbc:jade:Main", 0, 10));
        assertNull(JadeStringUtil.substring(null, 1));
    }

    @Test
    void changeReplacesEveryOccurrence() {
        assertEquals("a/b/c", JadeStringUtil.change("a\\b\\c", "\\", "/"));
        // The match is case-sensitive, so ".TIF" is kept.
        assertEquals("x.pdf.TIF", JadeStringUtil.change("x.tif.TIF", ".tif", ".pdf"));
        // from the start index on, in any case: the first " as " is kept
        assertEquals("select a as x from t u v", JadeStringUtil.change("select a as x from t AS u as v", " as ",
                " ", 10, true));
        assertNull(JadeStringUtil.change(null, "a", "b"));
        // %0 and %1 are replaced by the array entries at those indexes.
        assertEquals("gs -I/p -q", JadeStringUtil.fillStringTemplate("%0 -I%1 -q", new String[] { "gs", "/p" }));
    }

    @Test
    void fillAndPad() {
        assertEquals("   ", JadeStringUtil.fillWithSpaces(null, 3));
        // fillWithSpaces truncates a longer string, but fillWithZeroes leaves "12345" as it is.
        assertEquals("ab", JadeStringUtil.fillWithSpaces("abcd", 2));
        assertEquals("0007", JadeStringUtil.fillWithZeroes("7", 4));
        assertEquals("12345", JadeStringUtil.fillWithZeroes("12345", 4));
        // month key padded to a day 0 date
        assertEquals("20200100", JadeStringUtil.fill("202001", '0', 8));
        // Zeros are added on the left until the whole string is 6 characters long.
        assertEquals("0012.5", JadeStringUtil.rightJustifyInteger("12.5", 6));
        assertEquals("ab", JadeStringUtil.stripBlanks("  ab "));
        assertEquals("7", JadeStringUtil.stripLeading("007", '0'));
    }

    @Test
    void wordsRebuildTheText() {
        String sql = "select date, 'x y' from t";
        // The text is cut into runs of the given letters and runs of everything else; with true,
        // the other runs are kept, so joining the tokens rebuilds the text.
        List<String> tokens = JadeStringUtil.words(sql, "abcdefghijklmnopqrstuvwxyz", true);
        assertEquals(sql, String.join("", tokens));
        assertTrue(tokens.contains("date") && tokens.contains("'"));
        // With false, only the letter runs remain.
        assertEquals(Arrays.asList("a", "b"), JadeStringUtil.words("a, b", "ab", false));
    }

    @Test
    void splitTokenizeAndWord() {
        // split keeps the empty piece between two separators, while tokenize drops it.
        assertEquals(Arrays.asList("a", "", "b"), JadeStringUtil.split("a::b", ":"));
        assertEquals(Arrays.asList("12", "15"), JadeStringUtil.tokenize("12,,15", ","));
        // Two spaces still act as one separator.
        assertEquals("john", JadeStringUtil.word("john  doe", 0));
        // the last segment of the pattern names the child in each path
        int last = JadeStringUtil.numWords("/a/b/%", '/') - 1;
        assertEquals("c", JadeStringUtil.word("/a/b/c/d", last, '/'));
        // An index beyond the last segment gives "".
        assertEquals("", JadeStringUtil.word("/a", 5, '/'));
    }

    @Test
    void nullSafeSearches() {
        assertTrue(JadeStringUtil.contains("MyPassWord", "password", true));
        // A null text gives false, and the two-argument form is case-sensitive.
        assertFalse(JadeStringUtil.contains(null, "pwd", true) || JadeStringUtil.contains("ab", "B"));
        assertTrue(JadeStringUtil.contains(new String[] { "a", "b" }, "b"));
        assertFalse(JadeStringUtil.contains((String[]) null, "b"));
        assertFalse(JadeStringUtil.startsWith(null, "Address"));
        assertTrue(JadeStringUtil.startsWith("SetX", "set", true) && JadeStringUtil.endsWith("A.PDF", ".pdf", true));
        assertFalse(JadeStringUtil.endsWith("A.PDF", ".pdf"));
        assertFalse(JadeStringUtil.equals(null, "a", true));
        assertTrue(JadeStringUtil.equals("ALL", "all", true));
        // " from " is found at index 8 of "SELECT a FROM t" when case is ignored.
        assertEquals(8, JadeStringUtil.indexOf("SELECT a FROM t", " from ", true));
        assertEquals(-1, JadeStringUtil.indexOf(null, '@'));
        // This is the first position of any character from the set: the space at 1.
        assertEquals(1, JadeStringUtil.indexOfAnyOf("t (a)", " ("));
        // Every character is in the set once case is ignored, so the result is -1.
        assertEquals(-1, JadeStringUtil.indexOfAnyBut("AB1c", "abcdefghijklmnopqrstuvwxyz0123456789", true));
        // The '-' at index 1 is the first character outside the set.
        assertEquals(1, JadeStringUtil.indexOfAnyBut("A-B", "ab", true));
    }

    @Test
    void masks() {
        assertTrue(JadeStringUtil.isTemplate("*") && JadeStringUtil.match("jade_log", "jade*"));
        assertTrue(JadeStringUtil.match("jade_log", "*_l?g"));
        // '?' stands for exactly one character, so "jade?" needs one character after "jade", while
        // '*' matches any run.
        assertFalse(JadeStringUtil.match("ab", "a?c") || JadeStringUtil.match("jade", "jade?"));
    }

    @Test
    void parseFallsBackToTheDefault() {
        // Surrounding blanks are trimmed, and unparseable text yields the default.
        assertEquals(12, JadeStringUtil.parseInt(" 12 ", 0));
        assertEquals(5, JadeStringUtil.parseInt("x", 5));
        assertEquals(0L, JadeStringUtil.parseLong("", 0));
        assertEquals(1.5f, JadeStringUtil.parseFloat("1.5", 0));
        // "yes" is read as true.
        assertTrue(JadeStringUtil.parseBoolean("TRUE", false) && JadeStringUtil.parseBoolean("yes", true));
        assertFalse(JadeStringUtil.parseBoolean("false", true) || JadeStringUtil.toBoolean(null));
        assertEquals(0, JadeStringUtil.toInt(null));
    }

    @Test
    void conversions() {
        byte[] bytes = { 0x0f, (byte) 0xa0 };
        // Each byte becomes two lowercase hex digits, and parsing also accepts uppercase.
        assertEquals("0fa0", JadeStringUtil.byte2hex(bytes));
        assertArrayEquals(bytes, JadeStringUtil.hexStringToByteArray("0FA0"));
        // The accents are stripped from the letters.
        assertEquals("Elephant a", JadeStringUtil.convertSpecialChars("Éléphant à"));
        assertEquals("Name", JadeStringUtil.firstLetterToUpperCase("name"));
        // Carriage return, line feed and tab are all removed.
        assertEquals("abc", JadeStringUtil.removeNonPrintableChars("a\r\nb\tc"));
        assertEquals("19216801", JadeStringUtil.removeChar("192.168.0.1", '.'));
        assertNull(JadeStringUtil.toUpperCase(null));
        assertEquals("", JadeStringUtil.toNotNullString(null));
    }
}
