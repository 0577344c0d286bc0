/*
 * Wraps the DOM element of one menu and keeps two indexes derived from it: the unique node ids,
 * where a node's array position is its unique id, and the label refIds. includeLinkedNodes, filter
 * and removeNode edit the tree, but the indexes change only when initDocument runs, which filter
 * does itself. Work on a shared tree locks the element itself. clone gives a deep copy in its own
 * Document. Serialization carries the tree as XML text because the element field is transient.
 */
package brisaren.framework.menu;

import brisaren.framework.menu.ext.FWSecurityProvider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Un menu (élément <tt>&lt;menu id&gt;</tt> d'un fichier de menus) et l'index de ses noeuds. Un noeud qui porte
 * l'attribut <tt>link</tt> reçoit les noeuds du menu ainsi nommé (includeLinkedNodes). L'état initial d'un noeud est
 * donné par ses attributs <tt>open="true"</tt> et <tt>active="false"</tt> (actif par défaut).
 */
public final class FWMenuHandler implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Transient; writeObject and readObject carry it as an XML string instead.
     */
    private transient Element document = null;
    private String fileId = null;
    /**
     * Position i holds the node id whose unique id is i, as found by the linear search in
     * getUniqueIdOfNode, which throws for an unknown id; both arrays stay empty until initDocument
     * runs.
     */
    private String[] nodeIds = new String[0];
    private String[] refIds = new String[0];

    FWMenuHandler(String fileId, Element menuElement) {
        this.fileId = fileId;
        this.document = menuElement;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the index arrays with the original; only the tree is copied deeply,
        // read under the original's lock and imported into a new Document whose root is the copy.
        FWMenuHandler copy = (FWMenuHandler) super.clone();
        try {
            synchronized (document) {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                copy.document = (Element) doc.importNode(document, true);
                doc.appendChild(copy.document);
            }
        } catch (Exception e) {
            throw new CloneNotSupportedException(e.toString());
        }
        return copy;
    }

    public int countUniqueNodeIds() {
        return nodeIds.length;
    }

    /**
     * Retire de ce menu le noeud <tt>nodeId</tt> (sans effet s'il n'existe pas).
     */
    void removeNode(String nodeId) {
        // Every node carrying that id is removed, duplicates included; nodeIds and refIds are left
        // unchanged.
        synchronized (document) {
            List nodes = getNodeElements(document);
            for (int i = 0; i < nodes.size(); i++) {
                Element node = (Element) nodes.get(i);
                if (nodeId.equals(node.getAttribute("id"))) {
                    node.getParentNode().removeChild(node);
                }
            }
        }
    }

    void filter(FWSecurityProvider provider) throws Exception {
        // With no security provider, nothing is removed and the indexes are not rebuilt.
        if (provider == null) {
            return;
        }
        List nodes = getNodeElements(document);
        for (int i = 0; i < nodes.size(); i++) {
            Element node = (Element) nodes.get(i);
            Element action = firstChild(node, "action");
            // A node goes, with its whole subtree, when the provider refuses its first direct
            // action child; a node without an action child stays.
            if ((action != null) && (node.getParentNode() != null) && !provider.hasRight(action)) {
                node.getParentNode().removeChild(node);
            }
        }
        initDocument();
    }

    private static Element firstChild(Element element, String tagName) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ((n.getNodeType() == Node.ELEMENT_NODE) && tagName.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    public Element getDocument() {
        return document;
    }

    public String getFileId() {
        return fileId;
    }

    /**
     * Collects node elements at any depth, in document order, and copies the live NodeList into a
     * list so that removals during a caller's loop do not shift the positions still to visit.
     */
    private static List getNodeElements(Element root) {
        List result = new ArrayList();
        NodeList list = root.getElementsByTagName("node");
        for (int i = 0; i < list.getLength(); i++) {
            result.add(list.item(i));
        }
        return result;
    }

    public String[] getRefIds() {
        return refIds;
    }

    public int getUniqueIdOfNode(String nodeId) throws Exception {
        for (int i = 0; i < nodeIds.length; i++) {
            if (nodeIds[i].equals(nodeId)) {
                return i;
            }
        }
        throw new Exception("MENU: node [" + nodeId + "] doesn't exist in menu [" + document.getAttribute("id")
                + "] of file " + fileId);
    }

    public String[] getUniqueNodeIds() {
        return nodeIds;
    }

    void includeLinkedNodes() throws Exception {
        List nodes = getNodeElements(document);
        for (int i = 0; i < nodes.size(); i++) {
            Element node = (Element) nodes.get(i);
            String link = node.getAttribute("link");
            // An absent link attribute reads as an empty string, so only nodes with a non-empty
            // link are expanded.
            if (link.length() > 0) {
                FWMenuHandler linked = FWMenuCache.getInstance().getMenuHandler(link);
                if (linked == null) {
                    throw new Exception("MENU: linked menu [" + link + "] of node [" + node.getAttribute("id")
                            + "] doesn't exist.");
                }
                // The linked menu's nodes element is deep-copied under that menu's lock and
                // appended inside this node, and the link attribute is dropped so the expansion
                // happens once. Nodes imported here are not in the list taken before the loop, so
                // their own links are not expanded in this pass.
                synchronized (linked.document) {
                    Element linkedNodes = firstChild(linked.document, "nodes");
                    if (linkedNodes != null) {
                        node.appendChild(node.getOwnerDocument().importNode(linkedNodes, true));
                    }
                }
                node.removeAttribute("link");
            }
        }
    }

    /**
     * Construit l'index des noeuds (ids uniques, dans l'ordre du document) et la liste des refId des libellés.
     */
    void initDocument() throws Exception {
        List ids = new ArrayList();
        List nodes = getNodeElements(document);
        for (int i = 0; i < nodes.size(); i++) {
            String id = ((Element) nodes.get(i)).getAttribute("id");
            // Blank and repeated ids are skipped; node ids a, b, a and an unnamed node give
            // nodeIds [a, b], so a has unique id 0 and b has 1.
            if ((id.length() > 0) && !ids.contains(id)) {
                ids.add(id);
            }
        }
        List refs = new ArrayList();
        // refIds come from every label element at any depth under the menu, deduplicated in
        // document order, with blank refIds skipped.
        NodeList labels = document.getElementsByTagName("label");
        for (int i = 0; i < labels.getLength(); i++) {
            String refId = ((Element) labels.item(i)).getAttribute("refId");
            if ((refId.length() > 0) && !refs.contains(refId)) {
                refs.add(refId);
            }
        }
        nodeIds = (String[]) ids.toArray(new String[ids.size()]);
        refIds = (String[]) refs.toArray(new String[refs.size()]);
    }

    private Element findNode(String nodeId) {
        List nodes = getNodeElements(document);
        for (int i = 0; i < nodes.size(); i++) {
            if (nodeId.equals(((Element) nodes.get(i)).getAttribute("id"))) {
                return (Element) nodes.get(i);
            }
        }
        return null;
    }

    public boolean isNodeActive(String nodeId) {
        Element node = findNode(nodeId);
        // An unknown node reads as inactive; a known node is active unless its active attribute is
        // exactly "false".
        return (node != null) && !"false".equals(node.getAttribute("active"));
    }

    public boolean isNodeOpen(String nodeId) {
        Element node = findNode(nodeId);
        // Open only when the attribute is exactly "true", so a missing attribute or "TRUE" means
        // closed.
        return (node != null) && "true".equals(node.getAttribute("open"));
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            // Reads the XML string that follows the default fields, the same order writeObject
            // used, and rebuilds the tree in a new Document; parse failures surface as
            // IOException.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader((String) in.readObject())));
            document = doc.getDocumentElement();
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The non-transient fields go first and the XML text second; readObject relies on this
        // order.
        out.defaultWriteObject();
        StringWriter xml = new StringWriter();
        try {
            synchronized (document) {
                // The tree is serialized under its own lock, the same lock clone and removeNode
                // take, so neither of them can change it mid-transform.
                TransformerFactory.newInstance().newTransformer()
                        .transform(new DOMSource(document), new StreamResult(xml));
            }
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
        out.writeObject(xml.toString());
    }
}
