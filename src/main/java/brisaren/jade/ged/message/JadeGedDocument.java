/*
 * Holds one mapping from an application document type to GED settings, filled from a DOM element.
 * initialize copies the application, ged, folder, department, class and subDirectory attributes
 * and requires the first two. It then walks the element's direct children and hands services,
 * folders, subfolders, keywords and description blocks to the matching parse method. Each parse
 * method scans its block's direct child elements and appends non-blank entries to the matching
 * list in document order. Folder entries become JadeGedFolderSelection objects initialized from
 * their own element. Informational logs are suppressed when Jade.isSilent() is true, but the
 * warnings for missing names are always written.
 */
package brisaren.jade.ged.message;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class abstracts the document descriptions. This class is just an object like other POJO objects. <br>
 * 
 */
public final class JadeGedDocument {

    /**
     * Attribute names are matched exactly by Element.getAttribute, while child element names below
     * are compared case-insensitively.
     */
    private static final String APPLICATION = "application";

    private static final String CLASS = "class";

    private static final String DEPARTMENT = "department";

    private static final String DESCRIPTION = "description";

    private static final String FOLDER = "folder";

    private static final String FOLDERS = "folders";

    private static final String GED = "ged";

    private static final String KEYWORD = "keyword";

    private static final String KEYWORDS = "keywords";

    private static final String NAME = "name";

    /**
     * Description entries built from property elements get this prefix plus a dot. PROPERTY_DOT is
     * "property." and PROPERTY_BEGIN_INDEX is its length, 9, so substring(9) of "property.amount"
     * gives back "amount".
     */
    private static final String PROPERTY = "property";

    /**
     * Length of 'property.', i.e. the index where the property name begins.
     */
    public static final int PROPERTY_BEGIN_INDEX = (PROPERTY + ".").length();

    /**
     * String 'property' followed of a dot.
     */
    public static final String PROPERTY_DOT = PROPERTY + ".";

    private static final String SERVICE = "service";

    private static final String SERVICES = "services";

    private static final String SUBDIRECTORY = "subDirectory";

    private static final String SUBFOLDER = "subfolder";

    private static final String SUBFOLDERS = "subfolders";

    /**
     * Same scheme for value elements: VALUE_DOT is "value." and VALUE_BEGIN_INDEX is 6, so
     * substring(6) of "value.total" gives "total".
     */
    private static final String VALUE = "value";

    /**
     * Length of 'value.', i.e. the index where the value name begins.
     */
    public static final int VALUE_BEGIN_INDEX = (VALUE + ".").length();

    /**
     * String 'value' followed of a dot.
     */
    public static final String VALUE_DOT = VALUE + ".";

    /**
     * Null until initialize runs. After a successful initialize it is the non-blank application
     * attribute.
     */
    private String applicationDocumentType = null;
    /**
     * Element.getAttribute returns an empty string for an absent attribute. So department and
     * documentClass stay "" when not given, and gedFolderType and subDirectory become "" rather
     * than null once initialize has read them.
     */
    private String department = "";
    /**
     * The lists are filled only by the parse methods and never cleared. A second initialize call,
     * or a repeated block such as two keywords elements, appends to the existing entries.
     */
    private List<String> description = new LinkedList<String>();
    private String documentClass = "";
    private List<JadeGedFolderSelection> folders = new LinkedList<JadeGedFolderSelection>();
    /**
     * Null until initialize. Afterwards it must be non-blank, or initialize throws.
     */
    private String gedDocumentType = null;
    private String gedFolderType = null;
    private List<String> keywords = new LinkedList<String>();
    private List<String> services = new LinkedList<String>();
    private String subDirectory = null;
    private List<String> subfolders = new LinkedList<String>();

    /**
     * Returns the application document type, which is an arbitrary name said by the application and matching a pattern
     * in {@link #getGedDocumentType()} from the GED law.
     * 
     * @return application document type
     */
    public String getApplicationDocumentType() {
        // Null before initialize has run.
        return applicationDocumentType;
    }

