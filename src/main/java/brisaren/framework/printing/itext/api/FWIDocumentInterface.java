package brisaren.framework.printing.itext.api;

import brisaren.framework.printing.itext.exception.FWIException;
import brisaren.framework.printing.itext.export.FWIExportManager;
import brisaren.framework.printing.itext.fill.FWIImportManager;
import brisaren.framework.printing.itext.types.FWIDocumentType;
import brisaren.jade.publish.document.JadePublishDocumentInfo;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Contract for a printable document. The before/after methods are hooks around the build, execute,
 * data source and print steps, and the produced JasperPrint objects sit in a list that the
 * imprimer methods output.
 */
public interface FWIDocumentInterface extends FWIBaseDocumentInterface {

    /**
     * Ajouter un document à la collection.
     * 
     * @param document
     *            - Document.
     */
    public void addDocument(JasperPrint document);

    /**
     * Méthode appellée une fois le report créé.
     * 
     */
    public void afterBuildReport();

    /**
     * Supervision de la création de la dataSource.
     * 
     */
    public void afterCreateDataSource();

    /**
     * Méthode appellée une fois le report exécuté.
     * 
     */
    public void afterExecuteReport();

    /**
     * Supervision de l'impression.
     * 
     */
    public void afterPrintDocument() throws FWIException;

    /**
     * Méthode appellée avant la création du report.
     * 
     */
    public void beforeBuildReport() throws FWIException;

    /**
     * Méthode appellée avant l'exécution du report.
     * 
     */
    public void beforeExecuteReport() throws FWIException;

    /**
     * Supervision de l'impression.
     * 
     * @return boolean.
     */
    public boolean beforePrintDocument();

    /**
     * Creation de la dataSource,à enregistrer dans dans l'objet.
     * 
     */
    public void createDataSource() throws Exception;

    /**
     * Supprimer tout les documents à traiter.
     */
    public void deleteAllDocument();

    /**
     * Supprimer un docuement de la liste.
     * 
     * @param index
     * @return Element
     */
    public JasperPrint deleteDocument(int index) throws ArrayIndexOutOfBoundsException;

    /**
     * Routine principale.
     * 
     */
    public void execute();

    /**
     * Read side of the three setDataSource overloads. Whether a Collection, an Object[] or a
     * JRDataSource was given, the result is always returned as a JRDataSource.
     */
    public JRDataSource getDataSource();

    /**
     * Obtenir le manager d'information du document.
     * 
     * @return - JadePublishDocumentInfo - l'objet.
     */
    public JadePublishDocumentInfo getDocumentInfo();

    /**
     * Obtenir la liste de document à imprimer.
     * 
     * @return List
     */
    public List getDocumentList();

    /**
     * Obtenir le titre du document.
     */
    public String getDocumentTitle();

    /**
     * Obtenir l'exporter.
     * 
     * @return l'exporter.
     */
    public FWIExportManager getExporter();

    /**
     * Obtenir l'importer.
     * 
     * @return l'importer.
     */
    public FWIImportManager getImporter();

    /**
     * Obtenir la progression.
     */
    public int getProgress();

    /**
     * Obtenir compteur progression.
     */
    public long getProgressCounter();

    /**
     * Obtenir echelle progression.
     */
    public long getProgressScaleValue();

    /**
     * Supervision de la taille du lot de chaque exemplaire.
     * 
     */
    public int getTailleLot();

    /**
     * Obtenir la source du template
     */
    public String getTemplateFile();

    /**
     * Obtenir l'url
     */
    public String getUrl();

    public String getUrlFileName();

    /**
     * Each imprimer method comes in two forms: one returns a String, the other writes to a
     * caller-supplied OutputStream and returns nothing. This form prints the given JasperPrint.
     */
    public String imprimerDocument(JasperPrint document) throws FWIException;

