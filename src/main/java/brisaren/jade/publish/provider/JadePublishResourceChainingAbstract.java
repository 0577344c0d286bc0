/*
 * A publish resource that transforms a document and passes the result to another resource named by
 * the next.resource property. publish runs _processDocument, then calls the next resource's full
 * publish, so that resource again copies the file and applies its own renaming steps. The next
 * resource is looked up lazily on first use and cached until resetResource.
 */
package brisaren.jade.publish.provider;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.publish.document.JadePublishDocumentInfo;

import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

public abstract class JadePublishResourceChainingAbstract extends JadePublishResourceAbstract {

    private static final String NEXT_RESOURCE = "next.resource";

    private JadePublishResource nextResource = null;

    private String nextResourceName = null;

    public JadePublishResourceChainingAbstract(String resourceName) {
        super(resourceName);
    }

    public abstract JadePublishDocumentInfo _processDocument(JadePublishDocumentInfo docInfo, Properties properties)
            throws Exception;

    /**
     * The lookup happens at publish time, not at initialize, so the target need only be registered
     * by the first publish. An unknown name fails then, with the name in the message.
     */
    protected final JadePublishResource getNextResource() throws JadeException {

        if (nextResource == null) {
            nextResource = JadePublishResourceLocator.getInstance().getResource(getNextResourceName());
            if (nextResource == null) {
                throw new JadeException("Configuration error: resource '" + getNextResourceName() + "' not found)");
            }
        }
        return nextResource;
    }

    protected final String getNextResourceName() {
        return nextResourceName;
    }

    /**
     * A missing or blank next.resource fails initialization, so getNextResource always has a name
     * to look up.
     */
    protected void initialize(Properties properties, List<Node> extendedProperties)
            throws JadeInitializationException {
        nextResourceName = properties.getProperty(NEXT_RESOURCE);
        if (JadeStringUtil.isBlank(getNextResourceName())) {
            throw new JadeInitializationException(
                    "Configuration error: no next resource defined in the configuration (property '" + NEXT_RESOURCE
                            + "' is missing)");
        }
    }

    public final void publish(JadePublishDocumentInfo docInfo, Properties properties) throws Exception {
        JadePublishDocumentInfo nextDocumentInfo = _processDocument(docInfo, properties);
        getNextResource().publish(nextDocumentInfo);
    }

    /**
     * Called from shutdown. Clearing the cache and the name forces a fresh lookup after the next
     * initialize.
     */
    public void resetResource() {
        nextResource = null;
        nextResourceName = null;
    }
}
