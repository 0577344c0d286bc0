package brisaren.framework.printing.itext.api;

import java.util.Collection;
import java.util.List;

/**
 * Index-based collection contract that FWIImporterInterface and FWIExporterInterface both extend.
 * delete, get and insert declare IndexOutOfBoundsException, so an index outside the current size
 * throws rather than being ignored.
 */
public interface FWICollectionInterface {

    /**
     * Ajouter un element dans la collection.
     * 
     * @param object
     *            - l'element to be added.
     */
    public void add(Object object);

    /**
     * Ajoute une collection.
     * 
     * @param collection
     *            - la collection.
     */
    public void addAll(Collection collection);

    /**
     * Supprimer un element de la collection.
     * 
     * @param index
     *            - Index de l'élement.
     */
    public void delete(int index) throws IndexOutOfBoundsException;

    /**
     * Supprimer tout les elements de la collection.
     */
    public void deleteAll();

    /**
     * Obtenir un elements de la collection.
     * 
     * @param index
     * @return Element.
     */
    public Object get(int index) throws IndexOutOfBoundsException;

    /**
     * Obtenir la liste.
     * 
     * @return List
     */
    public List getList();

    /**
     * Inserer un element dans la chaine.
     * 
     * @param index
     *            - Index ou mettre l'element
     * @param object
     *            - l'element
     */
    public void insert(int index, Object object) throws IndexOutOfBoundsException;

    /**
     * Obtenir la taille de la chaine.
     * 
     * @return taille.
     */
    public int size();
}
