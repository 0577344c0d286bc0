/*
 * Rule that links a standard URL stack to a check that fires when the stack holds more than 20
 * URLs, and to an action that drops its oldest URL.
 */
package brisaren.templates;

import brisaren.framework.utils.rules.FWRule;

public class FWStackSizeControl extends FWRule {
	private static final long serialVersionUID = 1L;
	private FWStdUrlsStack m_controlledStack = null;

	public FWStackSizeControl() {
		super();
	}

	public FWStackSizeControl(FWStdUrlsStack aStack) {
		m_controlledStack = aStack;

		addEval(new FWUrlStackOverflow(m_controlledStack, 20));
		addExec(new FWRemoveOldestStackUrl(m_controlledStack));
		setEvalMode(0);
		setRunMode(1);
	}
}
