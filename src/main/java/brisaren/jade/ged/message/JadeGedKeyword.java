/*
 * Describes one keyword type read from an XML element: a required name attribute plus database,
 * keyword and field values taken from child elements. initialize validates and stores them,
 * logging each one unless Jade is silent. The getters then return them, null for any element that
 * was absent. Child element names are matched case-insensitively, and a repeated element
 * overwrites the earlier value.
 */
package brisaren.jade.ged.message;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class JadeGedKeyword {
	private static final String FIELD = "field";
	private static final String GROUPDOC_DATABASE = "groupdoc.database";
	private static final String GROUPDOC_KEYWORD = "groupdoc.keyword";
	private static final String NAME = "name";

	private String field = null;
	private String groupdocDatabase = null;
	private String groupdocKeyword = null;
	private String name = null;

	/**
	 * Constructeur de la classe JadeGedKeyword.
	 */
	public JadeGedKeyword() {
		super();
	}

	/**
	 * @return the field
	 */
	public String getField() {
		return field;
	}

	/**
	 * @return the groupdocDatabase
	 */
	public String getGroupdocDatabase() {
		return groupdocDatabase;
	}

	/**
	 * @return the groupdocKeyword
	 */
	public String getGroupdocKeyword() {
		return groupdocKeyword;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Initialise le descripteur.
	 * 
	 * @param node
	 *            balise d'initialisation.
	 * @throws JadeInitializationException
	 */
	public void initialize(Node node) throws JadeInitializationException {
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			throw new JadeInitializationException(
					JadeClassUtil.getBaseClassName(getClass()) + ": " + "XML node is not an Element node");
		}

		// The name is validated before the children are read, so a definition without a name fails
		// before any child element is examined.
		name = ((Element) node).getAttribute(NAME);
		if (JadeStringUtil.isBlank(getName())) {
			throw new JadeInitializationException(
					JadeClassUtil.getBaseClassName(getClass()) + ": " + NAME + " attribute is missing");
		}

		if (!Jade.isSilent()) {
			JadeLogger.info(this, "    - Loading GroupDoc keyword type definition: " + getName());
		}

		NodeList childs = node.getChildNodes();
		// Only direct children are examined. Whitespace text and comment nodes fall through the
		// switch untouched.
		for (int i = 0; i < childs.getLength(); i++) {
			Node currentNode = childs.item(i);
			if (currentNode == null)
				continue;

			switch (currentNode.getNodeType()) {
			case Node.ELEMENT_NODE:
				Element element = (Element) currentNode;
				if (element.getNodeName().equalsIgnoreCase(GROUPDOC_DATABASE)) {
					// Each of the three elements is mandatory only when present. A present but
					// blank element throws, while an absent one leaves its field null with no
					// error.
					if (element.getFirstChild() == null
							|| JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
						throw new JadeInitializationException(JadeClassUtil.getBaseClassName(getClass()) + ": "
								+ GROUPDOC_DATABASE + " property is missing");
					}
					groupdocDatabase = element.getFirstChild().getNodeValue();

					if (!Jade.isSilent()) {
						JadeLogger.info(this, "      - " + GROUPDOC_DATABASE + "=" + getGroupdocDatabase());
					}

					continue;
				}
				if (element.getNodeName().equalsIgnoreCase(GROUPDOC_KEYWORD)) {
					if (element.getFirstChild() == null
							|| JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
						throw new JadeInitializationException(
								JadeClassUtil.getBaseClassName(getClass()) + ": " + GROUPDOC_KEYWORD + " property is missing");
					}
					// Only the first child node's text is kept, so text following a nested element
					// or comment inside this element is not read.
					groupdocKeyword = element.getFirstChild().getNodeValue();

					if (!Jade.isSilent()) {
						JadeLogger.info(this, "      - " + GROUPDOC_KEYWORD + "=" + getGroupdocKeyword());
					}

					continue;
				}
				if (element.getNodeName().equalsIgnoreCase(FIELD)) {
					if (element.getFirstChild() == null
							|| JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
						throw new JadeInitializationException(
								JadeClassUtil.getBaseClassName(getClass()) + ": " + FIELD + " property is missing");
					}
					field = element.getFirstChild().getNodeValue();

					if (!Jade.isSilent()) {
						JadeLogger.info(this, "      - " + FIELD + "=" + getField());
					}

					continue;
				}
				// Elements with any other name are ignored rather than rejected.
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
