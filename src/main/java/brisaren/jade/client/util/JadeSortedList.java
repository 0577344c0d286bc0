package brisaren.jade.client.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Liste triee et synchronized.
 */
public class JadeSortedList implements java.util.List, java.io.Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Always accessed through getList(), which recreates it if null, so callers never see a null
	 * list.
	 */
	private List list = new LinkedList();

    @Override
	public final void add(int index, Object element) {
        // Position is decided by compareTo ordering in add(Object), so inserting at a caller-given
        // index is refused.
        throw new UnsupportedOperationException();
    }

    /**
     * Ajoute si possible dans l'ordre a la liste. Ajoute dans l'ordre croissant, ne permets pas les doubles entrees.
     * 
     * Utilise compareTo().
     * 
     * La liste ne peut pas contenir null.
     * 
     * @return true si ajoute, sinon false. Si existe deja return false.
     * @throws ClassCastException si null ou non Comparable
     */
    @Override
	public synchronized boolean add(Object o) {

        // object Comparable ?
        if (o != null && Comparable.class.isAssignableFrom(o.getClass())) {
            // Duplicates by equals() are rejected before the ordering scan.
            if (contains(o)) {
                return false;
            }
        } else {
            throw new ClassCastException();
        }

        // on ordonne dans l'ordre croissant
        for (int i = 0; i < getList().size(); i++) {
            // The stored element is compared to the new one, and o goes before the first greater
            // element. Example: adding 7 to [2, 5, 9] gives negative, negative, then positive at
            // index 2, so the list becomes [2, 5, 7, 9].
            int compare = ((Comparable) get(i)).compareTo(o);
            // Elements equal by compareTo but not by equals are also refused.
            if (compare == 0) {
                return false;
            }
            if (compare > 0) {
                getList().add(i, o);
                return true;
            }
        }

        // Reached on an empty list or when o is greater than every element, so it is appended at
        // the end.
        return getList().add(o);
    }

    /**
     * Ajoute une collection. Un ajout en bloc n'est par triable, l'ordre n'est plus conserve. Possibilite d'erreur de
     * type Comparable comme pour add().
     */
    @Override
	public final synchronized boolean addAll(Collection c) {
        return getList().addAll(c);
    }

    /**
     * Non supporte. L'ajout par index n'a pas de sens vu que le seul ajout possible est en fonction de la propriete de
     * Comparable sur l'objet contenu.
     * 
     * @throws UnsupportedOperationException
     */
    @Override
	public final boolean addAll(int index, Collection c) {
        throw new UnsupportedOperationException();
    }

    /**
     * Vide la liste.
     */
    @Override
	public final synchronized void clear() {
        getList().clear();
    }

    /**
     * @see java.util.List#contains(java.lang.Object)
     */
    @Override
	public final synchronized boolean contains(Object o) {
        return getList().contains(o);
    }

    /**
     * @see java.util.List#containsAll(java.util.Collection)
     */
    @Override
	public final synchronized boolean containsAll(Collection c) {
        return getList().containsAll(c);
    }

    /**
     * @see java.util.List#equals(java.lang.Object)
     */
    @Override
	public final synchronized boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // Follows the List contract: any List with equal elements in the same order is equal,
        // whatever its implementation.
        if (!(o instanceof List)) {
            return false;
        }

        ListIterator e1 = listIterator();
        ListIterator e2 = ((List) o).listIterator();

        while (e1.hasNext() && e2.hasNext()) {
            Object o1 = e1.next();
            Object o2 = e2.next();
            if (o1 == null ? o2 != null : !o1.equals(o2)) {
                return false;
            }
        }

        // True only if both iterators ended together, so lists of different length differ.
        return !(e1.hasNext() || e2.hasNext());

    }

    /**
     * Retourne l'object a l'index.
     * 
     * @return l'object a l'index
     * @see java.util.List#get(int)
     */
    @Override
	public final synchronized Object get(int index) {
        return getList().get(index);
    }

    public final synchronized Object get(Object o) {
        // Returns the stored instance that matches o rather than o itself, or null when absent.
        int index = indexOf(o);
        if (index < 0) {
            return null;
        }

        try {
            return get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }

    }

    /**
     * Liste interne.
     */
    protected final List getList() {
        if (list == null) {
            list = new LinkedList();
        }
        return list;
    }

    /**
     * @see java.util.List#hashCode()
     */
    @Override
	public final synchronized int hashCode() {
        // Same formula as List.hashCode(), which keeps hashCode consistent with equals. Example: a
        // single element a gives 31 + a.hashCode().
        int hashCode = 1;
        Iterator i = iterator();
        while (i.hasNext()) {
            Object obj = i.next();
            hashCode = 31 * hashCode + (obj == null ? 0 : obj.hashCode());
        }
        return hashCode;
    }

    /**
     * @see java.util.List#indexOf(java.lang.Object)
     */
    @Override
	public final synchronized int indexOf(Object o) {
        for (int i = 0; i < size(); i++) {
            // Every stored element is cast to Comparable. Identity is checked before equals.
            Comparable element = (Comparable) get(i);
            if (element == o) {
                return i;
            } else if (element.equals(o)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @see java.util.List#isEmpty()
     */
    @Override
	public final synchronized boolean isEmpty() {
        return getList().isEmpty();
    }

    /**
     * @see java.util.List#iterator()
     */
    @Override
	public final Iterator iterator() {
        // Not synchronized: callers iterating while other threads modify the list should hold this
        // object's lock.
        return getList().iterator();
    }

    /**
     * @see java.util.List#lastIndexOf(java.lang.Object)
     */
    @Override
	public final synchronized int lastIndexOf(Object o) {
        for (int i = size() - 1; i >= 0; i--) {
            Comparable element = (Comparable) get(i);
            if (element == o) {
                return i;
            } else if (element.equals(o)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @see java.util.List#listIterator()
     */
    @Override
	public final ListIterator listIterator() {
        return getList().listIterator();
    }

    /**
     * @see java.util.List#listIterator(int)
     */
    @Override
	public final ListIterator listIterator(int index) {
        return getList().listIterator(index);
    }

    /**
     * Supprime l'object a la position index.
     * 
     * @see java.util.List#remove(int)
     */
    @Override
	public final synchronized Object remove(int index) {
        return getList().remove(index);
    }

    @Override
	public final synchronized boolean remove(Object o) {
        // Matches by identity or equals through indexOf, and returns false when nothing matches.
        int index = indexOf(o);
        if (index >= 0) {
            getList().remove(index);
            return true;
        }
        return false;
    }

    @Override
	public final synchronized boolean removeAll(Collection c) {
        return getList().removeAll(c);
    }

    @Override
	public final synchronized boolean retainAll(Collection c) {
        return getList().retainAll(c);
    }

    /**
     * Non supporte. L'ajout par index n'a pas de sens vu que le seul ajout possible est en fonction de la propriete de
     * Comparable sur l'objet contenu.
     * 
     * @throws UnsupportedOperationException
     */
    @Override
	public final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    /**
     * @see java.util.List#size()
     */
    @Override
	public final synchronized int size() {
        return getList().size();
    }

    /**
     * @see java.util.List#subList(int, int)
     */
    @Override
	public final synchronized List subList(int fromIndex, int toIndex) {
        // The returned view is backed by the internal list and does not take this object's lock.
        return getList().subList(fromIndex, toIndex);
    }

    /**
     * @see java.util.List#toArray()
     */
    @Override
	public final synchronized Object[] toArray() {
        return getList().toArray();
    }

    /**
     * @see java.util.List#toArray(java.lang.Object[])
     */
    @Override
	public final synchronized Object[] toArray(Object[] a) {
        return getList().toArray(a);
    }
}
