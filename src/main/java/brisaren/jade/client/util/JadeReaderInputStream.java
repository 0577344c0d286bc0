package brisaren.jade.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class JadeReaderInputStream extends InputStream {
    private Reader delegate = null;

    public JadeReaderInputStream(Reader reader) {
        delegate = reader;
    }

    /**
     * Passes each char through as its code value, not as encoded bytes. -1 still marks the end.
     */
    @Override
    public int read() throws IOException {
        return delegate.read();
    }

}
