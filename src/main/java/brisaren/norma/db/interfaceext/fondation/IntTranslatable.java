package brisaren.norma.db.interfaceext.fondation;

import brisaren.globall.api.BITransaction;

/**
 * <p>
 * Interface commune a tous les modeles supportant une gestion multilingue
 * </p>
 * 
 */
public interface IntTranslatable {
	/**
	 * Retourne la description du modele
	 * 
	 * @return la description du modele
	 */
	public java.lang.String getDescription();

	/**
	 * 
	 * @param idLangue
	 *            un id-langue
	 * @return la description du modele dans la langue spécifiée 
	 */
	public java.lang.String getDescription(String idLangue);

	/**
	 * 
	 * @return l'identifiant du modele
	 */
	public java.lang.String getIdentificationSource();

	/**
	 * 
	 * @return l'id de la traduction associée au modèle
	 */
	public java.lang.String getIdTraduction();

	/**
	 * 
	 * @return une BITransaction
	 */
	public BITransaction getTransaction();

	/**
	 * 
	 * @param description
	 *            la description à positionner sur le modèle
	 * @throws java.lang.Exception
	 *             en cas d'erreur applicative
	 */
	public void setDescription(String description) throws java.lang.Exception;

	/**
	 * 
	 * @param description
	 *            la description à positionner sur le modèle
	 * @param langueTraduite
	 *            la langue dans laquelle traduire la description
	 * @throws java.lang.Exception
	 *             en cas d'erreur applicative
	 */
	public void setDescription(String description, String langueTraduite) throws java.lang.Exception;

	/**
	 * 
	 * @param idTraduction
	 *            l'id de la traduction associée au modèle
	 */
	public void setIdTraduction(String idTraduction);
}
