/*
 * Caps the stack at 50 URLs by removing the oldest ones from the bottom each time a push applies
 * it.
 */
package brisaren.framework.utils.urls.rules;

import brisaren.framework.utils.urls.FWUrlsStack;

public final class FWLimitStackSize implements FWUrlsStackRule {
    private static final int MAX_SIZE = 50;
    private static final long serialVersionUID = 1L;

    @Override
    public void applyOn(FWUrlsStack aStack) {
        // Each removeOldestUrl can run the FWRule list when autoexec is on; a push onto 50 URLs
        // leaves 51, so one removal.
        while (aStack.size() > MAX_SIZE) {
            aStack.removeOldestUrl();
        }
    }

    @Override
    public byte getPriority() {
        return 0;
    }

    @Override
    public String toString() {
        return "Limits the URL's stack to " + MAX_SIZE + " elements.";
    }
}
