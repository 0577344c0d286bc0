package brisaren.jade.http;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Trace des connections HTTP <br>
 * Le tag "JadeHttpTraceTool" est accept dans le fichier "Jade.xml".
 * 
 * <pre>
 *  {@code
 * <utilities>
 * 	<utility
 * 		clazz="brisaren.jade.http.JadeHttpTraceTool">
 * 		<started>[true / false] ("false" par défaut)</started>
 * 		<filename>[nom du fichier] (le nom du service est utilisé par défaut)</filename>
 * 	</utility>
 * </utilities> }
 * </pre>
 */
public final class JadeHttpTraceTool extends JadeAbstractService {
    private static final String FALSE = "false";
    private static final String OUTPUT_FILENAME = "filename";
    private static JadeHttpTraceTool singleton = new JadeHttpTraceTool();
    private static final String STARTED = "started";
    private static final String TRUE = "true";

    /**
     * @return singleton
     */
    public static JadeHttpTraceTool getInstance() {
        return JadeHttpTraceTool.singleton;
    }

    /**
     * @return le nom du service
     */
    public static String getName() {
        return JadeHttpTraceTool.getInstance().toString();
    }

    /**
     * Retourne l'URL sous forme de String
     * 
     * @param o
     *            servlet request
     * @return l'URL de la requête
     */
    protected static String getURL(Object o) {
        // Reads the request only through reflection, so any object with methods named like a
        // servlet request's works. Each part is fetched on its own, and a failing part is left
        // empty instead of aborting the URL.
        String params = "";
        try {
            boolean first = true;
            // Only parameter values are URL-encoded, not names. For example, a=1 and b="x y" give
            // "?a=1&b=x+y".
            Enumeration paramEnum = (Enumeration) o.getClass().getMethod("getParameterNames").invoke(o);
            while (paramEnum.hasMoreElements()) {
                String element = (String) paramEnum.nextElement();
                if (first) {
                    params = "?";
                    first = false;
                } else {
                    params = params + "&";
                }
                params = params + element + "=" + URLEncoder.encode(((String) o.getClass()
                        .getMethod("getParameter", new Class[] { String.class }).invoke(o,
                        new Object[] { element })));
            }
        } catch (Exception e) {
            // Any failure inside the loop drops the whole query string rather than keeping a
            // partial one.
            params = "";
        }
        String serverName = "";
        String serverPort = "";
        String contextPath = "";
        String servletPath = "";
        try {

            serverName = o.getClass().getMethod("getServerName").invoke(o).toString();
        } catch (Exception e) {
            JadeCodingUtil.catchException(JadeHttpTraceTool.class, "trace()", e);
        }
        try {

            serverPort = o.getClass().getMethod("getServerPort").invoke(o).toString();
        } catch (Exception e) {
            JadeCodingUtil.catchException(JadeHttpTraceTool.class, "trace()", e);
        }
        try {

            contextPath = o.getClass().getMethod("getContextPath").invoke(o).toString();
        } catch (Exception e) {
            JadeCodingUtil.catchException(JadeHttpTraceTool.class, "trace()", e);
        }
        try {

            servletPath = o.getClass().getMethod("getServletPath").invoke(o).toString();
        } catch (Exception e) {
            JadeCodingUtil.catchException(JadeHttpTraceTool.class, "trace()", e);
        }
        return "http://" + serverName + ":" + serverPort + contextPath + servletPath + params;
    }

    /**
     * @return vrai si le trace est activé
     */
    public static boolean isStarted() {
        return JadeHttpTraceTool.getInstance()._isStarted();
    }

    /**
     * Active la trace
     */
    public static void startTrace() {
        JadeHttpTraceTool.getInstance().setStarted(true);
    }

    /**
     * Stoppe la trace
     */
    public static void stopTrace() {
        JadeHttpTraceTool.getInstance().setStarted(false);
    }

    /**
     * Trace une connection HTTP. <br>
     * Le trace ne s'effectue que si le service est démarré via la méthode {@code setStarted}
     * 
     * @param o
     *            la requête servlet
     */
    public static void trace(Object o) {
        // A null request writes nothing and opens no statistics entry.
        if (o == null) {
            return;
        }
        JadeStatisticsCollect statEntry = null;
        // The statistics entry is created only if statistics are running at entry, and it is ended
        // at the bottom of the method.
        if (JadeStatistics.isStarted()) {
            statEntry = new JadeStatisticsCollect("HTTP_TRACE");
        }
        // getOutput() opens the file on the first traced request. It returns null when the file
        // name is blank or cannot be opened, and then nothing is written.
        if (JadeHttpTraceTool.isStarted() && (JadeHttpTraceTool.getInstance().getOutput() != null)) {
            try {
                // For an HttpServletRequest, getSession() creates a session when none exists yet.
                Object session = o.getClass().getMethod("getSession").invoke(o);
                Object sessionId = session.getClass().getMethod("getId").invoke(session);
                JadeHttpTraceTool.getInstance().getOutput().println("[" + sessionId + "]" + JadeHttpTraceTool.getURL(o));
                // Flushed after every line so each request is in the file immediately.
                JadeHttpTraceTool.getInstance().getOutput().flush();
            } catch (Exception e) {
                // Any failure is reported and swallowed, so tracing never throws to the caller.
                JadeCodingUtil.catchException(JadeHttpTraceTool.class, "trace()", e);
            }
        }
        // statEntry is non-null only when statistics were running at entry, so both checks are
        // needed in case statistics stopped meanwhile.
        if (JadeStatistics.isStarted() && (statEntry != null)) {
            statEntry.end();
        }
    }

