/*
 * Waits the configured number of minutes once, then runs the process a single time unless the
 * thread has been interrupted, and returns, which ends the daemon thread so JadeDaemonThread
 * reports onStop. With the default of 0 minutes the process runs at once.
 */
package brisaren.jade.daemon.daemons;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.daemon.JadeAbstractDaemon;
import brisaren.jade.log.JadeLogger;

/**
 * Exécuter le processus une fois au bout de x minutes
 */
public class JadeDaemonRunOnce extends JadeAbstractDaemon {

    private final static String MINUTES = "minutes";
    private long minutes = 0;

    public JadeDaemonRunOnce(String name) {
        super(name);
    }

    public final long getMinutes() {
        return minutes;
    }

    @Override
    public void initialize(java.util.Properties properties) throws brisaren.jade.common.JadeInitializationException {
        if (properties == null) {
            return;
        }

        // délai en minutes avant l'exécution
        setMinutes(JadeStringUtil.parseInt(properties.getProperty(MINUTES), 0));
        JadeLogger.info(this, "      - " + MINUTES + "=" + getMinutes());
    }

    @Override
    public void run() {

        try {

            if (isVerbose()) {
                JadeLogger.info(this, "Waiting " + getMinutes() + " minutes");
            }

            // minutes is a long, so the product uses long arithmetic; the value must not be
            // negative, since Thread.sleep rejects negative times with IllegalArgumentException.
            Thread.sleep(getMinutes() * 60 * 1000);

            if (!Thread.currentThread().isInterrupted()) {

                runProcess();

            } else {

                if (isVerbose()) {
                    JadeLogger.info(this, "Daemon interrupted");
                }
            }
        } catch (java.lang.InterruptedException e) {

            if (isVerbose()) {
                JadeLogger.info(this, "Daemon interrupted");
            }

            // Restores the interrupt flag that the thrown exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    public final void setMinutes(long minutes) {
        this.minutes = minutes;
    }
}
