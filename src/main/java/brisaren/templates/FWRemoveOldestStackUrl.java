/*
 * Each call to exec removes the oldest URL from the stack given to the constructor, which replaces
 * the default stack the field starts with.
 */
package brisaren.templates;

import brisaren.framework.utils.rules.FWExecutable;
import brisaren.framework.utils.urls.FWUrlsStack;

public class FWRemoveOldestStackUrl extends FWExecutable {
	private static final long serialVersionUID = 1L;
	private FWUrlsStack m_stack = new FWUrlsStack();

	public FWRemoveOldestStackUrl(FWUrlsStack aStack) {
		this.m_stack = aStack;
	}

	@Override
	public void exec() {
		m_stack.removeOldestUrl();
	}
}
