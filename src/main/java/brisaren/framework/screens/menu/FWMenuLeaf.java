/*
 * Terminal menu entry holding a label and a link, both fixed at construction.
 */
package brisaren.framework.screens.menu;

/**
 * Feuille du menu d'application: un libellé et un lien (le lien peut contenir <tt>-id-</tt>, remplacé par l'id
 * sélectionné).
 */
public class FWMenuLeaf extends FWMenuElement {
    private static final long serialVersionUID = 1L;

    private String label;
    private String link;

    public FWMenuLeaf(String label, String link) {
        this.label = label;
        this.link = link;
    }

    public String getLabel() {
        return label;
    }

    public String getLink() {
        return link;
    }

    /**
     * Returning true makes FWMenuNode.findNode skip this element during its search.
     */
    @Override
    public boolean isLeaf() {
        return true;
    }
}
