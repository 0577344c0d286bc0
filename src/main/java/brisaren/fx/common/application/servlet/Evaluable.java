/*
 * Navigation-rule condition for the fx application: it passes the URL stack and the name "fx" to
 * the framework's default evaluation.
 */
package brisaren.fx.common.application.servlet;

import brisaren.framework.utils.rules.evals.FWDefaultEval;
import brisaren.framework.utils.urls.FWUrlsStack;

/**
 * Condition de la règle de navigation FX (NaviRules): celle par défaut du framework, pour l'application fx.
 */
public class Evaluable extends FWDefaultEval {
    private static final long serialVersionUID = 1L;

    public Evaluable(FWUrlsStack stack) {
        super(stack, "fx");
    }
}
