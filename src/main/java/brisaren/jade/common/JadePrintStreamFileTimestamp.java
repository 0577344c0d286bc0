/*
 * Works like JadePrintStreamFile, but the file name gets a suffix from
 * JadeFilenameUtil.addFilenameSuffixIpDateTime, a blank name falls back to JadeOut.txt, and
 * initialize can move output into another directory given by a path attribute. The suffixed name
 * is computed once, inside the super argument, by the static createFilename, which leaves it in
 * lastFilename for the constructor body to read right after super returns. initialize and start
 * both open getOutputFilename in append mode, so later restarts reuse the same suffixed name.
 */
package brisaren.jade.common;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Classe identique a JadePrintStreamFile.
 * De plus, un suffixe comprenant l'adresse IP de la machine et la date/heure est automatiquement ajoute au nom du fichier configure.
 */
public class JadePrintStreamFileTimestamp extends PrintStream implements JadeService {
    private static final String DEBUG = "debug";
    private static final String DEFAULT_FILENAME = "JadeOut.txt";

    private static int instanceCount = 0;
    private static String lastFilename = null;
    private static final String PATH = "path";
    private static final String VERBOSE = "verbose";

    private static String createFilename(String filename) {
        String name = filename;
        // A blank name is replaced by JadeOut.txt before the suffix is added.
        if (JadeStringUtil.isBlank(name)) {
            name = DEFAULT_FILENAME;
        }

        // Stored in a static field because the constructor needs the value after its super call,
        // and the super argument can only pass on the stream.
        lastFilename = JadeFilenameUtil.addFilenameSuffixIpDateTime(name);

        return lastFilename;
    }

    private String componentName = null;
    private boolean debug = false;
    private String filename = null;
    private String path = "";
    private boolean serviceStarted = false;
    private boolean verbose = false;

    public JadePrintStreamFileTimestamp(String filename) throws IOException {
        this(filename, true);
    }

    public JadePrintStreamFileTimestamp(String filename, boolean autoFlush) throws IOException {
        super(new FileOutputStream(createFilename(filename), true), autoFlush);

        // Reads the name that createFilename just set while the super argument was built.
        File file = new File(lastFilename);
        this.filename = file.getAbsolutePath();

        // Static counter, so instances are numbered -1, -2 and so on in creation order.
        instanceCount++;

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

    /**
     * @return the path
     */
    protected final String getPath() {
        return path;
    }

    private String getOutputFilename() {
        // With no path the suffixed constructor file is used; otherwise its base name goes under
        // path, so /app/out-X.txt with path /data/ gives /data/out-X.txt.
        if (JadeStringUtil.isBlank(path)) {
            return getFilename();
        }
        return getPath() + new File(getFilename()).getName();
    }

    public final synchronized void initialize(Node node) throws JadeInitializationException {

        if (node == null) {
            return;
        }

        // Flags are read only when the node is an element.
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            setVerbose(JadeStringUtil.parseBoolean(((Element) node).getAttribute(VERBOSE), false));
            setDebug(JadeStringUtil.parseBoolean(((Element) node).getAttribute(DEBUG), false));
        }

        try {
            JadeXmlUtil.importFile(node);
        } catch (JadeXmlReaderException e) {
            throw new JadeInitializationException(this.toString() + " error", e);
        }

        // From here the node must be an Element, and a missing path attribute reads as an empty
        // string, which leaves output on the constructor file.
        Element element = (Element) node;
        path = element.getAttribute(PATH);
        if (!JadeStringUtil.isBlank(path)) {
            // A trailing slash lets getOutputFilename concatenate directly: logs becomes logs/.
            if (!path.endsWith("/")) {
                path = path + "/";
            }

            if (!Jade.isSilent()) {
                JadeLogger.info(this, "     - path=" + getPath());
            }
        }

        // cree les flux :
        try {
            // initialize opens the stream itself, though serviceStarted stays false until start,
            // which closes this stream and opens the same target again.
            out = new FileOutputStream(getOutputFilename(), true);
        } catch (Exception e) {
            throw new JadeInitializationException(e);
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

        serviceStarted = false;
    }

    /**
     * start method comment.
     */
    public void start() throws JadeInitializationException {
        // cree les flux :
        if (out != null) {
            // Closing first keeps a second start from holding two handles on the file.
            shutdown();
        }

        try {
            out = new FileOutputStream(getOutputFilename(), true);
        } catch (Exception e) {
            throw new JadeInitializationException(e);
        }

        // service demare
        serviceStarted = true;
    }

    public final String toString() {
        // Shows the constructor file, not the path-adjusted output file.
        return getClass().getName() + "[" + getFilename() + "]";
    }
}
