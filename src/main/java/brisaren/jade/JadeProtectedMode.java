/*
 * Tracks which threads are in protected mode, keyed by the text of Thread.toString() for the
 * calling thread. begin() adds that key to a list held by the one instance created in the static
 * initializer, end() removes it and isInProtectedMode() tests for it. All three lock on that same
 * list. Threads whose toString() text is equal share one entry.
 */
package brisaren.jade;

import brisaren.jade.common.JadeCodingUtil;

import java.util.LinkedList;
import java.util.List;

public final class JadeProtectedMode {

    private static JadeProtectedMode singleton = null;

    static {
        singleton = new JadeProtectedMode();
    }

    /**
     * The contains check keeps at most one entry per key, so nested begin() calls on a thread are
     * undone by a single end().
     */
    public static void begin() {
        String key = Thread.currentThread().toString();

        if (key != null) {
            synchronized (JadeProtectedMode.getInstance().getThreads()) {
                if (!JadeProtectedMode.getInstance().getThreads().contains(key)) {
                    JadeProtectedMode.getInstance().getThreads().add(key);
                }
            }
        }
    }

    public static void end() {
        try {
            String key = Thread.currentThread().toString();

            if (key != null) {
                synchronized (JadeProtectedMode.getInstance().getThreads()) {
                    if (JadeProtectedMode.getInstance().getThreads().contains(key)) {
                        JadeProtectedMode.getInstance().getThreads().remove(key);
                    }
                }
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(JadeProtectedMode.class, "end()", e);
        }
    }

    private static JadeProtectedMode getInstance() {
        return singleton;
    }

    /**
     * Returns false for a thread that never called begin() or has since called end().
     */
    public static boolean isInProtectedMode() {
        boolean result = false;

        String key = Thread.currentThread().toString();

        synchronized (JadeProtectedMode.getInstance().getThreads()) {
            result = JadeProtectedMode.getInstance().getThreads().contains(key);
        }

        return result;
    }

    private List threads = null;

    private JadeProtectedMode() {
        super();
    }

    private List getThreads() {
        if (threads == null) {
            threads = new LinkedList();
        }

        return threads;
    }
}
