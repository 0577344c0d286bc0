package brisaren.jade.admin.user.bean;

/**
 * 
 * <H1>Description</H1>
 *
 * Bean d√©crivant l'appartenance d'un utilisateur a un groupe 
 *
 */
public final class JadeUserGroup {

	/**
	 * The dates are plain strings. Nothing here parses them or checks that the start precedes the
	 * end.
	 */
	private String dateEnd;
	private String dateStart;

	/**
	 * All fields start null. JadeUserGroupService.load finds a membership by idUser, idGroup and
	 * start date, while delete takes the end date.
	 */
	private String idGroup;
	private String idUser;

	/**
	 * le constructeur par d√©faut
	 */
	public JadeUserGroup() {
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
	 * retourne la date de d√©but 
	 * @return la date de d√©but
	 */
	public String getDateStart() {
		return dateStart;
	}

	/**
	 * retourne l'id du groupe
	 * @return l'id du groupe
	 */
	public String getIdGroup() {
		return idGroup;
	}

	/**
	 * retourne l'id de l'utilisateur
	 * @return l'id de l'utilisateur
	 */
	public String getIdUser() {
		return idUser;
	}

	/**
	 * met √† jour la date de fin
	 * @param value la date de fin
	 */
	public void setDateEnd(String value) {
		dateEnd = value;
	}

	/**
	 * met √† jour la date de d√©but 
	 * @param value la date de d√©but
	 */
	public void setDateStart(String value) {
		dateStart = value;
	}

	/**
	 * met √† jour l'id du groupe
	 * @param value l'id du groupe 
	 */
	public void setIdGroup(String value) {
		idGroup = value;
	}

	/**
	 * met √† jour l'id de l'utilisateur
	 * @param value l'id de l'utilisateur
	 */
	public void setIdUser(String value) {
		idUser = value;
	}

}
