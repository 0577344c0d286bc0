package brisaren.fx.gsc.business.rightcheckers;

/**
 * Interface détaillant le comportement d'un objet animant des rights en foncton d'un id utilisateur.
 * 
 */
public interface FXIUserRightProvider {

    /**
     * Retourne les rights pour un id utilisateur
     * 
     * @param idUser
     * @return
     */
    public String[] getRightsForIdUser(String idUser) throws Exception;

    /**
     * Reset le provider
     */
    public void reset();
}
