package brisaren.jade.persistence;

import brisaren.jade.context.JadeThread;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.persistence.model.JadeSimpleModel;
import brisaren.jade.persistence.util.JadePersistenceListenerModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Listener de persistance conservant, par contexte, les empreintes d'origine des modèles simples afin de pouvoir les
 * restaurer lors d'un rollback.
 */
public final class JadePersistenceListener {
    // instance du listener
    private static JadePersistenceListener instance = null;

    /**
     * Lance le commit du context de listening
     */
    public static void commitContextListening() {
        JadeLogger.debug(JadePersistenceListener.class, "Commit context listening");
        // Commit drops the current context's list and starts an empty one, so models referenced
        // before the commit are no longer restored by a later rollback.
        JadePersistenceListener.getInstance().commitContext(JadeThread.currentContext().getUUID());
    }

    /**
     * Retourne l'instance du listener
     * 
     * @return brisaren.jade.persistence.JadePersistenceListener
     */
    private static JadePersistenceListener getInstance() {
        // renvoyer une seule instance du listener

        if (JadePersistenceListener.instance == null) {
            // The second check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (JadePersistenceListener.class) {
                if (JadePersistenceListener.instance == null) {
                    JadePersistenceListener.instance = new JadePersistenceListener();
                }
            }
        }
        return JadePersistenceListener.instance;
    }

    /**
     * Reference un modèle simple pour le mécanisme de rollback.
     * 
     * @param model
     *            le modèle simple
     * @param oldSpy
     *            l'empreinte d'origine du modèle
     */
    protected static void reference(JadeSimpleModel model, String oldSpy) {
        JadeLogger.debug(JadePersistenceListener.class, "References model (" + model + ")");
        // If no list was started for the current context, getModelsList returns a detached empty
        // map and the reference is lost. Only the first reference of a model per context is kept,
        // so a later call cannot overwrite the spy recorded first.
        JadePersistenceListener.getInstance().reference(JadeThread.currentContext().getUUID(), model, oldSpy);
    }

    /**
     * Lance le rollback du context de listening
     */
    public static void rollbackContextListening() {
        JadeLogger.debug(JadePersistenceListener.class, "Rollback context listening");
        // Rollback restores spies but keeps the list, so a second rollback restores the same
        // values again until commit or stop.
        JadePersistenceListener.getInstance().rollbackContext(JadeThread.currentContext().getUUID());
    }

    /**
     * Lance le lancement du context de listening
     */
    public static void startContextListening() {
        JadeLogger.debug(JadePersistenceListener.class, "Start context listening");
        // Starting replaces any list already held for this context, discarding its references.
        JadePersistenceListener.getInstance().startContext(JadeThread.currentContext().getUUID());
    }

    /**
     * Lance le lancement du context de listening avec un uuid spécifique.
     */
    public static void startContextListening(String uuid) {
        JadeLogger.debug(JadePersistenceListener.class, "Start context listening with UUID:" + uuid);
        // Reference, commit, rollback and stop use the current thread context's UUID, so they
        // reach this list only when uuid equals it.
        JadePersistenceListener.getInstance().startContext(uuid);
    }

    /**
     * Lance l'arrêt du context de listening
     */
    public static void stopContextListening() {
        JadeLogger.debug(JadePersistenceListener.class, "Stop context listening with UUID:"
                + JadeThread.currentContext().getUUID());
        // After stopping, references made in this context are dropped until listening starts
        // again.
        JadePersistenceListener.getInstance().stopContext(JadeThread.currentContext().getUUID());
    }

    // container des models
    private Map container = null;

    /**
     * Constructor for JadePersistenceListener.
     */
    private JadePersistenceListener() {
        super();
        // Keyed by context UUID; each value maps a model to its JadePersistenceListenerModel.
        container = Collections.synchronizedMap(new HashMap());
    }

    /**
     * Effectue le commit des models dans le conteneur
     */
    private void commitContext(String contextUUID) {
        // vider le contenu de la map
        removeModelsList(contextUUID);
        // recréer une map vide
        createModelsList(contextUUID);
    }

    /**
     * Crée une liste de model
     */
    private void createModelsList(String contextUUID) {
        container.put(contextUUID, new HashMap());
    }

    /**
     * Retourne la liste correspondant à un context
     * 
     * @return java.util.Map
     * @param contextUUID
     *            java.lang.String
     */
    private Map getModelsList(String contextUUID) {

        // si une liste existe
        if (container.containsKey(contextUUID)) {
            // renvoyer la liste
            return (HashMap) container.get(contextUUID);

        } else {
            // renvoyer une liste vide
            return new HashMap();
        }

    }

    /**
     * Reference un modèle simple pour le mécanisme de rollback.
     * 
     * @param contextUUID
     *            l'identifiant du context
     * @param model
     *            le modèle simple
     * @param oldSpy
     *            l'empreinte d'origine du modèle
     */
    private void reference(String contextUUID, JadeSimpleModel model, String oldSpy) {

        // lancer si le modèle n'est pas null
        if (model != null) {
            // récupérer la liste
            Map models = getModelsList(contextUUID);
            // si le modèle n'est pas déjà référencé
            if (!models.containsKey(model)) {
                // mettre le modèle dans la liste
                models.put(model, new JadePersistenceListenerModel(model, oldSpy));
            }

        }
    }

    /**
     * Supprime la liste des models d'un contexte
     */
    private void removeModelsList(String contextUUID) {
        container.remove(contextUUID);
    }

    /**
     * Effectue le rollback des models dans le conteneur
     */
    private void rollbackContext(String contextUUID) {

        // An unknown context yields an empty map, so rollback then does nothing.
        Map models = getModelsList(contextUUID);

        Iterator it = models.keySet().iterator();
        JadePersistenceListenerModel current = null;
        while (it.hasNext()) {
            current = (JadePersistenceListenerModel) models.get(it.next());
            // Each model gets back the spy given at its first reference in this context.
            current.getSimpleModel().setSpy(current.getOldSpy());
        }
    }

    /**
     * Demarre le context du listening.
     */
    private void startContext(String contextUUID) {
        // créer une liste pour le contexte courant
        createModelsList(contextUUID);
    }

    /**
     * Arrête le context du listening.
     */
    private void stopContext(String contextUUID) {
        removeModelsList(contextUUID);
    }

}
