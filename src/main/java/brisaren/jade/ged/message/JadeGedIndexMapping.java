package brisaren.jade.ged.message;

import java.io.Serializable;

/**
 * Serializable holder linking an index name to a mapping, with a numeric flag.
 */
public class JadeGedIndexMapping implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * No constructor sets the length, so it stays 0 until setLength is called.
	 */
	private int length = 0;
	private String mapping = null;
	private String name = null;
	private boolean numeric = false;

	/**
	 * Constructeur de la classe JadeGedIndexMapping.
	 */
	public JadeGedIndexMapping() {
		// All shorter constructors chain to the three-argument one, with mapping null and numeric
		// false.
		this(null, null);
	}

	/**
	 * Constructeur de la classe JadeGedIndexMapping.
	 * 
	 * @param name
	 */
	public JadeGedIndexMapping(String name) {
		this(name, null);
	}

	/**
	 * Constructeur de la classe JadeGedIndexMapping.
	 * 
	 * @param name
	 * @param mapping
	 */
	public JadeGedIndexMapping(String name, String mapping) {
		this(name, mapping, false);
	}

	/**
	 * Constructeur de la classe JadeGedIndexMapping.
	 * 
	 * @param name
	 * @param mapping
	 * @param numeric
	 */
	public JadeGedIndexMapping(String name, String mapping, boolean numeric) {
		super();

		this.name = name;
		this.mapping = mapping;
		this.numeric = numeric;
	}

	/**
	 * @return the length
	 */
	public final int getLength() {
		return length;
	}

	/**
	 * @return the mapping
	 */
	public final String getMapping() {
		return mapping;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return the numeric
	 */
	public final boolean isNumeric() {
		return numeric;
	}

	/**
	 * @param length
	 *            the length to set
	 */
	public final void setLength(int length) {
		this.length = length;
	}

	/**
	 * @param mapping
	 *            the mapping to set
	 */
	public final void setMapping(String mapping) {
		this.mapping = mapping;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * @param numeric
	 *            the numeric to set
	 */
	public final void setNumeric(boolean numeric) {
		this.numeric = numeric;
	}

	@Override
	public String toString() {
		// Returns the name, which may be null.
		return getName();
	}
}
