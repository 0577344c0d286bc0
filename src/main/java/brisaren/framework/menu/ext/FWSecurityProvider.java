package brisaren.framework.menu.ext;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Permet la séparation entre la sécurité du menu et l'action.
 */
public interface FWSecurityProvider extends Serializable {
	/**
	 * Lors de la création d'un menu ce prédicat est intérogé. Il va indiquer à la navigateur s'il peut afficher le nœud
	 * ou non.
	 * 
	 * @param xmlActions
	 *            un action, lu en format XML. Il apparaît tels que dans le fichier de description.
	 * @return false si ce n'est pas autorisé
	 */
	public boolean hasRight(Element xmlActions);

}
