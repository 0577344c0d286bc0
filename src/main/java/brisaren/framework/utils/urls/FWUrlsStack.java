/*
 * Keeps a history of visited URLs as a stack and reshapes it with two kinds of rules. push appends
 * a URL and then applies each FWUrlsStackRule in m_newRules in list order. Those rules edit the
 * stack back through this class's own public methods (peek, peekAt, pop, push, removeOldestUrl).
 * After that, when autoexec is on, push runs the indexed FWRule list and finally records the
 * resulting top URL under its page name. The FWRule list also runs after pop, removeOldestUrl,
 * activateRule, deactivateRule, addRule(FWRule) and setAutoexec(true) whenever autoexec is on.
 */
package brisaren.framework.utils.urls;

import brisaren.framework.utils.params.FWParamString;
import brisaren.framework.utils.rules.FWRule;
import brisaren.framework.utils.rules.FWRulesList;
import brisaren.framework.utils.urls.rules.FWUrlsStackRule;
import brisaren.framework.utils.urls.rules.Mergeable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;


public class FWUrlsStack implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Snapshot of one URL, its page name and the time it was recorded, used as the per-page entry
     * that getLastUrlByServlet sorts.
     */
    public class FWLastUrlComparable implements Comparable<FWLastUrlComparable>, Serializable {
        private long lastCallTime;
        private String servlet = null;
        private FWUrl url = null;

        protected FWLastUrlComparable(FWUrl url) {
            this.url = url;
            // The time is taken when push records the entry, so it orders entries by when each
            // page was last on top after a push.
            lastCallTime = System.currentTimeMillis();
            servlet = url.getPageName();
        }

        // most recent calls come first
        @Override
        public int compareTo(FWLastUrlComparable o) {
            // Example: an entry stamped 200 compared with one stamped 100 returns -1, so the 200
            // entry sorts first.
            return (lastCallTime >= o.lastCallTime) ? -1 : 1;
        }

        public String getServlet() {
            return servlet;
        }

        public FWUrl getUrl() {
            return url;
        }
    }

    /**
     * Key and value of the URL parameter that shouldPush checks.
     */
    public static final String URL_NO_PUSH_KEY = "_s_push";
    public static final String URL_NO_PUSH_VALUE = "no";

    // a URL carrying _s_push=no is never pushed onto the stack
    private static boolean shouldPush(FWUrl newUrl) {
        FWParamString param = newUrl.getParam(URL_NO_PUSH_KEY);

        // The check uses equals, so it is case-sensitive: a value of "NO" still lets the URL be
        // pushed.
        if ((param == null) || !URL_NO_PUSH_VALUE.equals(param.getValue())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When true, push, pop, removeOldestUrl, activateRule, deactivateRule and addRule(FWRule) each
     * run executeRules after their change.
     */
    private boolean m_autoExec = false;

    /**
     * Holds FWUrlsStackRule instances, at most one per class, kept in descending priority order by
     * addRule(FWUrlsStackRule) and applied on every push.
     */
    private List m_newRules = new ArrayList();
    /**
     * Indexed FWRule list that executeRules runs in index order and that getRule, activateRule and
     * deactivateRule address by position.
     */
    private FWRulesList m_rules = new FWRulesList();

    /**
     * One entry per page name; a later push whose resulting top has the same page name replaces
     * the earlier entry.
     */
    private Map<String, FWLastUrlComparable> m_urlByServlets = new HashMap<String, FWLastUrlComparable>();
    private FWUrlsList m_urls = new FWUrlsList();

    public FWUrlsStack() {
        super();
    }

    /**
     * The index goes straight to getRule; the returned value is whatever the rule's activate()
     * returns.
     */
    public boolean activateRule(int index) {
        boolean oldRuleStatus = getRule(index).activate();
        if (getAutoexec()) {
            executeRules();
        }
        ;
        return oldRuleStatus;
    }

    public void addRule(FWRule newRule) {
        m_rules.addRule(newRule);
        FWUrlStackLog.getInstance().logAction("added old rule " + newRule.getClass().getName());
        if (getAutoexec()) {
            executeRules();
        }
        ;
    }

    /**
     * Unlike addRule(FWRule), this neither runs executeRules nor applies the rule to the current
     * stack; it takes effect on the next push.
     */
    public void addRule(FWUrlsStackRule aRule) {
        String newRuleName = aRule.getClass().getName();
        int insertionPlace = -1;
        FWUrlsStackRule tmpRule;

        for (int i = 0; i < m_newRules.size(); i++) {
            tmpRule = (FWUrlsStackRule) m_newRules.get(i);
            // a rule of the same class is already registered: merge into it when possible, never add twice
            if (newRuleName.equals(tmpRule.getClass().getName())) {
                // If the registered rule of that class is not Mergeable, the new rule is dropped
                // without being added.
                if (tmpRule instanceof Mergeable) {
                    Mergeable tmpFus = (Mergeable) tmpRule;
                    tmpFus.mergeWith((Mergeable) aRule);
                }
                return;
            }

            // rules are kept sorted by descending priority
            if ((insertionPlace < 0) && (tmpRule.getPriority() <= aRule.getPriority())) {
                insertionPlace = i;
            }
        }

        // No registered rule has lower or equal priority, so the new rule is appended at the end.
        if (insertionPlace < 0) {
            m_newRules.add(aRule);
        } else {
            m_newRules.add(insertionPlace, aRule);
        }
        FWUrlStackLog.getInstance().logAction("added new rule " + aRule.getClass().getName());
    }

    public int countRules() {
        return m_rules.size();
    }

    public boolean deactivateRule(int index) {
        boolean oldRuleStatus = getRule(index).deactivate();
        if (getAutoexec()) {
            executeRules();
        }
        ;
        return oldRuleStatus;
    }

    public void executeRules() {
        FWUrlStackLog.getInstance().logAction("executing old rules...");
        int size = m_rules.size();
        for (int i = 0; i < size; i++) {
            FWUrlStackLog.getInstance().logAction("executing rule " + m_rules.getClass().toString() + "...");
            m_rules.getRuleAt(i).exec();
            FWUrlStackLog.getInstance().logAction("executing rule " + m_rules.getClass().toString() + "is done!");
        }
        FWUrlStackLog.getInstance().logAction("old rules executed!");
    }

    public boolean getAutoexec() {
        return m_autoExec;
    }

    /**
     * Sorts a new list built from the map's values, so the iterator is most recent first and
     * removing through it leaves the map unchanged.
     */
    public Iterator<FWLastUrlComparable> getLastUrlByServlet() {
        Collection<FWLastUrlComparable> col = m_urlByServlets.values();
        List<FWLastUrlComparable> list = new ArrayList<FWLastUrlComparable>(col);
        Collections.sort(list);
        return list.iterator();
    }

    /**
     * Returns the stack's own list, so changes made through it alter which rules push applies and
     * bypass addRule's ordering and duplicate checks.
     */
    public List getNewRules() {
        return m_newRules;
    }

    public FWRule getRule(int index) {
        return m_rules.getRuleAt(index);
    }

    public FWUrl peek() {
        return m_urls.getLastUrl();
    }

    // a negative index is counted from the top of the stack
    public FWUrl peekAt(int index) {
        // Example: with size 5, peekAt(-1) reads index 3, which is size()-2, the same position the
        // rules read as the URL just below the top.
        if (index < 0) {
            return m_urls.getUrlAt(size() - 1 + index);
        } else {
            return m_urls.getUrlAt(index);
        }
    }

    public FWUrl pop() {
        // Rules applied inside push call pop while push holds this same monitor; Java monitors are
        // reentrant, so this does not block.
        synchronized (this) {
            FWUrl popedUrl = m_urls.removeLastURL();
            if (popedUrl != null) {
                FWUrlStackLog.getInstance().logAction(
                        "<span style='color:#00f'>popped</span> url " + popedUrl.toString());
            } else {
                FWUrlStackLog.getInstance().logAction(
                        "<span style='color:#00f'>popped nothing</span> urlStack is empty.");
            }
            // A rule that pops during push therefore also triggers the FWRule list, so it can run
            // several times for a single push.
            if (getAutoexec()) {
                executeRules();
            }
            ;
            return popedUrl;
        }
    }

    public void push(FWUrl newUrl) {
        if (shouldPush(newUrl)) {
            // The URL is appended outside the synchronized block; only the rule loop runs under
            // the monitor.
            m_urls.addUrl(newUrl);
            FWUrlStackLog.getInstance().logAction("<span style='color:#f00'>pushed</span> url " + newUrl.toString());
            FWUrlsStackRule tmpRule;

            synchronized (this) {
                // size() is re-read on every pass because rules may change the list, and a rule
                // that calls push starts a nested pass over all rules for the re-pushed URL.
                for (int i = 0; i < m_newRules.size(); i++) {
                    tmpRule = (FWUrlsStackRule) m_newRules.get(i);
                    FWUrlStackLog.getInstance().logAction(
                            "goin' to execute new rule: " + tmpRule.getClass().getName() + " (" + tmpRule.toString()
                                    + ")");
                    tmpRule.applyOn(this);
                    FWUrlStackLog.getInstance().logAction(
                            "finished applying new rule: " + tmpRule.getClass().getName() + " (" + tmpRule.toString()
                                    + ")");
                }
            }

            if (getAutoexec()) {
                executeRules();
            }
            ;

            // The recorded URL is whatever is on top after all rules ran, which may not be newUrl
            // if a rule popped it, and may be null if the stack was emptied.
            FWUrl currentUrl = peek();
            if (currentUrl != null) {
                m_urlByServlets.put(currentUrl.getPageName(), new FWLastUrlComparable(currentUrl));
            }
        }
    }

    public FWUrl removeOldestUrl() {
        synchronized (this) {
            FWUrl oldUrl = m_urls.removeFirstURL();
            // The log line is written even when removeFirstURL removed nothing.
            FWUrlStackLog.getInstance().logAction("removed oldest url");
            if (getAutoexec()) {
                executeRules();
            }
            ;
            return oldUrl;
        }
    }

    /**
     * Returns the previous flag; switching it on runs executeRules at once, while switching it off
     * runs nothing.
     */
    public boolean setAutoexec(boolean autoexec) {
        boolean oldAutoexec = getAutoexec();
        m_autoExec = autoexec;
        if (getAutoexec()) {
            executeRules();
        }
        ;
        FWUrlStackLog.getInstance().logAction("old rules autoexec: " + m_autoExec);
        return oldAutoexec;
    }

    public int size() {
        return m_urls.size();
    }
}
