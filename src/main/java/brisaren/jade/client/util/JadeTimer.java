package brisaren.jade.client.util;

/**
 * Timer.
 */
public final class JadeTimer {

    private long t = 0;

    /**
     * Créer une nouvelle instance de la classe JadeTimer.
     */
    public JadeTimer() {
        reset();
    }

    /**
     * Retourne le temps écoulé depuis la création ou depuis le dernier reset.
     */
    public long elapsed() {
        // Wall-clock milliseconds; the result shifts if the system clock changes between reset and
        // this call.
        return System.currentTimeMillis() - t;
    }

    /**
     * Réinitialise le timer.
     */
    public void reset() {
        t = System.currentTimeMillis();
    }

}
