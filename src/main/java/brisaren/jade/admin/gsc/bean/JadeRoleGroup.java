package brisaren.jade.admin.gsc.bean;

/**
 * 
 * <H1>Description</H1>
 *
 * Bean décrivant la relation entre un groupe et un rôle
 *
 */
public final class JadeRoleGroup {

	/**
	 * The dates are kept as plain strings. This bean neither parses them nor checks that the start
	 * comes before the end.
	 */
	private String dateEnd;
	private String dateStart;

	/**
	 * All four fields start null. JadeRoleGroupService.load takes idGroup, idRole and the start
	 * date, so those three values identify one link.
	 */
	private String idGroup;
	private String idRole;
	
	/**
	 * le constructeur par défaut 
	 */
	public JadeRoleGroup() {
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
	 * 
	 * @return la date de début
	 */
	public String getDateStart() {
		return dateStart;
	}

	/**
	 * retourne l'id du groupe 
	 * 
	 * @return l'id du groupe 
	 */
	public String getIdGroup() {
		return idGroup;
	}

	/**
	 * retourne l'id du rôle 
	 * 
	 * @return l'id du rôle 
	 */
	public String getIdRole() {
		return idRole;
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
	 * met à jour l'id du groupe 
	 * @param value l'id du groupe 
	 */
	public void setIdGroup(String value) {
		idGroup = value;
	}

	/**
	 * met à jour l'id du rôle 
	 * @param value l'id du rôle 
	 */
	public void setIdRole(String value) {
		idRole = value;
	}

}
