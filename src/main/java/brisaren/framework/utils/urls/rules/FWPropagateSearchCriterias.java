/*
 * When the newest URL's user action ends in ".lister" and the URL just below it ends in
 * ".chercher" for the same prefix, copies the newest URL's parameters into that lower URL. Its
 * priority 127, the largest byte value, places it first in addRule's descending order.
 */
package brisaren.framework.utils.urls.rules;

import brisaren.framework.utils.params.FWParam;
import brisaren.framework.utils.params.FWParamString;
import brisaren.framework.utils.urls.FWSmartUrl;
import brisaren.framework.utils.urls.FWUrl;
import brisaren.framework.utils.urls.FWUrlsStack;

public final class FWPropagateSearchCriterias implements FWUrlsStackRule {
    /**
     * Suffixes are matched against the toString() of the userAction parameter.
     */
    private static final String PARAM_LIST = ".lister";
    private static final String PARAM_SEARCH = ".chercher";

    private static final String PARAM_SELECTEDID = "selectedId";
    private static final String PARAM_SELECTEDINDEX = "selectedIndex";
    private static final String PARAM_USER_ACTION = "userAction";
    private static final long serialVersionUID = 1L;

    // copies the criteria of a ".lister" call back into the preceding ".chercher" URL of the same bean
    @Override
    public void applyOn(FWUrlsStack aStack) {
        // With fewer than two URLs there is no earlier URL to update, so the stack is left as is.
        if (aStack.size() >= 2) {
            FWUrl lastUrl, preLastUrl;
            FWParam lastUrlUserAction, preLastUrlUserAction;
            try {

                lastUrl = aStack.peek();
                lastUrlUserAction = lastUrl.getParam(PARAM_USER_ACTION);

                if (lastUrlUserAction.toString().endsWith(PARAM_LIST)) {

                    preLastUrl = aStack.peekAt(aStack.size() - 2);
                    preLastUrlUserAction = preLastUrl.getParam(PARAM_USER_ACTION);

                    if (preLastUrlUserAction.toString().endsWith(PARAM_SEARCH)
                            && (sameDomainAndBean(new FWSmartUrl(lastUrl).getUserAction(), new FWSmartUrl(preLastUrl)
                                    .getUserAction()))) {

                        copyParamsFrom(lastUrl, preLastUrl);
                    }
                }
            } catch (NullPointerException npe) {
            }
        }
    }

    /**
     * Copies every parameter except userAction, selectedId and selectedIndex; an existing key in
     * dest is removed first, so dest ends up with the source's value. Example: source name=x and
     * dest name=y leave dest with name=x and its own userAction.
     */
    private void copyParamsFrom(FWUrl source, FWUrl dest) {
        FWParamString tmpParam;
        String paramKey;

        for (int i = 0; i < source.getParamsCount(); i++) {
            tmpParam = source.getParamAt(i);
            paramKey = tmpParam.getKey();

            if (!PARAM_USER_ACTION.equals(paramKey) && !PARAM_SELECTEDID.equals(paramKey)
                    && !PARAM_SELECTEDINDEX.equals(paramKey)) {

                if (dest.existsParam(paramKey)) {
                    dest.removeParam(paramKey);
                }

                dest.addParam(tmpParam);
            }
        }

    }

    // both actions must share everything before their last dot
    private boolean sameDomainAndBean(String action1, String action2) {
        // Example: "client.bean.lister" and "client.bean.chercher" both have their last dot at 11
        // and the prefix "client.bean", so this returns true.
        if ((action1 == null) || (action2 == null)) {
            return false;
        }

        int lastDot1 = action1.lastIndexOf('.');
        int lastDot2 = action2.lastIndexOf('.');

        // A last dot at -1 (no dot) or 0 (leading dot) is rejected, and different dot positions
        // already prove the prefixes differ.
        if ((lastDot1 < 1) || (lastDot1 != lastDot2)) {
            return false;
        }

        String domain1 = action1.substring(0, lastDot1);
        String domain2 = action2.substring(0, lastDot2);

        return domain1.equals(domain2);
    }

    @Override
    public byte getPriority() {
        return (byte) 0x7F;
    }

}
