package brisaren.jade.persistence;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.sql.JadeSqlModelDefinition;

/**
 * Implémentation d'un fournisseur de PK JADE, ce provider permet de gérer les accès concurrentiels pour la récupération
 * des clés primaires et de limiter le nombre de requêtes sur la base de données.
 * <p>
 * Une clé est récupérée en demandant une nouvelle plage de PK à la base de données, la PK du modèle en demande est
 * assignée.
 * </p>
 * <p>
 * La demande des PK est synchronisée afin d'empêcher les conflits en cas d'accès simultané.
 * </p>
 */
public final class JadePersistencePKProvider {

    // valeur de la pk retenue
    private long currentPKValue = -1;
    // la valeur maximale que peut prendre une PK avant de changer de plage
    private long maxValue = -1;
    // le modele du modèle métier pour la PK
    private JadeSqlModelDefinition modelDefinition = null;
    // le nombre de PK réservées par session
    private long reservedRange = -1;
    // Token pour la synchronisation mono-threadée.
    private Object token = null;

    /**
     * Constructeur du fournisseur de PK
     * 
     * @param modelDefinition
     *            le modèle du modèle métier
     * @param reservedRange
     *            la plage de valeur retenue pour réservée (pour limiter les accès concurrents)
     */
    protected JadePersistencePKProvider(JadeSqlModelDefinition modelDefinition, long reservedRange) {

        // Reférencer le modèle
        this.modelDefinition = modelDefinition;
        // Stocker les valeurs
        this.reservedRange = reservedRange;
        // Créer un token de synchronisation
        this.token = new Object();

    }

    /**
     * Retourne la prochaine clé primaire
     * 
     * @return la prochaine clé primaire
     * @throws brisaren.jade.exception.JadePersistenceException
     *             En cas de problème lors de l'exécution de la requête SQL
     */
    public String getNextPrimaryKey() throws JadePersistenceException {

        // synchronisation du bloc suivant
        synchronized (token) {

            // si la valeur maximale est atteinte
            if ((currentPKValue >= maxValue) || (currentPKValue == -1) || (maxValue == -1)) {
                // demander une nouvelle plage
                currentPKValue = Long.parseLong(JadePersistenceManager.incCounter(modelDefinition, reservedRange));
                // recalculer la valeur maximale
                maxValue = currentPKValue + reservedRange;
            } else {
                // incrémente le compteur
                currentPKValue++;
            }

            // All reads and writes of currentPKValue and maxValue happen under token, so two
            // callers of one provider never read or advance the counter at the same time. A value
            // of -1 in either field forces a new range on the first call. Example: with
            // reservedRange 10 and incCounter returning "100", calls return 100, 101, 102 and so
            // on; once currentPKValue reaches 110, the next call asks for a new range.
            return Long.toString(currentPKValue);
        }
    }
}
