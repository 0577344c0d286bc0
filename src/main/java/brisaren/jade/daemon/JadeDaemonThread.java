package brisaren.jade.daemon;

import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Thread that runs one daemon, is named after it, and tells an optional listener before and after
 * the daemon's run().
 */
public class JadeDaemonThread extends Thread {

    // intervalle en ms entre deux vérifications du démarrage de Jade
    private static final int START_TIMEOUT_MS = 1000;

    /** listener pour la notification de l'appel d'une méthode */
    private JadeDaemonThreadListener listener = null;

    /**
     * Constructeur de JadeDaemonThread
     */
    public JadeDaemonThread(JadeDaemon daemon) {

        super(daemon);

        setName(daemon.getName());
    }

    private JadeDaemonThreadListener getListener() {
        return listener;
    }

    @Override
    public final void run() {

        // attente du démarrage de Jade
        try {
            // Polls once per second; the daemon never starts before Jade does.
            while (!Jade.isStarted()) {
                sleep(START_TIMEOUT_MS);
            }
        } catch (java.lang.InterruptedException e) {
            JadeCodingUtil.catchException(this, "run", e);
        }

        if (getListener() != null) {
            getListener().onStart(this);
        }

        // Runs the daemon's run(), since the daemon was passed as this thread's Runnable.
        super.run();

        if (getListener() != null) {
            getListener().onStop(this);
        }
    }

    protected final void setListener(JadeDaemonThreadListener listener) {
        this.listener = listener;
    }
}
