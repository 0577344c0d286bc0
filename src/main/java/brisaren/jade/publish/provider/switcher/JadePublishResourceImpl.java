/*
 * Routes a document to other publish resources according to rules read from configuration, falling
 * back to a default resource when no rule publishes it. initialize turns each extended-property
 * element into a rule holding an attribute name, an expected value and the names of target
 * resources, then requires the default.resource property. publish checks every rule in list order
 * and reads the named document attribute. For each exact match it hands the document to each
 * listed resource found through JadePublishResourceLocator. Several rules can match, so one
 * document may go to several resources, or to one resource more than once.
 */
package brisaren.jade.publish.provider.switcher;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.provider.JadePublishResource;
import brisaren.jade.publish.provider.JadePublishResourceAbstract;
import brisaren.jade.publish.provider.JadePublishResourceLocator;
import brisaren.jade.publish.server.JadePublishServer;
import brisaren.jade.url.JadeUrlUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class JadePublishResourceImpl extends JadePublishResourceAbstract {
	/**
	 * One routing rule: the document attribute to read, the value it must equal exactly, and the
	 * resource names to publish to on a match.
	 */
	private class InnerData {
		public String name = "";
		public List<String> resources = new ArrayList<String>();
		public String value = "";
	}

	private static final String DEFAULT_RESOURCE = "default.resource";

	private static final String NAME = "name";

	private static final String RESOURCE = "resource";

	private static final String VALUE = "value";

	/**
	 * Rules in configuration order; publish evaluates them in this order, and setConfig can
	 * replace the whole list.
	 */
	private List<InnerData> config = new ArrayList<InnerData>();

	private String defaultResourceName = "";

	public JadePublishResourceImpl(String resourceName) {
		super(resourceName);
	}

	/**
	 * Resolves a configured name to a live resource. A null name or one the locator does not know
	 * fails with JadeException, which publish lets propagate, so resources already reached for the
	 * document keep what they were given.
	 */
	private JadePublishResource findResourceForName(String resourceName) throws JadeException {
		JadePublishResource resource = null;
		if (resourceName != null) {
			resource = JadePublishResourceLocator.getInstance().getResource(resourceName);
			if (resource == null) {
				throw new JadeException("Configuration error: resource '" + resourceName + "' not found)");
			}
		} else {
			throw new JadeException("resourceName is null)");
		}
		return resource;
	}

	public List<InnerData> getConfig() {
		return config;
	}

	public String getDefaultResourceName() {
		return defaultResourceName;
	}

	@Override
	protected void initialize(Properties properties, List<Node> extendedProperties) throws JadeInitializationException {
		// Each extended-property node is cast to Element, so the list must hold only elements;
		// child elements not named resource (compared ignoring case) are skipped.
		Iterator<Node> props = extendedProperties.iterator();
		while (props.hasNext()) {
			InnerData data = new InnerData();
			Element prop = (Element) props.next();
			data.name = prop.getAttribute(NAME);
			data.value = prop.getAttribute(VALUE);
			NodeList childs = prop.getChildNodes();
			for (int i = 0; i < childs.getLength(); i++) {
				Node currentNode = childs.item(i);
				if (currentNode != null) {
					if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
						Element childElement = (Element) currentNode;
						if (childElement.getNodeName().equalsIgnoreCase(RESOURCE)) {
							// The resource name is the text of the element's first child, e.g. a
							// resource element holding archive adds archive to the rule.
							data.resources.add(childElement.getFirstChild().getNodeValue());
						}
					}
				}
			}
			getConfig().add(data);
		}
		// Read after the rules are parsed, so parsing happens even when this check then fails;
		// getProperty yields null when the property is absent.
		defaultResourceName = properties.getProperty(DEFAULT_RESOURCE);
		if (JadeStringUtil.isBlank(getDefaultResourceName())) {
			throw new JadeInitializationException(
					"Configuration error: no default resource defined in the configuration (property 'default.resource' is missing)");
		}
	}

	@Override
	public void publish(JadePublishDocumentInfo docInfo, Properties properties) throws Exception {
		boolean resourceFound = false;
		Iterator<InnerData> itconfig = getConfig().iterator();
		while (itconfig.hasNext()) {
			InnerData data = itconfig.next();
			if (JadePublishServer.getInstance().isVerbose()) {
				JadeLogger.info(this, "Checking property: " + data.name);
			}
			String propertyValue = null;
			// Use the document info getter if one exists, otherwise fall back to the document properties
			try {
				// JadeClassUtil turns the rule name into a no-argument getter name. Only a missing
				// getter triggers the fallback below; access or invocation failures propagate out
				// of publish.
				Method method = docInfo.getClass().getMethod(JadeClassUtil.getGetterMethodName(data.name));
				Object result = method.invoke(docInfo);
				// A getter that returns null leaves propertyValue null, so the rule cannot match
				// and the document properties are not consulted.
				if (result != null) {
					propertyValue = result.toString();
				}
			} catch (NoSuchMethodException e) {
				propertyValue = docInfo.getDocumentProperty(data.name);
			}
			if (JadePublishServer.getInstance().isVerbose()) {
				JadeLogger.info(this, "Property value is: " + propertyValue);
			}
			// The comparison is exact and case-sensitive: rule value invoice with attribute value
			// invoice publishes to every listed resource, while Invoice matches nothing. A
			// matching rule with no resources does not set resourceFound.
			if (propertyValue != null && propertyValue.equals(data.value)) {
				Iterator<String> rscs = data.resources.iterator();
				while (rscs.hasNext()) {
					String resourceName = rscs.next();
					JadePublishResource resource = findResourceForName(resourceName);
					if (JadePublishServer.getInstance().isVerbose()) {
						JadeLogger.info(this, "Publishing file to " + resource.getResourceName() + ": "
								+ JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()));
					}
					resource.publish(docInfo);
					resourceFound = true;
				}
			}
		}
		// The default is used only when no rule published anything; resolving it can still fail if
		// the default name is not a known resource.
		if (!resourceFound) {
			JadePublishResource resource = findResourceForName(getDefaultResourceName());
			resource.publish(docInfo);
		}
	}

	/**
	 * Keeps the parsed rules and default name; there is nothing to clear.
	 */
	@Override
	public void resetResource() {
	}

	public void setConfig(List<InnerData> config) {
		this.config = config;
	}

	public void setDefaultResourceName(String defaultResourceName) {
		this.defaultResourceName = defaultResourceName;
	}

}
