package brisaren.jade.common;

/**
 * Class de temporisation pour le stopper de JADE.
 * 
 */
public class JadeJVMExit implements Runnable {
    // nombre de minute d'attente avant le stop
    private int shutdownMinutes = 0;

    /**
     * getShutdownMinutes
     */
    public final int getShutdownMinutes() {
        return shutdownMinutes;
    }

    /**
     * run method comment.
     */
    public void run() {
        // System.exit(0) is reached only if exit returns normally after the configured delay.
        Jade.getInstance().exit(getShutdownMinutes());
        System.exit(0);
    }

    /**
     * setShutdownMinutes
     */
    public final void setShutdownMinutes(int minutes) {
        shutdownMinutes = minutes;
    }
}
