package brisaren.jade.daemon.daemons;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.daemon.JadeAbstractDaemon;
import brisaren.jade.log.JadeLogger;

/**
 * Lancer le processus en boucle avec intervale en minutes
 */
public class JadeDaemonRunRepeated extends JadeAbstractDaemon {

    // -------------------------------------------------------------------------------------------
    // Propriétés
    // -------------------------------------------------------------------------------------------

    private final static String MINUTES = "minutes";
    private long minutes = 0;

    /**
     * Constructeur de JadeDaemonRunRepeated
     * 
     * @param name
     *            String
     */
    public JadeDaemonRunRepeated(String name) {
        super(name);
    }

    /**
     * Temps en minutes entre deux exécutions
     */
    public final long getMinutes() {
        return minutes;
    }

    @Override
    public void initialize(java.util.Properties properties) throws brisaren.jade.common.JadeInitializationException {

        // Controles
        if (properties == null) {
            return;
        }

        // Intervalle en minutes entre deux exécutions
        setMinutes(JadeStringUtil.parseInt(properties.getProperty(MINUTES), 0));
        JadeLogger.info(this, "      - " + MINUTES + "=" + getMinutes());
    }

    /**
     * Exécuter le processus
     */
    @Override
    public void run() {

        try {

            // The process runs before the first wait, so the first execution is immediate.
            while (!Thread.currentThread().isInterrupted()) {

                // Traitement
                runProcess();

                // At zero or below, the loop ends after a single run. The thread's onStop then
                // drops it from the locator, so startDaemon can start it again.
                if (getMinutes() > 0) {
                    if (isVerbose()) {
                        JadeLogger.info(this, "Waiting " + getMinutes() + " minutes");
                    }

                    // Pause si intervalle niveau 1 > 0
                    Thread.sleep(getMinutes() * 60 * 1000);
                } else {
                    // Si pas d'intervalle de temps, traitement terminé
                    if (isVerbose()) {
                        JadeLogger.info(this, "Finished processing (no interval given)");
                    }
                    return;
                }
            }

            // Si thread interrompu
            if (isVerbose()) {
                JadeLogger.info(this, "Daemon interrupted");
            }
        } catch (java.lang.InterruptedException e) {

            if (isVerbose()) {
                JadeLogger.info(this, "Daemon interrupted");
            }

            // Restores the interrupt flag that the caught exception cleared, so the thread owner
            // can see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Temps en minutes entre deux exécutions
     */
    public final void setMinutes(long minutes) {
        this.minutes = minutes;
    }
}
