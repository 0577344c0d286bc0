package brisaren.jade.admin.user.service;

import brisaren.jade.admin.user.bean.JadeUser;

import java.util.Map;

/**
 * 
 * <H1>Description</H1>
 *
 * Service de persistence des utilisateurs
 *
 */
public interface JadeUserService {

	/**
	 * These are the keys for the Map given to findUsersForCritere. Callers build the map with
	 * these string values, so editing one changes the key it must carry.
	 */
	public static final String CR_FOR_FIRSTNAME_LIKE = "forFirstnameLike";
	/**
	 * CR_FOR_IDUSER is the only exact-match key. First name, last name and visa can be searched
	 * only through their LIKE keys.
	 */
	public static final String CR_FOR_IDUSER = "forIdUser";
	/**
	 * The id-user values equal those in JadeRoleUserService, so a map keyed with either constant
	 * carries the same key.
	 */
	public static final String CR_FOR_IDUSER_LIKE = "forIdUserLike";
	public static final String CR_FOR_LASTNAME_LIKE = "forLastnameLike";
	/**
	 * Unlike most methods here, findIdUserForVisa and findVisaForIdUser declare no checked
	 * exception, so callers need no try block for them.
	 */
	public static final String CR_FOR_VISA_LIKE = "forVisaLike";

	/**
	 * crÈe un nouvel utilisateur dans la DB
	 * 
	 * @param user utilisateur a crÈer
	 * @param visa
	 */
	public void create(JadeUser user, String visa) throws Exception;

	/**
	 * efface un utilisateur dans la DB
	 * 
	 * @param idUser
	 * @param visa
	 */
	public void delete(String idUser, String visa) throws Exception;

	/**
	 * dit si l'utilisateur dont l'id = idUser existe
	 * 
	 * @param idUser
	 * 
	 * @return true si l'utilisateur existe dans la base
	 */
	public boolean exists(String idUser) throws Exception;

	/**
	 * renvoie l'ensemble des id_user existants dans la DB
	 * @return un tableau de id_user ou null si aucun n'a ÈtÈ trouvÈ.
	 */
	public String[] findAllIdUsers() throws Exception;

	/**
	 * renvoie l'ensemble des utilisateurs existants dans la DB
	 * 
	 * @return un tableau de JadeUser ou null si aucun n'a ÈtÈ trouvÈ.
	 */
	public JadeUser[] findAllUsers() throws Exception;

	/**
	 * recherche les id_user dans l'ensemble des utilisateurs existants dans la DB pour un visa donnÈ
	 * @return l'id_user trouvÈ
	 */
	public String findIdUserForVisa(String visa);

	/**
	 * renvoie l'ensemble des utilisateurs existants dans la DB pour un crit√®re donn√©
	 * @param critere l'ensemble des crit√®res pour une recherche
	 * @return un tableau de JadeUser ou null si aucun n'a √©t√© trouv√©.
	 */
	public JadeUser[] findUsersForCritere(Map critere) throws Exception;

	/**
	 * renvoie l'ensemble des utilisateurs existants dans la DB pour un id utilisateur
	 * @return un tableau de JadeUser ou null si aucun n'a ÈtÈ trouvÈ.
	 */
	public JadeUser[] findUsersForIdUserLike(String idUser) throws Exception;

	/**
	 * renvoie l'ensemble des utilisateurs existants dans la DB pour un visa
	 * 
	 * @return un tableau de JadeUser ou null si aucun n'a ÈtÈ trouvÈ.
	 */
	public JadeUser[] findUsersForVisaLike(String visa) throws Exception;

	/**
	 * recherche le visa dont l'id est donnÈ dans l'ensemble des visa existants dans la DB
	 * @return le visa trouvÈ ou null si aucun n'a ÈtÈ trouvÈ.
	 */
	public String findVisaForIdUser(String idUser);

	/**
	 * charge l'utilisateur pour l'id spÈcifiÈ.
	 * 
	 * @param idUser
	 * 
	 * @return utilisateur correspondant
	 */
	public JadeUser load(String idUser) throws Exception;

	/**
	 * charge l'utilisateur pour le visa spÈcifiÈ.
	 * 
	 * @param visa
	 * 
	 * @return utilisateur correspondant
	 */
	public JadeUser loadForVisa(String visa) throws Exception;

	/**
	 * met √† jour un utilisateur dans la DB
	 * 
	 * @param user utilisateur a mettre √† jour
	 * @param visa
	 */
	public void update(JadeUser user, String visa) throws Exception;

}
