package brisaren.jade.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class JadeReaderInputStream extends InputStream {
    private Reader delegate = null;
    private byte[] pending = new byte[0];
    private int pendingIndex = 0;

    public JadeReaderInputStream(Reader reader) {
        delegate = reader;
    }

    /**
     * Passes each char through as its code value, not as encoded bytes. -1 still marks the end.
     * A char whose code value does not fit in a byte is returned as its bytes in the platform charset.
     */
    @Override
    public int read() throws IOException {
        if (pendingIndex < pending.length) {
            return pending[pendingIndex++] & 0xFF;
        }
        int c = delegate.read();
        if (c <= 255) {
            return c;
        }
        StringBuilder chars = new StringBuilder().append((char) c);
        if (Character.isHighSurrogate((char) c)) {
            int low = delegate.read();
            if (low != -1) {
                chars.append((char) low);
            }
        }
        pending = chars.toString().getBytes();
        pendingIndex = 1;
        return pending[0] & 0xFF;
    }

}
