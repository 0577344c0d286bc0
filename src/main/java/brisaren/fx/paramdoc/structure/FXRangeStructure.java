/*
 * Holds one range row with its bounds and value as strings; it makes no numeric check or
 * comparison, and nothing can change it after construction.
 */
package brisaren.fx.paramdoc.structure;

/**
 * Plage d'un paramètre de document: la valeur <tt>value</tt> vaut pour une propriété entre <tt>from</tt> et
 * <tt>to</tt> (bornes comprises).
 */
public final class FXRangeStructure {
	private String from = "";
	private String to = "";
	private String value = "";

	public FXRangeStructure(final String from, final String to, final String value) {
		this.from = from;
		this.to = to;
		this.value = value;
	}

	public String getFrom() {
		return this.from;
	}

	public String getTo() {
		return this.to;
	}

	public String getValue() {
		return this.value;
	}
}
