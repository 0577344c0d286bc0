package brisaren.fx.gsc.business.adapters;

import brisaren.jade.admin.gsc.bean.JadeRole;

import java.util.Map;

/**
 * Adapte une source de données en storage d'objets de type <code>JadeRole</code>.<br>
 * 
 */
public interface FXIRoleAdapter {
    /**
     * Demande la création du rôle spécifié.
     * 
     * @param role
     *            rôle à créer.
     * @param userId
     *            User qui demande la création (nom du user).
     * 
     * @throws Exception
     *             relais exception.
     */
    public void create(JadeRole role, String userId) throws Exception;

    /**
     * Demande la destruction d'un objet selon son ID.
     * 
     * @param id
     *            ID selon lequel le rôle doit être trouvé.
     * @param userId
     *            User qui demande la suppression (nom du user).
     * 
     * @throws Exception
     *             relais exception.
     */
    public void delete(String id, String userId) throws Exception;

    /**
     * Cherche tous les rôles.
     * 
     * @return objets trouvés.
     * 
     * @throws Exception
     *             relais exception.
     */
    public JadeRole[] findAllRoles() throws Exception;

    /**
     * Cherche des Rôles aux critères donnés.<br>
     * 
     * @param criteres
     *            critères de recherche
     * 
     * @throws Exception
     *             un exception.
     * @return les objets trouvés.
     */
    public JadeRole[] findRolesForCriteres(Map criteres) throws Exception;

    /**
     * Cherche en fonction d'un ID. Les exceptions sont à l'origine des exceptions.<br>
     * 
     * @param id
     *            (ID_ROLE)
     * 
     * @throws Exception
     *             un exception.
     * @return l'objet trouvé.
     */
    public JadeRole load(String id) throws Exception;

    /**
     * Finalise la mise à jour de l'objet spécifié.
     * 
     * @param role
     *            objet à mettre à jour.
     * @param userId
     *            User qui demande la mise à jour (nom du user).
     * 
     * @throws Exception
     *             relais exception.
     */
    public void update(JadeRole role, String userId) throws Exception;

}
