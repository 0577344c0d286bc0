package brisaren.jade.admin.gsc.bean;

/**
 * 
 * <H1>Description</H1>
 *
 * Bean décrivant un rôle
 *
 */
public final class JadeRole {

	/**
	 * Description and id both start null and are returned as null until their setters are called.
	 */
	private String description;
	private String idRole;

	/**
	 * le constructeur par défaut
	 */
	public JadeRole() {
	}

	/**
	 * retourne la description de ce rôle
	 * 
	 * @return la description de ce rôle
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * retourne l'id de ce rôle
	 * 
	 * @return l'id de ce rôle
	 */
	public String getIdRole() {
		return idRole;
	}

	/**
	 * met à jour la description de ce rôle 
	 * @param value la description de ce rôle
	 */
	public void setDescription(String value) {
		description = value;
	}

	/**
	 * met à jour l'id de ce rôle
	 * @param value l'id de ce rôle 
	 */
	public void setIdRole(String value) {
		// The id is stored as given, with no check for null, empty or format.
		idRole = value;
	}

}