    /**
     * Stream form of the method above. Output goes to outputStream instead of being returned as a
     * String.
     */
    public void imprimerDocument(JasperPrint jasperPrint, OutputStream outputStream) throws FWIException;

    /**
     * Prints only the last JasperPrint of the document list, not the whole list.
     */
    public String imprimerLastDocument() throws FWIException;

    public void imprimerLastDocument(OutputStream outputStream) throws FWIException;

    /**
     * Prints the whole document list, as opposed to imprimerLastDocument.
     */
    public String imprimerListDocument() throws FWIException;

    public void imprimerListDocument(OutputStream outputStream) throws FWIException;

    /**
     * Ajouter un document à un endroit spécifique de la liste.
     * 
     * @param index
     * @param document
     *            - Document.
     */
    public void insertDocument(int index, JasperPrint document) throws ArrayIndexOutOfBoundsException;

    /**
     * Obtenir la var.
     * 
     */
    public boolean isAutoCreatedToFile();

    /**
     * Paired with setDeleteOnExit. FWIExporterInterface has its own isDeleteOnExit, but there the
     * setter is named setIsDeleteOnExit.
     */
    public boolean isDeleteOnExit();

    public boolean isFollowDocs();

    /**
     * Batch printing switch. The batch size used with it is read and written separately through
     * getTailleLot and setTailleLot.
     */
    public boolean isImpressionParLot();

    /**
     * Obtenir la var.
     * 
     */
    public boolean isSuivreProgression();

    /**
     * Passer au document après impression.
     * 
     */
    public boolean next() throws FWIException;

    /**
     * Vidanger les documents.
     * 
     */
    public void returnDocument() throws FWIException;

    /**
     * Définir le datasource.
     * 
     * @param data
     *            - Object.
     */
    public void setDataSource(Collection data);

    /**
     * Définir le datasource.
     * 
     * @param data
     *            - Object.
     */
    public void setDataSource(JRDataSource data);

    /**
     * Définir le datasource.
     * 
     * @param data
     *            - Object.
     */
    public void setDataSource(Object[] data);

    public void setDeleteOnExit(boolean deleteOnExit);

    /**
     * Charger une liste de documents.
     * 
     * @param docList
     */
    public void setDocumentList(List docList);

    /**
     * Charger le titre du document.
     * 
     * @param value
     */
    public void setDocumentTitle(String value);

    /**
     * Définir l'exporter.
     * 
     * @param exporter
     *            - Classe pour exportation de fichier.
     */
    public void setExporter(FWIExportManager exporter);

    /**
     * Définir le type de fichier.
     * 
     * @param fileType
     */
    public void setFileType(FWIDocumentType fileType);

    /**
     * @param fileType
     * @deprecated
     */
    @Deprecated
    public void setFileType(String fileType);

    public void setFollowDocs(boolean value);

    /**
     * Définir l'importer.
     * 
     * @param importer
     *            - Classe pour importation de fichier.
     */
    public void setImporter(FWIImportManager importer);

    /**
     * Paired with isImpressionParLot. Turning batch printing on does not set a batch size; use
     * setTailleLot for that.
     */
    public void setImpressionParLot(boolean value);

    /**
     * @param parametres
     *            The parametres to set.
     */
    public void setParametres(Map parametres);

    /**
     * Fixer le compteur progression.
     */
    public void setProgressCounter(long value);

    /**
     * Fixer echelle progression.
     */
    public void setProgressScaleValue(long value);

    /**
     * Fixer si suivre la progression.
     */
    public void setSuivreProgression(boolean value);

    /**
     * Batch size is an int; getTailleLot reads it back.
     */
    public void setTailleLot(int value);

    /**
     * définir le modèle de document
     * 
     * @param templateFile
     */
    public void setTemplateFile(String templateFile);

    /**
     * définir l'url du document
     * 
     * @param url
     */
    public void setUrl(String url);

    /**
     * Obtenir le nombre de document en attente d'impression.
     * 
     */
    public int size();
}
