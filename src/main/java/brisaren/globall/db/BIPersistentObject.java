package brisaren.globall.db;

/**
 * 
 *         <H1>Description</H1>
 * 
 * 
 *         Décrit un objet capable de s'enregistrer persistemment. La classe implémetant cet interface peut décider si elle est associé à un enregistrement dans la
 *         base de donnée ou un fichier.
 */
public interface BIPersistentObject {

    /**
     * Ajout de cet objet à l'enregistrement persistent.
     * 
     * @exception Exception
     */
    public void add() throws Exception;

    /**
     * Suppression de cet objet à l'enregistrement persistent.
     * 
     * @exception Exception
     */
    public void delete() throws Exception;

    /**
     * Getter
     * 
     * @return String
     */
    public String getId();

    /**
     * Recherche des informations de cet objet dans l'enregistrement persistent. l'identifiant de l'objet doit avoir été initialisé
     * 
     * @exception Exception
     */
    public void retrieve() throws Exception;

    /**
     * Act de setter. l'identifiant ne doit pas avoir été initialisé
     * 
     * @param id
     */
    public void setId(String id);

    /**
     * Mise-à-jour de cet objet dans l'enregistrement persistent. l'identifiant de l'objet doit avoir été initialisé
     * 
     * @exception Exception
     */
    public void update() throws Exception;

}
