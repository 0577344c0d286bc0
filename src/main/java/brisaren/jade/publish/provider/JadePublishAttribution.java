/*
 * Reads an attribution's XML configuration into two lists of property sets, one for named
 * resources and one for included adapters identified by class, and later resolves them into a flat
 * list of publish resources for a document. initialize must run first: it stores the name
 * attribute and collects entries from each resources or includes child element. getResourceList
 * then looks up each stored resource name in the resource locator and fails on the first unknown
 * one. It then appends whatever each included adapter returns, so direct resources come first and
 * included ones follow, each group in configuration order.
 */
package brisaren.jade.publish.provider;

import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.include.JadePublishIncludeAdapter;
import brisaren.jade.publish.include.JadePublishIncludeAdapterLocator;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class JadePublishAttribution extends JadeAbstractService implements JadePublishIncludeAdapter {

    private static final String CLASS = "class";

    private static final String NAME = "name";

    private static final String NODE_INCLUDE = "include";

    private static final String NODE_INCLUDES = "includes";

    private static final String NODE_RESOURCE = "resource";

    private static final String NODE_RESOURCES = "resources";

    /**
     * Property sets from include elements; each holds the element's class attribute under the
     * "class" key, which getResourceList uses to find the adapter.
     */
    private List includeAttributionList = new ArrayList();

    private String name = null;

    /**
     * Property sets from resource elements; each holds the element's name attribute under the
     * "name" key, which getResourceList resolves through the resource locator.
     */
    private List resourcesList = new ArrayList();

    public String getName() {
        return name;
    }

    /**
     * Builds a new list on every call. The document info is only handed on to included adapters,
     * because direct resources are found by name alone. For example, resources A and B plus one
     * include that returns C give [A, B, C].
     */
    public List getResourceList(JadePublishDocumentInfo docInfo) throws JadeServiceLocatorException {

        List resourceList = new ArrayList();

        for (int i = 0; i < resourcesList.size(); i++) {
            Properties properties = (Properties) resourcesList.get(i);
            JadePublishResource resource = JadePublishResourceLocator.getInstance().getResource(
                    properties.getProperty(NAME));
            // An unknown name aborts the whole call, so the caller gets either every resource or
            // an exception, never a partial list.
            if (resource == null) {
                throw new JadeServiceLocatorException("The resource Name <" + properties.getProperty(NAME)
                        + "> was not found");
            }
            resourceList.add(resource);
        }

        for (int i = 0; i < includeAttributionList.size(); i++) {
            Properties properties = (Properties) includeAttributionList.get(i);
            JadePublishIncludeAdapter adapter = JadePublishIncludeAdapterLocator.getIncludeAdapterForClass(properties
                    .getProperty(CLASS));
            // The adapter's results are appended one by one in the order the adapter returns them,
            // after all direct resources.
            List includeResourceList = adapter.getResourceList(docInfo);
            for (int j = 0; j < includeResourceList.size(); j++) {
                resourceList.add(includeResourceList.get(j));
            }
        }

        return resourceList;
    }

    public void initialize(Node node) throws JadeInitializationException {

        // A null node leaves the name null and both lists empty, so getResourceList then returns
        // an empty list.
        if (node == null) {
            return;
        }

        super.initialize(node);

        // The node is cast to an element without checking its type. Under DOM, an absent attribute
        // reads as an empty string, not null.
        name = ((Element) node).getAttribute(NAME);

        NodeList childs = node.getChildNodes();

        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode != null) {
                switch (currentNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        Element element = (Element) currentNode;
                        // Both container tags go to the same reader, which dispatches on each
                        // child's own tag. A resource element inside includes therefore still
                        // counts as a resource. Tag matching ignores case, and other child
                        // elements are skipped.
                        if (element.getNodeName().equalsIgnoreCase(NODE_RESOURCES)
                                || element.getNodeName().equalsIgnoreCase(NODE_INCLUDES)) {
                            readPropertyNodes(element.getChildNodes());
                        }
                }
            }
        }
    }

    private void readPropertyNodes(NodeList list) {

        for (int i = 0; i < list.getLength(); i++) {

            Node currentNode = list.item(i);
            if (currentNode != null) {

                switch (currentNode.getNodeType()) {
                    case Node.ELEMENT_NODE:

                        Element element = (Element) currentNode;

                        // Nested property children are read before the attribute is stored. The
                        // attribute is put last, so it overrides a nested property with the same
                        // key.
                        Properties xProperties = JadeXmlUtil.readPropertyNodes(element.getChildNodes());

                        // Child elements that are neither resource nor include are parsed here but
                        // then dropped.
                        if (element.getNodeName().equalsIgnoreCase(NODE_RESOURCE)) {
                            String resourceName = element.getAttribute(NAME);
                            xProperties.put(NAME, resourceName);
                            resourcesList.add(xProperties);
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "      - resource added: " + resourceName);
                            }
                        } else if (element.getNodeName().equalsIgnoreCase(NODE_INCLUDE)) {
                            String className = element.getAttribute(CLASS);
                            xProperties.put(CLASS, className);
                            includeAttributionList.add(xProperties);
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "      - attribution included: " + className);
                            }
                        }
                }
            }
        }
    }

    public String toString() {
        return "\"" + getName() + "\"";
    }
}
