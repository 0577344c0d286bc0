package brisaren.framework.menu.ext;

import java.io.Serializable;

/**
 * Interface de clie. Permet d'intéropérer avec un magazin de donné de label.
 */
public interface FWLabelsProvider extends Serializable {
	/**
	 * Méthode d'accès par le serveur ayant pour but d'être utilisée lors de la création d'un menu.
	 * 
	 * @param aRefID
	 *            une clé d'un label
	 * @return la description du label donné. Si le label, n'existe pas alors retourne null
	 */
	public String getLabel(String aRefID);

}
