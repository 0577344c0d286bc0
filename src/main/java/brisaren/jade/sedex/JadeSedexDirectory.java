package brisaren.jade.sedex;

import brisaren.jade.xml.sax.JadeSAXHandlerFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * SEDEX directory.<br/>
 * Quick Wrapper around the XML directory returned by the directory message.
 */
public final class JadeSedexDirectory {

	/**
	 * Wrapper lié à un participant de SEDEX.
	 */
	public static final class Entry {
		
		private String id;
		private String longName;
		private String shortName;
	
		/**
		 * Construit une entrée avec les valeurs spécifiées.
		 * @param   anId          L'id SEDEX du participant.<br>
		 * 						  Doit être non <code>null</code>.
		 * @param   aShortName    Le nom court du participant.
		 * @param   aLongName     Le nom long du participant.
		 * @throws 	NullPointerException	Si <code>anId</code> est <code>null</code>.
		 */
		Entry(String anId,String aShortName,String aLongName) {
			// The id is the map key and the target of every id search, so null is refused here and
			// every entry has a usable id.
			if (anId == null) {
				throw new NullPointerException(
					"SEDEX directory: cannot create entry with a null id"
				);
			}
			this.id        = anId;
			this.shortName = aShortName;
			this.longName  = aLongName;
		}

		/**
		 * Renvoie l'ID de ce participant SEDEX.
		 * Cet ID est garanti non-<code>null</code>.
		 * @return L'ID de ce participant SEDEX.
		 */
		public String getId() {
			return this.id;
		}	
		/**
		 * Renvoie le nom long de ce participant SEDEX.
		 * @return Le nom du participant SEDEX. Peut être <code>null</code>.
		 */
		public String getLongName() {
			return this.longName;
		}	
		/**
		 * Renvoie le nom court de ce participant SEDEX.
		 * @return Le nom du participant SEDEX. Peut être <code>null</code>.
		 */
		public String getShortName() {
			return this.shortName;
		}

		/**
		 * Substring match anywhere in the id, not a prefix match. An empty idLike matches every
		 * entry; a null one matches none.
		 */
		boolean hasIdLike(String idLike) {
			if (idLike == null) {
				return false;
			} else {
				return (this.id.indexOf(idLike) > -1);
			}
		}
		/**
		 * An entry without a long name never matches by long name.
		 */
		boolean hasLongNameLike(String lnLike) {
			if ((this.longName == null) || (lnLike == null)) {
				return false;
			} else {
				return (this.longName.indexOf(lnLike) > -1);
			}
		}		
		boolean hasShortNameLike(String snLike) {
			if ((this.shortName == null) || (snLike == null)) {
				return false;
			} else {
				return (this.shortName.indexOf(snLike) > -1);
			}
		}
	}
	
	/**
	 * Liste des participants SEDEX.
	 */
	private Map            entriesById;
	
	/**
	 * Liste des infos SEDEX des participants.
	 */
	private List           entriesList;

	/**
	 * Le participant "local" (= cette application).
	 */
	private Entry          localEntry;

	/**
	 * Constructeur.
	 * @param localEntryId  L'ID SEDEX du participant "local".
	 * @param xmlFileContent Le directory de SEDEX. STRING.
	 * @throws JadeSedexDirectoryInitializationException 
	 * 		Si l'ID SEDEX spécifié ne correspond à aucun participant
	 * 		de la liste SEDEX ou si l'analyse du fichier SEDEX échoue.
	 */
	JadeSedexDirectory(String localEntryId, String xmlFileContent) 
	throws JadeSedexDirectoryInitializationException {
		// All parser failures, the FactoryConfigurationError included, are wrapped into one
		// checked type with the cause kept, so callers handle a single exception.
		try {
			this.init(localEntryId,xmlFileContent);
		} catch (ParserConfigurationException e) {
			throw new JadeSedexDirectoryInitializationException(
				"Exception using SAX parser: " + e.toString(),
				e
			);
		} catch (SAXException e) {
			throw new JadeSedexDirectoryInitializationException(
				"Exception parsing SEDEX file content: " + e.toString(),
				e
			);
		} catch (FactoryConfigurationError e) {
			throw new JadeSedexDirectoryInitializationException(
				"Exception using SAX parser factory: " + e.toString(),
				e
			);
		} catch (IOException e) {
			throw new JadeSedexDirectoryInitializationException(
				"Exception parsing SEDEX file content: " + e.toString(),
				e
			);
		}
	}

	/**
	 * Ajoute la description d'un participant dans cette liste SEDEX.
	 * @param anEntry La description du participant à ajouter à cette liste SEDEX.<br/>
	 *                Doit être non <code>null</code>.
	 */
	void addEntry(Entry anEntry) {
		// With duplicate ids the map keeps the last entry while the list keeps both. getAllEntries
		// can then hold entries that getEntryWithId cannot reach.
		this.entriesById.put(anEntry.getId(),anEntry);
		this.entriesList.add(anEntry);
	}
	
	/**
	 * Renvoie toutes les entrées de la liste SEDEX.
	 * @return  Une liste des entrées SEDEX.
	 */	
	public List getAllEntries() {
		// Returns the internal list itself. A caller's changes alter this directory and are not
		// reflected in entriesById.
		return this.entriesList;
	}
	
