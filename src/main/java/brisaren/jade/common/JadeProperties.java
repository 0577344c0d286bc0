package brisaren.jade.common;

import brisaren.jade.client.xml.JadeXmlReader;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.log.JadeLogger;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is a manager for the <i>brisaren.xml</i> file that gives access to all Node contained in the file.
 */
public class JadeProperties {

    // name of the brisaren.xml file
    public static final String BRISAREN_PROPERTIES_FILENAME = "brisaren.xml";
    private static final String BRISAREN = "brisaren";

    // parsed document tree
    private Document document = null;

    /**
     * The root nodes contained in this file.
     */
    private Map rootNodes = new HashMap();

    protected final Document getDocument() {
        return document;
    }

    /**
     * Return the Node contained in <i>brisaren.xml</i> identified by @param name
     */
    public final Node getNode(String name) {
        // sanity
        if (name == null) {
            // A null name finds nothing.
            return null;
        }

        // Unknown names also return null. So does any lookup failure, which is logged.
        try {

            // get root node
            Node node = (Node) getRootNodes().get(name);
            if (node != null) {
                return node;
            }
            return null;

        } catch (Exception e) {
            JadeLogger.warn(this, e);
            return null;
        }
    }

    /**
     * Method getRootNodes.
     * 
     * @return
     */
    protected final Map getRootNodes() {
        // Live map: changes made through it affect what getNode returns.
        return rootNodes;
    }

    /**
     * Load properties contained in <i>brisaren.xml</i>.
     * 
     * @exception JadeXmlReaderException
     */
    public final void loadProperties() throws JadeXmlReaderException {
        // load with default file
        loadProperties(BRISAREN_PROPERTIES_FILENAME);
    }

    /**
     * Load properties for the <i>brisaren.xml</i> given as an argument.
     * 
     * @param propertiesFileName
     *            The name of the <i>brisaren.xml</i> file formated as a <i>brisaren.xml</i>
     * @exception JadeXmlReaderException
     */
    protected final void loadProperties(String propertiesFileName) throws JadeXmlReaderException {

        // reset
        getRootNodes().clear();

        // parse this <i>brisaren.xml</i> file
        document = JadeXmlReader.parseFile(propertiesFileName);

        // extract root nodes
        NodeList childs = document.getChildNodes();

        // The map was cleared before parsing, so a file that cannot be parsed leaves it empty.
        // Only top-level elements named brisaren, in any case, are read; other top-level elements
        // are logged and ignored.
        for (int i = 0; i < childs.getLength(); i++) {
            // get root node
            Node node = childs.item(i);
            // make sure we have a node
            if (node == null) {
                continue;
            }

            // check the type for this node
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    // get name
                    String nodeName = node.getNodeName();
                    // look for my root node
                    if (nodeName.equalsIgnoreCase(JadeProperties.BRISAREN)) {
                        // look for any root node
                        for (int j = 0; j < node.getChildNodes().getLength(); j++) {
                            // Only element children become root nodes. They are keyed by their
                            // exact name, so lookups are case-sensitive, unlike the brisaren match.
                            Node childNode = node.getChildNodes().item(j);
                            if ((childNode == null) || (childNode.getNodeType() != Node.ELEMENT_NODE)) {
                                continue;
                            }

                            // get name
                            String childNodeName = childNode.getNodeName();
                            // check for duplicate root node definition
                            if (getRootNodes().containsKey(childNodeName)) {
                                // The first definition of a name wins; later ones are logged and
                                // skipped.
                                JadeLogger.warn(this, "duplicate root node definition for '" + childNodeName
                                        + "' in '" + propertiesFileName + "' ignored");
                                continue;
                            }

                            // add it as a root node
                            getRootNodes().put(childNodeName, childNode);

                        }
                    } else {
                        JadeLogger.warn(this, "unexpected root node '" + nodeName + "' in '" + propertiesFileName
                                + "' ignored");
                    }
                    break;

                case Node.DOCUMENT_NODE:
                case Node.ATTRIBUTE_NODE:
                case Node.ENTITY_REFERENCE_NODE:
                case Node.TEXT_NODE:
                    // skip these
                    break;

                default:
                    // skip all others
                    break;
            }

        }

    }

}
