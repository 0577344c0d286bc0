/*
 * URL type that adds getId, which copies the "id" parameter into a new key/value parameter.
 */
package brisaren.templates;

import brisaren.framework.utils.params.FWParamString;
import brisaren.framework.utils.urls.FWUrl;

public class FWStdUrl extends FWUrl {
	private static final long serialVersionUID = 1L;

	public FWStdUrl() {
		super();
	}

	public FWStdUrl(FWUrl copyUrl) {
		super(copyUrl);
	}

	public FWStdUrl(String urlString) {
		super(urlString);
	}

	public FWParamString getId() {
		FWParamString result = new FWParamString();
		result.setKey("id");

		String value;
		FWParamString idParam = this.getParam("id");
		// A missing id gives the literal string "null" as the value, not a null reference, so the
		// returned parameter is never null.
		if (idParam == null) {
			value = "null";
		} else {
			value = (String) idParam.getValue();
		}

		result.setValue(value);

		return result;
	}
}