	/**
	 * Renvoie une liste des participants SEDEX pour le canton 
	 * dont l'ID est spécifiée.<br/>
	 * @param cantonId L'ID du canton dont on veut récupérer la
	 *                 liste des participants.
	 * @return         Une liste de participants dont l'ID SEDEX 
	 *                 contient l'<b>ID du canton</b> spécifié.<br/>
	 */
	public List getEntriesForCanton(String cantonId) {
		// Example: cantonId "25" searches for "-25-". Any id containing that text matches,
		// wherever it appears.
		return this.getEntriesWithIdLike(
			// l'ID SEDEX est formatée de la manière suivante:
			// -XX- (où XX est l'ID du canton)
			"-" + cantonId + "-"
		);
	}
	
	/**
	 * Renvoie une liste des participants SEDEX dont l'ID est similaire
	 * à celle spécifiée.
	 * @param   likeId Un ID partiel.
	 * @return  Une liste de participants SEDEX contenant cet ID partiel.
	 */
	public List getEntriesWithIdLike(String likeId) {
		// A new list is built on each call. It is empty, never null, when nothing matches or
		// likeId is null.
		assert this.entriesList != null : "entriesList in JadeSedexDirectory is null";
		ArrayList result = new ArrayList();
		Iterator i = this.entriesList.iterator();
		
		while (i.hasNext()) {
			Entry e = (Entry) i.next();
			if (e.hasIdLike(likeId)) {
				result.add(e);
			}
		}
		return result;
	}
	
	/**
	 * Renvoie une liste des participants SEDEX dont le nom est similaire
	 * à celui spécifié.
	 * @param   likeName Un Nom partiel.
	 * @return  Une liste de participants SEDEX contenant ce nom partiel
	 *          dans leur nom court ou long.
	 */	
	public List getEntriesWithNameLike(String likeName) {
		assert this.entriesList != null : "entriesList in JadeSedexDirectory is null";
		ArrayList result = new ArrayList();
		Iterator i = this.entriesList.iterator();
		
		while (i.hasNext()) {
			Entry e = (Entry) i.next();
			// A null likeName matches nothing. An empty one matches every entry that has at least
			// one name.
			if (e.hasShortNameLike(likeName) || e.hasLongNameLike(likeName)) {
				result.add(e);
			}
		}
		return result;
	}	
		
	/**
	 * Renvoie le participant dont l'ID SEDEX est spécifiée.<br/>
	 * @param anId L'ID SEDEX du participant dont le wrapper est recherché.
	 * @return     Le participant correspondant à cet ID, <code>null</code> si
	 *             aucun participant SEDEX n'y correspond.
	 */
	public Entry getEntryWithId(String anId) {
		// Entry refuses null ids, so a null anId finds nothing and returns null.
		return (Entry) this.entriesById.get(anId);
	}
	
	/**
	 * Renvoie le participant à partir duquel est construite cette liste.
	 * Il s'agit de l'entrée SEDEX pour cette applicaiton. Cet attribut ne
	 * peut contenir l'entrée SEDEX d'une autre application.
	 * @return Le participant SEDEX local pour cette application. C'est-à-dire
	 *         l'entrée SEDEX de cette application.
	 */
	public Entry getLocalEntry() {
		return this.localEntry;
	}
	
	/**
	 * Initialise cette liste de participants SEDEX à partir du contenu XML
	 * du fichier de SEDEX.
	 * @param localEntryId   L'ID SEDEX de l'entrée locale.
	 * @param xmlFileContent Le contenu du fichier SEDEX.
	 * @throws JadeSedexDirectoryInitializationException Si aucun participant ne correspond à l'ID local.
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws FactoryConfigurationError
	 * @throws IOException
	 */	
	private void init(String localEntryId, String xmlFileContent) 
	throws 	ParserConfigurationException, SAXException, FactoryConfigurationError, IOException, 
			JadeSedexDirectoryInitializationException {

		// Both collections must exist before parsing, because addEntry would fail on null fields.
		this.entriesById = new HashMap();
		this.entriesList = new ArrayList();
		this.parseXmlFileContent(xmlFileContent);
		// Détecte l'entrée pour l'application courante.
		this.localEntry = this.getEntryWithId(localEntryId);
		// Construction fails unless the local id is in the parsed list, so getLocalEntry never
		// returns null on a built directory.
		if (this.localEntry == null) {
			throw new JadeSedexDirectoryInitializationException(
				"couldn't find entry with id [" + localEntryId + "] in participant list."
			);
		}
	}
	/**
	 * Analyse la version XML du participant SEDEX à l'aide d'un SAX Handler.
	 * @param xmlFileContent Le XML du fichier SEDEX. Doit être non <code>null</code>.
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws FactoryConfigurationError
	 * @throws IOException
	 */	
	private void parseXmlFileContent(String xmlFileContent) 
	throws 	ParserConfigurationException, SAXException, 
			FactoryConfigurationError, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Les entités externes ne sont pas résolues.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The features must be set on the factory before newSAXParser; a parser created earlier
		// would not use them.
		SAXParser parser = factory.newSAXParser();
	
		JadeSAXHandlerFactory fact = new JadeSAXHandlerFactory();
		// The tag handler factory receives this directory, which links the parsed XML to this
		// instance.
		fact.setTagHandlerFactory(new JadeSedexTagHandlerFactory(this));
		parser.parse(
			new InputSource(new StringReader(xmlFileContent)), 
			fact.createSaxHandler()
		);
	}

}
