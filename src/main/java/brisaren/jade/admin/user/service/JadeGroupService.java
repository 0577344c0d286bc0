package brisaren.jade.admin.user.service;

import brisaren.jade.admin.user.bean.JadeGroup;

import java.util.Map;

/**
 * 
 * <H1>Description</H1>
 *
 * Service de persistence des groupes
 *
 */
public interface JadeGroupService {

	/**
	 * This is the only criteria key defined here, and it matches part of the group id. It has the
	 * same value as CR_FOR_IDGROUP_LIKE in JadeRoleGroupService, but this interface has no
	 * exact-match idGroup key.
	 */
	public static final String CR_FOR_IDGROUP_LIKE = "forIdGroupLike";

	/**
	 * crée un nouveau groupe dans la DB
	 * 
	 * @param user groupe a créer
	 * @param visa
	 */
	public void create(JadeGroup user, String visa) throws Exception;

	/**
	 * efface un groupe dans la DB
	 * 
	 * @param idGroup
	 * @param visa
	 */
	public void delete(String idGroup, String visa) throws Exception;

	/**
	 * renvoie l'ensemble des groupe existants dans la DB
	 * @return un tableau de JadeGroup ou null si aucun n'a été trouvé.
	 */
	public JadeGroup[] findAllGroups() throws Exception;

	/**
	 * renvoie tous les id de groupes
	 * @return un tableau contenant tous les id de groupes
	 */
	public String[] findAllIdGroups() throws Exception;

	/**
	 * renvoie l'ensemble des groupes pour des critères
	 * 
	 * @param criteres
	 * 
	 * @return un tableau de groupes trouvé
	 */
	public JadeGroup[] findForCriteres(Map criteres) throws Exception;

	/**
	 * charge le groupe pour l'id spécifié.
	 * 
	 * @param idGroup
	 * 
	 * @return groupe correspondant
	 */
	public JadeGroup load(String idGroup) throws Exception;

	/**
	 * met à jour un groupe dans la DB
	 * 
	 * @param user groupe a mettre à jour
	 * @param visa
	 */
	public void update(JadeGroup user, String visa) throws Exception;

}
