/*
 * Collapses the top two URLs when their userAction values are equal, keeping only the newer one;
 * priority 20 places it after FWPropagateSearchCriterias and before FWRemoveActionsEndingWith.
 */
package brisaren.framework.utils.urls.rules;

import brisaren.framework.utils.params.FWParam;
import brisaren.framework.utils.urls.FWUrl;
import brisaren.framework.utils.urls.FWUrlsStack;

public final class FWSuppressSameUserActions implements FWUrlsStackRule {
    private static final String PARAM_USER_ACTION = "userAction";
    private static final long serialVersionUID = 1L;

    @Override
    public void applyOn(FWUrlsStack aStack) {
        if (aStack.size() >= 2) {
            FWUrl lastUrl, preLastUrl;
            FWParam lastUrlUserAction, preLastUrlUserAction;

            lastUrl = aStack.peek();
            lastUrlUserAction = lastUrl.getParam(PARAM_USER_ACTION);
            preLastUrl = aStack.peekAt(aStack.size() - 2);
            preLastUrlUserAction = preLastUrl.getParam(PARAM_USER_ACTION);
            // If either URL has no userAction parameter, the stack is left unchanged.
            if ((lastUrlUserAction != null)
                    && (preLastUrlUserAction != null)
                    && preLastUrlUserAction.getValue().equals(lastUrlUserAction.getValue())) {

                // replace the previous URL with the newest one when both carry the same user action
                FWUrl tmpUrl = aStack.pop();
                aStack.pop();
                // Re-pushing goes through push again, so the shouldPush check and a nested pass
                // over every rule run for this URL.
                aStack.push(tmpUrl);
            }

        }
    }

    @Override
    public byte getPriority() {
        return (byte) 20;
    }
}
