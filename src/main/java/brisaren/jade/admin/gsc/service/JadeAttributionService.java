package brisaren.jade.admin.gsc.service;

import brisaren.jade.admin.gsc.bean.JadeAttribution;
import brisaren.jade.admin.gsc.bean.JadeRight;

import java.util.Map;

/**
 * 
 * <H1>Description</H1>
 *
 * Service de persistence des attributions de droits
 *
 */
public interface JadeAttributionService {

	/**
	 * These are the keys for the Map given to findAllAttributionsForCriteres. Only the string
	 * value goes into the map, so changing a value changes the key that every caller's map must
	 * use.
	 */
	public static final String CR_FOR_IDELEMENT = "forIdElement";
	/**
	 * No constant is defined here for idRight, so maps built from these keys can filter only by
	 * element and by role.
	 */
	public static final String CR_FOR_IDELEMENT_LIKE = "forIdElementLike";
	/**
	 * These values equal CR_FOR_IDROLE and CR_FOR_IDROLE_LIKE in the role, role-group and
	 * role-user services, so any of those constants produces the same map key.
	 */
	public static final String CR_FOR_IDROLE = "forIdRole";
	public static final String CR_FOR_IDROLE_LIKE = "forIdRoleLike";

	/**
	 * cr√©e une nouvelle attribution dans la DB
	 * 
	 * @param attribution attribution a cr√©er
	 * @param visa visa
	 */
	public void create(JadeAttribution attribution, String visa) throws Exception;

	/**
	 * cr√©e plusieurs attributions dans la DB
	 * 
	 * @param attributions attributions √† cr√©er
	 * @param visa visa
	 */
	public void create(JadeAttribution[] attributions, String visa) throws Exception;

	/**
	 * efface une attribution dans la DB
	 * @param idElement
	 * @param idRight
	 * @param idRole
	 * @param visa
	 */
	public void delete(String idElement, String idRight, String idRole, String visa) throws Exception;

	/**
	 * efface des attributions dans la DB
	 * @param idElement
	 * @param idRight
	 * @param visa
	 */
	public void deleteAllAttributionsFor(String idElement, String idRight, String visa) throws Exception;
	
	/**
	 * renvoie l'ensemble des attributions existantes dans la DB
	 * @return un tableau de JadeAttribution ou null si aucun n'a √©t√© trouv√©.
	 */
	public JadeAttribution[] findAllAttributions() throws Exception;
	
	/**
	 * renvoie toutes les attributions existantes en fonction de crit√®res dans la DB
	 * @return un tableau de JadeAttribution ou null si aucun n'a √©t√© trouv√©.
	 */
	public JadeAttribution[] findAllAttributionsForCriteres(Map criteres) throws Exception;

	/**
	 * renvoie l'ensemble des attributionsz pour un r√¥le
	 * @param idRole
	 * @return un tableau de JadeAttribution ou null si aucun n'a √©t√© trouv√©.
	 */
	public JadeAttribution[] findAllAttributionsForIdRole(String idRole) throws Exception;
	
	/**
	 * recherche l'ensemble des droits pour un √©l√©ment et un r√¥le
	 * 
	 * @param idElement
	 * @param idRole
	 * 
	 * @return un tableau de droits trouv√©
	 */
	public JadeRight[] findRightsFor(String idElement, String idRole) throws Exception;

	/**
	 * charge l'attribution pour le triplet (idElement, idDroit, idRole) sp√©cifi√©.
	 * 
	 * @param idElement
	 * @param idRight
	 * @param idRole
	 * 
	 * @return attribution correspondante
	 */
	public JadeAttribution load(String idElement, String idRight, String idRole) throws Exception;

	/**
	 * met √† jour une attribution dans la DB
	 * 
	 * @param attribution attribution a mettre √† jour
	 * @param visa
	 */
	public void update(JadeAttribution attribution, String visa) throws Exception;

	/**
	 * met √† jour plusieurs attributions dans la DB
	 * 
	 * @param attributions attributions √† mettre √† jour
	 * @param visa
	 */
	public void update(JadeAttribution[] attributions, String visa) throws Exception;

}
