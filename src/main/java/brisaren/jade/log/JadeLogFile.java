package brisaren.jade.log;

import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Log service based on a file.
 * <p>
 *  If a filename already exists, the log system will append to this
 *  file unless the 'append' attribute is false. Filename should be an
 *  absolute path on the system.
 * </p>
 * <br>Defines the log file service in jade.xml :
 * <pre>
 * &lt;service name=&quot;brisaren.jade.log.JadeLog&quot;
 *           class=&quot;brisaren.jade.log.JadeLogFile&quot;&gt;
 *           &lt;attribute name=&quot;filename&quot; value=&quot;d:/mon/fichier/de/log&quot;/&gt;
 *           &lt;attribute name=&quot;append&quot; value=&quot;true&quot;/&gt;
 * &lt;/service&gt;
 * </pre>
 * 
 */
public final class JadeLogFile extends JadeLogPrintStream {

    private static final String APPEND = "append";
    private static final String FILENAME = "filename";

    private String filename = null;

    private PrintStream printStream = null;

    /**
     * Default constructor.
     */
    public JadeLogFile() {
        super();
    }

    /**
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        shutdown();
        super.finalize();
    }

    /**
     * @return the log filename.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * @see brisaren.jade.log.JadeLogPrintStream#getPrintStream()
     */
    @Override
    protected PrintStream getPrintStream() {
        return printStream;
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#initialize(org.w3c.dom.Node)
     */
    @Override
    synchronized public void initialize(Node node)
            throws JadeInitializationException {

        if (node == null) {
            return;
        }

        // The node must be an Element. Any other node type fails here with a ClassCastException.
        Element element = (Element) node;

        // try to get the attribute 'filename'
        String name = element.getAttribute(FILENAME);
        // filename is mandatory
        if (name == null) {
            throw new JadeInitializationException(this + " not initialized",
                    new JadeException("'filename' attribute is mandatory"));
        }
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "     - " + FILENAME + "=" + name);
        }
        
        // try to get the attribute 'append'
        boolean append = true;
        // Only the value "false", in any letter case, turns appending off. An absent, empty or
        // other value keeps appending.
        String appendText = element.getAttribute(APPEND);
        if (appendText != null
                && appendText.equalsIgnoreCase("false")) {
            append = false;
        }
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "     - " + APPEND + "=" + append);
        }
        
        try {
            // An unopenable file, for example one with a missing parent directory or no write
            // access, makes initialization fail rather than leave the service without a stream.
            setFilename(name, append);
        } catch (FileNotFoundException e) {
            throw new JadeInitializationException(this + " not initialized", e);
        }
        
        // message d'information de log service installé.
        info(this, "LOG ADAPTER INSTALLED");        
    }

    /**
     * Sets the name of the log file.
     * <ul>
     *  <li>Don't do anything if the provided name is null.</li>
     *  <li>Do nothing if the provided name is identical to the previous
     *      one, e.g. no modification.</li>
     *  <li>Closes the current file if any, otherwise create a new one
     *      from the provided filename.</li>
     *  <li>To get the absolute filename use getFilename().</li>
     * </ul>
     * @param newFilename the name of the log file.
     * @param append true = the log is written at end of file.
     * @throws FileNotFoundException
     * @see #getFilename()
     */
    public void setFilename(String newFilename, boolean append) 
            throws FileNotFoundException {
        
        if (newFilename == null) {
            return;
        }
        
        // The stored name is absolute after the first call. A relative name that resolves to the
        // same file therefore never matches, and the file is closed and reopened.
        if ((getFilename() != null) 
                && (getFilename().equals(newFilename))) {
            return;
        }

        filename = newFilename;

        // The old stream is closed before the new one is opened, so two log files are never held
        // open at the same time.
        if (printStream != null) {
            printStream.close();
        }
        File file = new File(filename);
        // The path is resolved against the working directory. For example, "logs/app.log" with
        // working directory /srv becomes /srv/logs/app.log.
        filename = file.getAbsolutePath();
        
        printStream = new PrintStream(new FileOutputStream(filename, append));
        
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - " + FILENAME + "=" + filename);
            JadeLogger.info(this, "    - " + APPEND + "=" + append);        
        }
    }
    
    /**
     * @see brisaren.jade.patterns.JadeAbstractService#shutdown()
     */
    @Override
    public void shutdown() {
        try {
            setFilename(null, true);
        } catch (FileNotFoundException e) {
            JadeCodingUtil.assertNotAccessible(this, "reset()", e.toString());
        }
        
        super.shutdown();
    }
        
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "Brisaren JADE File Log";
    }

}
