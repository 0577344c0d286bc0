package brisaren.jade.client.xml;

import brisaren.jade.client.util.JadeStringUtil;

import java.util.ArrayList;
import java.util.Properties;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Centralise les fonctions utilitaires pour XML
 * 
 */
public final class JadeXmlUtil {
    private static final String BEGIN_TAG = "<";
    private static final String CLOSE_COMMENT = " -->";
    private static final String CLOSE_TAG = "/";
    private static final String END_TAG = ">";
    private static final String EQUALS = "=";
    private static final String IMPORT = "import";
    private static final String NAME = "name";
    private static final String NEW_LINE = "\n";
    private static final String OPEN_COMMENT = "<!-- ";
    private static final String PARAM = "param";
    private static final String PROPERTY = "property";
    private static final String SPACE = " ";
    private static final String STRING_SEPARATOR = "\"";
    private static final char TAB_CHAR = '\t';
    private static final String VALUE = "value";

    /**
     * Ajoute des tabulations au début de chaque String
     * 
     * @param str
     * @param cntTabs
     * @return xml String
     */
    public static String addTabStrings(String str, int cntTabs) {
        if (cntTabs == 0) {
            // With zero tabs the string comes back unchanged. Otherwise the tabs go at the start,
            // unless it begins with a newline, and after every newline. Example: ("a\nb", 1) gives
            // "\ta\n\tb" and ("\na", 1) gives "\n\ta".
            return str;
        }
        String t = JadeXmlUtil.tabString(cntTabs);
        if (!str.startsWith(JadeXmlUtil.NEW_LINE)) {
            str = t + str;
        }
        return JadeStringUtil.change(str, JadeXmlUtil.NEW_LINE, JadeXmlUtil.NEW_LINE + t);
    }

    public static String attribute(String name, int value) {
        return name + JadeXmlUtil.EQUALS + JadeXmlUtil.STRING_SEPARATOR
                + JadeXmlUtil.normalizeXMLString(Integer.toString(value)) + JadeXmlUtil.STRING_SEPARATOR
                + JadeXmlUtil.SPACE;
    }

    public static String attribute(String name, String value) {
        // Gives name="value" plus a trailing space, so attributes can be chained after openNode.
        // Only the value passes through normalizeXMLString; the name is written as given.
        return name + JadeXmlUtil.EQUALS + JadeXmlUtil.STRING_SEPARATOR + JadeXmlUtil.normalizeXMLString(value)
                + JadeXmlUtil.STRING_SEPARATOR + JadeXmlUtil.SPACE;
    }

    public static String close() {
        return JadeXmlUtil.END_TAG;
    }

    public static String closeNode() {
        // Gives "/>", ending an empty element started with openNode; closeNode("a") instead gives
        // "</a>".
        return JadeXmlUtil.CLOSE_TAG + JadeXmlUtil.END_TAG;
    }

    public static String closeNode(String name) {
        return JadeXmlUtil.BEGIN_TAG + JadeXmlUtil.CLOSE_TAG + name + JadeXmlUtil.END_TAG;
    }

    public static String comment(String xmlString) {
        // Example: comment("x") gives "<!-- x -->".
        return JadeXmlUtil.OPEN_COMMENT + JadeXmlUtil.normalizeXMLString(xmlString) + JadeXmlUtil.CLOSE_COMMENT;
    }

    /**
     * Retourne la valeur d'un attribut donné, d'un élément donné, ou null si l'attribut n'existe pas pour cet élément
     * 
     * @param node
     * @param attributeName
     * @return la valeur de l'attribut
     */
    public static String getAttribute(Element node, String attributeName) {
        // Unlike Element.getAttribute, which returns "" for a missing attribute, this returns
        // null, so callers can tell absent from empty.
        NamedNodeMap attrs = node.getAttributes();
        if (attrs == null) {
            return null;
        }
        Node attrib = attrs.getNamedItem(attributeName);
        if (attrib == null) {
            return null;
        }
        return attrib.getNodeValue();
    }

