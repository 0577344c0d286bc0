/*
 * Static helpers for reading DOM content: an attribute value, the direct child elements matching a
 * tag name, the first such child, or the first direct text child. Each looks only at immediate
 * children, never deeper descendants, and returns null or an empty list when nothing matches.
 */
package brisaren.framework.menu;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Deprecated
public final class XMLUtils {
    @Deprecated
	public static String getAttribute(Element node, String attributeName) {
		NamedNodeMap attrs = node.getAttributes();

		if (attrs == null)
			return null;

		// A missing attribute and a missing attribute map both give null.
		Node attrib = attrs.getNamedItem(attributeName);

		if (attrib == null)
			return null;

		return attrib.getNodeValue();
	}

    @Deprecated
	public static ArrayList getChildElements(Node anElement, String tagName) {
        ArrayList result = new ArrayList();
		NodeList subnodes = anElement.getChildNodes();

		// Matching ignores case, so "Item" also finds "item"; non-element children are skipped,
		// and matches keep document order.
		for(int i = 0; i < subnodes.getLength(); i++) {
			Node tmpNode = subnodes.item(i);

			if (tmpNode.getNodeType() == Node.ELEMENT_NODE) {
				Element tmpEl = (Element)tmpNode;
                if (tagName.equalsIgnoreCase(tmpEl.getTagName()))
                    result.add(tmpNode);
            }
        }

        return result;
    }

    @Deprecated
	public static Element getFirstNamedTagFrom(Element node, String tagName) {
		NodeList childs = node.getChildNodes();

		Node currNode = null;

		for (int i=0; i<childs.getLength(); i++) {
			currNode = childs.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE)
				if (tagName.equalsIgnoreCase(currNode.getNodeName()))
					return (Element)currNode;
		}

		return null;
	}

    @Deprecated
	public static Node getFirstTextNode(Node node) {
		NodeList childs = node.getChildNodes();

		Node currNode = null;

		for (int i=0; i<childs.getLength(); i++) {
			currNode = childs.item(i);
			// Only TEXT_NODE qualifies, so CDATA sections are skipped, while a whitespace-only
			// text child is returned.
			if (currNode.getNodeType() == Node.TEXT_NODE)
				return currNode;
		}

		return null;
	}

    private XMLUtils() {
		/*
         * Ca sert simplement à protéger ce constructeur
         */
	}

}
