package brisaren.jade.daemon;

/**
 * Callbacks from JadeDaemonThread, invoked on that thread around the daemon's run().
 */
public interface JadeDaemonThreadListener {

    /**
     * Sent when a daemon thread is started.
     */
    void onStart(JadeDaemonThread daemonThread);

    /**
     * Sent when a daemon thread is stopped.
     */
    void onStop(JadeDaemonThread daemonThread);

}