    /**
     * Retourne la liste des sous-elements d'un element donné, ayant un nom donné
     * 
     * @param anElement
     *            l'element duquel faire une recherche...
     * @param tagName
     *            correspond au nom du tag de l'élément à rechercher
     * @return une liste d'elements.
     */
    public static ArrayList<Element> getChildElements(Node anElement, String tagName) {
        ArrayList<Element> result = new ArrayList<Element>();
        NodeList subnodes = anElement.getChildNodes();
        if (subnodes != null) {
            for (int i = 0; i < subnodes.getLength(); i++) {
                Node tmpNode = subnodes.item(i);
                if (tmpNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element tmpEl = (Element) tmpNode;
                    // Same matching as getFirstNamedTagFrom, but all direct children are
                    // collected. The list is empty, never null, when nothing matches.
                    if (tagName.equalsIgnoreCase(tmpEl.getTagName())) {
                        result.add(tmpEl);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Retourne le premier élément avec le nom donné.
     * <p>
     * Look in child nodes of given parentNode, for the first Element which has tagName equals to given tagName
     * 
     * @return l'élément trouvé, sinon null.
     */
    public static Element getFirstNamedTagFrom(Element node, String tagName) {
        // Does not use Depth-First-Search
        NodeList childs = node.getChildNodes();
        Node currNode = null;
        for (int i = 0; i < childs.getLength(); i++) {
            currNode = childs.item(i);
            if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                // Tag names are compared ignoring case, and on the node name including any
                // namespace prefix. Only direct children are searched, and the first match in
                // document order wins.
                if (tagName.equalsIgnoreCase(currNode.getNodeName())) {
                    return (Element) currNode;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first Element's text child node.
     * <p>
     * This is an helper method.
     * <p>
     * Look in child nodes for the first text node.
     * <p>
     * This method does not use the Deep First Search principle but only looks in the direct child nodes.
     * 
     * @param node
     * @return node contenu dans l'élément donné, sinon null.
     */
    public static Node getFirstTextNode(Node node) {
        NodeList childs = node.getChildNodes();
        Node currNode = null;
        for (int i = 0; i < childs.getLength(); i++) {
            currNode = childs.item(i);
            // Only TEXT_NODE matches, so CDATA sections and comments are skipped. An element
            // holding only CDATA yields null. Whitespace before a first child element does count
            // as a text node.
            if (currNode.getNodeType() == Node.TEXT_NODE) {
                return currNode;
            }
        }
        return null;
    }

    /**
     * Returns the internal text property of given Element. <br />
     * 
     * <pre>
     * &lt;this result=&quot;result&quot;&gt;
     * &lt;property&gt;
     * INTERNAL TEXT VALUE TO RETURN
     * &lt;/property&gt;
     * &lt;/this&gt;
     * </pre>
     * 
     * @param anElement
     *            une instance d'Element
     * @return la valeur du du texte contenu dans le tag de l'élément
     * @throws NullPointerException
     *             if anElement is null.
     * @throws IllegalArgumentException
     *             if no text node are found, inside the given element. Look in child nodes of <em>anElement</em>,
     *             for the first Node which has type TEXT_NODE.
     */
    public static String getTextValue(Element anElement) {
        if (anElement == null) {
            throw new NullPointerException(JadeXmlUtil.class.getName() + ".getTextValue(Element)"
                    + " received a null parameter");
        }

        Node n = getFirstTextNode(anElement);
        if (n == null) {
            throw new IllegalArgumentException(JadeXmlUtil.class.getName() + ".getTextValue(Element)"
                    + " received an Element without text node. Element: " + anElement.getNodeName());
        }
        // Only the first text node is returned. Text split by a child element or an entity
        // reference gives just the first piece, whitespace included.
        assert n.getNodeType() == Node.TEXT_NODE;
        return n.getNodeValue();
    }

    /**
     * <p>
     * Importe le document contenu dans le fichier dont le nom fourni dans l'attribut <b>import</b> de l'élément
     * <em>node</em>.
     * <p>
     * Si le fichier contient un tag dont le nom correspond dans celui de <em>node</em>, alors les sous-noeuds de ces
     * noeuds de même nom seront ajoutés à <em>node</em>.
     * <p>
     * Si le fichier est introuvable, une exception est levée. Si le parsing du fichier XML échoue, une exception est
     * levée.
     * <p>
     * 
     * @param node
     *            une instance de Node
     * @throws JadeXmlReaderException
     *             en cas d'erreur.
     */
    public static void importFile(Node node) throws JadeXmlReaderException {
        // If no null and is a Element, try to get an import file.
        if ((node != null) && (node.getNodeType() == Node.ELEMENT_NODE)) {
            Element elem = (Element) node;
            // The DOM returns "" for an absent import attribute, so elements without it import
            // nothing.
            String filename = elem.getAttribute(JadeXmlUtil.IMPORT);
            if (!JadeStringUtil.isBlank(filename)) {
                JadeXmlUtil.importFile(node, filename);
            }
        }
    }

    /**
     * <p>
     * importe le fichier dont le nom est donné.
     * <p>
     * Si le fichier contient un tag dont le nom correspond dans celui de <em>node</em>, alors les sous-noeuds de ces
     * noeuds de même nom seront ajoutés à <em>node</em>
     * 
     * @param parentNode
     *            une instance de Node
     * @param filename
     *            une string
     * @throws JadeXmlReaderException
     *             en cas d'erreur.
     */
    public static void importFile(Node parentNode, String filename) throws JadeXmlReaderException {
        if ((parentNode == null) || JadeStringUtil.isBlank(filename)) {
            return;
        }
        Document document = JadeXmlReader.parseFile(filename);
        if (document == null) {
            return;
        }
        // pour tous les elements dont le nom correspond à celui de parentNode,
        // on réperte les sous-elements dans l'element donné (parentNode)
        NodeList rootNodes = document.getChildNodes();
        for (int i = 0; i < rootNodes.getLength(); i++) {
            Node rootNode = rootNodes.item(i);
            if (rootNode.getNodeName().equalsIgnoreCase(parentNode.getNodeName())) {
                // all nodes of element X of document, has to be put in the same node X in given node
                NodeList childs = rootNode.getChildNodes();
                for (int j = 0; j < childs.getLength(); j++) {
                    Node child = childs.item(j);
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        // importNode deep-copies each child into parentNode's document, because a
                        // node from another Document cannot be appended directly. parentNode must
                        // not be a Document itself, since getOwnerDocument returns null for one.
                        parentNode.appendChild(parentNode.getOwnerDocument().importNode(child, true));
                    }
                }
            }
        }
    }

    public static String newLine() {
        return JadeXmlUtil.NEW_LINE;
    }

    public static String node(String name) {
        return JadeXmlUtil.BEGIN_TAG + name + JadeXmlUtil.END_TAG;
    }

    /**
     * Remplace les caractères &gt; et &lt; par leurs entités XML, pour la transformation des attributs de noeud en
     * xml.
     * 
     * @param str
     * @return la Chaine contenant la description Xml de l'objet <code>str</code>
     */
    public static String normalizeXMLString(String str) {
        // Only > and < are replaced; other characters are left as they are. Example: "a<b" gives
        // "a&lt;b".
        str = JadeStringUtil.change(str, ">", "&gt;");
        str = JadeStringUtil.change(str, "<", "&lt;");
        return str;
    }

    public static String open() {
        return JadeXmlUtil.BEGIN_TAG;
    }

    public static String openNode(String name) {
        // Leaves the tag open for attribute() calls. Example: openNode("a") gives "<a ", which
        // close() or closeNode() then finishes.
        return JadeXmlUtil.BEGIN_TAG + name + JadeXmlUtil.SPACE;
    }

    /**
     * Une Properties avec les associations trouvées de la manière suivante :
     * <p>
     * <em>node</em> doit être un Element !
     * <p>
     * Si l'attribut <b>import</b> est présent, alors tous les params ou les properties de ce nom de fichier seront
     * utilisés/importés (voir importFile()). <br/>
     * Si <em>node</em> contient des attributes, les clefs et les valeurs des attributs de nom sont associées de manière
     * normale. <br/>
     * Si <em>node</em> contient des éléments de nom <b>property</b>, leurs attributs <b>name</b> et <b>value</b> sont
     * ajoutés aux properties retournées. <br/>
     * Si <em>node</em> contient des éléments de nom <b>param</b>, leur attribut <b>name</b> et la valeur de leur
     * premier sous-noeud sont ajoutés aux properties retournées. <br/>
     * Pour les autres éléments, le nom de l'élément et la valeur de son premier sous-noeud sont ajoutés. <br/>
     * 
     * @param node
     *            une instance de Node, normallement doit être un élément.
     * @return la collection de clef-valeur
     * @throws JadeXmlReaderException
     *             en cas d'erreur.
     * @see #importFile(org.w3c.dom.Node)
     */
    public static Properties readNodeProperties(Node node) throws JadeXmlReaderException {
        Properties properties = new Properties();

        if (node == null) {
            return properties;
        }

        if (node.getNodeType() == Node.ELEMENT_NODE) {
            // 0. getting the special import attribute
            Element element = (Element) node;
            // The import runs first so that the elements it appends are read as children in step
            // 2. The import attribute itself is still stored in step 1 under the key "import".
            String importFilename = element.getAttribute(JadeXmlUtil.IMPORT);
            if (!JadeStringUtil.isBlank(importFilename)) {
                JadeXmlUtil.importFile(node, importFilename);
            }
        }

        // 1. getting all attributes in node
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                Attr attribute = (Attr) attributes.item(i);
                // Attributes go in first, so a child element of the same name read in step 2
                // overwrites them; among children the last one wins.
                properties.put(attribute.getName(), attribute.getValue());
            }
        }
        // 2. getting all params in properties
        NodeList childs = node.getChildNodes();
        if (childs != null) {
            for (int i = 0; i < childs.getLength(); i++) {
                Node child = childs.item(i);
                if (child == null) {
                    continue;
                }
                switch (child.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        Element element = (Element) child;
                        // 2.1. search a tag named <property> and gets all their attributes
                        if (element.getNodeName().equalsIgnoreCase(JadeXmlUtil.PROPERTY)) {
                            // get the name of the property
                            String propertyName = element.getAttribute(JadeXmlUtil.NAME);
                            if (!JadeStringUtil.isBlank(propertyName)) {
                                // get the value of the property
                                String propertyValue = element.getAttribute(JadeXmlUtil.VALUE);
                                // An absent value attribute is read as "", so the property is
                                // stored with an empty value rather than skipped.
                                if (propertyValue != null) {
                                    properties.put(propertyName, propertyValue);
                                }
                            }
                        }
                        // 2.2. search a tag named <param> and gets its name and first child value
                        else if (element.getNodeName().equalsIgnoreCase(JadeXmlUtil.PARAM)) {
                            String propertyName = element.getAttribute(JadeXmlUtil.NAME);
                            if (!JadeStringUtil.isBlank(propertyName)) {
                                String propertyValue = "";
                                if ((element.getFirstChild() != null) && (element.getFirstChild().getNodeValue() != null)) {
                                    propertyValue = element.getFirstChild().getNodeValue();
                                }
                                // can be null, propertyValue = null ?
                                properties.put(propertyName, propertyValue);
                            }
                        }
                        // 2.3. any other tag: its name and the value of its first child
                        else {
                            // Elements without children are skipped here, while an empty <param>
                            // is stored as "". Example: <timeout>30</timeout> gives timeout=30,
                            // and <empty/> adds nothing.
                            if (element.getFirstChild() != null) {
                                String propertyName = element.getNodeName();
                                if (!JadeStringUtil.isBlank(propertyName)) {
                                    String propertyValue = "";
                                    if (element.getFirstChild().getNodeValue() != null) {
                                        propertyValue = element.getFirstChild().getNodeValue();
                                    }
                                    // can be null, even in defaultValue ?
                                    properties.put(propertyName, propertyValue);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return properties;
    }

    /**
     * Extrait les données associées à un tag &lt;param name="name"&gt;value&lt;/param&gt;
     * 
     * @param list
     *            une instance de NodeList
     * @return la collection de clef-valeur
     */
    public static Properties readParamNodes(NodeList list) {
        Properties properties = new Properties();
        for (int i = 0; i < list.getLength(); i++) {
            Node currentNode = list.item(i);
            if (currentNode == null) {
                continue;
            }
            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element element = (Element) currentNode;
                    // Unlike readNodeProperties, the name is not checked, so a param without a
                    // name attribute is stored under the key "". Only the nodes in the list are
                    // visited, not their descendants.
                    if (element.getNodeName().equalsIgnoreCase(JadeXmlUtil.PARAM)) {
                        String propertyName = element.getAttribute(JadeXmlUtil.NAME);
                        String propertyValue = "";
                        if ((element.getFirstChild() != null) && (element.getFirstChild().getNodeValue() != null)) {
                            propertyValue = element.getFirstChild().getNodeValue();
                        }
                        // can be null, propertyValue = null ?
                        properties.put(propertyName, propertyValue);
                    }
                    break;
                default:
                    break;
            }
        }
        return properties;
    }

    /**
     * Extrait les données associées à un tag &lt;property name="name" value="value"/ &gt;. Il ne faut pas s'attendre
     * à un parsing très complexe, pas de récursivités, pas de lookup, etc.
     * 
     * @param list
     * @return la collection de clef-valeur
     */
    public static Properties readPropertyAttributes(NodeList list) {
        Properties properties = new Properties();
        for (int i = 0; i < list.getLength(); i++) {
            Node currentNode = list.item(i);
            if (currentNode == null) {
                continue;
            }
            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element element = (Element) currentNode;
                    // 1. search a tag named <property> and gets all their attributes
                    if (element.getNodeName().equalsIgnoreCase(JadeXmlUtil.PROPERTY)) {
                        // get the name of the property
                        String propertyName = element.getAttribute(JadeXmlUtil.NAME);
                        // get the value of the property
                        String propertyValue = element.getAttribute(JadeXmlUtil.VALUE);
                        // can be null, even in defaultValue ?
                        properties.put(propertyName, propertyValue);
                    }
                    break;
                default:
                    break;
            }
        }
        return properties;
    }

    /**
     * Extrait les données associées à un tag &lt;name&gt;value&lt;/name&gt;. Il ne faut pas s'attendre à un parsing
     * très complexe, pas de récursivités, pas de lookup, etc.
     * 
     * @param list
     *            une instance de NodeList
     * @return la collection de clef-valeur
     */
    public static Properties readPropertyNodes(NodeList list) {
        Properties properties = new Properties();
        for (int i = 0; i < list.getLength(); i++) {
            Node currentNode = list.item(i);
            if (currentNode == null) {
                continue;
            }
            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element element = (Element) currentNode;
                    // element name as key, value of its first child as value
                    if ((element.getFirstChild() != null) && (element.getFirstChild().getNodeValue() != null)) {
                        properties.put(element.getNodeName(), element.getFirstChild().getNodeValue());
                    }
                    break;
                default:
                    break;
            }
        }
        return properties;
    }

    /**
     * Retourne la valeur du tag demandé.
     * 
     * @param aParentTag
     *            le tag parent.
     * @param tagName
     *            le nom du tag fils à lire.
     * @return une chaine contenat la valeur du tag demandé.
     * @exception JadeXmlException
     *                Lors d'erreur.
     * @exception NullPointerException
     *                si le parent ou le nom du tag est null.
     */
    public static String readTagValue(Element aParentTag, String tagName) throws JadeXmlException {

        if (aParentTag == null) {
            throw new NullPointerException("cannot read tag value: parent tag is null.");
        }
        if (tagName == null) {
            throw new NullPointerException("cannot read given tag name: name is null");
        }

        // A missing tag raises JadeXmlException, but a tag found without text gives "".
        // getTextValue throws instead in that case.
        Element el = JadeXmlUtil.getFirstNamedTagFrom(aParentTag, tagName);
        if (el == null) {
            throw new JadeXmlException("cannot read tag " + tagName + ", I din't find it.");
        }

        Node textNode = JadeXmlUtil.getFirstTextNode(el);
        String result = textNode != null ? textNode.getNodeValue() : null;
        return result == null ? "" : result;
    }

    public static String spString(int length) {
        // Zero gives "". A negative length makes the StringBuffer constructor throw
        // NegativeArraySizeException. Example: 3 gives three spaces.
        if (length == 0) {
            return "";
        }
        StringBuffer s = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            s.append(JadeXmlUtil.SPACE);
        }
        return s.toString();
    }

    public static String tabString(int length) {
        // Same rules as spString, with tab characters; addTabStrings relies on it, so cntTabs must
        // not be negative there.
        if (length == 0) {
            return "";
        }
        StringBuffer s = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            s.append(JadeXmlUtil.TAB_CHAR);
        }
        return s.toString();
    }

    private JadeXmlUtil() {
        // nothing to do, constructor should never be called
    }
}
