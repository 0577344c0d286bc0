package brisaren.framework.menu;

import brisaren.framework.menu.context.Parameter;

import java.io.Serializable;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Ce tableau sert à effectuer des filtres sur un menu, et à gérer les paramètres pour tous les noeud dans un contexte
 * particulier. La méthode setAllParameters permet de donner le même paramètre à tous les noeuds. Néanmoins, la
 * méthode setActionParameter permet de changer le paramètre d'un noeud particulier
 */
public final class FWMenuTransformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private FWMenuBlackBox m_blackBox = null;
	private BitSet m_changesInNodeActivness = null;

	private BitSet m_changesInNodeOpeness = null;
	// Cache pourle handler du menu
	private FWMenuHandler m_menuHandler = null;
	private String m_menuId = null;
	private BitSet m_originalNodeActivness = null;
	private BitSet m_originalNodeOpeness = null;

	// Liste des paramètres additionels associés à la transformation
	private Set m_parameters = new HashSet();

	protected FWMenuTransformation() {
	}

	/**
	 * Constructeur d'une transformtion XSL
	 * 
	 * @param menuId
	 *            l'identifiant du menu
	 * @param aBlackBox
	 *            un navigateur utilisant le menu
	 * @exception Exception
	 *                si une exception se produit
	 */
	FWMenuTransformation(String menuId, FWMenuBlackBox aBlackBox) throws Exception {

		m_menuId = menuId;
		m_blackBox = aBlackBox;

		// Loading here makes an unknown menu id fail at construction instead of on first use.
		ensureLegalState();

	}

	/************************************************************************************************
	 * Raison : inner method
	 ***********************************************************************************************/
	private Element createActionContextUsingDoc(Document aDoc) {
		Element result = aDoc.createElement("actionContext");

		result.setAttribute("value", m_blackBox.getActionContext());

		return result;
	}

	private Node createActivDeltaNode(String tmpNodeId, Document doc) {
		Element result = doc.createElement("activDelta");

		result.setAttribute("nodeId", tmpNodeId);

		return result;
	}

	/**
	 * Crée un context en fonction de la transformation
	 * 
	 * @param doc
	 *            un document
	 * @param rootElement
	 *            le noeud auquel est ajouté le context
	 * @param contextParameters
	 *            une liste de paramètres originaux, associés à tous les noeuds. Si null, les paramètres
	 *            "localisés" seront utilisés
	 * @exception Exception
	 *                si une exception se produit
	 */
	public void createContext(Document doc, Element rootElement, Map contextParameters) throws Exception {

		// S'assure d'un état cohérent

		ensureLegalState();

		// Crée le context

		Element context = doc.createElement("context");

		rootElement.appendChild(context);

		// Crée l'information de context spécifique à l'usage

		context.appendChild(createActionContextUsingDoc(doc));

		// Crée le context du langage

		context.appendChild(createLanguageContextUsingDoc(doc));

		// Crée le context des refID

		createLangLabelsContext(context);

		// Crée le context d'état

		createStateContext(context);

		// Crée le context des paramètres

		if (contextParameters == null) {
			// With no map, the per-node parameters set through setActionParameter and
			// setAllParameters are written out.
			Iterator it = m_parameters.iterator();
			while (it.hasNext()) {
				Parameter param = (Parameter) it.next();
				context.appendChild(param.asNodeUsingDocument(doc));
			}
		} else {
			// With a map, every entry becomes a parameter for all nodes ("*"), and the stored
			// per-node parameters are not written. The map key becomes the param key and the map
			// value its value.
			Iterator iter = contextParameters.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String paramName = (String) entry.getKey();
				String paramKey = (String) entry.getValue();
				String nodeId = "*";

				context.appendChild(Parameter.createNodeUsingParameters(paramName, paramKey, nodeId, doc));
			}
		}

	}

	/************************************************************************************************
	 * Raison : inner method
	 ***********************************************************************************************/
	private void createLangLabelsContext(Element contextThatNeedsRefIds) {

		Document doc = contextThatNeedsRefIds.getOwnerDocument();

		String[] refIds = getMenuHandler().getRefIds();

		for (int i = 0; i < refIds.length; i++) {
			String tempString = refIds[i];
			String translation = m_blackBox.getLabel(tempString);
			// Labels with no translation (null) are left out of the context.
			if (translation != null) {
				contextThatNeedsRefIds.appendChild(createRefIdNode(tempString, translation, doc));
			}
		}
	}

	private Element createLanguageContextUsingDoc(Document aDoc) {
		Element result = aDoc.createElement("language");

		result.setAttribute("value", m_blackBox.getLanguage());

		return result;
	}

	private Element createOpenDeltaNode(String tmpNodeId, Document doc) {
		Element result = doc.createElement("openDelta");

		result.setAttribute("nodeId", tmpNodeId);

		return result;
	}

	/************************************************************************************************
	 * Raison : inner method
	 ***********************************************************************************************/
	private Element createRefIdNode(String key, String value, Document aDoc) {

		Element result = aDoc.createElement("labelId");

		result.setAttribute("value", value);
		result.setAttribute("key", key);

		return result;
	}

	private void createStateContext(Element context) throws Exception {

		Document doc = context.getOwnerDocument();

		String[] nodeIds = getMenuHandler().getUniqueNodeIds();
		for (int i = 0; i < nodeIds.length; i++) {

			// Recherche le noeud delta associé

			String tmpNodeId = nodeIds[i];
			// Only nodes whose state differs from the original produce an openDelta or activDelta
			// element. Unchanged nodes add nothing.
			int nodeIndex = getMenuHandler().getUniqueIdOfNode(tmpNodeId);

			// Est-ce que son état iniyial à changé ?

			boolean openessChanged = m_changesInNodeOpeness.get(nodeIndex);

			if (openessChanged) {
				context.appendChild(createOpenDeltaNode(tmpNodeId, doc));
			}

			// Est-ce que son état courant à changé ?

			boolean activityChanged = m_changesInNodeActivness.get(nodeIndex);

			if (activityChanged) {
				context.appendChild(createActivDeltaNode(tmpNodeId, doc));
			}
		}
	}

	/************************************************************************************************
	 * Raison : inner method
	 ***********************************************************************************************/
	/**
	 * Methode privée : s'assure de la disponibilité de toutes les donnée en mémoire. Le handler du menu et les états
	 * des noeuds ne sont chargés qu'au premier besoin.
	 */
	private void ensureLegalState() throws Exception {

		// S'assure que le handler du menu est présent en cache

		if (m_menuHandler == null) {
			// The handler must be loaded before initNodeStates, which reads it. A non-null handler
			// marks the load as done, so later calls skip both steps.
			retrieveMenuHandler();

			// Crée un bitset sérialisable pour tous les états d'ouverture ou
			// d'activité

			initNodeStates();

		}

	}

	public String getLabel() throws Exception {
		ensureLegalState();
		Element doc = getMenuHandler().getDocument();

		String result = null;

		// FWLabelHelper reads the handler's document while holding its lock, so callers that lock
		// the same element cannot overlap with it.
		synchronized (doc) {
			result = FWLabelHelper.getUserLabel(doc, this);
		}

		return result;
	}

	/**
	 * Retourne le code ISO du langage en cours
	 * 
	 * @return le code ISO du langage en cours
	 */
	public String getLanguage() {
		return m_blackBox.getLanguage();
	}

	private FWMenuHandler getMenuHandler() {
		return m_menuHandler;
	}

	public Element getXMLSource() throws Exception {
		ensureLegalState();
		return getMenuHandler().getDocument();
	}

	private void initNodeStates() {

		FWMenuHandler handler = getMenuHandler();

		// Bit i follows position i in getUniqueNodeIds. createStateContext and
		// setNodeOpen/setNodeActive index by getUniqueIdOfNode, so both must give the same index
		// for a node.
		m_originalNodeOpeness = new BitSet(handler.countUniqueNodeIds());
		m_changesInNodeOpeness = new BitSet(handler.countUniqueNodeIds());

		m_originalNodeActivness = new BitSet(handler.countUniqueNodeIds());
		m_changesInNodeActivness = new BitSet(handler.countUniqueNodeIds());

		// Initialise l'état initial

		String[] nodeIds = handler.getUniqueNodeIds();

		for (int i = 0; i < nodeIds.length; i++) {
			if (handler.isNodeOpen(nodeIds[i])) {
				m_originalNodeOpeness.set(i);
			}

			if (handler.isNodeActive(nodeIds[i])) {
				m_originalNodeActivness.set(i);
			}
		}
	}

	private void retrieveMenuHandler() throws Exception {
		FWMenuCache cache = FWMenuCache.getInstance();
		m_menuHandler = cache.getMenuHandler(m_menuId);
		if (m_menuHandler == null) {
			throw new Exception("Menu \"" + m_menuId + "\" doesn't exist.");
		}

		// Clone le handler de menu avant d'y apporter toute les
		// modifications

		try {
			// The copy from the cache is cloned before any change. Including linked nodes,
			// building the document and the security filter then act on the clone, not on the
			// instance handed out by the cache.
			m_menuHandler = (FWMenuHandler) m_menuHandler.clone();

			m_menuHandler.includeLinkedNodes();

			m_menuHandler.initDocument();

			// Applique le filtre dû à la sécurité

			m_menuHandler.filter(m_blackBox.getSecurityProvider());

		} catch (CloneNotSupportedException e) {
			// The clone failed, so m_menuHandler still holds the cached handler and its file id is
			// reported.
			String msg = "MENU: Error(s) occured while including linked nodes in menu [";
			msg += m_menuId + " in file " + m_menuHandler.getFileId() + "].";
			msg += "\nMore info: " + e.toString();

			Exception e2 = new Exception(msg);
			throw e2;
		}
	}

	void setActionParameter(String key, String value, String actionId) throws Exception {

		ensureLegalState();

		synchronized (this) {
			Parameter param = new Parameter(actionId, key, value);

			// La transformation peut être modifiée une seule fois dans un
			// contexte multithread

			m_parameters.remove(param);
			m_parameters.add(param);
		}
	}

	void setAllParameters(String key, String value) throws Exception {
		ensureLegalState();

		synchronized (this) {
			String[] nodesIdCache = getMenuHandler().getUniqueNodeIds();

			for (int i = 0; i < nodesIdCache.length; i++) {
				// This re-enters the monitor on this, which Java allows for the same thread. The
				// whole loop therefore runs under one lock.
				setActionParameter(key, value, nodesIdCache[i]);
			}
		}
	}

	void setNodeActive(boolean state, String nodeId) throws Exception {

		ensureLegalState();

		int nodeUniqueId = getMenuHandler().getUniqueIdOfNode(nodeId);

		// Recherche son état d'activité initial

		boolean originalState = m_originalNodeActivness.get(nodeUniqueId);

		// The changes bitset records only differences from the original state. For example, a node
		// originally active gets its bit set by setNodeActive(false) and cleared again by
		// setNodeActive(true).
		if (originalState == state) {

			m_changesInNodeActivness.clear(nodeUniqueId);
		} else {
			m_changesInNodeActivness.set(nodeUniqueId);
		}
	}

	void setNodeDecorated(boolean state, String nodeId) throws Exception {
		ensureLegalState();
	}

	void setNodeOpen(boolean state, String nodeId) throws Exception {

		ensureLegalState();

		int nodeUniqueId = getMenuHandler().getUniqueIdOfNode(nodeId);

		// Recherche son intitial openess

		boolean originalState = m_originalNodeOpeness.get(nodeUniqueId);

		// Same delta rule as activity: the bit is set only while the requested openness differs
		// from the original.
		if (originalState == state) {

			m_changesInNodeOpeness.clear(nodeUniqueId);
		} else {
			m_changesInNodeOpeness.set(nodeUniqueId);
		}
	}
}
