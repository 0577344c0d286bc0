package brisaren.jade.admin.user.bean;

/**
 * 
 * <H1>Description</H1>
 *
 * Bean décrivant un groupe d'utilisateurs
 *
 */
public final class JadeGroup {

	/**
	 * Both fields start null. Nothing here requires an id before the bean is passed to
	 * JadeGroupService.create or update.
	 */
	private String description;
	private String idGroup;

	/**
	 * le constructeur par défaut
	 */
	public JadeGroup() {
	}

	/**
	 * retourne la description de ce groupe 
	 * 
	 * @return la description de ce groupe 
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * retourne l'id de ce groupe
	 * 
	 * @return l'id de ce groupe
	 */
	public String getIdGroup() {
		return idGroup;
	}

	/**
	 * met à jour la description de ce groupe 
	 * @param value la description de ce groupe
	 */
	public void setDescription(String value) {
		// The value is stored as given, without trimming or a length check.
		description = value;
	}

	/**
	 * met à jour l'id de ce groupe
	 * @param value l'id de ce groupe 
	 */
	public void setIdGroup(String value) {
		idGroup = value;
	}

}
