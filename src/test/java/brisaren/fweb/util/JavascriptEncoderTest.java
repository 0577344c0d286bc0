/*
 * Checks that JavascriptEncoder escapes quotes, backslashes, line ends, the line separator and a
 * closing script tag, and that null gives an empty string.
 */
package brisaren.fweb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JavascriptEncoderTest {

    @Test
    void encodesQuotesBackslashesAndLineEnds() {
        JavascriptEncoder encoder = JavascriptEncoder.getInstance();
        assertEquals("l\\'a \\\"b\\\" c\\\\d", encoder.encode("l'a \"b\" c\\d"));
        assertEquals("a\\r\\nb\\u2028", encoder.encode("a\r\nb\u2028"));
        // Only the opening angle bracket is escaped; the closing one is left as it is.
        assertEquals("\\u003c/script>", encoder.encode("</script>"));
        assertEquals("", encoder.encode(null));
    }
}
