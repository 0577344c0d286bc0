package brisaren.globall.api;

import brisaren.globall.shared.BrisarenXMLReader;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * La classe BrisarenSystemProperties a pour responsabilités de parser le
 * fichier xml où sont décrits les properties du système.
 */
public final class BrisarenSystemProperties extends BrisarenXMLReader {

    /**
     * Keys of the per-system Hashtable built by readProperties, except REMOTE., which prefixes
     * application ids inside the "applications" sub-table.
     */
    public final static String PROPERTY_APPLICATION_ID = "application.id";
    public final static String PROPERTY_JNDI_FACTORY = "jndi.factory";
    public final static String PROPERTY_JNDI_HOST = "jndi.host";
    public final static String PROPERTY_REMOTE = "REMOTE.";
    public final static String PROPERTY_RMI_HOST_NAME = "rmi.host.name";
    public final static String PROPERTY_RMI_SERVICE_PORT = "rmi.service.port";
    public final static String PROPERTY_SYSTEM_ACCESS_TYPE = "system.access.type";
    public final static String PROPERTY_SYSTEM_ID = "system.id";
    public final static String PROPERTY_SYSTEM_REMOTE_ID = "system.remote.id";

    /**
     * The only access type values getSystem acts on.
     */
    public final static String VALUE_SYSTEM_ACCESS_TYPE_LOCAL = "local";
    public final static String VALUE_SYSTEM_ACCESS_TYPE_RMI = "rmi";
    /**
     * Maps each application id from <remoteApplications> to the id of the system that declares it.
     * If two systems declare the same id, the later one in document order wins.
     */
    private Hashtable applicationList;

    /**
     * Maps a system id to its property Hashtable. A repeated system id replaces the earlier entry.
     */
    private Hashtable systemList;

    /**
     * Instantiates a new brisaren system properties.
     */
    protected BrisarenSystemProperties() {
        super();
        systemList = new Hashtable();
        applicationList = new Hashtable();
    }

    /**
     * Fill access type.
     * 
     * @param accessElement
     *            the access element
     * @return the hashtable
     */
    private Hashtable fillAccessType(Element accessElement) {
        Hashtable returnTable = new Hashtable();
        final String accessType = accessElement.getNodeName();
        // The child element's name selects the access type. Any other element name adds nothing,
        // so the system has no access type.
        if (accessType.equals("local")) {
            returnTable.put(PROPERTY_SYSTEM_ACCESS_TYPE, VALUE_SYSTEM_ACCESS_TYPE_LOCAL);
        } else if (accessType.equals("rmi")) {
            returnTable.put(PROPERTY_SYSTEM_ACCESS_TYPE, VALUE_SYSTEM_ACCESS_TYPE_RMI);
            // A missing hostname or port attribute yields an empty string, not null. Hashtable
            // would reject null.
            returnTable.put(PROPERTY_RMI_HOST_NAME, accessElement.getAttribute("hostname"));
            returnTable.put(PROPERTY_RMI_SERVICE_PORT, accessElement.getAttribute("port"));

        }
        return returnTable;
    }

    /**
     * Gets the.
     * 
     * @param systemId
     *            the system id
     * @param systemProperty
     *            the system property
     * @return the object
     */
    private Object get(String systemId, String systemProperty) {
        // For an unknown system id, t is null and this throws NullPointerException.
        // getSystemProperty relies on that to return null. getAccessType has no such guard and
        // throws.
        Hashtable t = (Hashtable) systemList.get(systemId);
        return t.get(systemProperty);
    }

    /**
     * Gets the system list.
     * 
     * @return the system list
     */
    private Hashtable getSystemList() {
        return systemList;
    }

    @Override
    protected void loadXML() {

        // Every <system> element in the document is read, at any depth. The id attribute becomes
        // the key.
        NodeList systemNodeList = document.getElementsByTagName("system");

        for (int i = 0; i < systemNodeList.getLength(); i++) {
            Element systemElt = (Element) systemNodeList.item(i);
            systemList.put(systemElt.getAttribute("id"), readProperties(systemElt));
        }
    }

