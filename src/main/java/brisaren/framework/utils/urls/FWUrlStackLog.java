/*
 * Keeps one process-wide, in-memory log of actions, reached through getInstance, where each entry
 * is stamped with the current time and thread name. Entries are recorded only while logging is
 * switched on by activate and off again by deactivate. Every method locks on the entry list, and
 * logAction trims the list to the newest thousand entries after each addition.
 */
package brisaren.framework.utils.urls;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class FWUrlStackLog {

    private static final FWUrlStackLog INSTANCE = new FWUrlStackLog();;

    private static final int MAX_LOG_SIZE = 1000;

    /**
     * Return the instance
     */
    public static FWUrlStackLog getInstance() {
        return FWUrlStackLog.INSTANCE;
    }

    private List actions = new ArrayList();

    /**
     * Starts false, so logAction records nothing until activate is called.
     */
    private boolean on = false;

    private FWUrlStackLog() {
    }

    public void logAction(String anAction) {
        synchronized (actions) {
            if (on) {
                actions.add(DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date()) + " - " + anAction
                        + "( thread: " + Thread.currentThread().getName() + " ).");

                // When an addition brings the size to 1001, subList(1, 1001) keeps the newest 1000
                // entries and drops the oldest one.
                if (actions.size() > MAX_LOG_SIZE) {
                    // copy so that the dropped entries are really released
                    actions = new ArrayList(actions.subList(actions.size() - MAX_LOG_SIZE, actions.size()));
                }
            }
        }
    }

    // activates the logging
    public void activate() {
        synchronized (actions) {
            on = true;
        }
    }

    // deactivates the logging
    public void deactivate() {
        synchronized (actions) {
            on = false;
        }
    }

    // indicates whether the logging is active
    public boolean isActive() {
        synchronized (actions) {
            return on;
        }
    }

    public List getActions() {
        synchronized (actions) {
            return actions;
        }
    }

    /**
     * Clear the logged actions.
     */
    public void clear() {
        synchronized (actions) {
            actions.clear();

        }
    }

}
