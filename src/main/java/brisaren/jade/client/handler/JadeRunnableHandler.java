package brisaren.jade.client.handler;

import java.util.Iterator;

/**
 * Runnable that calls _run() again and again on the thread executing run(), until interrupted or
 * terminated. state starts at 0, RELEASED, so a new handler starts working at once.
 */
public abstract class JadeRunnableHandler extends JadeBaseHandler implements Runnable {

    // temps d'attente en milisecondes
    private static final long TIMEOUT_MILLIS = 1000L;

    private volatile boolean onError = false;
    private volatile boolean running = false;
    private volatile boolean shouldTerminate = false;
    private volatile int state = JadeHandlerConstants.HANDLER_STATE_RELEASED;

    /**
     * Défini le nom du handler à une chaîne vide.
     */
    public JadeRunnableHandler() {
    }

    /**
     * Défini le nom du handler.
     * 
     * @param name
     *            nom que cet handler doit prendre.
     */
    public JadeRunnableHandler(String name) {
        super(name);
    }

    /**
     * Méthode à implémenter dans la classe dérivée.<br>
     * Cette méthode est appelée par l'implémentation méthode de la méthode run().
     * 
     * @exception Throwable
     *                toutes exceptions lancées par la classe dérivée.
     */
    protected abstract void _run() throws Throwable;

    /**
     * Get the state of the handler.
     * 
     * @return le statut du handler par ex. HANDLER_STATE_HOLD).
     */
    public final int getState() {
        return state;
    }

    /**
     * Le handler a-t-il rencontré une erreur.
     * 
     * @return true ou false.
     */
    public final boolean isOnError() {
        return onError;
    }

    /**
     * Le handler est-il en fonction.
     * 
     * @return l'état du handler.
     */
    public final boolean isRunning() {
        return running;
    }

    /**
     * Est-ce que le handler doit/va terminer sont travaille.
     * 
     * @return true ou false.
     */
    public final boolean isTerminating() {
        return shouldTerminate;
    }

    /**
     * Reset about error (isOnError()).
     */
    public final void resume() {
        onError = false;
    }

    /**
     * Appelle _run() en boucle tant que le handler n'est ni en erreur ni en pause, jusqu'à son interruption ou sa
     * terminaison, et notifie les listeners du démarrage, des erreurs et de l'arrêt.
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public final synchronized void run() {
        running = true;

        // Listeners that do not implement JadeRunnableListener are skipped in all three
        // notification loops.
        Iterator startIter = listenersIterator();
        while (startIter.hasNext()) {
            JadeListener listener = (JadeListener) startIter.next();
            if (JadeRunnableListener.class.isAssignableFrom(listener.getClass())) {
                JadeRunnableListener runnableListener = (JadeRunnableListener) listener;
                runnableListener.onHandlerStart(this);
            }
        }

        // terminate() and interrupts are checked only here, between two calls of _run(). A _run()
        // already in progress finishes before terminate() takes effect.
        while ((!Thread.currentThread().isInterrupted()) && (!isTerminating())) {
            // attend le tour du thread d'execution
            // équivalent à un Thread.sleep(0);
            Thread.yield();

            // erreur ou handler en pause
            if (isOnError() || (getState() != JadeHandlerConstants.HANDLER_STATE_RELEASED)) {

                // While in error or on hold, the loop waits up to one second per pass instead of
                // spinning. Nothing in this class calls notify, so resume() or setState() is
                // noticed at the end of the wait. wait also releases the monitor held by run.
                try {
                    // paramètre: temps de pause
                    wait(JadeRunnableHandler.TIMEOUT_MILLIS);
                } catch (InterruptedException ie) {
                    // l'interruption du thread
                    Thread.currentThread().interrupt();
                }
                // recommence la boucle
                continue;
            }

            // Any Throwable, Errors included, sets the error state. The handler then stays paused
            // until resume() is called.
            try {
                _run();
            } catch (Throwable t) {
                // une exception dans _run(), on passe dans l'état d'erreur
                onError = true;

                Iterator errorIter = listenersIterator();
                while (errorIter.hasNext()) {
                    JadeListener listener = (JadeListener) errorIter.next();
                    if (JadeRunnableListener.class.isAssignableFrom(listener.getClass())) {
                        JadeRunnableListener runnableListener = (JadeRunnableListener) listener;
                        runnableListener.onHandlerError(this, t);
                    }
                }
            }
        }

        // clear interrupt status!!!
        Thread.interrupted();

        // Stop listeners run after the interrupt flag has been cleared, so they see a
        // non-interrupted thread.
        Iterator stopIter = listenersIterator();
        while (stopIter.hasNext()) {
            JadeListener listener = (JadeListener) stopIter.next();
            if (JadeRunnableListener.class.isAssignableFrom(listener.getClass())) {
                JadeRunnableListener runnableListener = (JadeRunnableListener) listener;
                runnableListener.onHandlerStop(this);
            }
        }

        // Both flags are reset so the same instance can be run again. A terminate() issued before
        // run() makes the loop end right after the start notification.
        running = false;
        shouldTerminate = false;
    }

    /**
     * Défini l'état du handler.
     * 
     * @param newState
     *            peut être les valeurs de {@link brisaren.jade.client.handler.JadeHandlerConstants#HANDLER_STATE_RELEASED}
     *            ou {@link brisaren.jade.client.handler.JadeHandlerConstants#HANDLER_STATE_HOLD})
     */
    public final void setState(int newState) {
        // Invalid states are stored as RELEASED.
        state = JadeHandlerUtil.getValidHandlerState(newState);
    }

    /**
     * Met à vrai la propriété shouldTerminate du handler.
     */
    public final void terminate() {
        shouldTerminate = true;
    }
}
