/*
 * URL stack that attaches its own size-control rule, which drops the oldest URL once the stack
 * passes 20, and turns on autoexec.
 */
package brisaren.templates;

import brisaren.framework.utils.urls.FWUrlsStack;

public class FWStdUrlsStack extends FWUrlsStack {
	private static final long serialVersionUID = 1L;

	public FWStdUrlsStack() {
		super();
		addRule(new FWStackSizeControl(this));
		this.setAutoexec(true);
	}
}
