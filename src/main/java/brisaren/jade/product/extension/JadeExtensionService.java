package brisaren.jade.product.extension;

import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Top of the extension tree: maps the classname attribute of each extension element to its
 * initialized JadeExtension.
 */
public final class JadeExtensionService extends JadeAbstractService {

    /**
     * <code>CLASSNAME</code>: Class name attribute.
     */
    private static final String CLASSNAME = "classname";

    /**
     * <code>EXTENSION</code>: Extension tag.
     */
    private static final String EXTENSION = "extension";

    /**
     * <code>extensions</code>: The extensions container.
     */
    private Map extensions = new HashMap();

    /**
     * <code>name</code>: The name of this service.
     */
    private String name = null;

    /**
     * Creates a new <tt>JadeExtensionService</tt> instance.
     */
    public JadeExtensionService(String name) {
        this.name = name;
    }

    /**
     * Gets an iterator on extensions.
     * 
     * @return the Iterator
     */
    public Iterator extensionsIterator() {
        // Iterates over a copy of the values, so extensions can be added or cleared during
        // iteration.
        return new ArrayList(getExtensions().values()).iterator();
    }

    /**
     * Gets an extension.
     * 
     * @param name
     *            the name of the extension
     * @return the extension, null if not found
     */
    public JadeExtension getExtension(String name) {
        return (JadeExtension) getExtensions().get(name);
    }

    /**
     * Gets the extensions container
     * 
     * @return the extensions container
     */
    protected Map getExtensions() {
        return extensions;
    }

    /**
     * Gets the name.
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
        // A null node leaves the service with no extensions and skips the base initialization.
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
                // Si on rencontre un élément, cela devrait être un 'extension'
                case Node.ELEMENT_NODE:
                    Element element = (Element) childNode;
                    // Le noeud doit contenir 'extension'
                    if (element.getNodeName().equalsIgnoreCase(JadeExtensionService.EXTENSION)) {
                        // The tag name is matched case-insensitively, but DOM getAttribute is
                        // case-sensitive, so the attribute must be spelled exactly "classname".
                        String className = element.getAttribute(JadeExtensionService.CLASSNAME);
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "    ->INITIALIZE EXTENSION: classname=" + className);
                        }
                        // Create new extension
                        JadeExtension extension;

                        // An extension that throws during creation or initialization is logged as
                        // a warning and not stored. The remaining extensions are still parsed. Two
                        // extensions with the same class name keep only the later one.
                        try {
                            extension = new JadeExtension(className);

                            // Initialize instance
                            extension.initialize(element);

                            // Save extension
                            getExtensions().put(extension.getClassName(), extension);
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "      EXTENSION INITIALIZED: " + extension.getClassName());
                            }
                        } catch (Exception e) {
                            JadeLogger.warn(this, "      EXTENSION NOT INITIALIZED: classname=" + className
                                    + "(" + e.toString() + ")");
                        }

                    }
                    break;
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
        // Clear all extensions
        getExtensions().clear();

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
