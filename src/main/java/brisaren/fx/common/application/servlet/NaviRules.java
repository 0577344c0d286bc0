/*
 * Builds a navigation rule bound to one URL stack, pairing an Evaluable and an FWDefaultExec that
 * both act on that stack; FXMainServlet.customize adds one such rule to each stack it customises.
 */
package brisaren.fx.common.application.servlet;

import brisaren.framework.utils.rules.FWEvaluable;
import brisaren.framework.utils.rules.FWExecutable;
import brisaren.framework.utils.rules.FWRule;
import brisaren.framework.utils.rules.execs.FWDefaultExec;
import brisaren.framework.utils.urls.FWUrlsStack;

public class NaviRules extends FWRule {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     */
    public NaviRules(FWUrlsStack stack) {
        super();
        FWEvaluable evaluable = new Evaluable(stack);
        FWExecutable executable = new FWDefaultExec(stack);
        this.addEval(evaluable);
        this.addExec(executable);
    }
}
