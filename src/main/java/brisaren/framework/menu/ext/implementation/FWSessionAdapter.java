package brisaren.framework.menu.ext.implementation;

import brisaren.framework.controller.FWAction;
import brisaren.framework.menu.ext.FWLabelsProvider;
import brisaren.framework.menu.ext.FWSecurityProvider;
import brisaren.globall.db.BSession;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Un adaptateur d'une session globalz en une fournisseur de sécurité et de label pour le menu.
 */
public class FWSessionAdapter implements FWLabelsProvider, FWSecurityProvider {
	// Une session client-serveur
	private BSession m_session = null;

	/**
	 * Création d'un adapteur en laissant tout à null. Ceci va provoquer des NPE en cas d'appel à ce foncteur. Création
	 * réservé pour les sous-classes
	 */
	protected FWSessionAdapter() {
	}

	/**
	 * Default constructor
	 * 
	 * @throws NullPointerException
	 *             si une des références passée est null
	 */
	public FWSessionAdapter(BSession aSession) {
		// A null session is rejected here so getLabel and hasRight do not fail later.
		if (aSession == null)
			throw new NullPointerException("The session cannot be null.");

		m_session = aSession;
	}

	/***************************************************
	 * Cherche la string action du noeud XML
	 **************************************************/
	private String extractUserActionFrom(Element anAction) {
		// getElementsByTagName searches all descendants, not only direct children. The first
		// "parameter" named userAction wins.
		NodeList parameters = anAction.getElementsByTagName("parameter");
		String userAction = null;
		for (int i = 0; i < parameters.getLength(); i++) {
			Element el = (Element) parameters.item(i);
			String paramName = el.getAttribute("name");
			if ("userAction".equals(paramName)) {
				userAction = el.getAttribute("value");
				break;
			}
		}
		return userAction;
	}

	/**
	 * @see brisaren.framework.menu.ext.FWLabelsProvider#getLabel(java.lang.String)
	 */
	@Override
	public String getLabel(String labelId) {
		return m_session.getLabel(labelId);
	}

	/**
	 * @see brisaren.framework.menu.ext.FWSecurityProvider#hasRight(org.w3c.dom.Element)
	 */
	@Override
	public boolean hasRight(Element anAction) {
		String _action = extractUserActionFrom(anAction);
		// An action without a userAction parameter is allowed.
		if (_action == null)
			return true;

		FWAction action = FWAction.newInstance(_action);
		// A userAction that FWAction does not consider well formed is also allowed. Only
		// well-formed actions are checked against the session's rights.
		if (!action.isWellFormed())
			return true;

		return m_session.hasRight(action.getElement(), action.getRight());
	}

}
