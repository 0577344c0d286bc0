package brisaren.jade.admin.gsc.bean;

/**
 * 
 * <H1>Description</H1>
 *
 * Bean décrivant un droit
 *
 */
public final class JadeRight {

	/**
	 * Both fields start null, and getIdRight and getName return null until they are set.
	 */
	private String idRight;
	private String name;
	
	/**
	 * le constructeur par défaut
	 */
	public JadeRight() {
	}

	/**
	 * retourne l'id de ce droit 
	 * 
	 * @return l'id de ce droit
	 */
	public String getIdRight() {
		return idRight;
	}

	/**
	 * retourne le nom de ce droit 
	 * 
	 * @return nom du droit 
	 */
	public String getName() {
		return name;
	}

	/**
	 * met à jour l'id de ce droit 
	 * 
	 * @param value id du droit
	 */
	public void setIdRight(String value) {
		// The value is stored as given, with no check for null or empty.
		idRight = value;
	}

	/**
	 * met à jour le nom de ce droit 
	 * 
	 * @param value nom du droit
	 */
	public void setName(String value) {
		name = value;
	}

}
