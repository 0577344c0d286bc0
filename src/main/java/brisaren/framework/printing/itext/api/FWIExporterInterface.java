package brisaren.framework.printing.itext.api;

import brisaren.framework.printing.itext.exception.FWIException;
import brisaren.framework.printing.itext.types.FWIDocumentType;

import net.sf.jasperreports.engine.JRExporterParameter;

/**
 * Export side of printing. On top of the list operations, it holds the export location
 * (application root, directory and file name) and the requested FWIDocumentType.
 */
public interface FWIExporterInterface extends FWICollectionInterface {

    /**
     * Starts and ends with a slash, so a file name can follow directly.
     */
    public static final String EXPORT_DEFAULT_DIR = "/work/";

    /**
     * Obtenir le path de l'application root
     * 
     * @return exportApplicationRoot
     */
    public String getExportApplicationRoot();

    /**
     * Obtenir le nom du directoire d'exportation.
     * 
     * @return exportDirectory
     */
    public String getExportDirectory();

    /**
     * Obtenir l'exporter outline.
     * 
     * @return
     */
    public JRExporterParameter getExporterOutline();

    /**
     * Obtenir le nom du fichier d'exportation.
     * 
     * @return exportFileName
     */
    public String getExportFileName();

    /**
     * Obtenir le chemin complet d'exportation.
     * 
     * @return
     */
    public String getExportFullPath();

    /**
     * Supervision de la variable.
     */
    public String getExportNewFilePath();

    /**
     * Obtenir le type requis.
     * 
     * @return
     */
    public FWIDocumentType getTypeRequested();

    /**
     * Read side of setIsDeleteOnExit. The name differs from setDeleteOnExit on the document
     * interface.
     */
    public boolean isDeleteOnExit();

    /**
     * Définir le path du project
     * 
     * @param exportRoot
     */
    public void setExportApplicationRoot(String exportRoot) throws FWIException;

    /**
     * Definir le nom du directoire d'exportation.
     * 
     * @param value
     */
    public void setExportDirectory(String value);

    /**
     * Définir l'exporter outline.
     * 
     * @param value
     */
    public void setExporterOutline(JRExporterParameter value)  throws FWIException;

    /**
     * Définir le nom du fichier d'exportation.
     * 
     * @param value
     */
    public void setExportFileName(String value);

    public void setExportNewFilePath(String newFilePath);

    public void setIsDeleteOnExit(boolean newValue);

}
