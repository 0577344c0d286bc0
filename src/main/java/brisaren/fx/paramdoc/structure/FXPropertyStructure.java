/*
 * Names the document property a parameter reads, with optional bounds for cutting it: substrFrom
 * is a 1-based start and substrTo the inclusive end, both 0 by default.
 */
package brisaren.fx.paramdoc.structure;

public final class FXPropertyStructure {
	private String documentProperty = "";
	private int substrFrom = 0;
	private int substrTo = 0;

	public String getDocumentProperty() {
		return this.documentProperty;
	}

	public int getSubstrFrom() {
		return this.substrFrom;
	}

	public int getSubstrTo() {
		return this.substrTo;
	}

	public void setDocumentProperty(final String documentProperty) {
		this.documentProperty = documentProperty;
	}

	public void setSubstrFrom(final int substrFrom) {
		this.substrFrom = substrFrom;
	}

	public void setSubstrTo(final int substrTo) {
		this.substrTo = substrTo;
	}
}
