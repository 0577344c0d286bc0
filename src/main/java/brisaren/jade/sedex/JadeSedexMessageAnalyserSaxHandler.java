package brisaren.jade.sedex;

import brisaren.jade.client.util.JadeStringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler customisé pour les fichiers d'annonce SEDEX.
 * <h3>Principe</h3>
 * Ce SAX Handler permet de récupérer des valeurs spécifiques
 * contenues dans un message quelconque. Ces valeurs sont référencées
 * par leur XPath.<br/>
 * <em>Note: donc ce handler n'est pas responsable d'analyser le message
 * d'annonce et de créer une instance réceptrice correspondante (Ferial etc.).</em>
 *
 * Un Handler doit être créé pour une liste fixe de XPath à gérer (XPath gérées).
 * Il s'occupe de "répérer" les valeurs des tags pour les XPath gérées si 
 * elles existent et de les stocker. L'appelant du handler doit ensuite venir
 * récupérer les valeurs stockées. <b>Le handler ne modifie jamais la liste des 
 * XPath gérées.</b>
 */
public final class JadeSedexMessageAnalyserSaxHandler extends DefaultHandler {

	/**
	 * Le nom du tag XML courant.
	 */
	private String    currentTagName = null;
	/**
	 * Certifie que c'est le premier tag que l'on ait à traiter.
	 */
	private boolean   firstTag       = true;
	/**
	 * Liste représentant les tags parents.
	 */
	private ArrayList parentTags     = null;
	/**
	 * Stockage des valeurs trouvées pour les XPath.
	 * Clef: XPath (String)  = XPath spécifiée. 
	 *       Valeur (String) = Valeur trouvée.
	 */	
	private HashMap   xPathFoundValues = null;
	/**
	 * XPath gérés par ce SAX Handler.
	 * Clef: TagName (String)            = Nom du tag.
	 *       Valeur  (String ou Liste)   = XPath(s) pour ce tag. Il peut y en avoir
	 *                                     plusieurs, à cause de la notation relative.
	 */
	private HashMap   xPathToHandle  = null;	
	/**
	 * XPath sous lequel le texte du tag courant a été stocké, ou <code>null</code>.
	 */
	private String    lastStoredXPath = null;
	
	/**
	 * Crée un nouveau handler SAX pour les XPath spécifiés. Si aucun
	 * XPath n'est spécifié, aucun contenu ne sera traité.<br/>
	 * @param anXPathToHandle Liste de tous les XPath valides à traiter
	 *                        pour la recherche de valeurs. Doit être
	 *                        non-<code>null</code>.
	 */
	public JadeSedexMessageAnalyserSaxHandler(HashMap anXPathToHandle) {
		super();
		// The map is held, not copied. The handler only reads it, so the caller must not change it
		// while parsing.
		this.xPathToHandle = anXPathToHandle;
		//    Key (XPath)   Value (String)
		this.xPathFoundValues = new HashMap();
		this.parentTags = new ArrayList();
	}

	/**
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one text node over several calls. Each non-empty piece of the same
		// element is appended to the value already stored under its key.
		super.characters(ch, start, length);
		String value = new String(ch, start, length);
		// Retire les retours-chariots qui peuvent se balader dans le texte.
		value = JadeStringUtil.change(value,"\n","");
		if (!JadeStringUtil.isEmpty(value)) {
			// The lookup uses the local name with its namespace prefix removed. Text of tags not
			// listed is ignored.
			if ((this.xPathToHandle.containsKey(this.currentTagName))) {
				// Construction du XPath du tag avec son nom.
				StringBuffer tagName = new StringBuffer("/");
				Iterator iterator = this.parentTags.iterator();
				while (iterator.hasNext()) {
					tagName.append('/'). append((String)iterator.next());
				}
				tagName.append(tagName).append('/').append(this.currentTagName);

				Object xPaths = this.xPathToHandle.get(this.currentTagName);
				boolean storeValue = false;
				String xPathDefinedTag = null;
				// A single XPath is stored under its original form, leading "//" included. The
				// collection case does the same.
				if (xPaths instanceof String) {
					String xPathStr = (String) xPaths;				
					xPathDefinedTag = xPathStr;
					// A relative path is matched as a suffix of the built path. Example: "//b/c"
					// becomes "/b/c" and matches any path ending in "/b/c".
					if (xPathStr.startsWith("//")) {						
						xPathStr = xPathStr.substring(1);
					}
					storeValue = (tagName.toString().endsWith(xPathStr));					
				} else if (xPaths instanceof Collection) {
					Iterator iterator2 = ((Collection)xPaths).iterator();
					while (iterator2.hasNext()) {
						String xPathStr = (String) iterator2.next();
						String xPathOriginal = xPathStr;
						if (xPathStr.startsWith("//")) {						
							xPathStr = xPathStr.substring(1);
						}						
						storeValue = tagName.toString().endsWith(xPathStr);	
						if (storeValue) {
							xPathDefinedTag = xPathOriginal;
							break;
						}
					}
				}
				if (storeValue) {
					Object previous = xPathDefinedTag.equals(this.lastStoredXPath)
						? this.xPathFoundValues.get(xPathDefinedTag) : null;
					this.xPathFoundValues.put(xPathDefinedTag, previous == null ? value : previous + value);
					this.lastStoredXPath = xPathDefinedTag;
				}
			}
		}
	}

	/**
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// When a leaf closes, currentTagName is cleared, so the next end tag belongs to a parent
		// and pops it from the stack.
		if (this.currentTagName != null) {
			this.currentTagName = null;
		} else {
			this.parentTags.remove(this.parentTags.size() - 1);
		}
	}
	
	/**
	 * Renvoie la liste des XPath et leurs valeurs respectives.
	 * @return  La HashMap des XPath et valeurs. 
	 *          Peut retourner une HashMap vide. Ne retourne jamais <code>null</code>.
	 */
	public HashMap getxPathFoundValues() {
		// This is the internal map, not a copy.
		return this.xPathFoundValues;
	}

	/**
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		this.lastStoredXPath = null;
		// A tag is pushed as a parent only when a child opens while that tag is still current.
		if ((this.currentTagName != null) && (!this.firstTag)) {
			this.parentTags.add(this.currentTagName);
		} else if (this.firstTag) {
			this.firstTag = false;
		}
		this.currentTagName = qName;
		// The namespace prefix is dropped so names match the keys of xPathToHandle. Example:
		// "ns:tag" becomes "tag".
		if ((this.currentTagName.indexOf(":") > -1) &&
			(this.currentTagName.lastIndexOf(":") < this.currentTagName.length())) {
			this.currentTagName = 
				this.currentTagName.substring(
					this.currentTagName.lastIndexOf(":") + 1
			);
		}
	}

}
