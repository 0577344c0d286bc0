/*
 * Holds a named set of key/value properties read from the property child elements of an XML
 * element. The name comes from the constructor, not from the XML. initialize fills the Properties
 * object that getProperties returns, in the name-to-text form that JadeGedFolder.constructId looks
 * values up in.
 */
package brisaren.jade.ged.message;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class JadeGedFolderSelection {
	private static final String NAME = "name";
	private static final String PROPERTY = "property";

	private String name = null;
	private Properties properties = new Properties();

	/**
	 * Constructeur de la classe JadeGedFolderSelection.
	 * 
	 * @param name
	 */
	public JadeGedFolderSelection(String name) {
		super();

		this.name = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the properties
	 */
	public Properties getProperties() {
		return properties;
	}

	public void initialize(Node node) throws JadeInitializationException {
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			throw new JadeInitializationException(
					JadeClassUtil.getBaseClassName(getClass()) + ": " + "XML node is not an Element node");
		}

		NodeList childs = node.getChildNodes();
		for (int i = 0; i < childs.getLength(); i++) {
			Node currentNode = childs.item(i);
			if (currentNode == null)
				continue;

			switch (currentNode.getNodeType()) {
			case Node.ELEMENT_NODE:
				Element element = (Element) currentNode;
				// Property elements without a name attribute, or with no child node, are skipped.
				// A later property with the same name replaces the earlier one.
				if (element.getNodeName().equalsIgnoreCase(PROPERTY)) {
					String propertyName = element.getAttribute(NAME);
					if (JadeStringUtil.isBlank(propertyName) || element.getFirstChild() == null) {
						continue;
					}
					// Only the first child node's value is stored, and it is not checked for blank
					// text.
					String propertyValue = element.getFirstChild().getNodeValue();
					getProperties().setProperty(propertyName, propertyValue);

					if (!Jade.isSilent()) {
						JadeLogger.info(this, "            - " + propertyName + "=" + propertyValue);
					}
				}
				// Elements other than property, and non-element nodes, are ignored.
				break;
			}
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "\"" + getName() + "\"";
	}
}
