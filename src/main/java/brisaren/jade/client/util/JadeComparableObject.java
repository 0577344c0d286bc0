package brisaren.jade.client.util;

/**
 * Classe pour encapsuler un objet à ajouter à une collection triée. C'est la clé de l'objet qui est comparée.
 * Attention, lorsqu'il s'agit de vérifier l'égalité il faut au préalable vérifier que les deux objets sont de type
 * JadeComparableObject.
 */
public class JadeComparableObject implements Comparable {
    private String key = "";
    private Object object = null;

    public JadeComparableObject(String key, Object object) {
        // The key must be non-null, because compareTo, hashCode and toString use it directly.
        this.key = key;
        this.object = object;
    }

    /**
     * Accepts either another JadeComparableObject or a bare String key, so a sorted collection can
     * be searched by key alone. A null argument throws ClassCastException rather than
     * NullPointerException.
     */
    public final int compareTo(Object obj) {
        if (obj == null) {
            throw new ClassCastException("missing object parameter");
        }

        if (JadeComparableObject.class.isAssignableFrom(obj.getClass())) {
            JadeComparableObject comparable = (JadeComparableObject) obj;
            return getKey().compareTo(comparable.getKey());
        } else if (String.class.isAssignableFrom(obj.getClass())) {
            return getKey().compareTo((String) obj);
        } else {
            throw new ClassCastException("incompatible types: " + JadeComparableObject.class.getName() + " and "
                    + obj.getClass().getName());
        }
    }

    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // Equality follows compareTo, so two wrappers with the same key are equal whatever objects
        // they hold.
        try {
            return this.compareTo(obj) == 0;
        } catch (ClassCastException e) {
            return false;
        }
    }

    public final String getKey() {
        return key;
    }

    /**
     * Renvoie l'objet contenu dans cet JadeComparableObject
     */
    public final Object getObject() {
        return object;
    }

    public int hashCode() {
        // Based on the key only, which keeps it consistent with equals.
        return this.getKey().hashCode();
    }

    public final String toString() {
        return getKey();
    }
}
