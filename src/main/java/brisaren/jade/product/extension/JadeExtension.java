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
 * Holds the contexts declared under one extension element, keyed by context name. The class name
 * is only stored, returned and used by toString.
 */
public final class JadeExtension extends JadeAbstractService {

    /**
     * <code>CONTEXT</code>: Context tag.
     */
    private static final String CONTEXT = "context";

    /**
     * <code>NAME</code>: Name attribute.
     */
    private static final String NAME = "name";

    /**
     * <code>className</code>: The real implementation of this extension.
     */
    private String className = null;

    /**
     * <code>contexts</code>: The contexts container.
     */
    private Map contexts = new HashMap();

    /**
     * Creates a new <tt>JadeExtension</tt> instance.
     */
    public JadeExtension(String className) {
        this.className = className;
    }

    /**
     * Gets an iterator on context names.
     * 
     * @return the Iterator
     */
    public Iterator contextNamesIterator() {
        // Iterates over a copy of the keys, so a caller can keep iterating while contexts are
        // added or cleared without a ConcurrentModificationException from the HashMap.
        return new ArrayList(getContexts().keySet()).iterator();
    }

    /**
     * Gets the className.
     * 
     * @return the className
     */
    public String getClassName() {
        return className;
    }

    /**
     * Gets a context.
     * 
     * @param contextName
     *            the name of the context
     * @return the context, null if not found
     */
    public JadeExtensionContext getContext(String contextName) {
        return (JadeExtensionContext) getContexts().get(contextName);
    }

    /**
     * Gets the contexts container
     * 
     * @return the contexts container
     */
    protected Map getContexts() {
        return contexts;
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.jade.patterns.JadeAbstractService#initialize(org.w3c.dom.Node)
     */
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // A null node leaves the extension with no contexts and skips the base initialization.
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
                // Si on rencontre un élément, cela devrait être un 'context'
                case Node.ELEMENT_NODE:
                    Element element = (Element) childNode;

                    // Le noeud doit contenir 'context'
                    if (element.getNodeName().equalsIgnoreCase(JadeExtension.CONTEXT)) {

                        // A context element without a name attribute is still created.
                        String contextName = element.getAttribute(JadeExtension.NAME);
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      ->INITIALIZE CONTEXT: name=" + contextName);
                        }
                        // Create new context
                        JadeExtensionContext context;
                        // A context whose creation or initialization throws is logged as a warning
                        // and not stored. The remaining contexts are still parsed, and the
                        // exception does not reach the caller. A later context with the same name
                        // replaces the earlier one.
                        try {
                            context = new JadeExtensionContext(contextName);

                            // Initialize instance
                            context.initialize(element);

                            // Save context
                            getContexts().put(context.getName(), context);
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "        CONTEXT INITIALIZED: " + context.getName());
                            }
                        } catch (Exception e) {
                            JadeLogger.warn(this, "        CONTEXT NOT INITIALIZED: name=" + contextName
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
        // Clear all contexts
        getContexts().clear();

        // Call super
        super.shutdown();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return getClassName();
    }

}
