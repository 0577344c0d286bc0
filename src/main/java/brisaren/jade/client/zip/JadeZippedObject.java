/*
 * Wraps a byte array in a Serializable holder that stores and returns the same array reference, so
 * the caller and the holder share it.
 */
package brisaren.jade.client.zip;

/**
 * A <code>JadeZippedObject</code> is a zipped object.<br>
 * 
 */
public class JadeZippedObject implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private byte[] bytes = null;

    public JadeZippedObject(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
