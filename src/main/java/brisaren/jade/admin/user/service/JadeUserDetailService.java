package brisaren.jade.admin.user.service;

import brisaren.jade.admin.user.bean.JadeUserDetail;

/**
 * 
 * <H1>Description</H1>
 *
 * Service de persistence des d√©tails associ√©s a un acc√®s
 *
 */
public interface JadeUserDetailService {

	/**
	 * cr√©e un nouveau d√©tail dans la DB
	 * 
	 * @param userDetail détail a créer
	 * @param visa
	 */
	public void create(JadeUserDetail userDetail, String visa) throws Exception;

	/**
	 * efface un d√©tail dans la DB
	 * 
	 * @param idUser id de l'utilisateur
	 * @param key cl√© de la table
	 * @param visa
	 */
	public void delete(String idUser,String key, String visa) throws Exception;

	/**
	 * charge tous les d√©tails d'un utilisateur
	 * 
	 * @param idUser id de l'utilisateur
	 * 
	 * @return un tableau contenant tous les d√©tails
	 */
	public JadeUserDetail[] findForIdUser(String idUser) throws Exception;

	/**
	 * charge le d√©tail sp√©cifi√©.
	 * 
	 * @param idUser id de l'utilisateur
	 * @param key cl√© de la table
	 * 
	 * @return d√©tail correspondant
	 */
	public JadeUserDetail load(String idUser, String key) throws Exception;

	/**
	 * met √† jour un d√©tail dans la DB
	 * 
	 * @param userDetail détail a mettre a jour
	 * @param visa
	 */
	public void update(JadeUserDetail userDetail, String visa) throws Exception;

}
