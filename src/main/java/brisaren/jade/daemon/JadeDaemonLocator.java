/*
 * Keeps one process-wide registry that starts a thread for each configured daemon and tracks which
 * of those threads are still running. Daemons are looked up by name in the inherited component
 * map. startDaemon wraps one in a JadeDaemonThread, registers this locator as its listener and
 * records the thread under its name; onStop drops that record when the thread's run ends. Because
 * JadeDaemonThread names itself after its daemon, one string keys both maps, which is how
 * JadeAbstractDaemon.shutdown finds its thread through getDaemonThread.
 */
package brisaren.jade.daemon;

import brisaren.jade.log.JadeLogger;

public final class JadeDaemonLocator extends brisaren.jade.patterns.JadeServiceContainer
        implements JadeDaemonThreadListener {

    /** instance unique */
    private static JadeDaemonLocator singleton = null;

    static {
        // Built eagerly in a static initializer, so getInstance never returns null and needs no
        // locking.
        singleton = new JadeDaemonLocator();
    }

    public static JadeDaemonLocator getInstance() {
        return singleton;
    }

    public static String getName() {
        return getInstance().toString();
    }

    /**
     * Maps thread name, which equals the daemon name, to its JadeDaemonThread; an entry lives from
     * startDaemon until that thread calls onStop, and both writes happen while holding this map's
     * lock.
     */
    private java.util.HashMap threads = new java.util.HashMap();

    /**
     * Constructeur du Locator: écriture privé pour forcer l'appel au singleton
     */
    private JadeDaemonLocator() {

        super();

        nodeComponents = "daemons";
        nodeComponent = "daemon";

        componentName = "DAEMON";
    }

    /**
     * Returns the running daemon threads, keyed by thread name.
     */
    protected java.util.Map _getThreads() {
        return threads;
    }

    /**
     * Return the service instance with the given name.
     */
    public JadeDaemon getDaemon(String daemonName) {

        if (daemonName == null) {
            return null;
        }

        return (JadeDaemon) getComponents().get(daemonName);
    }

    public JadeDaemonThread getDaemonThread(String daemonName) {

        if (daemonName == null) {
            return null;
        }

        return (JadeDaemonThread) _getThreads().get(daemonName);
    }

    /**
     * Return true if the thread is currently running.
     */
    public boolean isDaemonRunning(String daemonName) {

        if (daemonName == null) {
            return false;
        }

        // Reads the map without locking; startDaemon calls this while already holding the lock, so
        // there the check and the following put act as one step.
        return _getThreads().containsKey(daemonName);
    }

    /**
     * @param daemonThread
     *            brisaren.jade.daemon.JadeDaemonThread
     */
    @Override
    public void onStart(JadeDaemonThread daemonThread) {

    }

    /**
     * @param daemonThread
     *            brisaren.jade.daemon.JadeDaemonThread
     */
    @Override
    public void onStop(JadeDaemonThread daemonThread) {

        if (daemonThread != null) {
            synchronized (_getThreads()) {
                if (_getThreads().containsKey(daemonThread.getName())) {
                    _getThreads().remove(daemonThread.getName());
                }
            }
        }
    }

    @Override
    public void start() throws brisaren.jade.common.JadeInitializationException {
        super.start();

        java.util.Iterator iter = getComponents().keySet().iterator();
        while (iter.hasNext()) {
            String daemonName = (String) iter.next();
            if (!brisaren.jade.common.Jade.isSilent()) {
                JadeLogger.info(this, "  ->STARTING DAEMON THREAD: " + daemonName);
            }
            JadeDaemon daemon = startDaemon(daemonName);
            if (!brisaren.jade.common.Jade.isSilent()) {
                JadeLogger.info(this, "    DAEMON THREAD STARTED: " + daemon.getName());
            }
        }
    }

    /**
     * Start the thread if it is not already running.
     */
    public JadeDaemon startDaemon(String daemonName) {

        if (daemonName == null) {
            return null;
        }

        JadeDaemon daemon = getDaemon(daemonName);

        if (daemon != null) {
            // The put stays inside this lock together with thread.start(), so onStop, which takes
            // the same lock, cannot remove the entry of a thread that ends quickly before that
            // entry exists.
            synchronized (_getThreads()) {
                if (!isDaemonRunning(daemonName)) {

                    JadeDaemonThread thread = new JadeDaemonThread(daemon);
                    thread.setListener(this);

                    thread.start();

                    _getThreads().put(thread.getName(), thread);
                }
            }
        }

        return daemon;
    }

    @Override
    public String toString() {

        return "Brisaren JADE Daemon Locator";
    }
}
