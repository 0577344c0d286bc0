package brisaren.fx.common.integration.adapter;

import brisaren.globall.db.BSession;

/**
 * Description
 * 
 * <p>
 * Permet de savoir fonctionner avec une BSession brisaren.
 * </p>
 * 
 */
public interface FXISessionAwareAdapter {
    /**
     * Permet d'obtenir une nouvelle session pour un utilisateur désigné.
     * 
     * <strong>Toujours disconnect() la session après usage</strong>
     * 
     * @param idUserActing
     * @return une connexion immédiatement exploitable
     */
    public BSession newSession(String idUserActing) throws Exception;
}
