/*
 * Check that returns true only when the given stack holds more entries than the maximum. With a
 * limit of 20, it fires at 21 entries and not at 20.
 */
package brisaren.templates;

import brisaren.framework.utils.rules.FWEvaluable;
import brisaren.framework.utils.urls.FWUrlsStack;

public class FWUrlStackOverflow extends FWEvaluable {
	private static final long serialVersionUID = 1L;
	private int m_maxStackSize = 20;
	private FWUrlsStack m_stack = new FWUrlsStack();

	public FWUrlStackOverflow(FWUrlsStack aStack, int maxSize) {
		this.m_stack = aStack;
		this.m_maxStackSize = maxSize;
	}

	@Override
	public boolean eval() {
		return (m_stack.size() > m_maxStackSize);
	}
}
