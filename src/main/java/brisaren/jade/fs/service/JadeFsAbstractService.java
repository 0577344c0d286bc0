package brisaren.jade.fs.service;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeAbstractVerbose;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.common.JadeVerboseComponentsService;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeService;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;
import brisaren.jade.url.JadeUrl;
import brisaren.jade.url.JadeUrlMalformedException;
import brisaren.jade.url.JadeUrlUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * Each public String method parses its arguments into JadeUrl and times the call while statistics
 * run. It then delegates to the protected abstract JadeUrl variant that a subclass implements.
 */
public abstract class JadeFsAbstractService extends JadeAbstractVerbose implements JadeFsService, JadeService {

    /**
     * Replaced by initialize and cleared by shutdown. getProperties returns this object itself, so
     * a reference taken before initialize still points to the old object.
     */
    private Properties properties = new Properties();

    /**
     * en cours de service ?
     */
    private boolean serviceStarted = false;

    /**
     * Constructor for JadeFsService.
     */
    protected JadeFsAbstractService() {
        super();
    }

    /**
     * Subclasses receive both URIs already parsed. The remote content is appended to local.
     */
    protected abstract void appendFile(JadeUrl local, JadeUrl remote) throws IOException;

    /**
     * Appende au fichier localFilename le contenu du fichier remoteFilename
     * 
     * @param localFilename
     *            nom du fichier local
     * @param remoteFilename
     *            nom du fichier distant
     * @throws IOException
     *             si la lecture ou l'écriture n'a pas réussi
     */
    @Override
    public final void appendFile(final String localFilename, final String remoteFilename) throws IOException {

        // A collect exists only while statistics are started. Otherwise col stays null and end()
        // is skipped.
        JadeStatisticsCollect col = null;
        if (JadeStatistics.isStarted()) {
            col = new JadeStatisticsCollect(getStatToken());
        }

        try {

            // Both URIs are parsed before the subclass is called, so a malformed remote name fails
            // before local is touched.
            final JadeUrl local = new JadeUrl();
            local.setUrl(localFilename);

            final JadeUrl remote = new JadeUrl();
            remote.setUrl(remoteFilename);

            this.appendFile(local, remote);
        } catch (final JadeUrlMalformedException e) {
            // The malformed URI error is rethrown as IOException carrying only e.toString(); the
            // original exception is not attached as cause.
            throw new IOException(e.toString());
        }

        // Reached only after a normal return; an exception thrown above skips end().
        if (col != null) {
            col.end();
        }
    }

    @Override
    public void cancelShutdown() {
        // vide par défaut.
    }

    protected abstract boolean createFolder(JadeUrl uri) throws IOException;

    /**
     * Créé un répertoir
     * 
     * @param uri
     *            URI du répertoir à créer
     * @throws IOException
     *             si une erreur est survenue
     */
    @Override
    @SuppressWarnings("boxing")
    public final void createFolder(final String uri) throws IOException {
        JadeStatisticsCollect col = null;
        if (JadeStatistics.isStarted()) {
            col = new JadeStatisticsCollect(getStatToken());
        }

        try {
            final JadeUrl remote = new JadeUrl();
            remote.setUrl(uri);

            // The returned boolean is dropped. Only an IOException reports a failure to the
            // caller.
            this.createFolder(remote);
        } catch (final JadeUrlMalformedException e) {
            throw new IOException(e.toString());
        }

        if (col != null) {
            col.end();
        }
    }

    protected abstract boolean delete(JadeUrl uri) throws IOException;

    /**
     * Supprime par URI.
     * 
     * @param filename
     *            URI de la ressource à supprimer
     * @throws IOException
     *             si une erreur intervient
     */
    @Override
    public final void delete(final String filename) throws IOException {
        JadeStatisticsCollect col = null;
        if (JadeStatistics.isStarted()) {
            col = new JadeStatisticsCollect(getStatToken());
        }

        try {
            final JadeUrl uri = new JadeUrl();
            uri.setUrl(filename);
            // As with createFolder, the boolean result is dropped and only an IOException signals
            // failure.
            this.delete(uri);
        } catch (final JadeUrlMalformedException e) {
            throw new IOException(e.toString());
        }

        if (col != null) {
            col.end();
        }
    }

    protected abstract boolean exists(JadeUrl url) throws IOException;

