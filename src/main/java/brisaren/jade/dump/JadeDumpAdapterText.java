package brisaren.jade.dump;

import brisaren.jade.client.util.JadeStringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Efetua um dump em um <code>TreeMap</code> em formato <code>String</code>.
 */
public final class JadeDumpAdapterText implements JadeDumpAdapter {

    /**
     * @see brisaren.jade.dump.JadeDumpAdapter#dump(java.util.Map)
     */
    public String dump(Map data) {
        // A null or empty map gives "" with no header or footer at all.
        if ((data == null) || (data.size() == 0)) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        Iterator iter;
        Map.Entry entry;

        // Le Header
        buffer.append("----------------------------------------");
        buffer.append("\nDUMP DATA:");
        buffer.append("\n----------------------------------------");

        // On dumpe
        iter = data.entrySet().iterator();
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();

            // Top-level entries are indented by one space. For {a=1, b={c=2}} the output is "\n
            // -a:1", then "\n -b:", then "\n   -c:2". Each nesting level adds two spaces: one from
            // the entry and one from dumpValue.
            buffer.append(dumpMapEntry(1, entry));
        }

        // Le footer
        buffer.append("\n----------------------------------------\n");

        // Ok, on retourn le tout
        return buffer.toString();
    }

    /**
     * Efetua le dump d'une liste
     * 
     * @param nbSpaces
     *            le nombre de space pour le decallage à gauche
     * @param data
     *            les données à traiter
     * @return le dump de listes
     */
    protected String dumpList(int nbSpaces, List data) {
        if (data == null) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();

        Iterator iter;
        Object item;

        iter = data.iterator();
        while (iter.hasNext()) {
            item = iter.next();

            buffer.append('\n');
            // List items get a new line and the indent but no '-' marker, since they have no key.
            buffer.append(JadeStringUtil.createBlankString(nbSpaces));

            // The item keeps the list's indent. A nested map or list inside it is shifted again by
            // dumpValue.
            buffer.append(dumpValue(nbSpaces, item));
        }

        // Ok, on retourne le tout.
        return buffer.toString();
    }

    /**
     * Effecture le dump d'une <code>Map</code>
     * 
     * @param nbSpaces
     *            le nombre de space pour le decallage à gauche
     * @param data
     *            les données à traiter
     * @return le dump de la <code>Map</code>
     */
    protected String dumpMap(int nbSpaces, Map data) {
        if (data == null) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();

        Iterator iter;
        Map.Entry entry;

        iter = data.entrySet().iterator();
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();

            buffer.append(dumpMapEntry(nbSpaces, entry));
        }

        // Ok, on retourne le tout.
        return buffer.toString();
    }

    /**
     * Dumpe un <code>MapEntry</code>
     * 
     * @param nbSpaces
     *            le nombre de space pour le decallage à gauche
     * @param entry
     *            le MapEntry à dumper
     * @return la représentation en String du <code>MapEntry</code>
     */
    protected String dumpMapEntry(int nbSpaces, Map.Entry entry) {

        if (entry == null) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();

        buffer.append('\n');
        buffer.append(JadeStringUtil.createBlankString(nbSpaces));
        buffer.append('-');
        buffer.append(entry.getKey());
        buffer.append(':');

        // On dumpe la valeur
        buffer.append(dumpValue(nbSpaces + 1, entry.getValue()));

        // On ferme le tout
        return buffer.toString();
    }

    /**
     * Dumpe une valeur, dans un type primitif, soit dans une <code>Map</code> ou une <code>List</code>
     * 
     * @param nbSpaces
     *            le nombre d'espaces pour le décallage à gauche
     * @param value
     *            la valeur a dumper
     * @return la representation en <code>String</code> de la valeur à dumper
     */
    protected String dumpValue(int nbSpaces, Object value) {
        // A null value prints nothing, so a null entry shows as the key followed by a bare ':'.
        if (value == null) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();

        // Map is tested before List, so an object implementing both is dumped as a map. Anything
        // else is printed through its toString().
        if (Map.class.isAssignableFrom(value.getClass())) {
            buffer.append(dumpMap(nbSpaces + 1, (Map) value));
        } else if (List.class.isAssignableFrom(value.getClass())) {
            buffer.append(dumpList(nbSpaces + 1, (List) value));
        } else {
            buffer.append(value);
        }

        return buffer.toString();
    }
}
