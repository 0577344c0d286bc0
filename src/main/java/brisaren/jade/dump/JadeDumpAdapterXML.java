package brisaren.jade.dump;

import brisaren.jade.client.util.JadeStringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Effectue un dump d'une <code>Map</code> sous forme de balises XML.
 */
public final class JadeDumpAdapterXML implements JadeDumpAdapter {

    /**
     * @see brisaren.jade.dump.JadeDumpAdapter#dump(java.util.Map)
     */
    public String dump(Map data) {
        // A null or empty map gives "" and writes no root element.
        if ((data == null) || (data.size() == 0)) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        Iterator iter;
        Map.Entry entry;

        // Le Header
        buffer.append("\n<GlobazDump>");

        // On serialize
        iter = data.entrySet().iterator();
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();

            // Top-level entries start at two spaces, inside the root element.
            buffer.append(dumpMapEntry(2, entry));
        }

        buffer.append("\n</GlobazDump>");

        // Ok, on retourne le tout
        return buffer.toString();
    }

    /**
     * Efectute le dump d'une liste
     * 
     * @param nbSpaces
     *            le nombre de space pour le decallage à gauche
     * @param data
     *            les données à traiter
     * @return le dump de la liste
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
            buffer.append(JadeStringUtil.createBlankString(nbSpaces));

            // Items are written without tags, one per line, at the list's indent.
            buffer.append(dumpValue(nbSpaces + 1, item));
        }

        buffer.append('\n');
        // Puts the closing tag of the owning entry on its own line, one space left of the items.
        // An entry at indent 2 holding a list gives items at 3 spaces and "</key>" at 2, aligned
        // with "<key>". The smallest value reached here is 3, so the count never drops below 2.
        buffer.append(JadeStringUtil.createBlankString(nbSpaces - 1));

        // Ok, on retourne le tout.
        return buffer.toString();
    }

    /**
     * Effectue le dump d'une <code>Map</code>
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
     * @return la representation en String du <code>MapEntry</code>
     */
    protected String dumpMapEntry(int nbSpaces, Map.Entry entry) {
        if (entry == null) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();

        buffer.append('\n');
        buffer.append(JadeStringUtil.createBlankString(nbSpaces));
        buffer.append('<');
        // The key's toString() text is used as both the opening and the closing tag name.
        buffer.append(entry.getKey());
        buffer.append('>');

        // On dumpe la valeur
        buffer.append(dumpValue(nbSpaces + 1, entry.getValue()));

        // On ferme le tout
        buffer.append("</");
        buffer.append(entry.getKey());
        buffer.append('>');

        // On retourne le tout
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
        if (value == null) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();

        if (Map.class.isAssignableFrom(value.getClass())) {
            buffer.append(dumpMap(nbSpaces + 1, (Map) value));
        } else if (List.class.isAssignableFrom(value.getClass())) {
            // Unlike the text adapter, no extra space is added here. dumpList itself positions the
            // items and the closing line.
            buffer.append(dumpList(nbSpaces, (List) value));
        } else {
            buffer.append(value);
        }

        return buffer.toString();
    }

}
