package brisaren.fx.gsc.business.rightcheckers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fournisseur de rights pour un number d'utilisateur qui utilise un cache. Un seul provider existe dans chaque
 * applicaiton (static).
 * 
 */
public class FXCachedUserRightProvider implements FXIUserRightProvider {

    /**
     * Static, so all instances share one cache and reset() on any instance clears it for all of
     * them.
     */
    private static volatile Map<String, String[]> userRightMap = null;

    /**
     * Retourne la map contenant tous les rights par id utilisateurs. La map est créée à la première demande.
     * 
     * @return
     */
    private static Map<String, String[]> getUserRightMap() {
        if (userRightMap == null) {
            synchronized (FXCachedUserRightProvider.class) {
                if (userRightMap == null) {
                    userRightMap = Collections.synchronizedMap(new HashMap<String, String[]>());
                }
            }
        }

        return userRightMap;
    }

    /**
     * @see brisaren.fx.gsc.business.rightcheckers.FXIUserRightProvider#getRightsForIdUser(java.lang.String)
     */
    public String[] getRightsForIdUser(String idUser) throws Exception {
        if (getUserRightMap() != null) {
            if (getUserRightMap().containsKey(idUser)) {
                return getUserRightMap().get(idUser);
            }
        }

        // Récupération des atts
        FXUserRightProvider provider = new FXUserRightProvider();
        // On a miss the rights are read without cache and stored as returned, so later calls see
        // no change until a reset.
        String[] atts = provider.getRightsForIdUser(idUser);

        // Ajout dans la cache
        getUserRightMap().put(idUser, atts);

        return atts;
    }

    /**
     * @see brisaren.fx.gsc.business.rightcheckers.FXIUserRightProvider#reset()
     */
    public void reset() {
        // Drops every user's entry; the next lookup builds a new empty map.
        userRightMap = null;
    }

    /**
     * Reset la cache uniquement pour l'utilisateur passé.
     * 
     * @param idUser
     */
    public void resetCacheForIdUser(String idUser) {
        if (getUserRightMap() != null) {
            getUserRightMap().remove(idUser);
        }
    }
}
