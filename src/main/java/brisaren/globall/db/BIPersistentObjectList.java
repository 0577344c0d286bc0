package brisaren.globall.db;

import java.util.Iterator;

/**
 * 
 *         <H1>Description</H1>
 * 
 * 
 *         Définit un objet permettant d'etre une liste d'objets enrengistrables.
 * 
 */
public interface BIPersistentObjectList {

    /**
     * Elements are reached either by index through get, bounded by size, or through iterator.
     */
    public void find() throws Exception;

    public void findNext() throws Exception;

    public void findPrev() throws Exception;

    public BIPersistentObject get(int index);

    public Iterator iterator();

    public int size();

}