    /**
     * Renvoi l'existence ou non d'un fichier.
     * 
     * @param uri
     *            URI de la ressource à vérifier
     * @throws IOException
     *             si une erreur est survenue
     * @return vrai ou faux
     */
    @Override
    public final boolean exists(final String uri) throws IOException {
        JadeStatisticsCollect col = null;
        if (JadeStatistics.isStarted()) {
            col = new JadeStatisticsCollect(getStatToken());
        }

        boolean ret = false;

        try {
            final JadeUrl url = new JadeUrl();
            url.setUrl(uri);
            ret = this.exists(url);
        } catch (final JadeUrlMalformedException e) {
            throw new IOException(e.toString());
        }

        if (col != null) {
            col.end();
        }

        return ret;
    }

    /**
     * attributeName is passed unparsed; only the file name is checked as a JadeUrl.
     */
    protected abstract String getAttribute(JadeUrl remote, String name) throws IOException;

    /**
     * Valeur d'un attribut seulement
     * 
     * @param remoteFilename
     *            fichier dont en veut l'attribut
     * @param attributeName
     *            nom de l'attribut
     * @throws IOException
     *             si erreur de lecture
     * @return la valeur de l'attribut
     */
    @Override
    public final String getAttribute(final String remoteFilename, final String attributeName) throws IOException {
        JadeStatisticsCollect col = null;
        if (JadeStatistics.isStarted()) {
            col = new JadeStatisticsCollect(getStatToken());
        }

        String ret = null;

        try {
            final JadeUrl remote = new JadeUrl();
            remote.setUrl(remoteFilename);

            ret = this.getAttribute(remote, attributeName);
        } catch (final JadeUrlMalformedException e) {
            throw new IOException(e.toString());
        }

        if (col != null) {
            col.end();
        }

        return ret;
    }

    protected abstract Map<String, String> getAttributes(JadeUrl remote) throws IOException;

    /**
     * Mappe d'attributs seulement
     * 
     * @param remoteFilename
     *            fichier dont en veut les attributs
     * @throws IOException
     *             si erreur de lecture
     * @return une mappe d'attributs (String -> String)
     */
    @Override
    public final Map<String, String> getAttributes(final String remoteFilename) throws IOException {
        JadeStatisticsCollect col = null;
        if (JadeStatistics.isStarted()) {
            col = new JadeStatisticsCollect(getStatToken());
        }

        Map<String, String> ret = null;

        try {
            final JadeUrl remote = new JadeUrl();
            remote.setUrl(remoteFilename);

            ret = this.getAttributes(remote);
        } catch (final JadeUrlMalformedException e) {
            throw new IOException(e.toString());
        }

        if (col != null) {
            col.end();
        }

        return ret;
    }

    /**
     * Renvoi le nom du fichier contenu dans l'URI.
     * 
     * @param uri
     *            URI
     * @throws IOException
     *             si le nom n'est pas valide
     * @return le nom du fichier
     */
    @Override
    public final String getFileName(final String uri) throws IOException {
        JadeStatisticsCollect col = null;
        if (JadeStatistics.isStarted()) {
            col = new JadeStatisticsCollect(getStatToken());
        }

        String ret = null;

        try {
            final JadeUrl url = new JadeUrl();
            url.setUrl(uri);

            // Uses JadeUrl parsing alone; no subclass method is called here.
            ret = url.getFile();
        } catch (final JadeUrlMalformedException e) {
            throw new IOException(e.toString());
        }

        if (col != null) {
            col.end();
        }

        return ret;
    }

    protected abstract List<String> getFolderChildren(JadeUrl uri) throws IOException;

    /**
     * Liste le contenu du répertoir.
     * 
     * @param uri
     *            URI du répertoir à lister
     * @return nom des fichiers contenu dans le répertoire
     * @throws IOException
     *             si une erreur est survenue
     */
    @Override
    public final List<String> getFolderChildren(final String uri) throws IOException {
        JadeStatisticsCollect col = null;
        if (JadeStatistics.isStarted()) {
            col = new JadeStatisticsCollect(getStatToken());
        }

        List<String> ret = null;

        try {
            final JadeUrl url = new JadeUrl();
            url.setUrl(uri);

            ret = this.getFolderChildren(url);
        } catch (final JadeUrlMalformedException e) {
            throw new IOException(e.toString());
        }

        if (col != null) {
            col.end();
        }

        return ret;
    }

    protected abstract long getLastModifiedTime(JadeUrl url) throws IOException;

    /**
     * Obtient la dernière modification d'un fichier.
     * 
     * @param uri
     *            URI de la ressource à consulter.
     * @return la date de dernière modification
     * @throws IOException
     *             si une erreur est intervenue
     */
    @Override
    public final long getLastModifiedTime(final String uri) throws IOException {
        JadeStatisticsCollect col = null;
        if (JadeStatistics.isStarted()) {
            col = new JadeStatisticsCollect(getStatToken());
        }

        long ret = 0;

        try {
            final JadeUrl url = new JadeUrl();
            url.setUrl(uri);

            ret = this.getLastModifiedTime(url);
        } catch (final JadeUrlMalformedException e) {
            throw new IOException(e.toString());
        }

        if (col != null) {
            col.end();
        }

        return ret;
    }

