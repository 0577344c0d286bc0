/*
 * Runs a batch report process. A subclass supplies the abstract next, createDataSource,
 * beforeExecuteReport and beforeBuildReport hooks, and executeReport builds one JasperPrint per
 * pass of next() into the import manager. The export manager then writes the gathered documents to
 * a file, either every tailleLot documents or once at the end. Each exported file is registered as
 * an attached document of the process when the memory log holds no errors. The importer and
 * exporter are created lazily and replaced by setDocumentRoot, while documentInfo exists only
 * during a run.
 */
package brisaren.framework.printing.itext;

import brisaren.framework.printing.FWDocumentListener;
import brisaren.framework.printing.itext.api.FWIDocumentInterface;
import brisaren.framework.printing.itext.exception.FWIException;
import brisaren.framework.printing.itext.export.FWIExportManager;
import brisaren.framework.printing.itext.fill.FWIImportManager;
import brisaren.framework.printing.itext.fill.FWIImportParametre;
import brisaren.framework.printing.itext.types.FWIDocumentType;
import brisaren.framework.printing.itext.util.FWICompareDocumentName;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BProcess;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenServer;
import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.document.JadePublishDocumentInfo;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

public abstract class FWIDocumentManager extends BProcess implements FWIDocumentInterface {
    public final static String DEFAULT_FILE_NAME = "Brisaren";

    /**
     * Crée une ligne dont les clés sont les noms de colonnes et les valeurs les éléments du vecteur.
     * 
     * @return java.util.Map
     * @param vRow java.util.Vector
     */
    public static final Map setNewRow(Vector vRow) {
        // Each key comes from FWIImportParametre.getCol(i), so element i of the vector is stored
        // under the column key for position i; an empty vector gives an empty map.
        Map row = new HashMap();

        for (int i = 0; i < vRow.size(); i++) {
            row.put(FWIImportParametre.getCol(i), vRow.get(i));
        }

        return row;
    }

    // Attributes
    private JadePublishDocumentInfo documentInfo = null;
    private transient FWDocumentListener documentListener = new FWDocumentListener();
    String documentTitle = "";
    /**
     * The manager fields are transient; after deserialization the exporter and importer are
     * rebuilt by their lazy getters.
     */
    private transient FWIExportManager exporter = new FWIExportManager();
    String filename = "";
    String fileTitle = "";
    boolean followDocs = false;
    private transient FWIImportManager importer = new FWIImportManager();

    boolean impressionParLot = false;
    boolean suivreProgression = false;

    /**
     * Number of documents per batch when impressionParLot is on; executeReport exports as soon as
     * its per-batch counter reaches this value.
     */
    int tailleLot = 500;
    /**
     * Base URL that getUrlFileName puts in front of the exported file's name; loadProperties sets
     * it at the start of every run, replacing any value given through setUrl.
     */
    String url = "";

