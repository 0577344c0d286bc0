/*
 * Holds one configuration's parameters keyed by paramKey, and the default LinkedHashMap keeps
 * insertion order.
 */
package brisaren.fx.paramdoc.structure;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FXConfigStructure {
	private Map params = new LinkedHashMap(); // Map<String paramKey, FXParamStructure paramStructure>

	public Map getParams() {
		return this.params;
	}

	public void setParams(final Map params) {
		this.params = params;
	}
}
