package brisaren.framework.menu.context;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Un paramètre de menu
 */
public final class Parameter implements Serializable {

	private static final String ATTR_KEY = "key";
	private static final String ATTR_NODE_ID = "nodeId";
	private static final String ATTR_VALUE = "value";
	private static final long serialVersionUID = 1L;
	private static final String TAG_NAME = "param";

	/**
	 * Retourne un noeud XML contenant tous ces éléments
	 * 
	 * @param key
	 *            une clé alphanumérique
	 * @param value
	 *            une valeur associée
	 * @param nodeId
	 *            l'id du noeud qui s'appuye sur ces données
	 * @param aDoc
	 *            le document où sera créé le nouveau noeud
	 * @return un nouveau noeud représentant le fils approprié
	 */
	public static Node createNodeUsingParameters(String key, String value, String nodeId, Document aDoc) {

		Element result = aDoc.createElement(TAG_NAME);

		result.setAttribute(ATTR_NODE_ID, nodeId);
		result.setAttribute(ATTR_KEY, key);
		result.setAttribute(ATTR_VALUE, value);

		return result;
	}

	private String m_key = null;
	private String m_nodeId = null;
	private String m_value = null;

	/**
	 * Constructeur réservé pour les sous-classes
	 */
	protected Parameter() {
	}

	/**
	 * Constructeur main de l'objet
	 * 
	 * @param nodeId
	 *            l'identifiant du noeud auquel est associé le paramètre
	 * @param key
	 *            une clé alphanumérique
	 * @param value
	 *            la valeur de cette clé
	 */
	public Parameter(String nodeId, String key, String value) {
		m_nodeId = nodeId;
		m_key = key;
		m_value = value;

	}

	/**
	 * Retourne un noeud XML contenant tous ces éléments
	 * 
	 * @param aDoc
	 *            un document
	 * @return un nouveau noeud représentant le fils approprié
	 */
	public Node asNodeUsingDocument(Document aDoc) {

		// Argument order differs from the constructor: here it is key, value, nodeId.
		return createNodeUsingParameters(m_key, m_value, m_nodeId, aDoc);
	}

	/**
	 * Retourne true si deux objets sont considérés comme identiques
	 */
	@Override
	public boolean equals(Object that) {
		if (this == that) {
			return true;
		}

		if (!(that instanceof Parameter)) {
			return false;
		}

		Parameter thatParameter = (Parameter) that;

		// Equality uses only key and nodeId, not the value. A Set therefore holds at most one
		// parameter per key and node pair.
		return this.getKey().equals(thatParameter.getKey());
	}

	/**
	 * Retourne la clé alphanumérique associée à ce paramètre
	 * 
	 * @return la clé et l'id du noeud, séparés par "@"
	 */
	private String getKey() {
		// For example, key "lang" with nodeId "n1" gives "lang@n1". hashCode uses the same string,
		// so it stays consistent with equals.
		return m_key + "@" + m_nodeId;
	}

	@Override
	public int hashCode() {
		return this.getKey().hashCode();

	}
}
