package brisaren.jade.admin.user.service;

import brisaren.jade.admin.user.bean.JadeUserGroup;

/**
 * 
 * <H1>Description</H1>
 *
 * Service de persistence des groupes d'utilisateur
 *
 */
public interface JadeUserGroupService {

	/**
	 * cr√©e un nouveau rel_user_group dans la DB
	 * 
	 * @param userGroup group d'utilisateur a cr√©er
	 * @param visa
	 */
	public void create(JadeUserGroup userGroup, String visa) throws Exception;

	/**
	 * efface un rel_user_group dans la DB
	 * 
	 * @param idUser
	 * @param idGroup
	 * @param dateFin
	 * @param visa
	 */
	public void delete(String idUser, String idGroup, String dateFin, String visa) throws Exception;

	/**
	 * renvoie tous les id_group d'un utilisateur
	 * @param idUser
	 * @return un tableau contenant tous les id_group
	 */
	public String[] findAllIdGroupForIdUser(String idUser) throws Exception;

	/**
	 * renvoie tous les id_user d'un groupe
	 * @param idGroup
	 * @return un tableau contenant tous les id_user
	 */
	public String[] findAllIdUserForIdGroup(String idGroup) throws Exception;

	/**
	 * renvoie l'ensemble des rel_user_group pour un groupe donn√©
	 * @param idGroup groupe
	 * @return un tableau de JadeUserGroup ou null si aucun n'a √©t√© trouv√©.
	 */
	public JadeUserGroup[] findForIdGroup(String idGroup) throws Exception;

	/**
	 * renvoie l'ensemble des rel_user_group pour un utilisateur donn√©
	 * @param idUser utilisateur
	 * @return un tableau de JadeUserGroup ou null si aucun n'a √©t√© trouv√©.
	 */
	public JadeUserGroup[] findForIdUser(String idUser) throws Exception;

	/**
	 * charge le rel_user_group pour le triplet (idUser, idGroup, date_debut) sp√©cifi√©.
	 * 
	 * @param idUser
	 * @param idGroup
	 * @param dateDebut
	 * 
	 * @return rel_user_group correspondant
	 */
	public JadeUserGroup load(String idUser, String idGroup, String dateDebut) throws Exception;

	/**
	 * met √† jour le rel_user_group dans la DB
	 * 
	 * @param userGroup rel_user_group a mettre √† jour
	 * @param visa
	 */
	public void update(JadeUserGroup userGroup, String visa) throws Exception;

}