    /**
     * Renvoi le nom du service (description)
     * 
     * @return le nom du service (description)
     */
    @Override
    public final String getName() {
        // The name is the statistics token, so both identify the service the same way.
        return getStatToken();
    }

    /**
     * Renvi les propriétés.
     * 
     * @return Renvi les propriétés.
     */
    public final Properties getProperties() {
        return properties;
    }

    protected abstract long getSize(JadeUrl uri) throws IOException;

    /**
     * Renvoi la taille du fichier associé à l'URI.
     * 
     * @param uri
     *            URI de la ressource à consulter.
     * @return la taille du fichier
     * @throws IOException
     *             si une erreur est survenue
     */
    @Override
    public final long getSize(final String uri) throws IOException {
        JadeStatisticsCollect col = null;
        if (JadeStatistics.isStarted()) {
            col = new JadeStatisticsCollect(getStatToken());
        }
        long ret = 0;

        try {
            final JadeUrl url = new JadeUrl();
            url.setUrl(uri);

            ret = this.getSize(url);
        } catch (final JadeUrlMalformedException e) {
            throw new IOException(e.toString());
        }

        if (col != null) {
            col.end();
        }

        return ret;

    }

    /**
     * Serves both as the statistics key and as getName().
     */
    protected abstract String getStatToken();

    /**
     * Initialisation du service. Les propriétés du noeud sont lues et deviennent les propriétés du service; les
     * valeurs de mots de passe sont masquées dans le log.
     * 
     * @param node
     *            le noeud XML de configuration du service
     * @throws JadeInitializationException
     *             si une erreur est survenue
     */
    @Override
    public void initialize(final Node node) throws JadeInitializationException {

        // A null node leaves properties, verbose and debug unchanged.
        if (node == null) {
            return;
        }

        try {
            // Replaces the whole properties object, so values from an earlier initialize are
            // discarded.
            this.properties = JadeXmlUtil.readNodeProperties(node);
        } catch (final JadeXmlReaderException e1) {
            throw new JadeInitializationException(e1);
        }

        // Read after the properties are replaced, so verbose and debug reflect this node.
        this.setVerbose(JadeStringUtil.toBoolean(getProperties().getProperty("verbose")));
        this.setDebug(JadeStringUtil.toBoolean(getProperties().getProperty("debug")));

        // Logging only; nothing in the loop changes the properties.
        for (final Map.Entry<Object, Object> e : getProperties().entrySet()) {

            if (!Jade.isSilent()) {
                // Keys containing password or pwd are fully masked. Other values go through
                // hidePassword before they are logged.
                if (JadeStringUtil.contains(e.getKey().toString(), "password", true)
                        || JadeStringUtil.contains(e.getKey().toString(), "pwd", true)) {
                    JadeLogger.info(this, "      - " + e.getKey() + "=********");
                } else {
                    JadeLogger.info(this, "      - " + e.getKey() + "="
                            + JadeUrlUtil.hidePassword(e.getValue().toString()));
                }
            }
        }
    }

    protected abstract boolean isFolder(JadeUrl uri) throws IOException;

    /**
     * Indique si l'URI désigne un répertoire.
     * 
     * @param uri
     *            URI de la ressource à vérifier
     * @throws IOException
     *             si une erreur est survenue
     * @return vrai ou faux
     */
    @Override
    public final boolean isFolder(final String uri) throws IOException {
        JadeStatisticsCollect col = null;
        if (JadeStatistics.isStarted()) {
            col = new JadeStatisticsCollect(getStatToken());
        }

        boolean ret = false;

        try {
            final JadeUrl url = new JadeUrl();
            url.setUrl(uri);
            ret = this.isFolder(url);
        } catch (final JadeUrlMalformedException e) {
            throw new IOException(e.toString());
        }

        if (col != null) {
            col.end();
        }

        return ret;

    }

    /**
     * Vrai si le service est en marche.
     * 
     * @return vrai si le service est en marche.
     * @see JadeService#isServiceStarted()
     */
    @Override
    public final boolean isServiceStarted() {
        return serviceStarted;
    }

    /**
     * Returns null by default.
     */
    @Override
    public String prepareForShutdown() {
        return null;
    }

    protected abstract String readFile(JadeUrl uri) throws IOException;