    private PrintStream output = null;
    /**
     * Default name, used only until <filename> is read. It gets no log directory and no date
     * suffix, so it resolves against the working directory.
     */
    private String outputFilename = "JadeHttpTraceTool.txt";

    private boolean started = false;

    /**
     * Constructeur
     */
    private JadeHttpTraceTool() {
        super();
    }

    /**
     * @return vrai si le trace est activée
     */
    protected boolean _isStarted() {
        return started;
    }

    /**
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        // Closes the trace file if it is still open.
        shutdown();
        super.finalize();
    }

    /**
     * Ouvre le fichier de trace (si défini via {@code <filename>}), sinon ferme le flux courant.
     * 
     * @return le flux de sortie ou null
     */
    private PrintStream getOutput() {
        // The file name alone decides the stream's state. A non-blank name opens the file on first
        // call, and a failed open is retried on the next call. A blank name closes and clears any
        // open stream.
        if (!JadeStringUtil.isBlank(getOutputFilename())) {
            if (output == null) {
                try {
                    // ouverture du fichier
                    FileOutputStream fout = new FileOutputStream(getOutputFilename(), false);
                    // Opened with append=false, so an existing file of the same name is truncated.
                    output = new PrintStream(fout);
                } catch (Exception e) {
                    JadeLogger.warn(this, "Could not open output file (" + e.toString() + "): " + getOutputFilename());
                }
            }
        } else {
            // filename = null, on ferme le PrintStream courant si nécessaire
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    JadeLogger.warn(this, "Error while closing file (" + e.toString() + "): " + getOutputFilename());
                }
                output = null;
            }
        }
        return output;
    }

    /**
     * @return le nom du fichier dans lequel le trace est écrite
     */
    public String getOutputFilename() {
        return outputFilename;
    }

    /**
     * Initialisation du service
     * 
     * @param node
     *            les données XML
     * @exception JadeInitializationException
     *                initialisation impossible
     */
    @Override
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // Without configuration, defaults stay in place and tracing stays off.
        if (node == null) {
            return;
        }
        super.initialize(node);
        // Boucle sur toutes les propriétées
        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode == null) {
                continue;
            }
            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element element = (Element) currentNode;
                    // ********/ started /********
                    if (element.getNodeName().equalsIgnoreCase(JadeHttpTraceTool.STARTED)) {
                        String value = (element.getFirstChild() == null) ? null : element.getFirstChild().getNodeValue();
                        // Only the value "true" (any case) turns tracing on. Blank, "false" or any
                        // other value leaves it off, and unknown values also log a warning.
                        if (JadeStringUtil.isBlank(value) || value.equalsIgnoreCase(JadeHttpTraceTool.FALSE)) {
                            JadeHttpTraceTool.stopTrace();
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "  - " + JadeHttpTraceTool.STARTED + "=false");
                            }
                        } else if (value.equalsIgnoreCase(JadeHttpTraceTool.TRUE)) {
                            JadeHttpTraceTool.startTrace();
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "  - " + JadeHttpTraceTool.STARTED + "=true");
                            }
                        } else { // valeur inconnue
                            JadeHttpTraceTool.stopTrace();
                            JadeLogger
                                    .warn(this, "  - wrong value for tag <" + JadeHttpTraceTool.STARTED + "> ("
                                            + element.getFirstChild().getNodeValue() + ")");
                        }
                    } else // ********/ filename /********
                    if (element.getNodeName().equalsIgnoreCase(JadeHttpTraceTool.OUTPUT_FILENAME)) {
                        // The setter below resolves the directory and adds a date. The file itself
                        // is opened only at the first traced request.
                        if (element.getFirstChild() != null) {
                            setOutputFilename(element.getFirstChild().getNodeValue());
                        }
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "  - " + JadeHttpTraceTool.OUTPUT_FILENAME + "="
                                    + getOutputFilename());
                        }
                    }
                    break;
                default:
                    // On ne fait rien si ce n'est pas un élément
                    break;
            }
        }
    }

    /**
     * Définit le nom du fichier dans lequel le trace est écrite
     * 
     * @param filename
     *            le nom du fichier
     */
    protected void setOutputFilename(String filename) {
        // A name containing '/' or '\' is used as a path unchanged. A bare name is prefixed with
        // the log directory by plain concatenation, so that directory must end with a separator.
        // For example, "trace.txt" becomes logDir + "trace.txt".
        if ((filename == null) || (filename.indexOf('\\') != -1) || (filename.indexOf('/') != -1)) {
        } else {
            // le nom ne contient pas la localisation, celle-ci est donc le
            // "logDir"
            filename = Jade.getInstance().getLogDir() + filename;
        }
        // on rajoute la date au nom du fichier
        outputFilename = JadeFilenameUtil.addFilenameSuffixDate(filename);
    }

    /**
     * Active ou désactive la trace
     * 
     * @param started
     *            vrai pour activer la trace
     */
    protected void setStarted(boolean started) {
        // Only flips the flag; the file is opened later by getOutput().
        this.started = started;
    }

    /**
     * stoppe le service (ferme le fichier)
     */
    @Override
    public void shutdown() {
        // Clearing the field means a later trace reopens the file, truncating it.
        if (output != null) {
            try {
                output.close();
            } catch (Exception e) {
                JadeLogger.warn(this, "shutdown(): error while closing file (" + e.toString() + "): "
                        + getOutputFilename());
            }
            output = null;
        }
        super.shutdown();
    }

    /**
     * @return le nom de l'objet
     */
    @Override
    public String toString() {
        return "Brisaren JADE HTTP Trace Tool";
    }
}
