package brisaren.jade.log;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.w3c.dom.Node;

/**
 * <p>Creates an output file in the JADE logs directory where the exceptions and error
 * messages will be redirected by default to the log service.
 *
 * <br> Defines the log file service in jade.xml:
 * <pre>
 * &lt;service name="brisaren.jade.log.JadeLog"
 *           class="brisaren.jade.log.JadeLogFileJadeOut" /&gt;
 * </pre>
 * 
 */
public final class JadeLogFileJadeOut extends JadeLogPrintStream {

    // nom de base du fichier de sortie (sans le suffixe date)
    private static final String STD_OUTPUT_FILENAME_ROOT = "jadeOut";
    
    // extension du nom du fichier de sortie
    private static final String STD_OUTPUT_FILENAME_EXTENSION = ".log";
    
    private String filename = null;

    private PrintStream printStream = null;

    /**
     * Constructeur par défaut.
     */
    public JadeLogFileJadeOut() {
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
     * Retourne le nom du fichier de sortie.
     */
    public String getFilename() {
        return filename;
    }
    
    /**
     * Construit le nom du fichier de sortie
     */
    protected String getFileOutputName() {     
        // The name is "jadeOut", then the date suffix from JadeFilenameUtil, then ".log". A new
        // file is used whenever that suffix changes between initializations.
        StringBuffer outputFilename = new StringBuffer();
        outputFilename.append(STD_OUTPUT_FILENAME_ROOT);
        // concatène la date à la fin du nom du fichier
        outputFilename.append(JadeFilenameUtil.getDefaultFilenameSuffixDate());
        // extention du nom
        outputFilename.append(STD_OUTPUT_FILENAME_EXTENSION);
        
        return outputFilename.toString();
    }
    
    /**
     * @see JadeLogPrintStream#getPrintStream()
     */
    @Override
    protected PrintStream getPrintStream() {
        return printStream;
    }

    /**
     * Après l'initialisation, tous les messages d'erreur standard et exception seront
     * redirigées vers le fichier de sortie.
     * <br> L'application redirige les logs vers le répertoire des logs de JADE.
     *      si ce répertoire n'existe pas, l'application redirige les logs vers le répertoire
     *      de l'application.
     * @see brisaren.jade.patterns.JadeAbstractService#initialize(org.w3c.dom.Node)
     */
    @Override
    synchronized public void initialize(Node node) throws JadeInitializationException {
        if (node == null) {
            return;
        }

        // The base initialization runs first. This service reads no attributes from the node.
        super.initialize(node);

        // construit le nom du fichier de sortie
        String outputFilename = getFileOutputName();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "     - filename=" + outputFilename);
        }

        // détermine le répertoire de sortie
        String logRootDir = Jade.getInstance().getLogDir();
        File logDir = new File(logRootDir);
        // répertoire de log doit exister, sinon il faut essayer de le créer.
        if (!logDir.exists()
                && logDir.mkdir() 
                && !Jade.isSilent()) {
            JadeLogger.info(this, "   -> new log directory created: " + logDir.getAbsolutePath());
        }
        
        // le répertoire de log n'existe pas
        if (!logDir.exists()) {
            // utilise le répertoire par défaut de l'application
            logRootDir = Jade.getInstance().getHomeDir();
            logDir = new File(logRootDir);
            // répertoire par défaut n'existe pas
            // utilise le répertoire courant au démarrage de l'application
            if (!logDir.exists()) {
                // An empty prefix makes the file name relative, so setFilename resolves it against
                // the process working directory.
                logRootDir = "";
            } 
        } 

        try {
            // This is plain concatenation, so the directory must end with a separator. For
            // example, "/logs" would give "/logsjadeOut<suffix>.log". Appending is always on, so a
            // restart with the same suffix keeps earlier entries.
            setFilename(logRootDir + outputFilename, true);
        } catch (FileNotFoundException e) {
            throw new JadeInitializationException(this + " not initialized", e);
        }
        
        // message d'information de log service installé.
        info(this, "LOG ADAPTER INSTALLED");
    }

    /**
     * Sets the name of the log file.
     * <ul>
     *  <li>Ne fait rien si le nom est null.</li>
     *  <li>Ne fait rien si le nouveau nom est identique à l'ancien.</li>
     *  <li>Ferme le fichier de log si existant, puis en ouvre un nouveau.</li>
     *  <li>Utiliser la méthode getFilename() pour obtenir le nom du fichier 
     *      de sortie.</li>
     * </ul>
     * @param newFilename le nom du fichier de log.
     * @param append true = écrit à la fin du fichier.
     * @throws FileNotFoundException exception levée si un problème de fichier.
     */
    protected void setFilename(String newFilename, boolean append)
            throws FileNotFoundException {

        if (newFilename == null) {
            return;
        }
        if ((getFilename() != null) && (getFilename().equals(newFilename))) {
            return;
        }

        filename = newFilename;

        if (printStream != null) {
            printStream.close();
        }
        File file = new File(filename);
        filename = file.getAbsolutePath();
        
        // Unlike JadeLogFile, this does not echo the resolved name. initialize() has only logged
        // the unresolved one.
        printStream = new PrintStream(new FileOutputStream(filename, append));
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
        return "Brisaren JADE File JadeOut Log";
    }
}
