package brisaren.fx.common.integration.adapter;

import javax.naming.directory.DirContext;

/**
 * <p>
 * Classe permmettant d'utiliser un DirContext. (savoir travailler au niveau d'un contexte)
 * </p>
 * 
 */
public interface FXIDirContextAware {

	/**
	 * <p>
	 * Get the DirContext used by the adapter.
	 * </p>
	 * 
	 * @return une instance DirContext.
	 * 
	 */
	public DirContext getDirContext();

	/**
	 * <p>
	 * Set the DirContext used by the adapter.
	 * </p>
	 * 
	 * @param context l'instance DirContext.
	 * 
	 */
	public void setDirContext(final DirContext context);
}
