package brisaren.jade.sedex;

import java.util.Map;

/**
 * Décrit le comportement d'un parser d'un message SEDEX XML.
 */
public interface JadeSedexMessageParser {
	/**
	 * Convertit le message SEDEX spécifié en instance Java.
	 * @param xmlMessage XML du message SEDEX à analyser.
	 * @param refs       Liste de valeurs à réinjecter dans l'instance
	 *                   créée si nécessaire (null s'il n'y en a pas).<br/>
	 *                   Les valeurs éventuelles dépendent 
	 *                   de l'instance parseur.
	 * @return           Une instance Java correspondant au message SEDEX.
	 * @throws CannotParseSedexMessageException S'il est impossible de créer 
	 *        l'instance représentant le message SEDEX spécifié.
	 */
	public Object parse(String xmlMessage,Map refs) 
	throws CannotParseSedexMessageException;
}
