/*
 * Static helper that turns an object into text: standard Java serialization into a byte buffer,
 * then hexadecimal encoding. The text is always exactly twice as long as the serialized bytes,
 * e.g. 120 bytes give 240 characters.
 */
package brisaren.jade.serialization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Hex;

/**
 * Turns a serializable object into text that can travel in a page or a request parameter.
 * <p>
 * The default constructor is private, which means that the class can act as an
 * <i>utility class</i> to solely gather a bunch of related static methods.
 * </p>
 */
public final class JavaObjectSerializer {

    /**
     * Java serialization of the object, written as hexadecimal digits (two per byte). The reading
     * side decodes it with Hex.decodeHex and an ObjectInputStream.
     * 
     * @throws IOException
     *             if the object (or one of its fields) is not serializable
     */
    public static String convertObjectToHexa(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing before toByteArray flushes the data that ObjectOutputStream still buffers;
        // reading the array first could miss the end of the stream.
        out.close();
        return Hex.encodeHexString(bytes.toByteArray());
    }

    private JavaObjectSerializer() {
        super();
    }
}
