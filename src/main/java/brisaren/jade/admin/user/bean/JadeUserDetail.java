package brisaren.jade.admin.user.bean;

/**
 * 
 * <H1>Description</H1>
 *
 * Bean d√©crivant un d√©tail associ√© a un acc√®s
 * 
 */
public final class JadeUserDetail {

	/**
	 * The fields start as empty strings, so the getters return null only after a setter stores
	 * null.
	 */
	private String idUser = "";

	/**
	 * JadeUserDetailService loads and deletes a detail by idUser plus key, so that pair names one
	 * detail.
	 */
	private String key = "";
	private String value = "";

	/**
	 *  le constructeur par d√©faut
	 *
	 */
	public JadeUserDetail() {
		super();
	}

	/**
	 *  renvoie l'id de l'utilisateur associ√© a ce d√©tail
	 *
	 *  @return l'id de l'utilisateur
	 */
	public String getIdUser() {
		return idUser;
	}

	/**
	 *  renvoie la cl√© 
	 *
	 *  @return la cl√©
	 */
	public String getKey() {
		return key;
	}

	/**
	 *  renvoie la valeur
	 *
	 *  @return la valeur
	 */
	public String getValue() {
		return value;
	}

	/**
	 *  met √† jour l'id de l'utilisateur
	 *
	 *  @param id_user id de l'utilisateur
	 */
	public void setIdUser(final String id_user) {
		idUser = id_user;
	}

	/**
	 * met √† jour la cl√©
	 *
	 * @param key cl√©
	 */
	public void setKey(final String key) {
		this.key = key;
	}

	/**
	 * met √† jour la valeur
	 *
	 * @param value valeur
	 */
	public void setValue(final String value) {
		this.value = value;
	}

}
