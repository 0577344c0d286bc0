package brisaren.fx.gsc.business.adapters;

import brisaren.jade.admin.gsc.bean.JadeAttribution;

import java.util.Map;

/**
 * Adapte une source de données en storage d'objets de type <code>JadeAttribution</code>.<br>
 * 
 */
public interface FXIAttributionAdapter {
    /**
     * Demande la création de l'attribution spécifié.
     * 
     * @param attribution
     *            attribution à créer.
     * @param userId
     *            User qui demande la création (nom du user).
     * 
     * @throws Exception
     *             relais exception.
     */
    public void create(JadeAttribution attribution, String userId) throws Exception;

    /**
     * Demande la création des attributions spécifiées.
     * 
     * @param attributions
     *            attributions à créer.
     * @param userId
     *            User qui demande la création (nom du user).
     * 
     * @throws Exception
     *             relais exception.
     */
    public void create(JadeAttribution[] attributions, String userId) throws Exception;

    /**
     * Demande la destruction d'un objet selon son ID.
     * 
     * @param fkJadeIdRole
     *            (FKJADE_ID_ROLE)
     * @param fkJadeIdElement
     *            (FKJADE_ID_ELEMENT)
     * @param fkJadeIdRight
     *            (FKJADE_ID_RIGHT)
     * @param userId
     *            User qui demande la suppression (nom du user).
     * 
     * @throws Exception
     *             relais exception.
     */
    public void delete(String fkJadeIdRole, String fkJadeIdElement, String fkJadeIdRight, String userId)
            throws Exception;

    /**
     * Supprimer les attributions selon les différents paramètres passés en paramètres
     * 
     * @param fkJadeIdRole
     *            (FKJADE_ID_ROLE)
     * @param fkJadeIdElement
     *            (FKJADE_ID_ELEMENT)
     * @param fkJadeIdRight
     *            (FKJADE_ID_RIGHT)
     * 
     * @throws Exception
     *             relais exception.
     * 
     */
    public void deleteAllAttributionsFor(String fkJadeIdRole, String fkJadeIdElement, String fkJadeIdRight)
            throws Exception;

    /**
     * Cherche toutes les attributions.
     * 
     * @return objets trouvés.
     * 
     * @throws Exception
     *             relais exception.
     */
    public JadeAttribution[] findAllAttributions() throws Exception;

    /**
     * Cherche toutes les attributions de la Map (FKJADE_ID_ROLE, FKJADE_ID_ELEMENT, FKJADE_ID_RIGHT) passée en paramètre.
     * 
     * @param whereMap
     *            Map contenant les attributions selon: (FKJADE_ID_ROLE, FKJADE_ID_ELEMENT, FKJADE_ID_RIGHT).
     * 
     * @return objets trouvés.
     * 
     * @throws Exception
     *             relais exception.
     */
    public JadeAttribution[] findAllAttributionsForCriteres(Map whereMap) throws Exception;

    /**
     * Rechercher toutes les attributions du rôle passé en paramètre.
     * 
     * @param roleid
     *            Id du rôle dont on veut toutes les attributions.
     * 
     * @return attributions trouvées.
     * 
     * @throws Exception
     *             relais exception.
     */
    public JadeAttribution[] findAllAttributionsForRoleId(String roleid) throws Exception;

    /**
     * Cherche en fonction d'un ID. Les exceptions sont à l'origine des exceptions.<br>
     * 
     * @param fkJadeIdRole
     *            (FKJADE_ID_ROLE)
     * @param fkJadeIdElement
     *            (FKJADE_ID_ELEMENT)
     * @param fkJadeIdRight
     *            (FKJADE_ID_RIGHT)
     * 
     * @throws Exception
     *             un exception.
     * @return l'objet trouvé.
     */
    public JadeAttribution load(String fkJadeIdRole, String fkJadeIdElement, String fkJadeIdRight) throws Exception;

    /**
     * Finalise la mise à jour de l'objet spécifié.
     * 
     * @param attribution
     *            objet à mettre à jour.
     * @param userId
     *            User qui demande la mise à jour (nom du user).
     * 
     * @throws Exception
     *             relais exception.
     */
    public void update(JadeAttribution attribution, String userId) throws Exception;

    /**
     * Mettre à jour les attributions.
     * 
     * @param attributions
     *            les attributions à mettre à jour
     * @param userId
     *            User demandant la mise à jour.
     * 
     * @throws Exception
     *             relais exception.
     */
    public void update(JadeAttribution[] attributions, String userId) throws Exception;

}
