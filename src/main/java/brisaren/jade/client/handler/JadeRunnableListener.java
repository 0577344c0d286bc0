package brisaren.jade.client.handler;

/**
 * Cette interface doit être implémentée par tous les objets qui souhaitent écouter les évènements d'un JadeRunnable
 * Handler. Elle étend JadeListener, et inclut tous les informations de celle-ci.
 * 
 * @see JadeListener
 */
public interface JadeRunnableListener extends JadeListener {

    /**
     * Appelée lorsqu'une exception est lancée par la méthode _run() du handler.
     * 
     * @param handler
     *            une référence au handler.
     * @param exception
     *            l'exception qui a fait passer le handler dans l'état d'erreur.
     */
    public abstract void onHandlerError(JadeRunnableHandler handler, Throwable exception);

    /**
     * Appelée juste avant le lancement du handler.
     * 
     * @param handler
     *            une référence au handler.
     */
    public abstract void onHandlerStart(JadeRunnableHandler handler);

    /**
     * Appelée juste après l'arrêt du handler.
     * 
     * @param handler
     *            une référence au handler.
     */
    public abstract void onHandlerStop(JadeRunnableHandler handler);

}
