/*
 * Resolves the label of a menu element from the DOM in the language of a menu transformation,
 * falling back when no translation matches. Only direct children are searched, at both the label
 * level and the language level.
 */
package brisaren.framework.menu;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Libellé d'un élément de menu dans la langue de l'utilisateur.
 */
final class FWLabelHelper {

    /**
     * Retourne le texte de <tt>label/language</tt> dont l'attribut <tt>iso</tt> est la langue de la transformation,
     * sinon l'attribut <tt>defaultValue</tt> du libellé, sinon l'id de l'élément.
     */
    static String getUserLabel(Element menuElement, FWMenuTransformation transformation) {
        Element label = child(menuElement, "label");
        // With no label child, the element id is used; it is an empty string when the id attribute
        // is absent.
        if (label == null) {
            return menuElement.getAttribute("id");
        }
        String language = transformation.getLanguage();
        // The first language child whose iso matches, ignoring case, wins: language "fr" matches
        // iso="FR". A null language never matches and so falls to defaultValue, which is empty
        // when that attribute is missing.
        for (Node n = label.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ((n.getNodeType() == Node.ELEMENT_NODE) && "language".equals(n.getNodeName())
                    && ((Element) n).getAttribute("iso").equalsIgnoreCase(language)) {
                return n.getTextContent().trim();
            }
        }
        return label.getAttribute("defaultValue");
    }

    private static Element child(Element element, String tagName) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ((n.getNodeType() == Node.ELEMENT_NODE) && tagName.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private FWLabelHelper() {
    }
}
