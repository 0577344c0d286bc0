package brisaren.fx.gsc.business.rightcheckers;

/**
 * Interface de checking des rights. UNE seule méthode définie une élément, un right et l'id de l'utilisateur.<br>
 * Ces test de rights sont indendants du code et version client, ainsi chaque client spécifique peut baser c'est tests
 * sur les informations trouvées sur les rights.
 * 
 */
public interface FXIRightChecker {

    /**
     * Test si il y a le donc le right pour l'élement donné avec l'id user donné.
     * 
     * @param idUser
     * @param idElement
     * @param idRight
     * @return
     * @throws Exception
     */
    public boolean hasRight(String idUser, String idElement, String idRight) throws Exception;

}
