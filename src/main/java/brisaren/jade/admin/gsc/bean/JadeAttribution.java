package brisaren.jade.admin.gsc.bean;

/**
 * 
 * <H1>Description</H1>
 *
 * Bean pour les attributions de droits
 *
 */
public final class JadeAttribution {

	// les ids
	private String idElement = "";
	/**
	 * The three ids start as empty strings, so a new attribution never returns null from its
	 * getters. Only a setter given null can make them null.
	 */
	private String idRight = "";
	private String idRole = "";

	// le nom du droit
	private String rightName = "";

	/**
	 * le constructeur par d√©faut 
	 */
	public JadeAttribution() {
	}

	/**
	 *  retourne l'id de l'√©lement
	 * 
	 * @return l'id de l'√©lement
	 */
	public String getIdElement() {
		return idElement;
	}

	/**
	 *  retourne l'id du droit
	 * 
	 * @return l'id du droit
	 */
	public String getIdRight() {
		return idRight;
	}

	/**
	 *  retourne l'id du r√¥le
	 * 
	 * @return l'id du r√¥le
	 */
	public String getIdRole() {
		return idRole;
	}

	/**
	 *  retourne le nom du droit
	 * 
	 * @return le nom du droit
	 */
	public String getRightName() {
		return rightName;
	}

	/**
	 *  met √† jour l'id de l'√©lement
	 * 
	 * @param value id de l'√©lement
	 */
	public void setIdElement(String value) {
		// The value is stored as given: null or an empty id is not checked.
		idElement = value;
	}

	/**
	 *  met √† jour l'id du droit
	 * 
	 * @param value id du droit
	 */
	public void setIdRight(String value) {
		idRight = value;
	}

	/**
	 *  met √† jour l'id du r√¥le
	 * 
	 * @param value id du r√¥le
	 */
	public void setIdRole(String value) {
		idRole = value;
	}

	/**
	 *  met √† jour le nom du droit
	 * 
	 * @param value nom du droit
	 */
	public void setRightName(String value) {
		rightName = value;
	}

}
