/*
 * A PrintStream that appends to one file and can be managed as a service: the constructor opens
 * the file, shutdown closes and clears the inherited out stream, and start reopens the same
 * absolute path in append mode. initialize only reads the verbose and debug flags and imports a
 * file through JadeXmlUtil; it does not touch the stream. Once out is null, PrintStream treats the
 * stream as closed, so writes between shutdown and start are dropped and only show up through
 * checkError.
 */
package brisaren.jade.common;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.patterns.JadeService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * PrintStream ecrivant en ajout dans un fichier, gere comme un service JADE.
 */
public class JadePrintStreamFile extends PrintStream implements JadeService {
    private static final String DEBUG = "debug";
    private static int instanceCount = 0;
    private static final String VERBOSE = "verbose";

    private String componentName = null;
    private boolean debug = false;
    private String filename = null;
    private boolean serviceStarted = false;
    private boolean verbose = false;

    public JadePrintStreamFile(String filename) throws IOException {
        this(filename, true);
    }

    public JadePrintStreamFile(String filename, boolean autoFlush) throws IOException {
        // Append mode keeps earlier content; a file that cannot be opened fails the constructor
        // with an IOException.
        super(new FileOutputStream(filename, true), autoFlush);

        File file = new File(filename);
        // Kept absolute so that start and toString refer to the full path.
        this.filename = file.getAbsolutePath();

        instanceCount++;

        // The counter is static, so the first instance is named
        // brisaren.jade.common.JadePrintStreamFile-1 and the second ends in -2.
        componentName = this.getClass().getName() + "-" + instanceCount;
    }

    /**
     * cancelShutdown
     */
    public void cancelShutdown() {
        // RIEN NE SE FAIT ICI
    }

    /**
     * getComponentName
     */
    public final String getComponentName() {
        return componentName;
    }

    protected final String getFilename() {
        return filename;
    }

    public final synchronized void initialize(Node node) throws JadeInitializationException {

        if (node == null) {
            return;
        }

        // Flags are read only when the node is an element; other node types leave them unchanged.
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            setVerbose(JadeStringUtil.parseBoolean(((Element) node).getAttribute(VERBOSE), false));
            setDebug(JadeStringUtil.parseBoolean(((Element) node).getAttribute(DEBUG), false));
        }

        try {
            JadeXmlUtil.importFile(node);
        } catch (JadeXmlReaderException e) {
            // Import failures are wrapped with this stream's toString, which names the file.
            throw new JadeInitializationException(this.toString() + " error", e);
        }
    }

    /**
     * isDebug
     */
    public final boolean isDebug() {
        return debug;
    }

    /**
     * isServiceStarted
     */
    public final boolean isServiceStarted() {
        return serviceStarted;
    }

    /**
     * isVerbose
     */
    public final boolean isVerbose() {
        return verbose;
    }

    /**
     * prepareForShutdown
     */
    public String prepareForShutdown() {
        // service ne peu pas attendre avant le stopper
        return null;
    }

    /**
     * reset method comment.
     */
    public final synchronized void reset() {
        // reset closes the stream, and it stays closed until start is called again.
        shutdown();
    }

    /**
     * setDebug
     */
    public final void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * setVerbose
     */
    public final void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * shutdown method comment.
     */
    public void shutdown() {
        // si flux existe
        if (out != null) {
            try {
                // fermeture du flux
                out.close();
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "shutdown()", e);
            }
            out = null;
        }

        // serviceStarted is cleared even when no stream was open.
        serviceStarted = false;
    }

    /**
     * start method comment.
     */
    public void start() throws JadeInitializationException {
        // cree les flux :
        if (out != null) {
            // Closing first means calling start twice leaves only one open handle on the file.
            shutdown();
        }

        try {
            // An open failure is wrapped and leaves serviceStarted false.
            out = new FileOutputStream(getFilename(), true);
        } catch (Exception e) {
            throw new JadeInitializationException(e);
        }

        // service demare
        serviceStarted = true;
    }

    public final String toString() {
        return getClass().getName() + "[" + getFilename() + "]";
    }
}
