/*
 * Pops URLs off the top of the stack while their userAction value ends with any of a set of
 * suffixes. Because it is Mergeable, addRule keeps a single instance per stack and adds the
 * suffixes of each new instance to it through mergeWith.
 */
package brisaren.framework.utils.urls.rules;

import brisaren.framework.utils.params.FWParam;
import brisaren.framework.utils.urls.FWUrl;
import brisaren.framework.utils.urls.FWUrlsStack;

import java.util.ArrayList;
import java.util.List;

public final class FWRemoveActionsEndingWith implements FWUrlsStackRule, Mergeable {
    private static final String PARAM_USER_ACTION = "userAction";
    private static final long serialVersionUID = 1L;
    /**
     * Suffix strings with no duplicates under equals; applyOn casts each element to String.
     */
    private List m_forbiddenEndings = new ArrayList();

    protected FWRemoveActionsEndingWith() {
    }

    public FWRemoveActionsEndingWith(List someEndings) {
        addAllEndings(someEndings);
    }

    public FWRemoveActionsEndingWith(String anEnding) {
        addEnding(anEnding);
    }

    private void addAllEndings(List someEndings) {
        for (int i = 0; i < someEndings.size(); i++) {
            addEnding(someEndings.get(i));
        }
    }

    /**
     * Duplicates are detected with equals, so merging ["_del"] into ["_del", "_x"] still leaves
     * two suffixes.
     */
    private void addEnding(Object anEnding) {
        if (m_forbiddenEndings.contains(anEnding)) {
            return;
        }

        m_forbiddenEndings.add(anEnding);
    }

    // pops URLs from the top as long as their user action ends with a forbidden ending
    @Override
    public void applyOn(FWUrlsStack aStack) {
        FWUrl lastUrl;
        FWParam lastUrlUserAction;
        String usrAction, tmpEnd;
        boolean thingsChanged;

        // The loop repeats after each pop, so a run of matching URLs all goes. Example: with
        // suffix ".delete" and top-down actions a.delete, b.delete, a.list, two URLs are popped
        // and the loop stops at a.list.
        do {
            thingsChanged = false;

            if (aStack.size() >= 1) {
                lastUrl = aStack.peek();
                lastUrlUserAction = lastUrl.getParam(PARAM_USER_ACTION);
                // The top URL is expected to carry a userAction parameter whose value is a String.
                usrAction = (String) lastUrlUserAction.getValue();

                for (int i = 0; i < m_forbiddenEndings.size(); i++) {
                    tmpEnd = (String) m_forbiddenEndings.get(i);
                    if (usrAction.endsWith(tmpEnd)) {
                        // pop can run the FWRule list when autoexec is on; the inner loop breaks
                        // so the new top is checked from the first suffix again.
                        aStack.pop();
                        thingsChanged = true;
                        break;
                    }
                }
            }

        } while (thingsChanged);
    }

    @Override
    public byte getPriority() {
        // Priority 10 places this rule after FWSuppressSameUserActions (20) and before
        // FWLimitStackSize (0).
        return (byte) 10;
    }

    @Override
    public boolean mergeWith(Mergeable anotherFusionnable) {
        // addRule calls this only when both rules have the same class, so the cast holds on that
        // path; the method always returns true.
        FWRemoveActionsEndingWith castedObj = (FWRemoveActionsEndingWith) anotherFusionnable;
        addAllEndings(castedObj.m_forbiddenEndings);
        return true;
    }

    @Override
    public String toString() {
        return "Blocks " + m_forbiddenEndings.size() + " action endings.";
    }

}
