package brisaren.globall.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Un vecteur comme Java ce les fait ... en un peu mieux Marche/marchera uniquement pour des strings simples<br>
 * 
 */
public class JAVector extends Vector {

    private static final long serialVersionUID = 1L;

    /**
     * Constructeur de base<br>
     * 
     */
    public JAVector() {
        // Starts with room for one element and grows by one slot each time it fills.
        this(1, 1);
    }

    /**
     * Constructeur de base<br>
     * 
     */
    public JAVector(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Constructeur de base<br>
     * 
     */
    public JAVector(int initialCapacity, int capacityIncrement) {
        super(initialCapacity, capacityIncrement);
    }

    /**
     * Permet de savoir si un nom existe déjà<br>
     * 
     * @return boolean true si le nom est présent dans le vecteur
     * @param strValue
     *            Le nom recherché
     */
    public final boolean containsName(String strValue) {
        // This is an exact, case-sensitive match through equals, unlike indexFor. Elements must
        // not be null here.
        Enumeration e = elements();
        Object inVector;

        while (e.hasMoreElements()) {
            inVector = e.nextElement();
            if (inVector.equals(strValue)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Renvoie un élément spécifié.<br>
     * 
     * @return Object l'objet correspondant au nom (null si non trouvé)
     * @param strValue
     *            Le nom de l'objet recherché
     */
    public final Object elementFor(String strValue) {
        int idx = indexFor(strValue);
        if (idx == -1) {
            return null;
        }

        return elementAt(idx);
    }

    /**
     * Compare cet objet à l'objet spécifié<br>
     * 
     * @return boolean
     * @param obj
     *            l'objet à comparer à cet objet
     */
    @Override
    public final boolean equals(Object obj) {
        JAVector vector;

        // les deux ne peuvent pas être null
        if (obj == null) {
            return false;
        }

        // Only another JAVector can be equal. Elements are compared pairwise, and null matches
        // only null.
        if (obj instanceof JAVector) {
            vector = (JAVector) obj;
            if (vector.size() != size()) {
                return false;
            }

            for (int i = 0; i < size(); i++) {
                if (elementAt(i) != null) {
                    if (!elementAt(i).equals(vector.elementAt(i))) {
                        return false;
                    }
                } else {
                    if (vector.elementAt(i) != null) {
                        return false;
                    }
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Retourne l'index du premier élément plus grand que l'objet spécifié<br>
     * La recherche se fait en ordre alphabétique, sans tenir compte de la casse
     * 
     * @return int
     * @param obj
     *            Le point de départ
     */
    public final int firstGreater(Object obj) {
        // Both keys are trimmed and lowercased. An equal key is not greater, so the result skips
        // existing equal entries, and -1 means nothing is greater. For example, ["apple",
        // "Cherry"] with "banana" gives 1.
        String key = obj.toString().trim().toLowerCase();
        int idx;
        int retValue;
        String thisKey;

        for (idx = 0; idx < size(); idx++) {
            thisKey = elementAt(idx).toString().trim().toLowerCase();
            retValue = key.compareTo(thisKey);
            if (retValue < 0) {
                return idx;
            }
        }

        return -1;
    }

    /**
     * Retourne l'index d'un élément spécifié<br>
     * 
     * @param strValue
     *            Le nom de l'objet à retrouver
     * @return int la position de cet objet (-1 si non trouvé)
     */
    public final int indexFor(String strValue) {
        Enumeration e = elements();
        Object inVector;
        int pos;
        int idx;

        pos = -1;

        idx = 0;
        while (e.hasMoreElements()) {
            inVector = e.nextElement();
            // This is a trimmed, case-insensitive match that returns the first position found.
            // strValue must not be null.
            if (inVector.toString().trim().equalsIgnoreCase(strValue.trim().toLowerCase())) {
                pos = idx;
                break;
            }
            idx++;
        }

        return pos;
    }

    /**
     * Insertion ordonnée de l'objet dans le vecteur<br>
     * 
     * @param obj
     *            L'objet à insérer
     */
    public final void insert(Object obj) {
        // Keeps the vector sorted only if it was already sorted by the same trimmed, lowercased
        // key. A duplicate goes after the existing equal entries, and -1 appends at the end.
        int idx = firstGreater(obj);

        if (idx == -1) {
            addElement(obj);
        } else {
            insertElementAt(obj, idx);
        }
    }

    /**
     * Affiche le contenu du vecteur sur la sortie d'erreur<br>
     * 
     */
    public final void trace(int pos) {
        Enumeration e;
        Object obj;
        boolean first;

        System.err.println(JATrace.tab(pos) + "JAVector:");
        System.err.print(JATrace.tab(pos) + "-contents: [");

        first = true;
        e = elements();
        while (e.hasMoreElements()) {
            obj = e.nextElement();
            if (!first) {
                System.err.print(",");
            } else {
                first = false;
            }
            if (obj != null) {
                try {
                    // Elements with a public trace(int) method print themselves one indentation
                    // level deeper. Any failure, including the absence of that method, falls back
                    // to printing the element directly.
                    obj.getClass().getMethod("trace", new Class[] { int.class }).invoke(obj, new Object[] { pos + 1 });
                } catch (Exception tmp) {
                    System.err.print(obj);
                }
            } else {
                System.err.print("null");
            }
        }
        System.err.println("]");
    }
}
