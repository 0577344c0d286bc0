package brisaren.framework.printing.itext.api;

import brisaren.framework.printing.itext.exception.FWIException;
import brisaren.framework.printing.itext.types.FWITemplateType;
import brisaren.jade.publish.document.JadePublishDocumentInfo;

import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Import side of printing. It holds the template path, name and type, the parameters and data
 * source, and the JasperPrint obtained from createDocument.
 */
public interface FWIImporterInterface extends FWICollectionInterface {

    /**
     * Ajouter un document à la collection.
     * 
     * @param document
     *            - Document.
     */
    public void addDocument(JasperPrint document);

    /**
     * Counterpart of the two setParametre overloads.
     */
    public void clearParam();

    /**
     * Charger le document en mémoire.
     */
    public void createDocument() throws FWIException;

    public JRDataSource getDataSource();

    /**
     * Obtenir le document.
     * 
     * @return document
     */
    public JasperPrint getDocument();

    /**
     * Obtenir l'extension du template du fichier.
     * 
     * @return extension
     */
    public String getDocumentName();

    /**
     * Obtenir le template d'entrée du fichier.
     * 
     * @return document
     */
    public String getDocumentTemplate();

    /**
     * Obtenir le path d'importation.
     * 
     * @return valeur.
     */
    public String getImportPath();

    /**
     * Obtenir le type d'importation.
     */
    public FWITemplateType getImportType();

    public Map getParametre();

    /**
     * Obtenir un paramètre du ".jasper"
     * 
     * @param docInfo
     * @param key
     * @return
     */
    public String getTemplateProperty(JadePublishDocumentInfo docInfo, String key);

    /**
     * Accepts only a JRDataSource, unlike the document interface, which also takes a Collection or
     * an Object[].
     */
    public void setDataSource(JRDataSource data);

    /**
     * Charger l'extension du template du fichier.
     * 
     * @param name
     *            - nom.
     */
    public void setDocumentName(String name);

    /**
     * Charger le template d'entrée du fichier.
     * 
     * @param documentTemplate
     *            - template.
     */
    public void setDocumentTemplate(String documentTemplate);

    /**
     * Charger le path d'importation.
     * 
     * @param value
     */
    public void setImportPath(String value) throws FWIException;

    /**
     * Charger le type d'importation.
     */
    public void setImportType(FWITemplateType value);

    /**
     * Parameters are supplied either as a whole Map here or one key/value pair below. The name is
     * singular, unlike setParametres on the document interface.
     */
    public void setParametre(Map params);

    public void setParametre(Object key, Object value);
}
