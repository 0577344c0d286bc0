package brisaren.jade.admin.gsc.service;

import brisaren.jade.admin.gsc.bean.JadeRoleGroup;

import java.util.Map;

/**
 * 
 * <H1>Description</H1>
 *
 * Service de persistence des rôles de groupe
 *
 */
public interface JadeRoleGroupService {

	/**
	 * These are the keys for the Map given to findForCriteres. The map holds the string values, so
	 * editing one changes the key that callers must put in it.
	 */
	public static final String CR_FOR_IDGROUP = "forIdGroup";
	public static final String CR_FOR_IDGROUP_LIKE = "forIdGroupLike";
	/**
	 * forIdRole and forIdRoleLike are the same strings as the role keys of the attribution, role
	 * and role-user services.
	 */
	public static final String CR_FOR_IDROLE = "forIdRole";
	/**
	 * load identifies a link by its start date, but delete takes the end date.
	 */
	public static final String CR_FOR_IDROLE_LIKE = "forIdRoleLike";
	
	/**
	 * crée un nouveau rôle de groupe dans la DB
	 * 
	 * @param role_group rôle de groupe a créer
	 * @param visa
	 */
	public void create(JadeRoleGroup role_group, String visa) throws Exception;

	/**
	 * efface un rôle de groupe dans la DB
	 * 
	 * @param idGroup
	 * @param idRole
	 * @param dateFin
	 * @param visa
	 */
	public void delete(String idGroup, String idRole, String dateFin, String visa) throws Exception;

	/**
	 * renvoie tous les rôles pour un groupe donné
	 * @param idGroup
	 * @return un tableau contenant tous les id_role d'un groupe
	 */
	public String[] findAllIdRoleForIdGroup(String idGroup) throws Exception;

	/**
	 * renvoie l'ensemble des rôles de groupe répondant aux critères existants dans la DB
	 * @return un tableau de JadeRoleGroup ou null si aucun n'a été trouvé.
	 */
	public JadeRoleGroup[] findForCriteres(Map crieres) throws Exception;

	/**
	 * charge le rôle de groupe pour le triplet (idGroup, idRole, date_debut) spécifié.
	 * 
	 * @param idGroup
	 * @param idRole
	 * @param dateDebut
	 * 
	 * @return rôle de groupe correspondant
	 */
	public JadeRoleGroup load(String idGroup, String idRole, String dateDebut) throws Exception;

	/**
	 * met à jour un rôle de groupe dans la DB
	 * 
	 * @param role_group rôle de groupe a mettre à jour
	 * @param visa
	 */
	public void update(JadeRoleGroup role_group, String visa) throws Exception;

}
