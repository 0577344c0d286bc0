package brisaren.jade.product;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlReader;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;
import brisaren.jade.product.extension.JadeExtensionService;
import brisaren.jade.url.JadeUrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This singleton class represent a brisaren product.
 * It fetches the configuration from <code>brisarenProduct.xml</code> descriptor file.
 * brisaren applications are available through the <code>getApplication()</code> method.
 * 
 */
public final class JadeProduct extends JadeAbstractService {

    // XML tag definitions
    private final static String APPLICATION = "application";
    /**
     * Tag names are matched ignoring case.
     */
    private final static String APPLICATIONS = "applications";
    private final static String CLASSNAME = "classname";
    private final static String COMMON = "common";
    private final static String EXTENSIONS = "extensions";
    private final static String BRISAREN_PRODUCT = "brisaren_product";
    private final static String INTERFACENAME = "interfacename";
    private final static String NAME = "name";
    private final static String PROPERTY = "property";
    private final static String PRODUCT = "product";
    private final static String SERVICE = "service";
    private final static String VALUE = "value";

    // brisarenProduct.xml is our system descriptor file
    private final static String XML_FILENAME = "brisarenProduct.xml";

    // singleton instance, created when the class is loaded
    private static JadeProduct singleton = new JadeProduct();

    /**
     * Gets the global instance of this class.
     */
    public static JadeProduct getInstance() {
        // Always the same instance. The descriptor has already been read while the class was
        // loading, so a missing or broken file shows up as empty caches and a null name, not as an
        // exception here.
        return singleton;
    }

    //
    // internal cache
    //
    private Map applications = new HashMap();
    /**
     * Filled during construction. commonProperties holds decrypted values for password-like names.
     */
    private Map commonProperties = new HashMap();
    private Map extensionServices = new HashMap();
    /**
     * Set from the 'name' of each <product> element. With several products the last one wins,
     * while the caches accumulate entries from all of them.
     */
    private String name = null;

    /**
     * Private Singleton Constructor.
     */
    private JadeProduct() {
        // Runs during class initialization. Every exception is caught inside, so the descriptor
        // can never make loading JadeProduct fail.
        initialize();
    }

    /**
     * Returns an iterator on the available brisaren applications.
     * Each element returned by the iterator is a JadeApplication.
     */
    public Iterator applicationsIterator() {
        // Snapshot of the JadeApplication instances. Changes to the cache after this call are not
        // seen.
        return new ArrayList(getApplications().values()).iterator();
    }

    /**
     * Returns an iterator on the common property names.
     * Each element returned by the iterator is a String.
     */
    public Iterator commonPropertyNamesIterator() {
        return new ArrayList(getCommonProperties().keySet()).iterator();
    }

    /**
     * Returns an iterator on the extension services configured in this product.
     */
    public Iterator extensionServicesIterator() {
        return new ArrayList(getExtensionServices().values()).iterator();
    }

    /**
     * Gets the brisaren application whose name has been set as parameter.
     * Returns null if not found.
     */
    public JadeApplication getApplication(String name) {
        // The key is the name reported by the application's getName(), not its classname
        // attribute.
        return (JadeApplication) getApplications().get(name);
    }

    protected Map getApplications() {
        return applications;
    }

    /**
     * Gets the cache containing the properties specified in the
     * xml file as 'common' properties.
     */
    protected Map getCommonProperties() {
        return commonProperties;
    }

    /**
     * Gets the property whose name is the one passed as parameter.
     * Returns null if not found.
     */
    public String getCommonProperty(String name) {
        return (String) getCommonProperties().get(name);
    }

    /**
     * Gets the extension service whose name is the one specified in parameter
     * Returns null if not found.
     */
    public JadeExtensionService getExtensionService(String sname) {
        // The key is the service's getName() after initialize, not its interfacename attribute.
        return (JadeExtensionService) getExtensionServices().get(sname);
    }

    /**
     * Gets the cache containing the extension services.
     */
    protected Map getExtensionServices() {
        return extensionServices;
    }

    /**
     * Gets the name of this product.
     */
    public String getName() {
        return name;
    }

    /**
     * Reads the descriptor file and initializes each product it contains.
     */
    private void initialize() {
        try {
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "------------------------------------------------------------");
                JadeLogger.info(this, "INITIALIZING BRISAREN PRODUCTS USING " + XML_FILENAME + "...");
                JadeLogger.info(this, "------------------------------------------------------------");
            }

