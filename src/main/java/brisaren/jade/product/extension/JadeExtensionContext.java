package brisaren.jade.product.extension;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;
import brisaren.jade.url.JadeUrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the parsed configuration of one context: a set of common properties plus named instances,
 * each with its own Properties.
 */
public final class JadeExtensionContext extends JadeAbstractService {

    /**
     * <code>COMMON_PROPERTIES</code>: Common properties tag.
     */
    private static final String COMMON_PROPERTIES = "commonProperties";

    /**
     * <code>INSTANCE</code>: Instance tag.
     */
    private static final String INSTANCE = "instance";

    /**
     * <code>INSTANCES</code>: Instances tag.
     */
    private static final String INSTANCES = "instances";

    /**
     * <code>NAME</code>: Name attribute.
     */
    private static final String NAME = "name";

    /**
     * <code>commonProperties</code>: The common properties.
     */
    private Properties commonProperties = new Properties();

    /**
     * <code>instances</code>: The instances container.
     */
    private Map instances = new HashMap();

    /**
     * <code>name</code>: The name of this context.
     */
    private String name = null;

    /**
     * Creates a new <tt>JadeExtensionContext</tt> instance.
     */
    public JadeExtensionContext(String name) {
        this.name = name;
    }

    /**
     * Gets an iterator on common property names.
     * 
     * @return the Iterator
     */
    public Iterator commonPropertyNamesIterator() {
        // Iterates over a copy of the keys, so the Properties can change during iteration.
        return new ArrayList(getCommonProperties().keySet()).iterator();
    }

    /**
     * Gets the commonProperties.
     * 
     * @return the commonProperties
     */
    public Properties getCommonProperties() {
        return commonProperties;
    }

    /**
     * Gets a common property.
     * 
     * @param propertyName
     *            the name of the property
     * @return the property value, null if not found
     */
    public String getCommonProperty(String propertyName) {
        // Returns null when the property is not set.
        return getCommonProperties().getProperty(propertyName);
    }

    /**
     * Gets an instance.
     * 
     * @param instanceName
     *            the name of the instance
     * @return the instance, null if not found
     */
    public Properties getInstanceProperties(String instanceName) {
        return (Properties) getInstances().get(instanceName);
    }

    /**
     * Gets the instances container
     * 
     * @return the instances container
     */
    protected Map getInstances() {
        return instances;
    }

    /**
     * Getter method.
     * 
     * @return the name
     */
    public String getName() {
        return name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.jade.patterns.JadeAbstractService#initialize(org.w3c.dom.Node)
     */
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // A null node leaves the context empty and skips the base initialization.
        if (node == null) {
            return;
        }

        // Call super
        super.initialize(node);

        // Parse all child elements
        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node childNode = childs.item(i);
            if (childNode != null) {
                if( childNode.getNodeType()!=Node.ELEMENT_NODE)
                    continue;
                
                if( childNode.getNodeName().charAt(0)=='#')
                    continue;  
                
                switch (childNode.getNodeType()) {

                // 1 Element
                case Node.ELEMENT_NODE:
                    // A later commonProperties element replaces the whole earlier set rather than
                    // merging into it. Several instances elements all add to the same instance
                    // map.
                    Element element = (Element) childNode;
                    // Le noeud doit contenir 'commonProperties'
                    if (element.getNodeName().equalsIgnoreCase(JadeExtensionContext.COMMON_PROPERTIES)) {
                        // Fetch properties from attributes
                        this.commonProperties = JadeXmlUtil.readPropertyAttributes(childNode.getChildNodes());

                        // Display common properties
                        Iterator iter = getCommonProperties().entrySet().iterator();
                        Map.Entry entry;
                        while (iter.hasNext()) {
                            entry = (Map.Entry) iter.next();
                            if (!Jade.isSilent()) {
                                // The value of a key containing "password" or "pwd" is masked
                                // entirely. Every other value still passes through
                                // JadeUrlUtil.hidePassword before it is logged.
                                if (JadeStringUtil.contains(entry.getKey().toString(), "password", true)
                                        || JadeStringUtil.contains(entry.getKey().toString(), "pwd", true)) {
                                    JadeLogger.info(this, "        - property: " + entry.getKey() + "=********");
                                } else {
                                    JadeLogger.info(this, "        - property: " + entry.getKey() + "="
                                            + JadeUrlUtil.hidePassword(entry.getValue().toString()));
                                }
                            }
                        }
                    } else
                    // Le noeud doit contenir 'instances'
                    if (element.getNodeName().equalsIgnoreCase(JadeExtensionContext.INSTANCES)) {
                        // Parse all instances
                        parseInstances(element.getChildNodes());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Gets an iterator on instance names.
     * 
     * @return the Iterator
     */
    public Iterator instanceNamesIterator() {
        // Iterates over a copy of the keys, so instances can be added or cleared during iteration.
        return new ArrayList(getInstances().keySet()).iterator();
    }

    /**
     * Parse all the instances.
     * 
     * @param nodeList
     *            the instances list
     */
    private synchronized void parseInstances(NodeList nodeList) {
        // A null list adds no instances.
        if (nodeList == null) {
            return;
        }
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node != null) {
                // Only element nodes are handled. Text and comment nodes between instance elements
                // are passed over without a check.
                switch (node.getNodeType()) {

                // 1 Element
                case Node.ELEMENT_NODE:
                    Element element = (Element) node;
                    // Le noeud doit contenir 'instance'
                    if (element.getNodeName().equalsIgnoreCase(JadeExtensionContext.INSTANCE)) {
                        // Instances are keyed by their name attribute, so a repeated name replaces
                        // the earlier instance's properties. The properties are stored before they
                        // are logged.
                        String name = element.getAttribute(JadeExtensionContext.NAME);

                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "        ->ADD INSTANCE: name=" + name);
                        }
                        // Fetch properties from attributes
                        Properties instanceProperties = JadeXmlUtil.readPropertyAttributes(element.getChildNodes());

                        // Store instance
                        getInstances().put(name, instanceProperties);

                        // Display instance properties
                        Iterator iter = instanceProperties.entrySet().iterator();
                        Map.Entry entry;
                        while (iter.hasNext()) {
                            entry = (Map.Entry) iter.next();
                            if (!Jade.isSilent()) {
                                if (JadeStringUtil.contains(entry.getKey().toString(), "password", true)
                                        || JadeStringUtil.contains(entry.getKey().toString(), "pwd", true)) {
                                    JadeLogger.info(this, "          - property: " + entry.getKey() + "=********");
                                } else {
                                    JadeLogger.info(this, "          - property: " + entry.getKey() + "="
                                            + JadeUrlUtil.hidePassword(entry.getValue().toString()));
                                }
                            }
                        }

                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "          INSTANCE ADDED: " + name);
                        }
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.jade.patterns.JadeAbstractService#shutdown()
     */
    public void shutdown() {
        // Clear all properties
        getCommonProperties().clear();
        // The common properties and the instances are both emptied before the base shutdown.
        getInstances().clear();

        // Call super
        super.shutdown();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return getName();
    }

}
