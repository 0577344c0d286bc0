/*
 * Holds one GroupDoc subfolder definition read from XML and builds document ids from a Properties
 * set. initialize must run first: it takes the name attribute and walks the child elements into
 * the fields, and parseIndices and parseDescription fill the two lists. constructId then looks up
 * each configured index in the properties, joins the values with the separator, applies padding
 * and adds a prefix. getFirstId returns only the first index's raw value. The lists and settings
 * are plain instance state, and nothing resets them between calls.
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

public final class JadeGedSubFolder {

	/**
	 * Default pad lengths, used until the XML overrides them and also passed as the fallback when
	 * a pad value is parsed; 0 means no padding of that kind.
	 */
	public static final int DEFAULT_GROUPDOC_ID_PAD_LEFT = 11;

	public static final int DEFAULT_GROUPDOC_ID_PAD_RIGHT = 0;
	public static final int DEFAULT_GROUPDOC_PARENT_ID_PAD_LEFT = 14;
	public static final int DEFAULT_GROUPDOC_PARENT_ID_PAD_RIGHT = 0;
	public static final String DEFAULT_INDEX_SEPARATOR = "-";
	/**
	 * XML element names that initialize compares case-insensitively against each child element of
	 * the subfolder node.
	 */
	private static final String GROUPDOC_DATABASE = "groupdoc.database";
	private static final String GROUPDOC_DEPARTMENT = "groupdoc.department";
	private static final String GROUPDOC_DESCRIPTION = "groupdoc.description";
	private static final String GROUPDOC_ID_PAD_LEFT = "groupdoc.id.pad.left";

	private static final String GROUPDOC_ID_PAD_RIGHT = "groupdoc.id.pad.right";
	private static final String GROUPDOC_ID_PREFIX = "groupdoc.id.prefix";
	private static final String GROUPDOC_LINKTYPE = "groupdoc.linktype";
	private static final String GROUPDOC_PARENT_DATABASE = "groupdoc.parent.database";
	private static final String GROUPDOC_PARENT_ID = "groupdoc.parent.id";
	private static final String GROUPDOC_PARENT_ID_PAD_LEFT = "groupdoc.parent.id.pad.left";

	private static final String GROUPDOC_PARENT_ID_PAD_RIGHT = "groupdoc.parent.id.pad.right";
	private static final String INDEX = "index";
	private static final String INDEX_SEPARATOR = "index.separator";
	private static final String INDICES = "indices";
	private static final String NAME = "name";
	private static final String PROPERTY = "property";

	/**
	 * Prefixes put on each groupdocDescription entry; the BEGIN_INDEX values are their lengths
	 * ("property." is 9, "value." is 6), so substring(BEGIN_INDEX) gives back the bare name.
	 */
	public static final String PROPERTY_DOT = PROPERTY + ".";
	public static final int PROPERTY_BEGIN_INDEX = PROPERTY_DOT.length();
	private static final String VALUE = "value";
	public static final String VALUE_DOT = VALUE + ".";
	public static final int VALUE_BEGIN_INDEX = VALUE_DOT.length();
	// FIELDS

	private String groupdocDatabase = "";

	private String groupdocDepartment = "";

	/**
	 * Ordered entries of the form "property.X" or "value.X", in the order they appear in the XML.
	 */
	private List<String> groupdocDescription = new LinkedList<String>(); // groupdoc values
	private int groupdocIdPadLeft = DEFAULT_GROUPDOC_ID_PAD_LEFT;

	private int groupdocIdPadRight = DEFAULT_GROUPDOC_ID_PAD_RIGHT;

	private String groupdocIdPrefix = "";

	private String groupdocLinktype = "";

	private String groupdocParentDatabase = "";

	/**
	 * The parent database, id and parent pad settings are only stored and returned by getters
	 * here; constructId and getFirstId do not read them.
	 */
	private String groupdocParentId = "";

	private int groupdocParentIdPadLeft = DEFAULT_GROUPDOC_PARENT_ID_PAD_LEFT;

	private int groupdocParentIdPadRight = DEFAULT_GROUPDOC_PARENT_ID_PAD_RIGHT;

	private String indexSeparator = DEFAULT_INDEX_SEPARATOR;

	/**
	 * Property keys, lowercased on load, joined in list order to form the id; duplicates are kept.
	 */
	private List<String> indices = new LinkedList<String>(); // properties names

	private String name = "";

	// METHODS

	/**
	 * Method constructId. Construct the id of a GroupDoc from the infos contained into a set of properties.
	 */
	public String constructId(final Properties properties) throws JadeException {

		// Checked before the properties argument, so an unconfigured subfolder fails with "No
		// index" even when properties is null.
		if (getNumberOfIndices() == 0) {
			throw new JadeException("No index");
		}

		if (properties == null) {
			throw new JadeException("Properties are missing");
		}

		// Iterate over the indices

		final StringBuffer buf = new StringBuffer();
		// Example: indices [a, b], properties a=12 and b=7, separator "-" give "12-7"; any blank
		// value aborts the whole id with an exception naming that key.
		for (int i = 0; i < getNumberOfIndices(); i++) {

			final String index = getIndices().get(i);
			// Properties keys are case-sensitive and the indices were lowercased in parseIndices,
			// so the caller's keys must be lowercase to match.
			final String value = properties.getProperty(index);

			if (JadeStringUtil.isBlank(value)) {
				throw new JadeException("Property " + index + " is missing");
			}

			if (i > 0) {
				buf.append(getIndexSeparator());
			}

			buf.append(value);

		}

		String id = buf.toString();

		// Pad left?

		if (getGroupdocIdPadLeft() > 0) {
			// Uses the joined value and the configured length, which defaults to 11, so padding
			// applies unless the XML sets it to 0 or less.
			id = JadeStringUtil.fillWithZeroes(buf.toString(), getGroupdocIdPadLeft());
		}

		// Pad right?

		if (getGroupdocIdPadRight() > 0) {
			// Like the left pad, this starts again from the joined buffer, not from the current
			// id.
			id = JadeStringUtil.fill(buf.toString(), '0', getGroupdocIdPadRight());
		}

		// The configured prefix is first tried as a property key; if the properties hold it, that
		// value is used, otherwise the prefix text itself is added as is.
		final String prefix = properties.getProperty(getGroupdocIdPrefix(), getGroupdocIdPrefix());

		return prefix + id;
	}

	/**
	 * Method getFirstId. Construct the 1st id of a GroupDoc from the infos contained into a set of properties (1st
	 * index)
	 */
	public String getFirstId(final Properties properties) throws JadeException {

		if (getNumberOfIndices() == 0) {
			throw new JadeException("No index");
		}

		if (properties == null) {
			throw new JadeException("Properties are missing");
		}

		// Only the first index is used, and the value comes back with no separator, padding or
		// prefix.
		final String index = getIndices().get(0);
		final String value = properties.getProperty(index);

		if (JadeStringUtil.isBlank(value)) {
			throw new JadeException("Property " + index + " is missing");
		}

		return value;
	}

	/**
	 * Returns the groupdocDatabase.
	 * 
	 * @return String
	 */
	public String getGroupdocDatabase() {
		return groupdocDatabase;
	}

	/**
	 * Returns the groupdocDepartment.
	 * 
	 * @return String
	 */
	public String getGroupdocDepartment() {
		return groupdocDepartment;
	}

	/**
	 * Returns the groupdocDescription.
	 * 
	 * @return List
	 */
	public List<String> getGroupdocDescription() {
		// Returns the live list, so changes made by a caller show up in this definition.
		return groupdocDescription;
	}

	/**
	 * Returns the groupdocIdPadLeft.
	 * 
	 * @return int
	 */
	public int getGroupdocIdPadLeft() {
		return groupdocIdPadLeft;
	}

	/**
	 * Returns the groupdocIdPadRight.
	 * 
	 * @return int
	 */
	public int getGroupdocIdPadRight() {
		return groupdocIdPadRight;
	}

	/**
	 * Returns the groupdocIdPrefix.
	 * 
	 * @return String
	 */
	public String getGroupdocIdPrefix() {
		return groupdocIdPrefix;
	}

	/**
	 * Returns the groupdocLinktype.
	 * 
	 * @return String
	 */
	public String getGroupdocLinktype() {
		return groupdocLinktype;
	}

	/**
	 * Returns the groupdocParentDatabase.
	 * 
	 * @return String
	 */
	public String getGroupdocParentDatabase() {
		return groupdocParentDatabase;
	}

	/**
	 * Returns the groupdocParentId.
	 * 
	 * @return String
	 */
	public String getGroupdocParentId() {
		return groupdocParentId;
	}

	/**
	 * Returns the groupdocParentIdPadLeft.
	 * 
	 * @return int
	 */
	public int getGroupdocParentIdPadLeft() {
		return groupdocParentIdPadLeft;
	}

	/**
	 * Returns the groupdocParentIdPadRight.
	 * 
	 * @return int
	 */
	public int getGroupdocParentIdPadRight() {
		return groupdocParentIdPadRight;
	}

	/**
	 * Returns the indexSeparator.
	 * 
	 * @return String
	 */
	public String getIndexSeparator() {
		return indexSeparator;
	}

	/**
	 * Returns the indices.
	 * 
	 * @return List
	 */
	public List<String> getIndices() {
		// Returns the live list that constructId walks; adding or removing entries through it
		// changes the ids built afterwards.
		return indices;
	}

	/**
	 * Returns the name.
	 * 
	 * @return the name of this subfolder definition.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the number of indices
	 * 
	 * @return the size of the indices list
	 */
	public int getNumberOfIndices() {
		return getIndices().size();
	}

	/**
	 * Method initialize. Reads the subfolder definition from an XML element node.
	 */
	public void initialize(final Node node) throws JadeInitializationException {

		// Extracts the name (attribute)
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			// Checked before the cast on the next line, which would fail for a non-element node.
			throw new JadeInitializationException(JadeClassUtil.getBaseClassName(getClass()) + ": "
					+ "XML node is not an Element node");
		}

		// DOM getAttribute returns an empty string when the attribute is absent, so the blank
		// check below also catches a missing name.
		name = ((Element) node).getAttribute(NAME);

		if (JadeStringUtil.isBlank(getName())) {
			throw new JadeInitializationException(JadeClassUtil.getBaseClassName(getClass()) + ": " + NAME
					+ " attribute is missing");
		}

		if (!Jade.isSilent()) {
			JadeLogger.info(this, "    - Loading GroupDoc subfolder definition: " + getName());
		}

		// Only element children are handled; text, comments and unrecognised element names fall
		// through the switch and are skipped.
		final NodeList childs = node.getChildNodes();

		for (int i = 0; i < childs.getLength(); i++) {

			final Node currentNode = childs.item(i);

			if (currentNode == null) {
				continue;
			}

			switch (currentNode.getNodeType()) {
				case Node.ELEMENT_NODE:
					final Element element = (Element) currentNode;

					if (element.getNodeName().equalsIgnoreCase(GROUPDOC_DATABASE)) {

						// Only the first child node's value is read. A missing or blank value
						// leaves the field as it was (its default, or an earlier value if the
						// element repeats), and the logger still prints that value.
						if ((element.getFirstChild() != null)
								&& !JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
							groupdocDatabase = element.getFirstChild().getNodeValue();
						}

						if (!Jade.isSilent()) {
							JadeLogger.info(this, "      - " + GROUPDOC_DATABASE + "=" + getGroupdocDatabase());
						}

					} else if (element.getNodeName().equalsIgnoreCase(GROUPDOC_DEPARTMENT)) {

						if ((element.getFirstChild() != null)
								&& !JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
							groupdocDepartment = element.getFirstChild().getNodeValue();
						}

						if (!Jade.isSilent()) {
							JadeLogger.info(this, "      - " + GROUPDOC_DEPARTMENT + "=" + getGroupdocDepartment());
						}

					} else if (element.getNodeName().equalsIgnoreCase(GROUPDOC_LINKTYPE)) {

						if ((element.getFirstChild() != null)
								&& !JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
							groupdocLinktype = element.getFirstChild().getNodeValue();
						}

						if (!Jade.isSilent()) {
							JadeLogger.info(this, "      - " + GROUPDOC_LINKTYPE + "=" + getGroupdocLinktype());
						}

					} else if (element.getNodeName().equalsIgnoreCase(GROUPDOC_ID_PREFIX)) {

						if ((element.getFirstChild() != null)
								&& !JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
							groupdocIdPrefix = element.getFirstChild().getNodeValue();
						}

						if (!Jade.isSilent()) {
							JadeLogger.info(this, "      - " + GROUPDOC_ID_PREFIX + "=" + getGroupdocIdPrefix());
						}

					} else if (element.getNodeName().equalsIgnoreCase(GROUPDOC_ID_PAD_LEFT)) {

						if ((element.getFirstChild() != null)
								&& !JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
							// The default is passed as parseInt's fallback, so text it cannot
							// parse should leave the pad length at 11.
							groupdocIdPadLeft = JadeStringUtil.parseInt(element.getFirstChild().getNodeValue(),
									DEFAULT_GROUPDOC_ID_PAD_LEFT);
						}

						if (!Jade.isSilent()) {
							JadeLogger.info(this, "      - " + GROUPDOC_ID_PAD_LEFT + "=" + getGroupdocIdPadLeft());
						}

					} else if (element.getNodeName().equalsIgnoreCase(GROUPDOC_ID_PAD_RIGHT)) {

						if ((element.getFirstChild() != null)
								&& !JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
							groupdocIdPadRight = JadeStringUtil.parseInt(element.getFirstChild().getNodeValue(),
									DEFAULT_GROUPDOC_ID_PAD_RIGHT);
						}

						if (!Jade.isSilent()) {
							JadeLogger.info(this, "      - " + GROUPDOC_ID_PAD_RIGHT + "=" + getGroupdocIdPadRight());
						}

					} else if (element.getNodeName().equalsIgnoreCase(GROUPDOC_PARENT_DATABASE)) {

						if ((element.getFirstChild() != null)
								&& !JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
							groupdocParentDatabase = element.getFirstChild().getNodeValue();
						}

						if (!Jade.isSilent()) {
							JadeLogger.info(this, "      - " + GROUPDOC_PARENT_DATABASE + "="
									+ getGroupdocParentDatabase());
						}

					} else if (element.getNodeName().equalsIgnoreCase(GROUPDOC_PARENT_ID)) {

						if ((element.getFirstChild() != null)
								&& !JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
							groupdocParentId = element.getFirstChild().getNodeValue();
						}

						if (!Jade.isSilent()) {
							JadeLogger.info(this, "      - " + GROUPDOC_PARENT_ID + "=" + getGroupdocParentId());
						}

					} else if (element.getNodeName().equalsIgnoreCase(GROUPDOC_PARENT_ID_PAD_LEFT)) {

						if ((element.getFirstChild() != null)
								&& !JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
							groupdocParentIdPadLeft = JadeStringUtil.parseInt(element.getFirstChild().getNodeValue(),
									DEFAULT_GROUPDOC_PARENT_ID_PAD_LEFT);
						}

						if (!Jade.isSilent()) {
							JadeLogger.info(this, "      - " + GROUPDOC_PARENT_ID_PAD_LEFT + "="
									+ getGroupdocParentIdPadLeft());
						}

					} else if (element.getNodeName().equalsIgnoreCase(GROUPDOC_PARENT_ID_PAD_RIGHT)) {

						if ((element.getFirstChild() != null)
								&& !JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
							groupdocParentIdPadRight = JadeStringUtil.parseInt(element.getFirstChild().getNodeValue(),
									DEFAULT_GROUPDOC_PARENT_ID_PAD_RIGHT);
						}

						if (!Jade.isSilent()) {
							JadeLogger.info(this, "      - " + GROUPDOC_PARENT_ID_PAD_RIGHT + "="
									+ getGroupdocParentIdPadRight());
						}

					} else if (element.getNodeName().equalsIgnoreCase(INDEX_SEPARATOR)) {

						if ((element.getFirstChild() != null)
								&& !JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {

							// Unlike the other settings, a blank separator element resets the
							// field to "-" and logs it with a "(DEFAULT)" marker.
							indexSeparator = element.getFirstChild().getNodeValue();

							if (!Jade.isSilent()) {
								JadeLogger.info(this, "      - " + INDEX_SEPARATOR + "=" + getIndexSeparator());
							}

						} else {
							indexSeparator = DEFAULT_INDEX_SEPARATOR;

							if (!Jade.isSilent()) {
								JadeLogger.info(this, "      - " + INDEX_SEPARATOR + "=" + getIndexSeparator()
										+ " (DEFAULT)");
							}
						}

					} else if (element.getNodeName().equalsIgnoreCase(INDICES)) {
						// Several indices elements add to the same list, and so does calling
						// initialize again, because the list is never cleared.
						parseIndices(element.getChildNodes());
					} else if (element.getNodeName().equalsIgnoreCase(GROUPDOC_DESCRIPTION)) {
						parseDescription(element.getChildNodes());
					}

					break;
			}

		}

		// Runs after the whole loop, so the name and every other field are already set when this
		// exception reports a definition with no usable index.
		if (getIndices().isEmpty()) {
			throw new JadeInitializationException(JadeClassUtil.getBaseClassName(getClass()) + ": "
					+ "No index fields");
		}

	}

	/**
	 * Adds the property and value components of the description to the groupdoc description list.
	 * 
	 * @param childs
	 *            the child nodes of the description element
	 */
	private void parseDescription(final NodeList childs) {

		// A null list adds nothing.
		if (childs == null) {
			return;
		}

		for (int i = 0; i < childs.getLength(); i++) {

			final Node currentNode = childs.item(i);

			if (currentNode == null) {
				continue;
			}

			switch (currentNode.getNodeType()) {

				case Node.ELEMENT_NODE:

					final Element element = (Element) currentNode;

					// Element names are matched case-insensitively; any child that is neither
					// property nor value is ignored.
					if (element.getNodeName().equalsIgnoreCase(PROPERTY)) {

						// A missing first child or a blank text skips the entry without an error,
						// unlike a missing name in initialize.
						if (element.getFirstChild() != null) {
							final String propertyName = element.getFirstChild().getNodeValue();

							if (!JadeStringUtil.isBlank(propertyName)) {

								// Names keep their case here, while parseIndices lowercases index
								// names; for example, <property>Title</property> is stored as
								// "property.Title".
								final String componentName = PROPERTY_DOT + propertyName;

								getGroupdocDescription().add(componentName);

								if (!Jade.isSilent()) {
									JadeLogger.info(this, "          - "+componentName);
								}

							}

						}

					} else if (element.getNodeName().equalsIgnoreCase(VALUE)) {

						if (element.getFirstChild() != null) {
							final String propertyName = element.getFirstChild().getNodeValue();

							if (!JadeStringUtil.isBlank(propertyName)) {

								final String componentName = VALUE_DOT + propertyName;

								getGroupdocDescription().add(componentName);

								if (!Jade.isSilent()) {
									JadeLogger.info(this, "          - "+componentName);
								}

							}

						}

					}

					break;

			}

		}

	}

	/**
	 * Appends each non-blank index child to indices, lowercased, and logs its position in the list
	 * (counting from 1). It accepts a null list and skips non-element nodes and elements with
	 * other names.
	 */
	protected void parseIndices(final NodeList nodeList) {

		if (nodeList == null) {
			return;
		}

		for (int i = 0; i < nodeList.getLength(); i++) {

			final Node node = nodeList.item(i);

			if (node == null) {
				continue;
			}

			switch (node.getNodeType()) {

				case Node.ELEMENT_NODE:

					final Element element = (Element) node;

					if (element.getNodeName().equalsIgnoreCase(INDEX)) {
						if ((element.getFirstChild() != null)
								&& !JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
							// Only the first child's text is taken, so an index element whose
							// content is split across several nodes keeps just the first part.
							final String index = element.getFirstChild().getNodeValue().toLowerCase();
							getIndices().add(index);
							if (!Jade.isSilent()) {
								JadeLogger.info(this, "      - " + INDEX + " (" + getIndices().size() + ") added"
										+ ": " + index);
							}
						}
					}

					break;

			}

		}

	}

	@Override
	public String toString() {
		// Wraps the name in double quotes, for example ged1 becomes "ged1", which shows blank or
		// space-padded names clearly in logs.
		return "\"" + getName() + "\"";
	}

}
