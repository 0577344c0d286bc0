package brisaren.jade.admin.gsc.bean;

/**
 * 
 * <H1>Description</H1>
 *
 * Bean décrivant la relation entre un utilisateur et un rôle
 *
 */
public final class JadeRoleUser {

	/**
	 * The dates stay plain strings. No format is parsed here, and no order between start and end
	 * is checked.
	 */
	private String dateEnd;
	private String dateStart;

	/**
	 * All fields start null. JadeRoleUserService.load finds a link by idUser, idRole and start
	 * date, while delete takes the end date instead.
	 */
	private String idRole;
	private String idUser;

	/**
	 * le constructeur par défaut
	 */
	public JadeRoleUser() {
	}

	/**
	 * retourne la date de fin
	 * 
	 * @return la date de fin
	 */
	public String getDateEnd() {
		return dateEnd;
	}

	/**
	 * retourne la date de début 
	 * @return la date de début
	 */
	public String getDateStart() {
		return dateStart;
	}

	/**
	 * retourne l'id du rôle
	 * @return l'id du rôle
	 */
	public String getIdRole() {
		return idRole;
	}

	/**
	 * retourne l'id de l'utilisateur.
	 * @return l'id de l'utilisateur.
	 */
	public String getIdUser() {
		return idUser;
	}

	/**
	 * met à jour la date de fin
	 * @param value la date de fin
	 */
	public void setDateEnd(String value) {
		dateEnd = value;
	}

	/**
	 * met à jour la date de début 
	 * @param value la date de début
	 */
	public void setDateStart(String value) {
		dateStart = value;
	}

	/**
	 * met à jour l'id du rôle
	 * 
	 * @param value l'id du rôle
	 */
	public void setIdRole(String value) {
		idRole = value;
	}

	/**
	 * met à jour l'id de l'utilisateur.
	 * @param value l'id de l'utilisateur.
	 */
	public void setIdUser(String value) {
		idUser = value;
	}

}