    /**
     * Returns the department allowing access to document to users.
     * 
     * @return .
     */
    public String getDepartment() {
        return department;
    }

    /**
     * Returns the informative document description.
     * 
     * @return .
     */
    public List<String> getDescription() {
        // Returns the internal list itself rather than a copy, so a caller that modifies it
        // changes this document. The same holds for the other list getters.
        return description;
    }

    /**
     * Returns the document class which the file belongs in the GED software.
     * 
     * @return .
     */
    public String getDocumentClass() {
        return documentClass;
    }

    /**
     * Returns specific informations for GED's folders and parameters for them as {@link JadeGedFolderSelection}.
     * 
     * @return .
     */
    public List<JadeGedFolderSelection> getFolders() {
        return folders;
    }

    /**
     * Returns the existing GED document type from the selected GED software.
     * 
     * @return .
     */
    public String getGedDocumentType() {
        return gedDocumentType;
    }

    /**
     * Returns the existing GED folder type from the selected GED.
     * 
     * @return .
     */
    public String getGedFolderType() {
        return gedFolderType;
    }

    /**
     * Returns the list of keywords to associated with document in the GED.
     * 
     * @return .
     */
    public List<String> getKeywords() {
        return keywords;
    }

    /**
     * Returns the list of services allowing access to document to users.
     * 
     * @return .
     */
    public List<String> getServices() {
        return services;
    }

    /**
     * Returns the subdirectory name of the current application. This sub-directory inclusion in the JADE GED enables
     * application to 'isolate' it's own files of all the JADE GED system.
     * 
     * @return .
     */
    public String getSubdirectory() {
        return subDirectory;
    }

    /**
     * Returns informations about subfolders into existing folder as {@link String}.
     * 
     * @return .
     */
    public List<String> getSubfolders() {
        return subfolders;
    }

    /**
     * Object initialization from a DOM document node.
     * 
     * @param node
     * @throws JadeInitializationException
     */
    public void initialize(Node node) throws JadeInitializationException {

        // Only Element nodes carry attributes. A text, comment or other node type is rejected
        // before the cast below.
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            throw new JadeInitializationException(JadeClassUtil.getBaseClassName(getClass()) + ": "
                    + "XML node is not an Element node");
        }

        Element element = (Element) node;

        // The field is assigned before the blank check. If the check fails, the object keeps the
        // blank value read and the remaining fields stay at their defaults.
        applicationDocumentType = element.getAttribute(APPLICATION);

        if (JadeStringUtil.isBlank(getApplicationDocumentType())) {
            throw new JadeInitializationException(JadeClassUtil.getBaseClassName(getClass()) + ": " + APPLICATION
                    + " attribute is missing");
        }

        if (!Jade.isSilent()) {
            JadeLogger.info(this, "      - Application document type definition: " + getApplicationDocumentType());
        }

        // Also required, but checked after the application type. A node missing both reports only
        // the application attribute.
        gedDocumentType = element.getAttribute(GED);

        if (JadeStringUtil.isBlank(getGedDocumentType())) {
            throw new JadeInitializationException(JadeClassUtil.getBaseClassName(getClass()) + ": " + GED
                    + " attribute is missing");
        }

        if (!Jade.isSilent()) {
            JadeLogger.info(this, "        - GED document type: " + getGedDocumentType());
        }

        // Optional, with no blank check. An absent folder attribute leaves an empty string, which
        // is logged with an empty value.
        gedFolderType = element.getAttribute(FOLDER);

        if (!Jade.isSilent()) {
            JadeLogger.info(this, "        - GED folder type: " + getGedFolderType());
        }

        department = element.getAttribute(DEPARTMENT);

        if (!Jade.isSilent()) {
            if (JadeStringUtil.isBlank(getDepartment())) {
                JadeLogger.info(this, "        - " + DEPARTMENT + " not defined");
            } else {
                JadeLogger.info(this, "        - " + DEPARTMENT + ": " + getDepartment());
            }
        }

        documentClass = element.getAttribute(CLASS);

