package brisaren.jade.publish.provider.log;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.provider.JadePublishResourceAbstract;
import brisaren.jade.url.JadeUrlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Will dump in the logger (info level) information contained in the JadePublishDocumentInfo
 * 
 */
public final class JadePublishResourceImpl extends JadePublishResourceAbstract {

    private static final String NAME = "name";

    /**
     * Property names to log, in configuration order; a name listed twice is logged twice.
     */
    private List<String> props = new ArrayList<String>();

    /**
     * Constructeur pour JadePublishResourceImpl.
     * 
     * @param resourceName name of my resource
     */
    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
    }

    /**
     * @return the props
     */
    public List<String> getProps() {
        return props;
    }

    /**
     * De-serialize my resource.
     * Read the names of the properties to log from the configuration file
     * @param properties comming from the configuration file.
     * @param extendedProperties comming from the configuration file.
     * @throws JadeInitializationException
     */
    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties)
            throws JadeInitializationException {
        // Extended Properties
        for (Node node : extendedProperties) {
            // Every extended node must be a DOM Element, or the cast throws. A node without a
            // "name" attribute adds an empty name, since DOM getAttribute returns "" when the
            // attribute is absent.
            Element element = (Element) node;
            props.add(element.getAttribute(NAME));
        }
    }

    /**
     * Continue a chain of operations. This implementation only log
     * interesting information about the given document information.
     * @param docInfo initial document information
     * @param properties configuration of my user (merged)
     * @throws Exception
     */
    @Override
    public void publish(JadePublishDocumentInfo docInfo, Properties properties) throws Exception {

        JadeLogger.info(this, docInfo.getCurrentFileName() + " properties:");
        for (String prop : getProps()) {
            String value = docInfo.getDocumentProperty(prop);
            // On evite de logger les infos sensibles
            if (JadeStringUtil.contains(prop, "password", true) || JadeStringUtil.contains(prop, "pwd", true)) {
                JadeLogger.info(this, " - " + prop + "=" + "********");
            } else {
                JadeLogger.info(this, " - " + prop + "=" + JadeUrlUtil.hidePassword(value));
            }
        }
    }

    /**
     * setter pour l'attribut props
     * 
     * @param props the props to set
     */
    public void setProps(List<String> props) {
        // The given list becomes the live list, shared with the caller, and is read on every
        // publish.
        this.props = props;
    }

    @Override
    public void resetResource() {
        // nothing to do
    }

}
