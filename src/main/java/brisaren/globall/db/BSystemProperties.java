/*
 * Turns a parsed XML configuration document into string properties kept in memory. loadXML takes
 * the document field inherited from BrisarenXMLReader and hands its top-level nodes to print,
 * which walks the whole tree depth first. deployment, batch, mail and trace elements copy fixed
 * attributes into propertiesElements under the key constants. Each application element adds its id
 * to applicationsElements and has readApplicationNode store its servletUrl. getProperty and
 * getPropertyInt then read that table, giving null or 0 when a key is absent.
 */
package brisaren.globall.db;

import brisaren.globall.shared.BrisarenXMLReader;
import brisaren.jade.log.JadeLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Reads the properties file for a Brisaren application. The properties are stored in a Hashtable for later use.
 * </p>
 * 
 * @see brisaren.globall.db.BIProperties
 * @see brisaren.globall.db.BSystem
 */
public final class BSystemProperties extends BrisarenXMLReader implements brisaren.globall.db.BIProperties {

    /**
     * A suffix, not a full key: readApplicationNode puts the application id in front of it, so the
     * application id web gives the key web.servlet.url.
     */
    public static final String PROPERTY_APPLICATION_SERVLET_URL = ".servlet.url";

    /**
     * The three batch keys are filled from the batch element's attributes max, priority and delay.
     */
    public static final String PROPERTY_BATCH_DELAY = "batch.delay";
    public static final String PROPERTY_BATCH_MAX_PROCESSES = "batch.max.processes";
    public static final String PROPERTY_BATCH_PRIORITY = "batch.priority";

    public static final String PROPERTY_DEPLOYMENT_ID = "deployment.id";
    public static final String PROPERTY_DEPLOYMENT_NAME = "deployment.name";

    public static final String PROPERTY_MAIL_HOSTNAME = "mail.hostname";
    public static final String PROPERTY_MAIL_PORT = "mail.port";
    public static final String PROPERTY_MAIL_SENDER = "mail.sender";

    /**
     * trace.on and trace.delay come from the trace element's on and delay attributes.
     */
    public static final String PROPERTY_TRACE_DELAY = "trace.delay";
    public static final String PROPERTY_TRACE_ON = "trace.on";
    /**
     * print never sets this key; in this class it only gets into the table through setProperty.
     */
    public static final String PROPERTY_TRACE_PATH = "trace.path";

    /**
     * Separate from propertiesElements: print and readApplicationNode never write here. Servlet
     * URLs must therefore be read with getProperty, not getApplicationProperty.
     */
    private Hashtable applicationProperties;

    // contains the ids of all application elements
    private java.util.ArrayList applicationsElements;
    // contains all properties name = value
    private Hashtable propertiesElements = new Hashtable();

    protected BSystemProperties() {
        super();
        // Both collections are created empty here, and propertiesElements starts empty at its
        // declaration, so the getters never meet a null table.
        applicationsElements = new ArrayList();
        applicationProperties = new Hashtable();
    }

    public Iterator getApplicationIterator() {
        // Iterates over the live list. The ArrayList iterator fails fast if another print call
        // adds an application id while it is in use.
        return (applicationsElements.listIterator());
    }

    /**
     * Gives the list of the application ids
     */
    public ArrayList getApplicationList() {
        // Returns the list itself, not a copy, so a caller's changes alter the ids this object
        // reports. Ids are in document order, and an id that is repeated in the XML appears twice.
        return applicationsElements;
    }

    public Enumeration getApplicationPropertiesKeys() {
        return applicationProperties.keys();
    }

    public String getApplicationProperty(String propertyName) {
        try {
            // A null name makes Hashtable.get throw, and a non-String value makes the cast throw.
            // Both are caught and give null, the same result as an absent key.
            return (String) applicationProperties.get(propertyName);
        } catch (Exception e) {
            return (null);
        }
    }

