package brisaren.fx.gsc.business.adapters;

import brisaren.jade.admin.gsc.bean.JadeRoleGroup;

import java.util.Map;

/**
 * Adapte une source de données en storage d'objets de type <code>JadeRoleGroup</code>.<br>
 * 
 */
public interface FXIRoleGroupAdapter {
    /**
     * Demande la création d'une association de rôle à un groupe.
     * 
     * @param role
     *            rôle à associer.
     * @param userId
     *            User qui demande la création (nom du user).
     * 
     * @throws Exception
     *             relais exception.
     */
    public void create(JadeRoleGroup role, String userId) throws Exception;

    /**
     * Demande la destruction d'un objet selon son ID.
     * 
     * @param fkJadeIdRole
     * @param fkJadeIdGroup
     * @param fkJadeIdEffectiveGroup
     * @param userId
     *            User qui demande la suppression (nom du user).
     * 
     * @throws Exception
     *             relais exception.
     */
    public void delete(String fkJadeIdRole, String fkJadeIdGroup, String fkJadeIdEffectiveGroup, String userId)
            throws Exception;

    /**
     * Cherche des roles pour groupe aux critères donnés.<br>
     * 
     * @param criteres
     *            critères de recherche
     * 
     * @throws Exception
     *             un exception.
     * @return les objets trouvés.
     */
    public JadeRoleGroup[] findForCriteres(Map criteres) throws Exception;

    /**
     * Cherche en fonction d'un ID. Les exceptions sont à l'origine des exceptions.<br>
     * 
     * @param fkJadeIdRole
     * @param fkJadeIdGroup
     * @param fkJadeIdEffectiveGroup
     * 
     * @throws Exception
     *             un exception.
     * @return l'objet trouvé.
     */
    public JadeRoleGroup load(String fkJadeIdRole, String fkJadeIdGroup, String fkJadeIdEffectiveGroup)
            throws Exception;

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
    public void update(JadeRoleGroup roleUser, String userId) throws Exception;
}
