package brisaren.jade.admin.gsc.service;

import brisaren.jade.admin.gsc.bean.JadeRoleUser;

import java.util.Map;

/**
 * 
 * <H1>Description</H1>
 *
 * Service de persistence des rôles d'utilisateur
 *
 */
public interface JadeRoleUserService {

	/**
	 * These are the keys for the Map given to findForCriteres. The map holds the string values, so
	 * editing one changes the key every caller builds.
	 */
	public static final String CR_FOR_IDROLE = "forIdRole";
	/**
	 * The role keys repeat those of the attribution, role and role-group services.
	 */
	public static final String CR_FOR_IDROLE_LIKE = "forIdRoleLike";
	/**
	 * CR_FOR_IDUSER and CR_FOR_IDUSER_LIKE have the same values as the constants of the same names
	 * in JadeUserService.
	 */
	public static final String CR_FOR_IDUSER = "forIdUser";
	/**
	 * hasRole, unlike the other methods here, declares no checked exception.
	 */
	public static final String CR_FOR_IDUSER_LIKE = "forIdUserLike";
	
	/**
	 * crée un nouveau rôle d'utilisateur dans la DB
	 * 
	 * @param role_user rôle d'utilisateur a créer
	 * @param visa
	 */
	public void create(JadeRoleUser role_user, String visa) throws Exception;

	/**
	 * efface un rôle d'utilisateur dans la DB
	 * 
	 * @param idUser
	 * @param idRole
	 * @param dateFin
	 * @param visa
	 */
	public void delete(String idUser, String idRole, String dateFin, String visa) throws Exception;

	/**
	 * renvoie tous les rôle pour un utilisateur donné
	 * @param idUser
	 * @return un tableau contenant tous les id_role
	 */
	public String[] findAllIdRoleForIdUser(String idUser) throws Exception;

	/**
	 * renvoie tous les utilisateurs pour un rôle donné
	 * @param idRole
	 * @return un tableau contenant tous les id_user
	 */
	public String[] findAllIdUserForIdRole(String idRole) throws Exception;

	/**
	 * renvoie l'ensemble des rôles d'utilisateur répondant aux critères existants dans la DB
	 * @return un tableau de JadeRoleUser ou null si aucun n'a été trouvé.
	 */
	public JadeRoleUser[] findForCriteres(Map crieres) throws Exception;

	/**
	 * dit si un utilisateur possède un rôle
	 * @param idUser
	 * @param idRole
	 * @return true si l'utilisateur possède le rôle
	 */
	public boolean hasRole(String idUser, String idRole);

	/**
	 * charge le rôle d'utilisateur pour le triplet (idUser, idRole, date_debut) spécifié.
	 * 
	 * @param idUser
	 * @param idRole
	 * @param dateDebut
	 * 
	 * @return rôle d'utilisateur correspondant
	 */
	public JadeRoleUser load(String idUser, String idRole, String dateDebut) throws Exception;

	/**
	 * met à jour un rôle d'utilisateur dans la DB
	 * 
	 * @param role_user rôle d'utilisateur a mettre à jour
	 * @param visa
	 */
	public void update(JadeRoleUser role_user, String visa) throws Exception;

}