        if (!Jade.isSilent()) {
            if (JadeStringUtil.isBlank(getDocumentClass())) {
                JadeLogger.info(this, "        - class not defined");
            } else {
                JadeLogger.info(this, "        - class: " + getDocumentClass());
            }
        }

        // The attribute name is the camel-cased "subDirectory". getAttribute matches it exactly,
        // so "subdirectory" in the XML is not picked up.
        subDirectory = element.getAttribute(SUBDIRECTORY);

        if (!Jade.isSilent()) {
            if (JadeStringUtil.isBlank(getSubdirectory())) {
                JadeLogger.info(this, "        - no subdirectory");
            } else {
                JadeLogger.info(this, "        - subdirectory: " + getSubdirectory());
            }
        }

        // Search for sub-nodes
        NodeList childs = node.getChildNodes();
        // Only direct children are inspected, not deeper descendants. Null items are skipped, and
        // text, comment and other non-element nodes fall to the default branch.
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode == null) {
                continue;
            }
            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE: {
                    // Reusing the element variable is harmless because every attribute of the
                    // outer element was already read above.
                    element = (Element) currentNode;

                    // Block names match in any letter case, so "Services" and "SERVICES" both
                    // work. Unknown child elements are skipped without a log entry.
                    if (element.getNodeName().equalsIgnoreCase(SERVICES)) {
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "        - " + SERVICES + ":");
                        }
                        parseServices(element);
                    } else if (element.getNodeName().equalsIgnoreCase(FOLDERS)) {
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "        - " + FOLDERS + ":");
                        }
                        parseFolders(element);
                    } else if (element.getNodeName().equalsIgnoreCase(SUBFOLDERS)) {
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "        - " + SUBFOLDERS + ":");
                        }
                        parseSubfolders(element);
                    } else if (element.getNodeName().equalsIgnoreCase(KEYWORDS)) {
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "        - " + KEYWORDS + ":");
                        }
                        parseKeywords(element);
                    } else if (element.getNodeName().equalsIgnoreCase(DESCRIPTION)) {
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "        - " + DESCRIPTION + ":");
                        }
                        parseDescription(element);
                    }

                }
                    // Ends the switch case, not the loop, so scanning continues with the next
                    // child.
                    break;
                default:
                    // Uninteresting nodes
                    ;
            }
        }
    }

    private void parseDescription(Node node) {
        // A null node leaves the description list unchanged.
        if (node == null) {
            return;
        }

        // Search for sub-nodes
        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode == null) {
                continue;
            }
            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE: {
                    Element element = (Element) currentNode;

                    // Only the first child's node value is read, which is the element's text when
                    // the first child is a text node. For example, a property element containing
                    // "amount" adds "property.amount".
                    if (element.getNodeName().equalsIgnoreCase(PROPERTY)) {
                        if (element.getFirstChild() != null) {
                            String propertyName = element.getFirstChild().getNodeValue();
                            if (!JadeStringUtil.isBlank(propertyName)) {
                                String componentName = PROPERTY_DOT + propertyName;
                                getDescription().add(componentName);
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "          - " + componentName);
                                }
                            }
                        }
                    } else if (element.getNodeName().equalsIgnoreCase(VALUE)) {
                        // property value in dotted description
                        if (element.getFirstChild() != null) {
                            // Value entries share the description list with property entries, so
                            // the mixed order is kept. A property "a" followed by a value "b"
                            // gives ["property.a", "value.b"].
                            String propertyName = element.getFirstChild().getNodeValue();
                            if (!JadeStringUtil.isBlank(propertyName)) {
                                String componentName = VALUE_DOT + propertyName;
                                getDescription().add(componentName);
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "          - " + componentName);
                                }
                            }
                        }
                    }
                }
                    break;
                default:
                    // Uninteresting nodes
                    ;
            }
        }
    }

    private void parseFolders(Node node) throws JadeInitializationException {
        if (node == null) {
            return;
        }

        // Search for sub-nodes
        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode == null) {
                continue;
            }
            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE: {
                    Element element = (Element) currentNode;

                    // Folder names come from the name attribute, unlike description entries, which
                    // use text content.
                    if (element.getNodeName().equalsIgnoreCase(FOLDER)) {
                        String folderName = element.getAttribute(NAME);

                        if (!JadeStringUtil.isBlank(folderName)) {
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "          - " + folderName);
                            }
                            // The folder name is set at construction, and the rest of the
                            // selection is read from the same folder element.
                            JadeGedFolderSelection folderSelection = new JadeGedFolderSelection(folderName);
                            // A JadeInitializationException from the folder's own initialization
                            // propagates out of initialize, and that folder is not added to the
                            // list.
                            folderSelection.initialize(element);
                            getFolders().add(folderSelection);
                        } else {
                            // Logged as a warning even in silent mode. The entry is skipped and
                            // parsing continues with the next child.
                            JadeLogger.warn(this, "          -> folder name is missing");
                        }

                    }
                }
                    break;
                default:
                    // Uninteresting nodes
                    ;
            }
        }
    }

    private void parseKeywords(Node node) throws JadeInitializationException {
        if (node == null) {
            return;
        }

        // Search for sub-nodes
        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode == null) {
                continue;
            }
            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE: {
                    Element element = (Element) currentNode;

                    if (element.getNodeName().equalsIgnoreCase(KEYWORD)) {
                        // Duplicates are not filtered, so a keyword listed twice appears twice in
                        // the list.
                        String keywordName = element.getAttribute(NAME);

                        if (!JadeStringUtil.isBlank(keywordName)) {
                            getKeywords().add(keywordName);
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "          - " + keywordName);
                            }
                        } else {
                            // A keyword element without a non-blank name attribute is skipped with
                            // a warning that is logged regardless of silent mode.
                            JadeLogger.warn(this, "          -> keyword name is missing");
                        }
                    }
                }
                    break;
                default:
                    // Uninteresting nodes
                    ;
            }
        }
    }

    private void parseServices(Node node) throws JadeInitializationException {
        if (node == null) {
            return;
        }

        // Search for sub-nodes
        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode == null) {
                continue;
            }
            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE: {
                    Element element = (Element) currentNode;

                    if (element.getNodeName().equalsIgnoreCase(SERVICE)) {
                        // Service names come from the name attribute of each service element, in
                        // document order and without duplicate filtering.
                        String serviceName = element.getAttribute(NAME);

                        if (!JadeStringUtil.isBlank(serviceName)) {
                            getServices().add(serviceName);
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "          - " + serviceName);
                            }
                        } else {
                            // Skipped with a warning that is logged regardless of silent mode.
                            JadeLogger.warn(this, "          -> service name is missing");
                        }
                    }
                }
                    break;
                default:
                    // Uninteresting nodes
                    ;
            }
        }
    }

    private void parseSubfolders(Node node) throws JadeInitializationException {
        if (node == null) {
            return;
        }

        // Search for sub-nodes
        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode == null) {
                continue;
            }
            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE: {
                    Element element = (Element) currentNode;

                    if (element.getNodeName().equalsIgnoreCase(SUBFOLDER)) {
                        // Subfolder names are plain strings, unlike folders, which carry a full
                        // JadeGedFolderSelection.
                        String subfolderName = element.getAttribute(NAME);

                        if (!JadeStringUtil.isBlank(subfolderName)) {
                            getSubfolders().add(subfolderName);
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "          - " + subfolderName);
                            }
                        } else {
                            // The missing subfolder is skipped and a warning is logged even when
                            // Jade is silent.
                            JadeLogger.warn(this, "          -> subfolder name is missing");
                        }
                    }
                }
                    break;
                default:
                    // Uninteresting nodes
                    ;
            }
        }
    }

    /**
     * Returns a string representation of this document.
     */
    @Override
    public String toString() {
        // Quotes the application type, so invoice prints as "invoice" with the quotes. Before
        // initialize, string concatenation of the null field prints "null" inside quotes.
        return "\"" + getApplicationDocumentType() + "\"";
    }
}