    /**
     * Read all properties.
     * 
     * @param elt
     *            the elt
     * @param systemId
     *            the system id
     * @return the hashtable
     */
    private Hashtable readAllProperties(Element elt, String systemId) {
        Hashtable returnTable = new Hashtable();

        if (elt.getNodeName().equals("access")) {
            final NodeList accessChildren = elt.getChildNodes();
            for (int i = 0; i < accessChildren.getLength(); i++) {
                final Node currentNode = accessChildren.item(i);
                if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                    final Element currentElt = (Element) currentNode;
                    // Several access children are merged in document order, and later values
                    // overwrite earlier ones.
                    returnTable.putAll(fillAccessType(currentElt));
                }
            }
        } else if (elt.getNodeName().equals("remoteApplications")) {
            // This matches <application> elements at any depth below <remoteApplications>.
            final NodeList applicationNodeList = elt.getElementsByTagName("application");

            final Hashtable allApplicationTable = new Hashtable();
            for (int i = 0; i < applicationNodeList.getLength(); i++) {
                Node n = applicationNodeList.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    final Element currentElt = (Element) n;
                    String remoteId = currentElt.getAttribute("remoteId");
                    // An application without a remoteId is reached under its own id. Example:
                    // <application id="APP"/> stores "REMOTE.APP" -> "APP".
                    if ((remoteId != null) && (remoteId.trim().length() != 0)) {
                        allApplicationTable.put(PROPERTY_REMOTE + currentElt.getAttribute("id"), remoteId);
                    } else {
                        allApplicationTable.put(PROPERTY_REMOTE + currentElt.getAttribute("id"),
                                currentElt.getAttribute("id"));
                    }
                    applicationList.put(currentElt.getAttribute("id"), systemId);
                }
            }
            // Stored under "applications". A system without <remoteApplications> has no such
            // entry, so getApplicationIdEnumeration throws for it.
            returnTable.put("applications", allApplicationTable);
        }

        return returnTable;
    }

    /**
     * Read properties.
     * 
     * @param systemNode
     *            the system node
     * @return the hashtable
     */
    private Hashtable readProperties(Element systemNode) {
        Hashtable returnTable = new Hashtable();

        returnTable.put(PROPERTY_SYSTEM_ID, systemNode.getAttribute("id"));
        String remoteId = systemNode.getAttribute("remoteId");
        // An absent or blank remoteId defaults to "BRISAREN". That value is the RMI service name and
        // the id expected from the local server.
        if ((remoteId == null) || (remoteId.trim().length() == 0)) {
            remoteId = "BRISAREN";
        }
        returnTable.put(PROPERTY_SYSTEM_REMOTE_ID, remoteId);

        NodeList nodeList = systemNode.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                returnTable.putAll(readAllProperties(element, systemNode.getAttribute("id")));
            }
        }

        return returnTable;

    }

    /**
     * Gets the access type.
     * 
     * @param systemId
     *            the system id
     * @return the access type
     */
    public String getAccessType(String systemId) {
        return (String) get(systemId, PROPERTY_SYSTEM_ACCESS_TYPE);
    }

    /**
     * Gets the application enumeration.
     * 
     * @return the application enumeration
     */
    public Enumeration getApplicationEnumeration() {
        // Hashtable key order is unspecified.
        return applicationList.keys();
    }

    /**
     * Gets the application id enumeration.
     * 
     * @param systemId
     *            the system id
     * @return the application id enumeration
     */
    public Enumeration getApplicationIdEnumeration(String systemId) {
        return ((Hashtable) get(systemId, "applications")).keys();
    }

    /**
     * Gets the application remote id.
     * 
     * @param systemId
     *            the system id
     * @param applicationId
     *            the application id
     * @return the application remote id
     */
    public String getApplicationRemoteId(String systemId, String applicationId) {
        // Accepts both "APP" and "REMOTE.APP". For a system without applications,
        // getSystemApplications returns null and this throws NullPointerException.
        if (applicationId.startsWith(PROPERTY_REMOTE)) {
            return (String) getSystemApplications(systemId).get(applicationId);
        } else {
            return (String) getSystemApplications(systemId).get(PROPERTY_REMOTE + applicationId);
        }

    }

    /**
     * Gets the application system id.
     * 
     * @param applicationId
     *            the application id
     * @return the application system id
     */
    public String getApplicationSystemId(String applicationId) {
        return (String) applicationList.get(applicationId);

    }

    /**
     * Gets the system applications.
     * 
     * @param systemId
     *            the system id
     * @return the system applications
     */
    public Hashtable getSystemApplications(String systemId) {
        try {
            return (Hashtable) getSystemProperties(systemId).get("applications");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets the system id enumeration.
     * 
     * @return the system id enumeration
     */
    public Enumeration getSystemIdEnumeration() {
        return getSystemList().keys();

    }

    /**
     * Gets the system properties.
     * 
     * @param systemId
     *            the system id
     * @return the system properties
     */
    public Hashtable getSystemProperties(String systemId) {
        try {
            // Returns null for an unknown system id. A null systemId makes Hashtable throw, and
            // that is also turned into null here.
            return (Hashtable) systemList.get(systemId);
        } catch (Exception e) {
            return null;

        }
    }

    /**
     * Gets the system property.
     * 
     * @param systemId
     *            the system id
     * @param systemProperty
     *            the system property
     * @return the system property
     */
    public String getSystemProperty(String systemId, String systemProperty) {
        // Any lookup failure yields null, including an unknown system id.
        try {
            return (String) get(systemId, systemProperty);
        } catch (Exception e) {
            return null;
        }
    }

}
