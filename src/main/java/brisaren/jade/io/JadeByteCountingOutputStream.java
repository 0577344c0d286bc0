package brisaren.jade.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Décorateur permettant de compter le nombre de byte passant par l'output stream pour qu'à la fin, nous connaissions le nombre exacte de byte sans avoir à relire
 * tout le stream
 *
 */
public final class JadeByteCountingOutputStream extends OutputStream {

    /**
     * Total bytes written since construction. close() and flush() never reset it.
     */
    private int byteCount = 0;
    private OutputStream decoratedOS = null;

    public JadeByteCountingOutputStream(final OutputStream anotherOS) {
        if (anotherOS == null) {
            throw new NullPointerException(this.getClass().toString()
                    + " cannot decorate a null outputStream");
        }
        decoratedOS = anotherOS;
    }

    /**
     * @see java.io.OutputStream#close()
     */
    @Override
    public void close() throws IOException {
        decoratedOS.close();
    }

    /**
     * @see java.io.OutputStream#flush()
     */
    @Override
    public void flush() throws IOException {
        decoratedOS.flush();
    }

    /**
     * @return le nombre de byte transité
     */
    public int getCount() {
        return byteCount;
    }

    /**
     * @see java.io.OutputStream#write(byte[])
     */
    @Override
    public void write(final byte[] b) throws IOException {
        if (b == null) {
            throw new NullPointerException(this.getClass().toString()
                    + " cannot write a null byte array.");
        }
        // The count is raised only after the decorated stream accepted the bytes, so a write that
        // throws leaves the count unchanged.
        decoratedOS.write(b);
        byteCount += b.length;
    }

    /**
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(final byte[] b, final int off, final int len)
    throws IOException {
        if (b == null) {
            throw new NullPointerException(this.getClass().toString()
                    + " cannot write a null byte array.");
        }
        decoratedOS.write(b, off, len);
        // Adds len, not b.length, since only the slice starting at off is written: off=4, len=10
        // on a 100-byte array adds 10.
        byteCount += len;
    }

    /**
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(final int b) throws IOException {
        decoratedOS.write(b);
        byteCount++;
    }

}
