package brisaren.globall.db;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 
 *         Ne fait pas tourner le scheduler, ne cré pas de nouveau thread mais ne fait que garder une trace des entitée actuellement utilisée.
 */

public final class BEntityThreadTracker {

    private static Map threads = Collections.synchronizedMap(new HashMap());

    /**
     * Returns the live shared map, keyed by thread name rather than by Thread object.
     */
    public static Map _getThreads() {
        return threads;
    }

    public static BEntity getCurrentEntity() {
        return (BEntity) BEntityThreadTracker._getThreads().get(Thread.currentThread().getName());
    }

    /**
     * Permet de liber la mémoire prise par ce thread
     * 
     * @param entity
     */
    public static void releaseEntity(BEntity entity) {

        // des verifications
        if (entity == null) {
            return;
        }

        // The entry is removed only if this entity is the one registered; releasing any other
        // entity does nothing.
        if (BEntityThreadTracker.getCurrentEntity() == entity) {
            _getThreads().remove(Thread.currentThread().getName());
        }
    }

    /**
     * Réclame la mémoire pour ce thread, ne fait rien si la mémoire est déjà prise
     * 
     * @param entity
     */
    public static void useEntity(BEntity entity) {

        // The first use wins. Later calls keep the earlier entity until it is released.
        if (BEntityThreadTracker.getCurrentEntity() == null) {
            _getThreads().put(Thread.currentThread().getName(), entity);
        }
    }

    private BEntityThreadTracker() {
        // ne fait rien comme ca on ne peut pas l'instancier
    }
}
