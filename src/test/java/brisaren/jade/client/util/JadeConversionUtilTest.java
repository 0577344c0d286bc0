/*
 * Covers the conversion helpers for arrays, lists, bytes and command-line properties, the numeric
 * string tests, and the equality of range definitions.
 */
package brisaren.jade.client.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;

class JadeConversionUtilTest {

    @Test
    void toListIsMutableAndCopyIsIndependent() {
        String[] array = { "b", "a" };
        // The returned list is growable, unlike a fixed-size Arrays.asList view.
        List<String> list = JadeConversionUtil.toList(array);
        list.add("c");
        assertEquals(Arrays.asList("b", "a", "c"), list);
        // A null array gives an empty list, not null.
        assertTrue(JadeConversionUtil.toList((String[]) null).isEmpty());
        String[] copy = JadeConversionUtil.copy(array);
        copy[0] = "z";
        // copy returns a new array, so writing to it leaves the source alone.
        assertEquals("b", array[0]);
        assertArrayEquals(new String[] { "x", "a" }, JadeConversionUtil.toStringArray(Arrays.asList("x", "a")));
    }

    @Test
    void mergeKeepsNullWhenBothAreNull() {
        String[] a = { "a" };
        // Both arguments null gives null; with one null, the other array is returned itself rather
        // than copied.
        assertNull(JadeConversionUtil.merge(null, null));
        assertSame(a, JadeConversionUtil.merge(null, a));
        assertArrayEquals(new String[] { "a", "b" }, JadeConversionUtil.merge(a, new String[] { "b" }));
    }

    @Test
    void bytes() throws Exception {
        assertEquals(Arrays.asList("a"), JadeConversionUtil.fromBytes(JadeConversionUtil.toBytes(Arrays.asList("a"))));
        // A list of Byte values becomes the matching primitive array.
        assertArrayEquals(new byte[] { 1, 2 }, JadeConversionUtil.toBytes(Arrays.asList((byte) 1, (byte) 2)));
        // Only the first n bytes are kept.
        assertArrayEquals(new byte[] { 1 }, JadeConversionUtil.truncateByteArray(new byte[] { 1, 2, 3 }, 1));
        // The ISO-8859-1 bytes of "héllo" come back as the same text.
        assertEquals("héllo", JadeConversionUtil.toString(new ByteArrayInputStream("héllo".getBytes("ISO-8859-1"))));
    }

    @Test
    void argumentsBecomeProperties() {
        // Each argument is split at its first '=', so "expr=x=1" gives x=1.
        Properties p = JadeConversionUtil.toProperties(new String[] { "classname=a.B", "expr=x=1", "verbose" });
        assertEquals("a.B", p.getProperty("classname"));
        assertEquals("x=1", p.getProperty("expr"));
        // A bare word carries no true value, so the flag stays at its default of false.
        assertFalse(JadeStringUtil.parseBoolean(p.getProperty("verbose"), false));
    }

    @Test
    void numericTests() {
        // Null and "0.00" both count as empty or zero, while non-numeric text counts as neither.
        assertTrue(JadeNumericUtil.isEmptyOrZero(null) && JadeNumericUtil.isEmptyOrZero("0.00"));
        assertFalse(JadeNumericUtil.isEmptyOrZero("abc"));
        assertTrue(JadeNumericUtil.isInteger("-12"));
        assertFalse(JadeNumericUtil.isInteger("1.5") || JadeNumericUtil.isInteger(" "));
        assertTrue(JadeNumericUtil.isNumeric("1.5"));
        // Only a dot separates decimals; "1,5" is not numeric.
        assertFalse(JadeNumericUtil.isNumeric("1,5"));
    }

    @Test
    void rangesWithTheSameBoundsAreEqual() {
        Set<JadeRangeDefinition> set = new HashSet<JadeRangeDefinition>();
        set.add(range("0192016800010000", "0192016800019999"));
        // A new range with the same bounds is found in the set, so equals and hashCode are based
        // on from and to.
        assertTrue(set.contains(range("0192016800010000", "0192016800019999")));
        // A missing upper bound makes the range differ.
        assertFalse(set.contains(range("0192016800010000", null)));
    }

    private static JadeRangeDefinition range(String from, String to) {
        JadeRangeDefinition range = new JadeRangeDefinition();
        range.setFrom(from);
        range.setTo(to);
        return range;
    }
}
