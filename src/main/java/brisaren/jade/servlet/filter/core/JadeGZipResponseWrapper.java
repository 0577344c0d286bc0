/*
 * Lets the application write plain bytes or characters while the client receives gzip: the first
 * call to getOutputStream or getWriter builds a chain from the application's stream through a
 * GZIPOutputStream to the real response stream. Counters on both sides of the compressor measure
 * sizes before and after compression. The caller must call finishResponse once the application is
 * done, or the gzip trailer is never written. Length values from the application are dropped
 * because they describe uncompressed data.
 */
package brisaren.jade.servlet.filter.core;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Enveloppe de réponse qui compresse en "gzip" tout ce qui est écrit (flux ou writer) vers la réponse d'origine,
 * avec l'en-tête "Content-Encoding: gzip". {@link #finishResponse()} termine la compression; les tailles avant et
 * après compression sont alors connues.
 */
public final class JadeGZipResponseWrapper extends HttpServletResponseWrapper {
    /**
     * Bytes leaving the compressor, gzip header and trailer included; the value is complete only
     * after finishResponse.
     */
    private long compressedSize = 0L;
    private GZIPOutputStream gzip = null;
    private long originalSize = 0L;
    private ServletOutputStream stream = null;
    private PrintWriter writer = null;

    /**
     * @param response
     *            la réponse d'origine
     */
    public JadeGZipResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    private void createStream() throws IOException {
        final ServletOutputStream out = getResponse().getOutputStream();
        // The length is marked unknown since the compressed size is only known at the end; the
        // header is set before the GZIPOutputStream is built because its constructor already
        // writes the gzip header to the response stream, which may commit the response.
        getResponse().setContentLengthLong(-1);
        ((HttpServletResponse) getResponse()).setHeader("Content-Encoding", "gzip");
        gzip = new GZIPOutputStream(new OutputStream() {
            // Counting stream between the compressor and the response; the array write passes
            // whole blocks instead of single bytes. close is not overridden and OutputStream.close
            // does nothing, so the compressor never closes the response stream.
            @Override
            public void write(int b) throws IOException {
                compressedSize++;
                out.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                compressedSize += len;
                out.write(b, off, len);
            }

            @Override
            public void flush() throws IOException {
                out.flush();
            }
        });
        // Stream given to the application: it counts raw bytes and hands them to the compressor,
        // while readiness and write listeners are those of the real stream.
        stream = new ServletOutputStream() {
            @Override
            public void write(int b) throws IOException {
                originalSize++;
                gzip.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                originalSize += len;
                gzip.write(b, off, len);
            }

            @Override
            public boolean isReady() {
                return out.isReady();
            }

            @Override
            public void setWriteListener(WriteListener listener) {
                out.setWriteListener(listener);
            }
        };
    }

    /**
     * Termine la compression et envoie le reste de la réponse.
     * 
     * @throws IOException
     *             si l'écriture échoue
     */
    public void finishResponse() throws IOException {
        // The writer is flushed first so its buffered characters reach the compressor before
        // finish() writes the trailer; if no stream or writer was ever requested, gzip is null,
        // nothing is written and no gzip header was set.
        if (writer != null) {
            writer.flush();
        }
        if (gzip != null) {
            gzip.finish();
            gzip.flush();
        }
    }

    @Override
    public void flushBuffer() throws IOException {
        if (writer != null) {
            writer.flush();
        }
        if (gzip != null) {
            gzip.flush();
        }
        super.flushBuffer();
    }

    /**
     * @return la taille envoyée (compressée)
     */
    public long getCompressedSize() {
        return compressedSize;
    }

    /**
     * @return la taille écrite par l'application (non compressée)
     */
    public long getOriginalSize() {
        return originalSize;
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        if (writer != null) {
            // getWriter also creates the stream, so the writer is checked first to tell which of
            // the two was requested.
            throw new IllegalStateException("getWriter() has already been called");
        }
        if (stream == null) {
            createStream();
        }
        return stream;
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        if (writer == null) {
            if (stream != null) {
                throw new IllegalStateException("getOutputStream() has already been called");
            }
            createStream();
            // Characters are encoded with the wrapped response's character encoding; e.g. "été" in
            // UTF-8 is 5 bytes added to originalSize.
            writer = new PrintWriter(new OutputStreamWriter(stream, getCharacterEncoding()));
        }
        return writer;
    }

    @Override
    public void setContentLength(int len) {
        // la longueur donnée est celle avant compression
    }

    @Override
    public void setContentLengthLong(long len) {
        // la longueur donnée est celle avant compression
    }
}
