/*
 * Keeps one JadeContext per thread in a map keyed by the thread's toString() text, with every read
 * and write guarded by one private lock. The public methods act on the calling thread, and the
 * protected ones take any thread. A null thread makes them return null or do nothing, and
 * storeContext also ignores a null context.
 */
package brisaren.jade.api.client;

import brisaren.jade.context.JadeContext;

import java.util.HashMap;
import java.util.Map;

public final class JadeApiThreadContextPool {
    private static JadeApiThreadContextPool singleton = new JadeApiThreadContextPool();

    public static JadeApiThreadContextPool getInstance() {
        return JadeApiThreadContextPool.singleton;
    }

    /**
     * A dedicated monitor object that every access to the threads map synchronizes on.
     */
    private Object lock;

    private Map threads;

    private JadeApiThreadContextPool() {
        super();

        lock = new Object();
        threads = new HashMap();
    }

    private Map getThreads() {
        return threads;
    }

    protected JadeContext contextFor(Thread thread) {
        if (thread == null) {
            return null;
        }
        JadeContext context = null;
        synchronized (lock) {
            // Returns null when no context is stored for this thread's key.
            context = (JadeContext) getThreads().get(thread.toString());
        }
        return context;
    }

    public JadeContext currentContext() {
        return contextFor(Thread.currentThread());
    }

    protected JadeContext removeContext(Thread thread) {
        if (thread == null) {
            return null;
        }
        synchronized (lock) {
            // The check and the removal run under the same lock, so no other thread can change the
            // entry between them.
            if (getThreads().containsKey(thread.toString())) {
                return (JadeContext) getThreads().remove(thread.toString());
            }
        }
        return null;
    }

    public JadeContext removeCurrentContext() {
        return removeContext(Thread.currentThread());
    }

    protected void storeContext(Thread thread, JadeContext context) {
        if ((thread == null) || (context == null)) {
            return;
        }
        synchronized (lock) {
            if (getThreads().containsKey(thread.toString())) {
                getThreads().remove(thread);
            }
            // put replaces any context already stored under the same thread key.
            getThreads().put(thread.toString(), context);
        }
    }

    public void storeCurrentContext(JadeContext context) {
        storeContext(Thread.currentThread(), context);
    }
}
