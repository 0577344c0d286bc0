/*
 * A mutable tree node that holds any value, a list of child nodes and a link back to its parent.
 */
package brisaren.globall.util;

import java.util.ArrayList;
import java.util.List;

public final class JATreeNode {

    private List children = new ArrayList();

    private JATreeNode parent = null;

    private Object value;

    public JATreeNode() {
        super();
    }

    /**
     * JATreeNode constructor. Creation d'un noeud de l'arbre.
     */
    public JATreeNode(Object val) {
        super();
        value = val;
    }

    /**
     * Sets the parent before appending, which keeps both links in step.
     */
    public void addChild(JATreeNode subTree) {
        subTree.setParent(this);
        children.add(subTree);
    }

    public JATreeNode getChildAt(int pos) {
        return (JATreeNode) children.get(pos);
    }

    public int getChildrenCount() {
        return children.size();
    }

    public JATreeNode getParent() {
        return parent;
    }

    public Object getValue() {
        return value;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    /**
     * Replaces an existing entry through List.set, so a bad pos throws IndexOutOfBoundsException.
     * The parent link is not updated, and getChildAt casts every entry back to JATreeNode.
     */
    public void setChildAt(Object val, int pos) {
        children.set(pos, val);
    }

    public void setParent(JATreeNode par) {
        parent = par;
    }

    public void setValue(Object val) {
        value = val;
    }
}
