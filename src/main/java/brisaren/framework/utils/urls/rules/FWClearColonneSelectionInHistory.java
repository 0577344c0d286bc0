/*
 * A URL stack rule that strips the colonneSelection parameter from the stack's entries. It skips
 * the entry at index size()-1 and leaves other parameters as they are.
 */
package brisaren.framework.utils.urls.rules;

import brisaren.framework.utils.urls.FWUrl;
import brisaren.framework.utils.urls.FWUrlsStack;

/**
 * Removes the parameter <tt>colonneSelection</tt> (set by the selector actions) from the URLs below the top of the
 * stack, so that going back to a list opened for a selection shows it as a normal list.
 */
public final class FWClearColonneSelectionInHistory implements FWUrlsStackRule {
    private static final String PARAM_COLONNE_SELECTION = "colonneSelection";
    private static final long serialVersionUID = 1L;

    @Override
    public void applyOn(FWUrlsStack aStack) {
        // Stops one short of size(), so a stack with zero or one entry is left unchanged.
        for (int i = 0; i < aStack.size() - 1; i++) {
            FWUrl url = aStack.peekAt(i);
            // Null entries and URLs without the parameter are skipped.
            if ((url != null) && url.existsParam(PARAM_COLONNE_SELECTION)) {
                url.removeParam(PARAM_COLONNE_SELECTION);
            }
        }
    }

    @Override
    public byte getPriority() {
        // A constant priority of 5 for this rule.
        return (byte) 5;
    }

    @Override
    public String toString() {
        return "Clears the column selection of the URLs in history.";
    }
}
