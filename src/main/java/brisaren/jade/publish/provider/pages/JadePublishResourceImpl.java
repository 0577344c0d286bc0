package brisaren.jade.publish.provider.pages;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.provider.JadePublishResource;
import brisaren.jade.publish.provider.JadePublishResourceAbstract;
import brisaren.jade.publish.provider.JadePublishResourceLocator;

import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * Chooses which provider resource to use depending on the page number of a document.
 * 
 */
public final class JadePublishResourceImpl extends JadePublishResourceAbstract {
    private static final String PAGES = "pages";
    private static final String RESOURCE_GREATER = "resource.greater";
    private static final String RESOURCE_LOWER_EQUALS = "resource.lower.equals";

    /**
     * A missing or non-numeric "pages" setting parses to 0, so every document with at least one
     * page goes to resource.greater.
     */
    private int pages = 0;
    private String resourceGreater = "";
    private String resourceLowerEquals = "";

    /**
     * Constructeur pour JadePublishResourceImpl.
     * 
     * @param resourceName name of my resource
     */
    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
    }

    /**
     * @return number of pages
     */
    public int getPages() {
        return pages;
    }

    /**
     * @return resource name to use if a document has more pages than the threshold.
     */
    public String getResourceGreater() {
        return resourceGreater;
    }

    /**
     * @return resource name to use if a document has less or same pages as the threshold.
     */
    public String getResourceLowerEquals() {
        return resourceLowerEquals;
    }

    /**
     * De-serialize my resource.
     * Read the page threshold and the resource names from the configuration file
     * @param properties comming from the configuration file.
     * @param extendedProperties comming from the configuration file.
     * @throws JadeInitializationException
     */
    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties)
            throws JadeInitializationException {
        // Fields
        pages = JadeStringUtil.parseInt(properties.getProperty(PAGES), 0);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - pages=" + getPages());
        }
        resourceLowerEquals = properties.getProperty(RESOURCE_LOWER_EQUALS, "");
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - resource.lower.equals=" + getResourceLowerEquals());
        }
        resourceGreater = properties.getProperty(RESOURCE_GREATER, "");
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - resource.greater=" + getResourceGreater());
        }
    }

    /**
     * Based on the number of pages for this document choose
     * which resource to use for printing.
     * @param docInfo original document information
     * @param properties configuration of my user (merged)
     * @throws Exception
     */
    @Override
    public void publish(JadePublishDocumentInfo docInfo, Properties properties) throws Exception {

        String nextResourceName = null;
        // A document exactly at the threshold goes to resource.lower.equals. For example, with
        // pages=3 a 3-page document uses lower.equals and a 4-page one uses greater.
        if (docInfo.getNumberOfPages() <= getPages()) {
            nextResourceName = getResourceLowerEquals();
        } else {
            nextResourceName = getResourceGreater();
        }

        // If the locator gives no resource for the chosen name, including an unconfigured empty
        // name, publishing fails with an exception naming it.
        JadePublishResource nextResource = JadePublishResourceLocator.getInstance().getResource(nextResourceName);

        if (nextResource != null) {
            // Only docInfo is forwarded; the merged properties received here are not passed to the
            // next resource.
            nextResource.publish(docInfo);
        } else {
            throw new Exception("Cannot publish: resource " + nextResourceName + " not found");
        }
    }

    @Override
    public void resetResource() {
        // nothing to do
    }
}
