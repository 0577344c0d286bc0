package brisaren.jade.log.business;

import brisaren.jade.patterns.JadeService;

/**
 * 
 * Interface des Adapters pour la gestion des logs business
 */
public interface JadeBusinessLogAdapter extends JadeService {

    /**
     * Ajoute une session de log
     * 
     * @param logSession
     *            La session de log
     */
    JadeBusinessLogSession addLogSession(JadeBusinessLogSession logSession);

    /**
     * Crée une nouvelle session de log
     * 
     * @return la nouvelle session
     */
    JadeBusinessLogSession createLogSession();

    /**
     * Charge une session de log
     * 
     * @param uuid
     *            id de la session de log
     * @return la session de log
     */
    JadeBusinessLogSession getLogSession(String uuid);

    /**
     * Retire une session de log
     * 
     * @param logSession
     *            La session de log
     */
    JadeBusinessLogSession removeLogSession(JadeBusinessLogSession logSession);

    /**
     * Retire une session de log
     * 
     * @param uuid
     *            id de la session de log
     * @return la session de log
     */
    JadeBusinessLogSession removeLogSession(String uuid);

}
