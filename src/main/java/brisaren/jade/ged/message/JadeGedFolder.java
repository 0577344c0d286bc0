/*
 * Holds one folder type definition read from an XML element: a name, a database value, a level, an
 * index separator, a selection criterion and an ordered list of index property names. initialize
 * must run first. It reads the name attribute, walks the direct child elements, hands the indices
 * element to _parseIndices, and rejects a definition that ends with no indices. Afterwards
 * constructId and getFirstId look up each index name in a caller's Properties to build the folder
 * identifier, so the order of index elements in the XML fixes the order of the parts in the id.
 * getIndices returns the live list, so additions through it change later ids.
 */
package brisaren.jade.ged.message;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class JadeGedFolder {
	public static final String FOLDER_SELECTION_CRITERIA_DESCRIPTION = "description";
	public static final String FOLDER_SELECTION_CRITERIA_ID = "id";
	public static final String FOLDER_SELECTION_CRITERIA_TEXT = "text";
	/**
	 * Used both as the field's starting value and as the fallback when the configured criterion is
	 * blank or is not one of the three accepted values.
	 */
	public static final String DEFAULT_FOLDER_SELECTION_CRITERIA = FOLDER_SELECTION_CRITERIA_ID;
	/**
	 * Placed between index values by constructId unless an index.separator element supplies
	 * another value.
	 */
	public static final String DEFAULT_INDEX_SEPARATOR = "-";

	private static final String FOLDER_SELECTION_CRITERIA = "folder.selection.criteria";
	private static final String GROUPDOC_DATABASE = "groupdoc.database";
	private static final String INDEX = "index";
	private static final String INDEX_SEPARATOR = "index.separator";
	private static final String INDICES = "indices";
	private static final String LEVEL = "level";
	public static final String LEVEL_DOCUMENTS = "documents";
	public static final String LEVEL_FOLDERS = "folders";
	private static final String NAME = "name";

	private String folderSelectionCriteria = DEFAULT_FOLDER_SELECTION_CRITERIA;
	private String groupdocDatabase = null;
	private String indexSeparator = DEFAULT_INDEX_SEPARATOR;
	/**
	 * Ordered, lower-cased index names. initialize never clears it, so calling initialize twice on
	 * one instance appends the same indices again.
	 */
	private List<String> indices = new LinkedList<String>();
	private String level = null;
	private String name = null;

	/**
	 * Constructeur de la classe JadeGedFolder.
	 */
	public JadeGedFolder() {
		super();
	}

	/**
	 * Lecture des indices du dossier.
	 * 
	 * @param nodeList
	 *            liste des balises d'indices.
	 */
	protected void _parseIndices(NodeList nodeList) {
		// A null list is ignored and leaves the indices unchanged.
		if (nodeList == null)
			return;

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node == null)
				continue;

			switch (node.getNodeType()) {
			// Non-element children such as whitespace text or comments fall through the switch and
			// are skipped.
			case Node.ELEMENT_NODE:
				Element element = (Element) node;
				if (element.getNodeName().equalsIgnoreCase(INDEX)) {
					// An index element with no child or with blank text is skipped silently rather
					// than reported. Only the first child node's value is read.
					if (element.getFirstChild() == null
							|| JadeStringUtil.isBlank(element.getFirstChild().getNodeValue()))
						continue;
					// The name is lower-cased, so constructId and getFirstId look up "noavs" for
					// an element written "NoAvs". Properties lookup is case-sensitive, so the
					// caller's keys must be lower case to match.
					String index = element.getFirstChild().getNodeValue().toLowerCase();
					getIndices().add(index);

					if (!Jade.isSilent()) {
						JadeLogger.info(this, "      - index (" + getIndices().size() + ") added: " + index);
					}
				}
				break;
			}
		}
	}

	/**
	 * Construit l'identifiant du dossier pour les propri?t?s donn?es.
	 * 
	 * @param properties
	 *            propri?t?s
	 * @return identifiant du dossier
	 * @throws JadeException
	 */
	public String constructId(Properties properties) throws JadeException {
		if (getNumberOfIndices() == 0) {
			throw new JadeException("No index");
		}
		if (properties == null) {
			throw new JadeException("Properties are missing");
		}
		// Example: with indices ["a","b"], separator "-" and properties a=12, b=X7, the loop
		// yields "12-X7". A single index yields only its value, with no separator.
		StringBuffer id = new StringBuffer();
		for (int i = 0; i < getNumberOfIndices(); i++) {
			String index = getIndices().get(i);
			String value = properties.getProperty(index);
			// A missing or blank value for any index aborts the whole id instead of leaving an
			// empty part.
			if (JadeStringUtil.isBlank(value)) {
				throw new JadeException("Property " + index + " is missing");
			}
			// The separator is written only before the second and later values, so the id never
			// starts or ends with it.
			if (i > 0) {
				id.append(getIndexSeparator());
			}
			id.append(value);
		}
		return id.toString();
	}

	/**
	 * Retourne la premi?re partie de l'identifiant du dossier pour les propri?t?s
	 * donn?es.
	 * 
	 * @param properties
	 *            propri?t?s
	 * @return identifiant du dossier
	 * @throws JadeException
	 */
	public String getFirstId(Properties properties) throws JadeException {
		if (getNumberOfIndices() == 0) {
			throw new JadeException("No index");
		}
		if (properties == null) {
			throw new JadeException("Properties are missing");
		}
		// Only the first configured index is read. In the constructId example this returns "12",
		// the leading part of "12-X7".
		String index = getIndices().get(0);
		String value = properties.getProperty(index);
		if (JadeStringUtil.isBlank(value)) {
			throw new JadeException("Property " + index + " is missing");
		}
		return value;
	}

	/**
	 * @return the folderSelectionCriteria
	 */
	public String getFolderSelectionCriteria() {
		return folderSelectionCriteria;
	}

	public String getGroupdocDatabase() {
		return groupdocDatabase;
	}

	/**
	 * @return the indexSeparator
	 */
	public String getIndexSeparator() {
		return indexSeparator;
	}

	public List<String> getIndices() {
		return indices;
	}

	public String getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public int getNumberOfIndices() {
		return getIndices().size();
	}

	public void initialize(Node node) throws JadeInitializationException {
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			throw new JadeInitializationException(
					JadeClassUtil.getBaseClassName(getClass()) + ": " + "XML node is not an Element node");
		}

		// A missing or blank name attribute is fatal. The name is read before the children are
		// walked, so it is already set when they are logged.
		name = ((Element) node).getAttribute(NAME);
		if (JadeStringUtil.isBlank(getName())) {
			throw new JadeInitializationException(
					JadeClassUtil.getBaseClassName(getClass()) + ": " + NAME + " attribute is missing");
		}

		if (!Jade.isSilent()) {
			JadeLogger.info(this, "    - Loading GroupDoc folder type definition : " + getName());
		}

		NodeList childs = node.getChildNodes();
		// Only direct children are examined, and element names are matched case-insensitively. A
		// repeated element overwrites the earlier value, except indices elements, whose entries
		// accumulate.
		for (int i = 0; i < childs.getLength(); i++) {
			Node currentNode = childs.item(i);
			if (currentNode == null)
				continue;

			switch (currentNode.getNodeType()) {
			case Node.ELEMENT_NODE:
				Element element = (Element) currentNode;
				// Database and level are checked only when their element is present. A blank
				// element throws, but an absent element leaves the field null without error.
				if (element.getNodeName().equalsIgnoreCase(GROUPDOC_DATABASE)) {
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
				if (element.getNodeName().equalsIgnoreCase(LEVEL)) {
					if (element.getFirstChild() == null
							|| JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
						throw new JadeInitializationException(
								JadeClassUtil.getBaseClassName(getClass()) + ": " + LEVEL + " property is missing");
					}
					level = element.getFirstChild().getNodeValue();

					if (!Jade.isSilent()) {
						JadeLogger.info(this, "      - " + LEVEL + "=" + getLevel());
					}

					continue;
				}
				if (element.getNodeName().equalsIgnoreCase(INDEX_SEPARATOR)) {
					if (element.getFirstChild() == null
							|| JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
						// A blank separator element resets the value to "-" instead of failing.
						indexSeparator = DEFAULT_INDEX_SEPARATOR;
						if (!Jade.isSilent()) {
							JadeLogger
									.info(this, "      - " + INDEX_SEPARATOR + "=" + getIndexSeparator() + " (DEFAULT)");
						}
					} else {
						indexSeparator = element.getFirstChild().getNodeValue();
						if (!Jade.isSilent()) {
							JadeLogger.info(this, "      - " + INDEX_SEPARATOR + "=" + getIndexSeparator());
						}
					}
					continue;
				}
				if (element.getNodeName().equalsIgnoreCase(FOLDER_SELECTION_CRITERIA)) {
					if (element.getFirstChild() == null
							|| JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
						folderSelectionCriteria = DEFAULT_FOLDER_SELECTION_CRITERIA;
						if (!Jade.isSilent()) {
							JadeLogger.info(this, "      - " + FOLDER_SELECTION_CRITERIA + "="
									+ getFolderSelectionCriteria() + " (DEFAULT)");
						}
					} else {
						folderSelectionCriteria = element.getFirstChild().getNodeValue();
						// The stored value keeps the XML's case, because acceptance is tested
						// case-insensitively, so "ID" stays "ID". Any other value is replaced by
						// "id", and the warning is logged even in silent mode.
						if (!getFolderSelectionCriteria().equalsIgnoreCase(FOLDER_SELECTION_CRITERIA_ID)
								&& !getFolderSelectionCriteria().equalsIgnoreCase(FOLDER_SELECTION_CRITERIA_TEXT)
								&& !getFolderSelectionCriteria().equalsIgnoreCase(FOLDER_SELECTION_CRITERIA_DESCRIPTION)) {
							JadeLogger.warn(this, "      - " + FOLDER_SELECTION_CRITERIA + "="
									+ getFolderSelectionCriteria() + " (FORCED TO DEFAULT, bad value was "
									+ getFolderSelectionCriteria() + ")");
							folderSelectionCriteria = DEFAULT_FOLDER_SELECTION_CRITERIA;
						} else if (!Jade.isSilent()) {
							JadeLogger.info(this, "      - " + FOLDER_SELECTION_CRITERIA + "="
									+ getFolderSelectionCriteria());
						}
					}
					continue;
				}
				if (element.getNodeName().equalsIgnoreCase(INDICES)) {
					_parseIndices(element.getChildNodes());
					continue;
				}
				// Elements with any other name are ignored.
				break;
			}
		}

		// Checked after all children are read, so an indices element anywhere in the definition
		// satisfies it. An indices element whose entries are all blank still fails here.
		if (getIndices().isEmpty()) {
			throw new JadeInitializationException(
					JadeClassUtil.getBaseClassName(getClass()) + ": " + "No index fields");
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
