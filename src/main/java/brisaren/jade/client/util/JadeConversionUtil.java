/*
 * Stateless static converters between arrays, lists, byte arrays, Java serialization, properties
 * and text. Most methods return null for null input instead of throwing. toBytes(Object) and
 * fromBytes form a round trip through ObjectOutputStream and ObjectInputStream.
 */
package brisaren.jade.client.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * Conversions between arrays, lists, bytes and texts.
 * <p>
 * The default constructor is private: the class only gathers static methods.
 * </p>
 * 
 */
public final class JadeConversionUtil {

    /**
     * Returns a copy of the array (same element type), so that later changes to one array do not
     * alter the other.
     * 
     * @return the copy, or null for null
     */
    public static <T> T[] copy(T[] array) {
        // clone is shallow: the element objects are shared, and only the array slots are
        // independent.
        return array == null ? null : array.clone();
    }

    /**
     * Deserializes an object serialized by toBytes(Object).
     */
    public static Object fromBytes(byte[] bytes) throws IOException, ClassNotFoundException {
        if (bytes == null) {
            return null;
        }
        // try-with-resources closes the stream even when readObject fails; the serialized class
        // must be loadable here, otherwise ClassNotFoundException is thrown.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        }
    }

    /**
     * Concatenates two arrays: null when both are null, the other one when one is null.
     */
    public static String[] merge(String[] a, String[] b) {
        if ((a == null) || (b == null)) {
            // When one side is null, the other array itself is returned rather than a copy, so
            // later changes to the result reach the caller's array.
            return a == null ? b : a;
        }
        // copyOf sizes the result and fills it with a; e.g. a of length 2 and b of length 3 give 5
        // slots, with b placed from index 2.
        String[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Unboxes a list of bytes (null for null).
     */
    public static byte[] toBytes(List<Byte> bytes) {
        if (bytes == null) {
            return null;
        }
        byte[] result = new byte[bytes.size()];
        for (int i = 0; i < result.length; i++) {
            // Unboxing requires every element to be non-null.
            result[i] = bytes.get(i).byteValue();
        }
        return result;
    }

    /**
     * Serializes an object (null for null).
     */
    public static byte[] toBytes(Object serializable) throws IOException {
        if (serializable == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray is read, which flushes the data buffered by
        // ObjectOutputStream.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(serializable);
        }
        return bytes.toByteArray();
    }

    /**
     * Returns a new mutable list holding the elements of the array in order: callers may add to
     * it or sort it. Null gives an empty list.
     */
    public static <T> List<T> toList(T[] array) {
        // Copying into an ArrayList avoids the fixed-size list returned by Arrays.asList, which
        // rejects add.
        return array == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(array));
    }

    /**
     * One-line rendering of a list for log messages, such as "[a, b]".
     */
    public static String toLogString(List<?> list) {
        return String.valueOf(list);
    }

    /**
     * One-line rendering of an array for log messages, such as "[a, b]".
     */
    public static String toLogString(Object[] array) {
        return Arrays.toString(array);
    }

    /**
     * Reads command-line arguments of the form key=value into properties. An argument without '='
     * gives the key with an empty value.
     */
    public static Properties toProperties(String[] args) {
        Properties properties = new Properties();
        if (args != null) {
            for (String arg : args) {
                // Only the first '=' splits the argument, so "a=b=c" gives key a and value "b=c";
                // the key is trimmed but the value keeps its blanks, and a repeated key keeps its
                // last value.
                int i = arg.indexOf('=');
                if (i < 0) {
                    properties.setProperty(arg.trim(), "");
                } else {
                    properties.setProperty(arg.substring(0, i).trim(), arg.substring(i + 1));
                }
            }
        }
        return properties;
    }

    /**
     * Reads the whole stream into a text (ISO-8859-1, as a servlet output stream prints it) and
     * closes it; null for a null stream.
     */
    public static String toString(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // transferTo copies until the end of the stream; the finally block closes the stream
            // even when reading fails.
            in.transferTo(out);
            // ISO-8859-1 maps each byte to exactly one char, so no input can fail to decode.
            return out.toString("ISO-8859-1");
        } finally {
            in.close();
        }
    }

    /**
     * Printable rendering of an array, such as "[a, b]".
     */
    public static String toString(Object[] array) {
        return Arrays.toString(array);
    }

    /**
     * Returns the elements of a collection as a String array, in iteration order.
     */
    public static String[] toStringArray(Collection<?> c) {
        // Every element must be a String; otherwise toArray throws ArrayStoreException.
        return c == null ? null : c.toArray(new String[c.size()]);
    }

    /**
     * Returns the first length bytes of an array (the array itself when it has exactly length
     * bytes).
     */
    public static byte[] truncateByteArray(byte[] b, int length) {
        if ((b == null) || (b.length == length)) {
            return b;
        }
        // The length is clamped to 0..b.length: e.g. 10 bytes with length 4 give 4 bytes, length
        // 20 gives a full copy of all 10, and -1 gives an empty array.
        return Arrays.copyOf(b, Math.min(b.length, Math.max(0, length)));
    }

    /**
     * Private constructor: prohibits instances of this class.
     */
    private JadeConversionUtil() {
    }
}
