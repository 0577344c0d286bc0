/*
 * Builds a rule with one default evaluation and one default action, both bound to the same URL
 * stack, so the rule fires when that single evaluation is true.
 */
package brisaren.framework.utils.rules;

import brisaren.framework.utils.rules.evals.FWDefaultEval;
import brisaren.framework.utils.rules.execs.FWDefaultExec;
import brisaren.framework.utils.urls.FWUrlsStack;

/**
 * Regle par defaut de la classe FWRule
 */
public class FWDefaultRule extends FWRule {
    private static final long serialVersionUID = 1L;

    /**
     * Constructeur
     */
    public FWDefaultRule(FWUrlsStack stack, String applicationId) {
        super();
        FWEvaluable evaluable = new FWDefaultEval(stack, applicationId);
        FWExecutable executable = new FWDefaultExec(stack);

        // With only one evaluation, the AND and OR evaluation modes give the same result.
        addEval(evaluable);
        addExec(executable);
    }
}
