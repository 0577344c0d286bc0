package brisaren.jade.admin.gsc.service;

import brisaren.jade.admin.gsc.bean.JadeRight;

/**
 * 
 * <H1>Description</H1>
 *
 * Service de persistence des droits
 *
 */
public interface JadeRightService {

	/**
	 * renvoie l'ensemble des droits existants
	 * @return un tableau de JadeRight ou null si aucun n'a été trouvé.
	 */
	public JadeRight[] findAllRights() throws Exception;

	/**
	 * Renvoi vrai si, Ã  partir de l'id_element et d'id_role, il a le droit de voir id_right
	 * @param id_element recherché
	 * @param id_right recherché
	 * @param id_role recherché
	 * @return true si possède le droit
	 * @throws Exception
	 */
	public boolean hasRight(final String id_element,final String id_right,final String id_role) throws Exception ;

}
