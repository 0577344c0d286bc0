/*
 * Exposes, for one report document, its model name and the places where produced files are written
 * or archived; setModelName is the only setter, so every other value comes from the
 * implementation.
 */
package brisaren.framework.printing;

/**
 * Document à l'origine d'un rapport (FWReportBuilder, FWStyleReport, FWXmlReport) : nom du modèle et chemins des
 * fichiers produits.
 */
public interface FWDocument {

    /**
     * @return le chemin complet du fichier produit, sans extension (getWorkPath() + getFileNameOnly()).
     */
    public String getFileName();

    /**
     * @return le nom du fichier produit, sans chemin ni extension.
     */
    public String getFileNameOnly();

    public String getFollowSavePath();

    public String getGedPath();

    public String getModelName();

    public String getUrlWorkPath();

    public String getWorkPath();

    public boolean isFollowDocs();

    public void setModelName(String modelName);
}
