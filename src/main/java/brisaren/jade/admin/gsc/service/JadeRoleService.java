package brisaren.jade.admin.gsc.service;

import brisaren.jade.admin.gsc.bean.JadeRole;

import java.util.Map;

/**
 * 
 * <H1>Description</H1>
 *
 * Service de persistence des rôles
 *
 */
public interface JadeRoleService {

	/**
	 * These are the keys for the Map passed to findForCriteres. Unlike the link services, this one
	 * offers no key for a user or a group.
	 */
	public static final String CR_FOR_IDROLE = "forIdRole";
	/**
	 * The value repeats the role-key strings of the other gsc services, so a criteria map keyed
	 * with any of them uses the same key.
	 */
	public static final String CR_FOR_IDROLE_LIKE = "forIdRoleLike";

	/**
	 * crée un nouveau rôle dans la DB
	 * 
	 * @param user rôle a créer
	 * @param visa
	 */
	public void create(JadeRole user, String visa) throws Exception;

	/**
	 * efface un rôle dans la DB
	 * 
	 * @param idRole
	 * @param visa
	 */
	public void delete(String idRole, String visa) throws Exception;

	/**
	 * renvoie tous les rôle pour un utilisateur donné
	 * @param idUser
	 * @return un tableau contenant tous les id_role
	 */
	public String[] findAllIdRoleForIdUser(String idUser) throws Exception;

	/**
	 * renvoie l'ensemble des rôles existants dans la DB
	 * @return un tableau de JadeRole ou null si aucun n'a été trouvé.
	 */
	public JadeRole[] findAllRoles() throws Exception;

	/**
	 * renvoie l'ensemble des rôles répondant aux critères existants dans la DB
	 * @return un tableau de JadeRole ou null si aucun n'a été trouvé.
	 */
	public JadeRole[] findForCriteres(Map crieres) throws Exception;

	/**
	 * charge le rôle pour l'id spécifié.
	 * 
	 * @param idRole
	 * 
	 * @return rôle correspondant
	 */
	public JadeRole load(String idRole) throws Exception;

	/**
	 * met à jour un rôle dans la DB
	 * 
	 * @param role rôle a mettre à jour
	 * @param visa
	 */
	public void update(JadeRole role, String visa) throws Exception;

}
