package brisaren.fx.gsc.business.adapters;

import brisaren.jade.admin.gsc.bean.JadeRoleUser;

import java.util.Map;

/**
 * Adapte une source de données en storage d'objets de type <code>JadeRoleUser</code>.<br>
 * 
 */
public interface FXIRoleUserAdapter {
    /**
     * Demande la création d'une association de rôle à un utilisateur.
     * 
     * @param role
     *            rôle à associer.
     * @param userId
     *            User qui demande la création (nom du user).
     * 
     * @throws Exception
     *             relais exception.
     */
    public void create(JadeRoleUser role, String userId) throws Exception;

    /**
     * Demande la destruction d'un objet selon son ID.
     * 
     * @param fkJadeIdRole
     * @param fkJadeIdUser
     * @param fkJadeIdEffectiveUser
     * @param userId
     *            User qui demande la suppression (nom du user).
     * 
     * @throws Exception
     *             relais exception.
     */
    public void delete(String fkJadeIdRole, String fkJadeIdUser, String fkJadeIdEffectiveUser, String userId)
            throws Exception;

    /**
     * Cherche des roles pour utilisateur aux critères donnés.<br>
     * 
     * @param criteres
     *            critères de recherche
     * 
     * @throws Exception
     *             un exception.
     * @return les objets trouvés.
     */
    public JadeRoleUser[] findForCriteres(Map criteres) throws Exception;

    /**
     * Cherche en fonction d'un ID. Les exceptions sont à l'origine des exceptions.<br>
     * 
     * @param fkJadeIdRole
     * @param fkJadeIdUser
     * @param fkJadeIdEffectiveUser
     * 
     * @throws Exception
     *             un exception.
     * @return l'objet trouvé.
     */
    public JadeRoleUser load(String fkJadeIdRole, String fkJadeIdUser, String fkJadeIdEffectiveUser) throws Exception;

    /**
     * Finalise la mise à jour de l'objet spécifié.
     * 
     * @param roleUser
     *            objet à mettre à jour.
     * @param userId
     *            User qui demande la mise à jour (nom du user).
     * 
     * @throws Exception
     *             relais exception.
     */
    public void update(JadeRoleUser roleUser, String userId) throws Exception;
}
