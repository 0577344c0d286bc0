/*
 * Inner menu node that keeps its children in insertion order; elements are only appended, never
 * removed, and the subtree can be searched by id.
 */
package brisaren.framework.screens.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Noeud du menu d'application, identifié par un id et contenant des éléments.
 */
public class FWMenuNode extends FWMenuElement {
    private static final long serialVersionUID = 1L;

    private List elements = new ArrayList();
    private String id;

    public FWMenuNode(String id) {
        this.id = id;
    }

    public void addElement(FWMenuElement element) {
        elements.add(element);
    }

    public int countElements() {
        return elements.size();
    }

    public FWMenuElement getElementAt(int i) {
        return (FWMenuElement) elements.get(i);
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    /**
     * Cherche le noeud <tt>nodeId</tt> dans ce noeud et ses descendants.
     */
    FWMenuNode findNode(String nodeId) {
        // Depth-first: this node first, then each non-leaf child subtree in order, so with
        // duplicate ids the first one met wins; if a root's child nodes are B then C, both with id
        // x, findNode("x") returns B.
        if (nodeId.equals(id)) {
            return this;
        }
        for (int i = 0; i < elements.size(); i++) {
            FWMenuElement element = (FWMenuElement) elements.get(i);
            if (!element.isLeaf()) {
                FWMenuNode found = ((FWMenuNode) element).findNode(nodeId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
