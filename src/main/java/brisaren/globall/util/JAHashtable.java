/*
 * Hashtable whose String keys are lower-cased on every store, lookup, removal and rename, so keys
 * differing only in case share one entry; keys of other types pass through unchanged. Null keys
 * are ignored rather than passed to Hashtable, which would throw on them. trace prints the
 * contents to standard error and delegates to each key's or value's own trace(int) when it has
 * one.
 */
package brisaren.globall.util;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

public final class JAHashtable extends Hashtable {
    private static final long serialVersionUID = 1L;

    public JAHashtable() {
        // Starts with capacity 1; the table grows as entries are added.
        this(1);
    }

    public JAHashtable(int initialCapacity) {
        super(initialCapacity);
    }

    public JAHashtable(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    /**
     * Moves the value under oldKey to newKey, lower-cased if it is a String. Nothing happens when
     * newKey is null or oldKey has no entry, and an existing entry under newKey is overwritten.
     */
    public void changeKey(Object oldKey, Object newKey) {
        if (newKey == null) {
            return;
        }
        Object value = get(oldKey);
        if (value != null) {
            remove(oldKey);
            if (String.class.isAssignableFrom(newKey.getClass())) {
                newKey = ((String) newKey).toLowerCase();
            }
            put(newKey, value);
        }
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        if (key == null) {
            return false;
        }
        if (String.class.isAssignableFrom(key.getClass())) {
            key = ((String) key).toLowerCase();
        }
        return super.containsKey(key);
    }

    @Override
    public Object get(Object key) {
        if (key == null) {
            return null;
        }
        if (String.class.isAssignableFrom(key.getClass())) {
            key = ((String) key).toLowerCase();
        }
        return super.get(key);
    }

    @Override
    public Object put(Object key, Object value) {
        if (key == null) {
            return null;
        }
        if (String.class.isAssignableFrom(key.getClass())) {
            key = ((String) key).toLowerCase();
        }
        return super.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        if (key == null) {
            return null;
        }
        if (String.class.isAssignableFrom(key.getClass())) {
            key = ((String) key).toLowerCase();
        }
        return super.remove(key);
    }

    /**
     * Returns null in every case: the key is either null or removed before super.put, so put finds
     * no previous value to return.
     */
    public Object set(Object key, Object value) {
        if (key == null) {
            return null;
        }
        if (String.class.isAssignableFrom(key.getClass())) {
            key = ((String) key).toLowerCase();
        }
        if (super.containsKey(key)) {
            super.remove(key);
        }
        return super.put(key, value);
    }

    /**
     * Permet d'afficher le contenu de l'object, et les sous object.
     *
     * @param pos
     *            int
     */
    public void trace(int pos) {
        System.err.println(JATrace.tab(pos) + "JAHashtable:");
        System.err.println(JATrace.tab(pos) + "-contents: [");

        // Each key and value is printed after a label. Reflection looks up a public trace(int) and
        // calls it with pos + 2. Any failure, including a missing method or an exception thrown
        // inside it, falls back to println of the object.
        Enumeration e = keys();
        Object key;
        Object obj;

        while (e.hasMoreElements()) {
            key = e.nextElement();
            System.err.print(JATrace.tab(pos + 1) + "key:");
            if (key != null) {
                try {
                    @SuppressWarnings({ "unchecked", "rawtypes" })
                    Class c = key.getClass();
                    @SuppressWarnings({ "unchecked" })
                    Method trace = c.getMethod("trace", new Class[] { Integer.TYPE });
                    trace.invoke(key, new Object[] { Integer.valueOf(pos + 2) });
                } catch (Exception ex) {
                    System.err.println(key);
                }
            } else {
                System.err.println("null");
            }

            System.err.print(JATrace.tab(pos + 1) + "item:");
            // Keys are read back through get, which lower-cases again; stored String keys are
            // already lower case, so the lookup still finds them.
            obj = get(key);
            if (obj != null) {
                try {
                    @SuppressWarnings({ "unchecked", "rawtypes" })
                    Class c = obj.getClass();
                    Method trace;
                    trace = c.getMethod("trace", new Class[] { Integer.TYPE });
                    trace.invoke(obj, new Object[] { Integer.valueOf(pos + 2) });
                } catch (Exception ex) {
                    System.err.println(obj);
                }
            } else {
                System.err.println("null");
            }
        }
    }
}
