package brisaren.jade.client.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Classe utilitaire pour représenter une liste de choix (select en html).
 */
public final class ChoiceList {

    /**
     * Classe pour pouvoir immédiatement marquer un élément comme sélectionné et connaitre l'index sélectionné de manière
     * efficace.
     */
    public static final class Element {
        /**
         * The selected flag is changed only through the package-private setter, which
         * ChoiceList.setSelectedIdx calls to keep exactly one element flagged.
         */
        private String m_label = null;
        private String m_longDesc = null;
        private boolean m_selected = false;
        private String m_value = null;

        public Element(String value, String label, String longDesc) {
            m_value = value;
            m_label = label;
            m_longDesc = longDesc;
        }

        public String getLabel() {
            return m_label;
        }

        public String getLongDesc() {
            return m_longDesc;
        }

        public String getValue() {
            return m_value;
        }

        public boolean isSelected() {
            return m_selected;
        }

        void setSelected(boolean selected) {
            m_selected = selected;
        }
    }

    private List m_elements = new ArrayList();
    /**
     * Starts at 0 before any element exists. Until setSelectedIdx runs, no element carries the
     * selected flag, yet toString still returns the first label.
     */
    private int m_selectedIdx = 0;

    public ChoiceList() {
    }

    /**
     * Skips the null and duplicate checks of addElement and leaves the selection unchanged.
     */
    public void add(Element el) {
        m_elements.add(el);
    }

    /**
     * Ajout d'une valeur possible
     * 
     * @param value
     *            l'élément générique
     * @param label
     *            le libellé court visible dans la dropdown
     * @param longDesc
     *            le libellé long à bouger dans la bulle d'aide
     * @param selected
     *            si l'élément doit à l'initiale être sélectionné
     */
    public void addElement(String value, String label, String longDesc, boolean selected) {
        if ((value == null) || (label == null)) {
            throw new IllegalArgumentException("Choice list: value[" + value + "] or label [" + label
                    + "] can't be null.");
        }

        // Empty values may repeat, for example several placeholder entries, while each non-empty
        // value must be unique.
        if ((value.length() > 0) && (findElWithValue(value) >= 0)) {
            throw new IllegalStateException("Choice list: non-empty value " + value + "(labeled " + label
                    + ") already exists.");
        }

        add(new Element(value, label, longDesc));

        if (selected) {
            setSelectedIdx(m_elements.size() - 1);
        }
    }

    private int findElWithValue(String value) {
        for (int i = 0; i < m_elements.size(); i++) {
            if (value.equals(((Element) m_elements.get(i)).getValue())) {
                return i;
            }
        }

        return -1;
    }

    public Iterator iterator() {
        return m_elements.iterator();
    }

    /**
     * @param index
     *            définit l'index de la liste sélectionné.
     */
    public void setSelectedIdx(int index) {
        // The index must be within the list; both get calls throw otherwise, also on an empty
        // list. The old element is cleared only when it differs, so reselecting the same index
        // keeps its flag true.
        Element newlySelectedEl = (Element) m_elements.get(index);
        Element oldSelectedEl = (Element) m_elements.get(m_selectedIdx);
        newlySelectedEl.setSelected(true);

        if (newlySelectedEl != oldSelectedEl) {
            oldSelectedEl.setSelected(false);
        }
        m_selectedIdx = index;
    }

    /**
     * @param value
     *            définit la "value" de la liste sélectionné.
     */
    public void setSelectedValue(String value) {
        // A null or unknown value leaves the current selection as it is, without any error.
        if (value == null) {
            return;
        }
        int index = findElWithValue(value);
        if (index == -1) {
            return;
        }
        setSelectedIdx(index);
    }

    public String toString() {
        // Throws on an empty list, since index 0 does not exist.
        Element oldSelectedEl = (Element) m_elements.get(m_selectedIdx);

        return oldSelectedEl.getLabel();
    }
}
