/*
 * Describes one configurable parameter: its key, either a default value or a document property to
 * read, and the ranges that map that property's numeric value to a result.
 */
package brisaren.fx.paramdoc.structure;

import java.util.ArrayList;
import java.util.List;

public final class FXParamStructure {
	private String defaultValue = "";
	private FXPropertyStructure documentProperty = new FXPropertyStructure();
	private String idParam = "";
	private String paramKey = "";
	/**
	 * Order matters, because the resolver returns the first range that matches.
	 */
	private List ranges = new ArrayList();

	/**
	 * Property-driven parameter: defaultValue stays empty and the ranges start out empty.
	 */
	public FXParamStructure(final String idParam, final String paramKey, final FXPropertyStructure documentProperty) {
		this.paramKey = paramKey;
		this.documentProperty = documentProperty;
		this.idParam = idParam;
	}

	/**
	 * Fixed-value parameter: documentProperty stays a new FXPropertyStructure, whose blank
	 * property name makes the resolver return this default.
	 */
	public FXParamStructure(final String idParam, final String paramKey, final String defaultValue) {
		this.defaultValue = defaultValue;
		this.paramKey = paramKey;
		this.idParam = idParam;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public FXPropertyStructure getDocumentProperty() {
		return this.documentProperty;
	}

	public String getIdParam() {
		return this.idParam;
	}

	public String getParamKey() {
		return this.paramKey;
	}

	/**
	 * ranges : List<FXRangeStructure>
	 */
    public List getRanges() {
        return ranges;
    }

    public void setDefaultValue(final String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setDocumentProperty(final FXPropertyStructure documentProperty) {
		this.documentProperty = documentProperty;
	}

	public void setIdParam(final String idParam) {
		this.idParam = idParam;
	}

	public void setParamKey(final String paramKey) {
		this.paramKey = paramKey;
	}

	public void setRanges(final List ranges) {
		this.ranges = ranges;
	}
}
