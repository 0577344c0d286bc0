package brisaren.jade.admin.gsc.service;

import brisaren.jade.admin.gsc.bean.JadeElement;

import java.util.Map;

/**
 * 
 * <H1>Description</H1>
 *
 * Service de persistence des √©lements
 *
 */
public interface JadeElementService {

	/**
	 * renvoie l'ensemble des √©lements existants
	 * @return un tableau de JadeElement ou null si aucun n'a √©t√© trouv√©.
	 */
	public JadeElement[] findAllElements() throws Exception;

	/**
	 * renvoie l'ensemble des √©lements pour des crit√®res donn√©s
	 * @return un tableau de JadeElement ou null si aucun n'a √©t√© trouv√©.
	 */
	public JadeElement[] findAllElementsForCriteres(Map criteres) throws Exception;

}