    public int getApplicationPropertyInt(String propertyName) {
        // An absent key and a value that Integer.parseInt rejects both give 0, so 0 cannot tell a
        // missing value from a stored "0".
        String propertyValue = getApplicationProperty(propertyName);
        int result;
        if (propertyValue == null) {
            return 0;
        }
        try {
            result = Integer.parseInt(propertyValue);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    public Enumeration getPropertiesKeys() {
        return (propertiesElements.keys());
    }

    @Override
    public String getProperty(String propertyName) {
        try {
            // Same null handling as getApplicationProperty, but on the table that print fills.
            return ((String) propertiesElements.get(propertyName));
        } catch (Exception e) {
            return (null);
        }
    }

    @Override
    public int getPropertyInt(String propertyName) {
        // For example, "15" gives 15, while "15 " or "abc" gives 0, because parseInt does not
        // trim. An element without the attribute stores the empty string that DOM getAttribute
        // returns, and this also gives 0.
        String propertyValue = getProperty(propertyName);
        int result;
        if (propertyValue == null) {
            return 0;
        }
        try {
            result = Integer.parseInt(propertyValue);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    @Override
    protected void loadXML() {
        NodeList top;

        // Starts at the document's own children, normally the root element, and lets print recurse
        // from there. The null branch only logs a warning and leaves all tables as they were.
        top = document.getChildNodes();
        if (top == null) {
            JadeLogger.warn(this, "ERROR: no XML definition found");
        } else {
            print(top);
        }
    }

    public void print(NodeList nodeList) {
        Node node = null;

        // Each node is handled first and then its children are visited, so matching elements are
        // found at any depth. A repeated deployment, batch, mail or trace element overwrites the
        // keys of the earlier one, so the last one in document order wins.
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                node = nodeList.item(i);
                if (null != node) {
                    switch (node.getNodeType()) {
                        case Node.ELEMENT_NODE:
                            Element elt;

                            elt = (Element) node;

                            // Names are compared case-sensitively. Elements with any other name
                            // are ignored, but the recursion below still descends into them.
                            if (elt.getNodeName().equals("deployment")) {
                                propertiesElements.put(BSystemProperties.PROPERTY_DEPLOYMENT_ID,
                                        elt.getAttribute("id"));
                                propertiesElements.put(BSystemProperties.PROPERTY_DEPLOYMENT_NAME,
                                        elt.getAttribute("name"));
                            } else if (elt.getNodeName().equals("batch")) {
                                propertiesElements.put(BSystemProperties.PROPERTY_BATCH_MAX_PROCESSES,
                                        elt.getAttribute("max"));
                                propertiesElements.put(BSystemProperties.PROPERTY_BATCH_PRIORITY,
                                        elt.getAttribute("priority"));
                                propertiesElements.put(BSystemProperties.PROPERTY_BATCH_DELAY,
                                        elt.getAttribute("delay"));
                            } else if (elt.getNodeName().equals("mail")) {
                                propertiesElements.put(BSystemProperties.PROPERTY_MAIL_HOSTNAME,
                                        elt.getAttribute("hostname"));
                                propertiesElements.put(BSystemProperties.PROPERTY_MAIL_PORT, elt.getAttribute("port"));
                                propertiesElements.put(BSystemProperties.PROPERTY_MAIL_SENDER,
                                        elt.getAttribute("sender"));
                            } else if (elt.getNodeName().equals("trace")) {
                                propertiesElements.put(BSystemProperties.PROPERTY_TRACE_ON, elt.getAttribute("on"));
                                propertiesElements.put(BSystemProperties.PROPERTY_TRACE_DELAY, elt.getAttribute("delay"));
                            } else if (elt.getNodeName().equals("application")) {
                                // The recursion after the switch also visits the application's
                                // children, so a mail or trace element nested inside an
                                // application still sets the global keys.
                                String id = elt.getAttribute("id");
                                applicationsElements.add(id);
                                readApplicationNode(id, elt.getChildNodes());
                            }
                            break;
                        default:
                            break;
                    }
                    // Recurse into the children of every node
                    print(node.getChildNodes());
                }
            } // for
        }
    }

    protected void readApplicationNode(String applicationName, NodeList nodeList) {
        Node node = null;

        // Looks only at the direct children of the application element. A null id or node list
        // does nothing.
        if (applicationName != null) {
            if (nodeList != null) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    node = nodeList.item(i);
                    if (null != node) {
                        switch (node.getNodeType()) {
                            case Node.ELEMENT_NODE:
                                Element elt;

                                elt = (Element) node;
                                if (elt.getNodeName().equals("servletUrl")) {
                                    // The servletUrl element needs a first child with a non-null
                                    // node value, normally its text. The child is dereferenced
                                    // directly and Hashtable.put rejects null, so an empty
                                    // servletUrl throws NullPointerException out of print.
                                    propertiesElements.put(applicationName + BSystemProperties.PROPERTY_APPLICATION_SERVLET_URL, elt.getFirstChild().getNodeValue());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } // for
            }
        }
    }

    /**
     * Sets a property into the properties table (see the property constants defined in this class)
     */
    protected void setProperty(String propertyName, String propertyValue) {
        // Overwrites any value that print stored under the same key. A null name or value makes
        // Hashtable.put throw NullPointerException.
        propertiesElements.put(propertyName, propertyValue);
    }
}