    /**
     * Constructeur pour FWIDocumentManager.
     */
    public FWIDocumentManager() {
        try {
            // The default root is the package name component that JadeClassUtil extracts at
            // position 2 of the concrete class, followed by "Root". A failure is only reported
            // through JadeCodingUtil.
            setDocumentRoot(JadeClassUtil.extractPackageNameComponent(getClass(), 2) + "Root");
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "NEW", e);
        }
    }

    public FWIDocumentManager(BSession session, String rootApplication, String fileName) throws FWIException {
        super(session);
        // setDocumentRoot replaces both importer and exporter, so it runs before anything else
        // configures them.
        setDocumentRoot(rootApplication);
        filename = fileName;
    }

    public FWIDocumentManager(BProcess parent, String rootApplication, String fileName) throws FWIException {
        super(parent);
        setDocumentRoot(rootApplication);
        filename = fileName;
    }

    protected void _createDocumentInfo() {
        documentInfo = createDocumentInfo();
    }

    @Override
    protected void _executeCleanUp() {
        // The listener is aborted only on error; executeReport's finally block always ends
        // registration.
        if (isOnError()) {
            getDocumentListener().abort();
        }
    }

    @Override
    protected final boolean _executeProcess() {
        // The export name falls back from the given filename to the template name, then to "Doc".
        // For example, a blank filename with template "lettre" exports as "lettre".
        if (JadeStringUtil.isBlank(filename)) {
            if (!JadeStringUtil.isBlank(getTemplateFile())) {
                filename = getTemplateFile();
            } else {
                filename = "Doc";
            }
        }
        // The name is set once before the run, so every export of this run, whether per document
        // or per batch, uses it.
        getExporter().setExportFileName(filename);
        return executeReport();
    }

    @Override
    public final void addDocument(JasperPrint element) {
        getImporter().addDocument(element);
    }

    @Override
    public void afterBuildReport() {
    }

    @Override
    public void afterCreateDataSource() {
    }

    @Override
    public void afterExecuteReport() {
    }

    @Override
    public void afterPrintDocument() throws FWIException {
    }

    @Override
    public abstract void beforeBuildReport() throws FWIException;

    @Override
    public abstract void beforeExecuteReport() throws FWIException;

    @Override
    public boolean beforePrintDocument() {
        // Export proceeds only when the importer holds at least one document and the process is
        // not aborted, so an empty batch skips both export and registration.
        return ((size() > 0) && !isAborted());
    }

    @Override
    public abstract void createDataSource() throws Exception;

    @Override
    public final void deleteAllDocument() {
        getImporter().deleteAll();
        getExporter().deleteAll();
    }

    @Override
    public final JasperPrint deleteDocument(int index) throws ArrayIndexOutOfBoundsException {
        // The document is read before it is removed so it can be returned to the caller.
        JasperPrint obj = (JasperPrint) getImporter().get(index);
        getImporter().delete(index);
        return obj;
    }

    public final void DocumentSort() {
        // Sorts in place the list returned by the importer, by document name.
        Collections.sort(getDocumentList(), new FWICompareDocumentName());
    }

    public final void DocumentSort(Comparator c) {
        Collections.sort(getDocumentList(), c);
    }

    /**
     * Routine principale : exécute le traitement (run).
     */
    @Override
    public void execute() {
        run();
    }

    /**
     * Génère les documents tant que next() retourne true, imprime par lot si demandé, puis imprime et publie les
     * documents restants.
     */
    private boolean executeReport() {
        // Clears parameters left over from a previous run before any hook can set new ones.
        getImporter().clearParam();
        // Counts documents built since the last batch export, not since the start of the run.
        int numeroLot = 0;
        if (!isAborted()) {

            // A null id means the session's application; this sets the export path and URL and
            // registers fonts before any hook runs.
            loadProperties(null);
            try {

                // executer le process avant la generation
                if (!isAborted()) {
                    beforeExecuteReport();
                }

                // The abort flag is checked between every step, so an abort stops the current
                // document midway and then breaks out of the loop. A FWIException thrown by next()
                // itself is outside the inner try and ends the whole run.
                while (next()) {
                    numeroLot++;
                    // A fresh documentInfo is created for each document, so each batch
                    // registration uses the info of the last document built.
                    _createDocumentInfo();
                    try {
                        // récuperer les données
                        if (!isAborted()) {
                            createDataSource();
                        }

                        if (!isAborted()) {
                            // progressCounter runs up to three times per document (after data,
                            // after build, after the optional file export) and once more at the
                            // end.
                            progressCounter();

                            // executer le process aprés la recuperation des données
                            afterCreateDataSource();
                        }

                        if (!isAborted()) {
                            // executer le process avant la création du document
                            beforeBuildReport();
                        }

                        if (!isAborted()) {
                            // création du document
                            getImporter().setDocumentName(getDocumentTitle());
                            // Builds from the data source and parameters the hooks have set, under
                            // the current document title.
                            getImporter().createDocument();
                            progressCounter();
                        }

                        if (!isAborted()) {
                            // Exécuter le process après la création du document
                            afterBuildReport();
                        }

                        if (!isAborted() && isAutoCreatedToFile()) {
                            // Impression du dernier document créé dans un fichier
                            imprimerLastDocument();
                            progressCounter();
                        }

                        if (!isAborted()) {
                            // IMPRESSION PAR LOT DE N DOCUMENTS
                            if (isImpressionParLot() && (numeroLot >= getTailleLot())) {
                                // reset le compteur
                                numeroLot = 0;
                                // executer le process avant l'impression
                                if (beforePrintDocument()) {
                                    // Impression des documents
                                    returnDocument();
                                    // executer le process aprées l'impression
                                    afterPrintDocument();
                                    // Registration needs an error-free memory log, but the
                                    // document list is cleared either way, together with the
                                    // exporter's content.
                                    if (!getMemoryLog().hasErrors()) {
                                        super.registerAttachedDocument(getDocumentInfo(), getExporter()
                                                .getExportNewFilePath());
                                    }

                                    deleteAllDocument();
                                }
                            }
                        } else {
                            // Once aborted, the loop stops; the steps after the loop check
                            // isAborted again.
                            break;
                        }
                    } catch (FWIException iex) {
                        // A FWIException from one document is logged and the loop moves on to
                        // next(); any other exception reaches the outer catch and ends the run
                        // with false.
                        JadeLogger.warn(this, iex);
                    }
                }

                // executer le process avant l'impression
                if (!isAborted()) {
                    // Exports whatever remains. When the count is an exact multiple of tailleLot
                    // (e.g. 1000 documents with batches of 500), the list is already empty,
                    // beforePrintDocument returns false, and nothing more is registered.
                    if (beforePrintDocument()) {
                        // Impression des documents
                        returnDocument();
                        // executer le process aprées l'impression
                        afterPrintDocument();
                        // si aucune erreur n'est survenue, publication du document
                        if (!getMemoryLog().hasErrors()) {
                            super.registerAttachedDocument(getDocumentInfo(), getExporter().getExportNewFilePath());
                        }
                    }
                }

                // executer le process aprés l'affichage
                if (!isAborted()) {
                    afterExecuteReport();
                    progressCounter();
                }

                // True even if some documents were skipped after a FWIException.
                return true;
            } catch (Exception e) {
                JadeLogger.warn(this, e);
                return false;
            } finally {
                // Always runs, so registration ends and documentInfo is dropped; getDocumentInfo
                // returns null outside a run.
                getDocumentListener().endRegistering();
                documentInfo = null;
            }
        } else {
            return false;
        }
    }

    @Override
    public final JRDataSource getDataSource() {
        return getImporter().getDataSource();
    }

    /**
     * return document info.
     *
     * @return {@link JadePublishDocumentInfo}
     */
    @Override
    public JadePublishDocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    @Override
    public final List getDocumentList() {
        return getImporter().getList();
    }

    public final FWDocumentListener getDocumentListener() {
        return documentListener;
    }

    @Override
    public final String getDocumentTitle() {
        return documentTitle;
    }

    @Override
    protected String getEMailObject() {
        // A non-blank fileTitle wins; otherwise the mail subject uses the document title.
        String documentFileTitle = JadeStringUtil.isBlank(getFileTitle()) ? getDocumentTitle() : getFileTitle();
        StringBuffer buffer = new StringBuffer("L'impression du document '");
        buffer.append(documentFileTitle);

        if (isOnError()) {
            buffer.append("' s'est terminée en erreur");
        } else {
            buffer.append("' s'est terminée avec succès");
        }

        return buffer.toString();
    }

    @Override
    public final FWIExportManager getExporter() {
        // Recreates the exporter after setDocumentRoot, setExporter(null) or deserialization left
        // it null.
        if (exporter == null) {
            exporter = new FWIExportManager();
        }
        return exporter;
    }

    public final String getFileTitle() {
        return fileTitle;
    }

    @Override
    public final FWIImportManager getImporter() {
        if (importer == null) {
            importer = new FWIImportManager();
        }
        return importer;
    }

    @Override
    public final int getTailleLot() {
        return tailleLot;
    }

    @Override
    public final String getTemplateFile() {
        return getImporter().getDocumentTemplate();
    }

    @Override
    public final String getTemplateProperty(JadePublishDocumentInfo docInfo, String propertyName) {
        return getImporter().getTemplateProperty(docInfo, propertyName);
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final String getUrlFileName() {
        File file = new File(getExporter().getExportNewFilePath());
        // A null URL counts as ""; only the file's name, without its directory, is appended. For
        // example, URL ".../work/" and path "/tmp/Doc.pdf" give ".../work/Doc.pdf".
        return ((getUrl() == null) ? "" : getUrl()) + file.getName();
    }

    @Override
    public final String imprimerDocument(JasperPrint print) throws FWIException {
        // Clearing first makes the export hold exactly this one print, dropping anything added to
        // the exporter earlier.
        getExporter().deleteAll();
        try {
            getExporter().add(print);
            getExporter().exportReport();
            return getExporter().getExportNewFilePath();
        } catch (Exception e) {
            throw new FWIException(e);
        }
    }

    @Override
    public final void imprimerDocument(JasperPrint print, OutputStream out) throws FWIException {
        getExporter().deleteAll();
        try {
            getExporter().add(print);
            getExporter().exportReport(out);
        } catch (Exception e) {
            throw new FWIException(e);
        }
    }

    @Override
    public final String imprimerLastDocument() throws FWIException {
        return imprimerDocument(getImporter().getDocument());
    }

    @Override
    public final void imprimerLastDocument(OutputStream out) throws FWIException {
        imprimerDocument(getImporter().getDocument(), out);
    }

    @Override
    public final String imprimerListDocument() throws FWIException {
        // Loads the importer's whole list into the exporter so all documents go into a single
        // export.
        getExporter().deleteAll();
        getExporter().addAll(getDocumentList());
        try {
            getExporter().exportReport();
            return getExporter().getExportNewFilePath();
        } catch (JRException e) {
            throw new FWIException(e);
        }
    }

    @Override
    public final void imprimerListDocument(OutputStream out) throws FWIException {
        getExporter().deleteAll();
        getExporter().addAll(getDocumentList());
        getExporter().exportReport(out);
    }

    public final List imprimerListHtmlDocument() throws FWIException {

        Iterator it = getDocumentList().iterator();
        // Keeps the current name and type so they can be put back after the HTML exports. Each
        // document is exported alone under its own name, so documents A and B give two paths in
        // list order.
        String backupName = getExporter().getExportFileName();
        FWIDocumentType backupType = getExporter().getTypeRequested();
        List listHtml = new ArrayList();
        getExporter().setExportFileType(FWIDocumentType.HTML);
        while (it.hasNext()) {
            JasperPrint doc = (JasperPrint) it.next();
            getExporter().setExportFileName(doc.getName());
            imprimerDocument(doc);
            listHtml.add(getExporter().getExportNewFilePath());

        }
        getExporter().setExportFileName(backupName);
        getExporter().setExportFileType(backupType);

        return listHtml;
    }

    @Override
    public final void insertDocument(int index, JasperPrint element) throws ArrayIndexOutOfBoundsException {
        getImporter().insert(index, element);
    }

    @Override
    public boolean isAutoCreatedToFile() {
        return false;
    }

    @Override
    public final boolean isDeleteOnExit() {
        return getExporter().isDeleteOnExit();
    }

    @Override
    public final boolean isFollowDocs() {
        return followDocs;
    }

    @Override
    public final boolean isImpressionParLot() {
        return impressionParLot;
    }

    @Override
    public final boolean isSuivreProgression() {
        return suivreProgression;
    }

    private void loadProperties(String applicationId) {
        try {
            if (applicationId == null) {
                applicationId = getSession().getApplicationId();
            }
            BApplication application = (BApplication) BrisarenServer.getCurrentSystem().getApplication(applicationId);
            // In follow-docs mode, the export root and URL come from the application's
            // "followDocsPath" and "urlFollowDocsPath" properties and files are kept. Otherwise
            // the URL is the Jade root URL plus the export application root plus "/work/".
            if (isFollowDocs()) {
                getExporter().setExportPathRoot(
                        ((BApplication) BrisarenServer.getCurrentSystem().getApplication(applicationId))
                                .getProperty("followDocsPath"));
                url = application.getProperty("urlFollowDocsPath");
                setDeleteOnExit(false);
            } else {
                url = Jade.getInstance().getRootUrl() + getExporter().getExportApplicationRoot() + "/work/";
            }

            // Fonts are registered again on every run.
            FWIFontManager.register();
        } catch (Exception e) {
            // A failure here is only logged; the run goes on with the earlier URL and export path.
            JadeLogger.warn(this, e);
        }

        try {

            // org.xml.sax.driver to provide the SAXParser class name.
            System.setProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
        } catch (Exception e) {
            JadeLogger.warn(this, e);
        }
    }

    @Override
    public abstract boolean next() throws FWIException;

    void progressCounter() {
        try {
            // Counts only when suivreProgression is on; a parent process gets the increment
            // instead of this one, and any exception is ignored.
            if (suivreProgression) {
                if (super.getParent() != null) {
                    super.getParent().incProgressCounter();
                } else {
                    super.incProgressCounter();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void returnDocument() throws FWIException {
        imprimerListDocument();
    }

    public final void setColumnHeader(int column, String text) {
        // Uses the same column key as setNewRow, so header i pairs with row value i.
        setParametres(FWIImportParametre.getCol(column), text);
    }

    @Override
    public final void setDataSource(Collection source) {
        // The first element decides between map and bean sources. The collection must be a
        // non-empty List: get(0) on an empty list throws IndexOutOfBoundsException, and a non-List
        // throws ClassCastException.
        Object obj = ((List) source).get(0);
        if (obj instanceof Map) {
            getImporter().setMapCollectionDataSource(source);
        } else {
            getImporter().setBeanCollectionDataSource(source);
        }
    }

    @Override
    public final void setDataSource(JRDataSource source) {
        getImporter().setDataSource(source);
    }

    @Override
    public final void setDataSource(Object[] source) {
        // Same choice for arrays; an empty array throws ArrayIndexOutOfBoundsException.
        Object obj = source[0];
        if (obj instanceof Map) {
            getImporter().setMapArrayDataSource(source);
        } else {
            getImporter().setBeanArrayDataSource(source);
        }
    }

    @Override
    public final void setDeleteOnExit(boolean newDeleteOnExit) {
        getExporter().setIsDeleteOnExit(newDeleteOnExit);
    }

    @Override
    public final void setDocumentList(List list) {
        // Replaces the importer's contents rather than adding to them.
        getImporter().deleteAll();
        getImporter().addAll(list);
    }

    public final void setDocumentListener(brisaren.framework.printing.FWDocumentListener newDocumentListener) {
        documentListener = newDocumentListener;
    }

    protected final void setDocumentRoot(String rootApplication) throws FWIException {
        // Setting the manager to null and then calling the getter builds a fresh one, so earlier
        // templates, parameters and documents are discarded.
        importer = null;
        getImporter().setImportPath(rootApplication);
        exporter = null;
        getExporter().setExportApplicationRoot(rootApplication);
    }

    @Override
    public final void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }

    @Override
    public final void setExporter(FWIExportManager export) {
        exporter = export;
    }

    public final void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    @Override
    public final void setFileType(brisaren.framework.printing.itext.types.FWIDocumentType newFileType) {
        getExporter().setExportFileType(newFileType);
    }

    @Override
    @Deprecated
    public final void setFileType(String newFileType) {
        // The string must match an FWIDocumentType constant name exactly; otherwise valueOf throws
        // IllegalArgumentException.
        getExporter().setExportFileType(FWIDocumentType.valueOf(newFileType));
    }

    @Override
    public final void setFollowDocs(boolean newFollowDocs) {
        followDocs = newFollowDocs;
    }

    @Override
    public final void setImporter(FWIImportManager document) {
        importer = document;
    }

    @Override
    public final void setImpressionParLot(boolean impressionParLot) {
        this.impressionParLot = impressionParLot;
    }

    @Override
    public final void setParametres(Map params) {
        getImporter().setParametre(params);
    }

    @Override
    public final void setParametres(Object key, Object value) {
        getImporter().setParametre(key, value);
    }

    @Override
    public final void setSuivreProgression(boolean suivreProgression) {
        this.suivreProgression = suivreProgression;
    }

    @Override
    public final void setTailleLot(int tailleLot) {
        this.tailleLot = tailleLot;
    }

    @Override
    public final void setTemplateFile(String documentTemplate) {
        getImporter().setDocumentTemplate(documentTemplate);
    }

    @Override
    public final void setUrl(String url) {
        this.url = url;
    }

    @Override
    public final int size() {
        return getImporter().size();
    }

}
