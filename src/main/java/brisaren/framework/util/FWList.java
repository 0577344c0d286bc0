/*
 * Stores pairs in two lists kept in step, where index i of keys belongs to index i of values.
 * Lookups by key are linear through indexOf, which matches with equals.
 */
package brisaren.framework.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Liste de paires clé/valeur qui garde l'ordre d'insertion. Une valeur se lit par sa position ou par sa clé; ajouter
 * une clé existante remplace sa valeur.
 */
public class FWList implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Invariant: both lists always have the same size, because addValue and removeValue change
     * them together.
     */
    private List<String> keys = new ArrayList<String>();
    private List<Object> values = new ArrayList<Object>();

    public FWList() {
        super();
    }

    public void addValue(String key, Object value) {
        // A null key is allowed and is found like any other key, since indexOf accepts null.
        int index = keys.indexOf(key);
        if (index >= 0) {
            values.set(index, value);
        } else {
            keys.add(key);
            values.add(value);
        }
    }

    public int getSize() {
        return keys.size();
    }

    /**
     * An index outside 0..getSize()-1 throws IndexOutOfBoundsException.
     */
    public Object getValue(int index) {
        return values.get(index);
    }

    public Object getValue(String key) {
        int index = keys.indexOf(key);
        // An absent key and a key stored with a null value both return null.
        return index >= 0 ? values.get(index) : null;
    }

    /**
     * Only the key changes. If newKey already exists at a lower index, lookups by that key find
     * the lower entry first.
     */
    public void modifyKey(int index, String newKey) {
        keys.set(index, newKey);
    }

    public void removeValue(String key) {
        int index = keys.indexOf(key);
        if (index >= 0) {
            keys.remove(index);
            values.remove(index);
        }
    }
}
