package brisaren.jade.admin.gsc.bean;

/**
 * 
 * <H1>Description</H1>
 *
 * Bean d√©crivant un √©lement
 *
 */
public final class JadeElement {

	/**
	 * Unlike JadeAttribution, this id has no initial value, so it stays null until setIdElement is
	 * called.
	 */
	private String idElement;

	/**
	 * le constructeur par d√©faut
	 */
	public JadeElement() {
	}

	/**
	 * retourne l'id de cet √©lement.
	 * 
	 * @return l'id de cet √©lement.
	 */
	public String getIdElement() {
		return idElement;
	}

	/**
	 * met √† jour l'id de cet √©lement.
	 * @param value Id de l'√©lement.
	 */
	public void setIdElement(String value) {
		idElement = value;
	}

}