            // A read or parse failure falls to the catch below and is warned even in silent mode.
            // No product is initialized in that case.
            Document document = JadeXmlReader.parseFile(XML_FILENAME);

            // The expected root element is <brisaren_product>; any other root element is warned
            // about and skipped. Non-element nodes such as comments fall through the switch.
            NodeList childs = document.getChildNodes();
            for (int i = 0; i < childs.getLength(); i++) {
                Node node = childs.item(i);
                if (node == null) {
                    continue;
                }

                switch (node.getNodeType()) {

                case Node.ELEMENT_NODE:
                    String nodeName = node.getNodeName().toLowerCase();
                    if (nodeName.equalsIgnoreCase(BRISAREN_PRODUCT)) {
                        // Only <product> children are handled. Names are lowercased, so any case
                        // matches. Each one is passed to initialize(Node) on this same singleton.
                        for (int j = 0; j < node.getChildNodes().getLength(); j++) {
                            Node childNode = node.getChildNodes().item(j);
                            if (childNode == null || childNode.getNodeType() != Node.ELEMENT_NODE) {
                                continue;
                            }
                            String childNodeName = childNode.getNodeName().toLowerCase();
                            if (childNodeName.equals(PRODUCT)) {
                                initialize(childNode);
                            }
                        }
                    } else {
                        JadeLogger.warn(this, "->UNEXPECTED ROOT NODE " + nodeName + " ignored in: " + XML_FILENAME);
                    }
                }
            }
        } catch (Exception e) {
            JadeLogger.warn(this, "BRISAREN PRODUCTS NOT INITIALIZED (" + e.toString() + ")");
        }
    }

    /**
     * May run once per <product>. Each call runs super.initialize and overwrites name, but adds to
     * the existing caches, so all products share one set of applications, common properties and
     * extensions. A null node does nothing.
     */
    public synchronized void initialize(Node node) throws JadeInitializationException {
        if (node == null) {
            return;
        }
        super.initialize(node);

        // The cast assumes an element node. The internal caller passes only elements. An absent
        // attribute gives an empty name.
        this.name = ((Element) node).getAttribute(NAME);

        if (!Jade.isSilent()) {
            JadeLogger.info(this, "->INITIALIZE PRODUCT: " + getName());
        }

        //
        // read xml
        //
        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node childNode = childs.item(i);
            if (childNode == null || childNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (childNode.getNodeName().charAt(0) == '#') {
                // we ignore node with one # as property like #text or #comment...
                continue;
            }

            // Sections are processed in document order. Anything an application reads from the
            // common properties while initializing therefore sees only those from earlier <common>
            // sections.
            if (childNode.getNodeName().equalsIgnoreCase(COMMON)) {
                parseCommon(childNode.getChildNodes());
            } else if (childNode.getNodeName().equalsIgnoreCase(EXTENSIONS)) {
                parseExtensions(childNode.getChildNodes());
            } else if (childNode.getNodeName().equalsIgnoreCase(APPLICATIONS)) {
                parseApplications(childNode.getChildNodes());
            }
        }

        if (!Jade.isSilent()) {
            JadeLogger.info(this, "  PRODUCT INITIALIZED: " + getName());
        }
    }

    /**
     * This method reads the 'applications' tag in the xml file.
     * Each 'application' found in the 'applications' tag is
     * cached in the <code>applications</code> Map.
     * The <application> classname tag must point to the
     * subclass of <code>JadeApplication</code> used.
     */
    protected void parseApplications(NodeList nodeList) {
        if (nodeList == null) {
            return;
        }

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node == null) {
                continue;
            }

            switch (node.getNodeType()) {

            case Node.ELEMENT_NODE:
                Element element = (Element) node;
                if (element.getNodeName().equalsIgnoreCase(APPLICATION)) {
                    String className = element.getAttribute(CLASSNAME);
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "  ->INITIALIZE APPLICATION: classname=" + className);
                    }
                    try {
                        // The class needs an accessible no-argument constructor and must extend
                        // JadeApplication. Any failure is caught below and the application is not
                        // registered.
                        JadeApplication application = (JadeApplication) Class.forName(className).newInstance();
                        application.initialize(node);
                        // getName is read only after initialize. Two applications reporting the
                        // same name leave only the later one.
                        getApplications().put(application.getName(), application);
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "    APPLICATION INITIALIZED: " + application.getName() + " ("+className+")");
                        }
                    } catch (Exception e) {
                        JadeLogger.warn(this, "    APPLICATION NOT INITIALIZED: classname=" + className+"("+e.toString()+")");
                    }
                }
                break;
            }
 
        }

    }

    /**
     * This method reads the <code>property</code> XML tag definition within
     * the <code>common</code> xml tag of the <code>brisarenProduct.xml</code> file.
     * property tag must have a <code>name</code> and <code>value</code> attibute.
     * The attributes are put in the <code>commonProperties</code> object cache instance.
     */
    protected void parseCommon(NodeList nodeList) {

        if (nodeList == null) {
            return;
        }

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node == null) {
                continue;
            }

            switch (node.getNodeType()) {

            case Node.ELEMENT_NODE:
                Element element = (Element) node;
                if (element.getNodeName().equalsIgnoreCase(PROPERTY)) {
                    String propertyName = element.getAttribute(NAME);
                    String propertyValue = element.getAttribute(VALUE);

                    //
                    // Si le nom de propriete contient le mot "password", alors resoudre sa valeur
                    // et ne pas afficher cette valeur.
                    //
                    boolean isPassword = JadeStringUtil.contains(propertyName, "password", true) || JadeStringUtil.contains(propertyName, "pwd", true);
                    // If decryption throws, the exception goes to JadeCodingUtil.catchException
                    // and the value read from the attribute is stored unchanged.
                    if (isPassword) {
                        try {
                            propertyValue = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(propertyValue);
                        } catch (Exception _e) {
                            JadeCodingUtil.catchException(this, "_parseCommon", _e);
                        }
                    }

                    if (!Jade.isSilent()) {

                        if (isPassword) {
                            JadeLogger.info(this, "  - property added:" + propertyName + "=********");
                        } else {
                            JadeLogger.info(this, "  - property added:" + propertyName + "=" + JadeUrlUtil.hidePassword(propertyValue));
                        }

                    }
                    // Stored after decryption. A repeated name overwrites the earlier value,
                    // including one from another <product>.
                    getCommonProperties().put(propertyName, propertyValue);
                }
                break;
            }

        }

    }

    /**
     * This method reads the 'extensions' tag in the xml file.
     * Each extension service found is initialised
     * using <code>JadeExtensionService</code> and
     * stored in the <code>extensionServices</code> cache Map.
     *
     * Each extension service is configured in the
     * brisarenProduct.xml in a <service> tag
     * with the following attribute:<br>
     * <b>interfacename</b> the interface class name.
     */
    protected void parseExtensions(NodeList nodeList) {
        if (nodeList == null) {
            return;
        }

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node == null) {
                continue;
            }

            switch (node.getNodeType()) {

            case Node.ELEMENT_NODE:
                Element element = (Element) node;
                if (element.getNodeName().equalsIgnoreCase(SERVICE)) {
                    String interfaceName = element.getAttribute(INTERFACENAME);
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "  ->INITIALIZE EXTENSION SERVICE: interfacename=" + interfaceName);
                    }
                    try {
                        // Built from the interfacename attribute. It is stored only after
                        // initialize succeeds.
                        JadeExtensionService extensionService = new JadeExtensionService(interfaceName);
                        extensionService.initialize(node);
                        getExtensionServices().put(extensionService.getName(), extensionService);
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "    EXTENSION SERVICE INITIALIZED: " + extensionService.getName() + " ("+interfaceName+")");
                        }
                    } catch (Exception e) {
                        JadeLogger.warn(this, "    EXTENSION SERVICE NOT INITIALIZED: interfacename="+interfaceName+"("+e.toString()+")");
                    }
                }
                break;
            }

        }

    }

    /**
     * Clears common properties and applications before the base shutdown. Later lookups among
     * these return null.
     */
    public void shutdown() {
        getCommonProperties().clear();
        getApplications().clear();
        super.shutdown();
    }

    public String toString() {
        // The product name is wrapped in double quotes. Before a successful initialization the
        // name is null, giving "null".
        return "\"" + getName() + "\"";
    }
}