    /**
     * Lis le fichier distant
     * 
     * @param remoteFilename
     *            nom du fichier distant
     * @throws IOException
     *             si erreur de lecture
     * @return le contenu du fichier
     */
    @Override
    public final String readFile(final String remoteFilename) throws IOException {
        JadeStatisticsCollect col = null;
        if (JadeStatistics.isStarted()) {
            col = new JadeStatisticsCollect(getStatToken());
        }

        String ret = null;
        try {

            final JadeUrl remote = new JadeUrl();
            remote.setUrl(remoteFilename);

            ret = this.readFile(remote);
        } catch (final JadeUrlMalformedException e) {
            throw new IOException(e.toString());
        }

        if (col != null) {
            col.end();
        }

        return ret;
    }

    /**
     * newName is passed unparsed; only uri is checked as a JadeUrl.
     */
    protected abstract void rename(JadeUrl uri, String newName) throws IOException;

    /**
     * Renomme la resource associé à l'URI.
     * 
     * @param uri
     *            URI de la ressource à renommer.
     * @param newName
     *            Nouveau nom.
     * @throws IOException
     *             si une erreur est survenue
     */
    @Override
    public final void rename(final String uri, final String newName) throws IOException {
        JadeStatisticsCollect col = null;
        if (JadeStatistics.isStarted()) {
            col = new JadeStatisticsCollect(getStatToken());
        }

        try {
            final JadeUrl url = new JadeUrl();
            url.setUrl(uri);
            this.rename(url, newName);
        } catch (final JadeUrlMalformedException e) {
            throw new IOException(e.toString());
        }

        if (col != null) {
            col.end();
        }

    }

    @Override
    public void reset() {
        // Reset only shuts down. Properties stay empty and serviceStarted stays false until
        // initialize and start run again.
        this.shutdown();
    }

    /**
     * attributes is passed to the subclass unchanged, null included.
     */
    protected abstract void setAttributes(JadeUrl remote, Map<String, String> attributes) throws IOException;

    /**
     * Changes les attributs seulement (mappe d'attributs)
     * 
     * @param remoteFilename
     *            fichier dont on veut changer les attributs
     * @param attributes
     *            les nouveaux attributs
     * @throws IOException
     *             si erreur de lecture
     */
    @Override
    public final void setAttributes(final String remoteFilename, final Map<String, String> attributes)
            throws IOException {
        JadeStatisticsCollect col = null;
        if (JadeStatistics.isStarted()) {
            col = new JadeStatisticsCollect(getStatToken());
        }

        try {
            final JadeUrl remote = new JadeUrl();
            remote.setUrl(remoteFilename);

            this.setAttributes(remote, attributes);
        } catch (final JadeUrlMalformedException e) {
            throw new IOException(e.toString());
        }

        if (col != null) {
            col.end();
        }
    }

    /**
     * Unregisters from the verbose service, then clears the properties. start() registers again
     * but does not reload the properties.
     */
    @Override
    public void shutdown() {
        // désenregistre du verbose service
        JadeVerboseComponentsService.getInstance().unregisterComponent(this);
        this.getProperties().clear();
        serviceStarted = false;
    }

    /**
     * Paramètres de départ.
     * 
     * @see JadeService#start()
     */
    @Override
    public void start() throws JadeInitializationException {
        // enregistre le verbose service
        JadeVerboseComponentsService.getInstance().registerComponent(this);
        // Set after registration, so if registerComponent throws, isServiceStarted stays false.
        serviceStarted = true;
    }

    /**
     * Renvois le nom de la classe.
     * 
     * @return le nom de la classe
     */
    @Override
    public final String toString() {
        // Prints the concrete subclass name, not this abstract class.
        return this.getClass().getName();
    }

    /**
     * Here local is the source and remote the target, the opposite direction from appendFile.
     */
    protected abstract void writeFile(JadeUrl local, JadeUrl remote) throws IOException;

    /**
     * Enregistre le fichier localFilename en remoteFilename sur le serveur remote
     * 
     * @param localFilename
     *            nom du fichier local
     * @param remoteFilename
     *            nom du fichier distant
     * @throws IOException
     *             si erreur d'écriture
     */
    @Override
    public final void writeFile(final String localFilename, final String remoteFilename) throws IOException {

        JadeStatisticsCollect col = null;
        if (JadeStatistics.isStarted()) {
            col = new JadeStatisticsCollect(getStatToken());
        }

        try {
            final JadeUrl local = new JadeUrl();
            local.setUrl(localFilename);

            final JadeUrl remote = new JadeUrl();
            remote.setUrl(remoteFilename);
            this.writeFile(local, remote);
        } catch (final JadeUrlMalformedException e) {
            throw new IOException(e.toString());
        }

        if (col != null) {
            col.end();
        }
    }

}
