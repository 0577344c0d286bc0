package brisaren.framework.printing.itext.fill;

import brisaren.framework.printing.itext.api.FWIImporterInterface;
import brisaren.framework.printing.itext.exception.FWIException;
import brisaren.framework.printing.itext.types.FWITemplateType;
import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.document.JadePublishDocumentInfo;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanArrayDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

/**
 * Cette classe implemente l'interface FWIImporterInterface. Elle sert de lien entre l'application et la bibliotheque
 * JasperReports.
 */
public class FWIImportManager implements FWIImporterInterface {
	/**
	 * This is only the initial capacity of the Vector and does not limit how many documents the
	 * list can hold.
	 */
	private final static int DEFAULT_DOCUMENTLIST_SIZE = 125;

	////////////////////////////////////////////
	// //////// Variable globales du manager //////////
	////////////////////////////////////////////

	JRDataSource m_dataSource = new JREmptyDataSource();

	/**
	 * Objet JasperPrint contenant le rapport généré.
	 */
	JasperPrint m_document = null;

	/**
	 * Liste d'objet JasperPrint contenant les différents rapports généré.
	 */
	List m_documentList = new Vector(DEFAULT_DOCUMENTLIST_SIZE);

	/**
	 * Contient le nom du document.
	 */
	String m_documentName = null;

	/**
	 * Nom du fichier modele
	 */
	String m_documentTemplate = null;

	/**
	 * Contienent le path sans contexte où chercher les fichiers modele
	 */
	String m_importPath = null;

	/**
	 * Type de document modele a utiliser
	 */
	FWITemplateType m_importType = FWITemplateType.TEMPLATE_JASPER;
	/**
	 * Liste des templates déja chargée pour optimisation
	 */
	Hashtable m_templateList = new Hashtable();
	Map parametre = new HashMap();

	public FWIImportManager() {
		super();
	}

	/**
	 * Surcharge du constructeur de base avec définition du path et de la dataSource en même temps. Une dataSource
	 * nulle est remplacée par une dataSource du type JREmptyDataSource.
	 *
	 * @param root
	 *            le nom de l'application dont le répertoire des modèles est utilisé.
	 * @param source
	 *            la dataSource.
	 */
	public FWIImportManager(String root, JRDataSource source) throws FWIException {
		// This throws if the model directory does not exist, and in that case the data source is
		// never set.
		setImportPath(root);
		setDataSource(source);
	}

	/**
	 * Ajoute un nouvel objet à la liste des rapports.
	 *
	 * @param doc
	 *            Un objet JasperPrint contenant le rapport généré.
	 */
	@Override
	public void add(Object doc) {
		m_documentList.add(doc);
	}

	/**
	 * Ajoute l'ensemble d'objets donnés à la liste des rapports.
	 *
	 * @param docCollection
	 *            Une collection d'objets JasperPrint.
	 */
	@Override
	public void addAll(Collection docCollection) {
		m_documentList.addAll(docCollection);
	}

	/**
	 * Ajoute un nouveau document à la liste des documents.
	 *
	 * @param document
	 *            Un objet JasperPrint contenant le rapport généré.
	 */
	@Override
	public void addDocument(JasperPrint document) {
		// The document becomes the current one and is also appended, so getDocument() and the last
		// list entry are the same object.
		m_document = document;
		add(document);
	}

	/**
	 * vide les paramètres du document courant.
	 */
	@Override
	public void clearParam() {
		parametre = new HashMap();
	}

	/**
	 * Création d'un objet JasperPrint.
	 *
	 * @throws FWIException
	 *             une FWIException est lancée si la création du fichier échoue.
	 */
	@Override
	public void createDocument() throws FWIException {
		try {
			// This writes MODEL_PATH into the current parameter map, where it stays until
			// setParametre(Map) or clearParam replaces the map.
			setModelPath();
			// The cache is filled by setDocumentTemplate, so the cached JasperReport is used only
			// if the template was set through it and loaded without error. Otherwise the compiled
			// file is read from the import path on every call.
			if (m_templateList.containsKey(getDocumentTemplate())) { // le
																		// fichier
				// est
				// déja
				// chargé, on
				// le
				// prend
				m_document = JasperFillManager.fillReport((JasperReport) m_templateList.get(getDocumentTemplate()),
						getParametre(), getDataSource());
			} else { // fichier pas présent, il faudra importer le fichier
						// jasper qui prend du temps
				m_document = JasperFillManager.fillReport(getImportPath() + "/" + getDocumentTemplate()
						+ getImportType().toString(), getParametre(), getDataSource());
			}
			if (m_document != null) {
				if (getDocumentName() != null) {
					// The name gets a 1-based suffix equal to the document's future position in
					// the list. For example, with 2 documents already listed and the name
					// "facture", this one becomes "facture-3".
					m_document.setName(getDocumentName() + "-" + (m_documentList.size() + 1));
				}
				addDocument(m_document);
			}
		} catch (JRException e) {
			throw new FWIException(e);
		}
	}

	/**
	 * Supprime un document à partir de sa position.
	 *
	 * @param index
	 *            position du document à supprimer
	 */
	@Override
	public void delete(int index) throws IndexOutOfBoundsException {
		m_documentList.remove(index);
	}

	/**
	 * Supprime tous les documents de la liste de documents.
	 */
	@Override
	public void deleteAll() {
		m_documentList.clear();
	}

	/**
	 * Création d'un rapport à partir du modèle courant et de la dataSource. Le rapport est créé dans le path
	 * d'importation avec pour nom le nom du modèle et pour extension FWITemplateType.TEMPLATE_JRPRINT.
	 *
	 * @throws FWIException
	 *             une FWIException est lancée si la création du fichier échoue.
	 */
	public void exportReport() throws FWIException {
		exportReport(getDocumentTemplate(), getImportPath() + "/");
	}

	/**
	 * Création d'un rapport à partir du modèle courant et de la dataSource. Le rapport est créé dans le path
	 * path avec pour nom fileName et pour extension FWITemplateType.TEMPLATE_JRPRINT.
	 *
	 * @param fileName
	 *            le nom du fichier créé.
	 * @param path
	 *            le path où est créé le fichier.
	 * @throws FWIException
	 *             une FWIException est lancée si la création du fichier échoue.
	 */
	public void exportReport(String fileName, String path) throws FWIException {
		try {
			setModelPath();
			// The output is written to path/fileName plus the JRPRINT suffix. The reload on the
			// next line reads that same file back.
			JasperFillManager.fillReportToFile(getImportPath() + "/" + getDocumentTemplate() + getImportType().toString(),
					path + "/" + fileName + FWITemplateType.TEMPLATE_JRPRINT.toString(), getParametre(), getDataSource());
			importReport(fileName, path + "/"); // chargement du document
		} catch (JRException jre) {
			throw new FWIException(jre);
		}
	}

	/**
	 * Retourne le document situé dans la liste à partir de sa position.
	 *
	 * @param index
	 *            position du document à récupérer.
	 */
	@Override
	public Object get(int index) throws IndexOutOfBoundsException {
		return m_documentList.get(index);
	}

	/**
	 * Retourne la dataSource.
	 *
	 * @return la dataSource, ou une dataSource vide si elle n'est pas définie
	 */
	@Override
	public JRDataSource getDataSource() {
		// A null source is swapped for a one-record empty source, so filling still produces a
		// single record instead of failing.
		if (m_dataSource == null) {
			JadeLogger.warn(this,
					"getDataSource(): la dataSource est NULL, remplacement par une datasource vide");
			return new JREmptyDataSource(1);
		} else if (!JRDataSource.class.isAssignableFrom(m_dataSource.getClass())) {
			JadeLogger.warn(this,
					"getDataSource(): la dataSource (" + m_dataSource.getClass().getName()
							+ ") n'hérite pas de JRDataSource, remplacement par une datasource vide");
			return new JREmptyDataSource(1);
		} else {
			return m_dataSource;
		}
	}

	/**
	 * Retourne le document en cours
	 */
	@Override
	public JasperPrint getDocument() {
		return m_document;
	}

	/**
	 * Retourne le nom du document
	 *
	 * @return java.lang.String
	 */
	@Override
	public String getDocumentName() {
		return m_documentName;
	}

	/**
	 * Retourne le nom du modèle.
	 *
	 * @return java.lang.String
	 */
	@Override
	public String getDocumentTemplate() {
		return m_documentTemplate;
	}

	/**
	 * Retourne le path où se trouve le fichier modèle.
	 *
	 * @return java.lang.String
	 */
	@Override
	public String getImportPath() {
		return m_importPath;
	}

	/**
	 * Retourne le type de modèle à importer.
	 *
	 * @return FWITemplateType
	 */
	@Override
	public FWITemplateType getImportType() {
		return m_importType;
	}

	/**
	 * Retourne la liste d&Acute;objet JasperPrint.
	 *
	 * @return java.util.List
	 */
	@Override
	public List getList() {
		return m_documentList;
	}

	/**
	 * Retourne le dictionnaire d'objets contenant les paramètres du rapport.
	 *
	 * @return java.util.Map
	 */
	@Override
	public Map getParametre() {
		return parametre;
	}

	/**
	 * Permet de récupérer une propriété paramètrée pour un template donné. Les informations permettant de retrouver le
	 * bon template se trouvent dans l'objet JadePublishDocumentInfo
	 */
	@Override
	public String getTemplateProperty(JadePublishDocumentInfo docInfo, String name) {
		// Assuming that the template name is simple name, i.e. without
		// extension (for backward compatibility), or fully qualified
		String template = getDocumentTemplate();
		// The caller's docInfo is modified: its template name is overwritten with the current
		// template before the lookup.
		docInfo.setTemplateName(template);
		return FWIImportProperties.getInstance().getProperty(docInfo, name);
	}

	/**
	 * importe le modele jasper en tant que JasperReport
	 *
	 * @param fileName
	 *            le nom du fichier modèle.
	 * @param path
	 *            le path où est situé le fichier modèle.
	 */
	private JasperReport importModel(String fileName, String path) throws FWIException {
		JasperReport report = null;
		try {
			// The JASPER suffix is always appended here, whatever m_importType is set to.
			File report_file = new File(path + fileName + FWITemplateType.TEMPLATE_JASPER.toString());
			report = (JasperReport) JRLoader.loadObject(report_file);
		} catch (JRException e) {
			throw new FWIException(e);
		}
		return report;
	}

	/**
	 * Importe le fichier JRPRINT du modèle courant depuis le path d'importation dans un objet JasperPrint.
	 *
	 * @return un objet JasperPrint.
	 */
	public JasperPrint importReport() throws FWIException {
		return importReport(getDocumentTemplate(), getImportPath() + "/");
	}

	/**
	 * Importe un fichier JRPRINT dans un objet JasperPrint.
	 *
	 * @param fileName
	 *            le nom du fichier.
	 * @param path
	 *            le path où est situé le fichier.
	 * @return un objet JasperPrint.
	 */
	public JasperPrint importReport(String fileName, String path) throws FWIException {
		JasperPrint output = null;
		try {
			// The path must already end with a separator, because the file name is appended
			// directly, as importReport() does with a trailing "/".
			File report_file = new File(path + fileName + FWITemplateType.TEMPLATE_JRPRINT.toString());
			output = (JasperPrint) JRLoader.loadObject(report_file);
		} catch (JRException jre) {
			throw new FWIException(jre);
		}

		return output;
	}

	/**
	 * Insère un document dans la liste à partir de sa position.
	 *
	 * @param index
	 *            position à laquelle insérer le document.
	 * @param obj
	 *            objet document.
	 */
	@Override
	public void insert(int index, Object obj) throws IndexOutOfBoundsException {
		m_documentList.add(index, obj);
	}

	/**
	 * Définit la source de données
	 *
	 * @param data
	 *            le tableau de données
	 */
	public void setBeanArrayDataSource(Object[] data) {
		m_dataSource = new JRBeanArrayDataSource(JadeConversionUtil.copy(data));
	}

	public void setBeanCollectionDataSource() {
		// Each bean read by the report is an entry of the document list itself, such as the
		// JasperPrint objects added so far.
		m_dataSource = new JRBeanCollectionDataSource(m_documentList);
	}

	/**
	 * Définit la source de données
	 *
	 * @param collection
	 *            la collection de données
	 */
	public void setBeanCollectionDataSource(Collection collection) {
		m_dataSource = new JRBeanCollectionDataSource(collection);
	}

	/**
	 * Initialise la dataSource.
	 *
	 * @param dataSource
	 *            la dataSource.
	 */
	@Override
	public void setDataSource(JRDataSource dataSource) {
		if (dataSource == null) {
			JadeLogger.warn(this,
					"setDataSource(): la dataSource est NULL, remplacement par une datasource vide");
			m_dataSource = new JREmptyDataSource(1);
		} else {
			m_dataSource = dataSource;
		}
	}

	/**
	 * Initialise le nom du document.
	 *
	 * @param documentName
	 *            le nom du document.
	 */
	@Override
	public void setDocumentName(String documentName) {
		m_documentName = documentName;
	}

	/**
	 * Initialise le nom du modèle.
	 *
	 * @param documentTemplate
	 *            le nom du modèle (jrxml ou jasper).
	 */
	@Override
	public void setDocumentTemplate(String documentTemplate) {
		m_documentTemplate = documentTemplate;
		// The compiled template is loaded at most once per name and kept in m_templateList. This
		// uses the current import path, so setImportPath must be called first. If loading fails,
		// nothing is cached.
		try {
			if (!m_templateList.containsKey(getDocumentTemplate())) { // le
																			// fichier
				// est pas
				// présent, il
				// faudra
				// l'importer
				m_templateList.put(m_documentTemplate, importModel(getDocumentTemplate(), getImportPath() + "/"));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Initialise le path de l&Acute;application relatif au contexte
	 *
	 * @param rootApplication
	 *            le nom de l'application.
	 */
	@Override
	public void setImportPath(String rootApplication) throws FWIException {
		// The field is assigned before the existence check, so it keeps the new value even when
		// the exception is thrown.
		m_importPath = Jade.getInstance().getExternalModelDir() + rootApplication + "/model/";
		m_importPath = JadeStringUtil.change(m_importPath, '\\', '/');
		File dir = new File(m_importPath);
		if (!dir.exists()) {
			throw new FWIException("le path d'importation n'existe pas : " + m_importPath);
		}
	}

	/**
	 * Définit le type de modèle à importer.
	 *
	 * @param importType
	 *            le type recherché (JASPER ou JRPRINT)
	 */
	@Override
	public void setImportType(FWITemplateType importType) {
		m_importType = importType;
	}

	/**
	 * Définit la source de données
	 *
	 * @param data
	 *            le tableau de données
	 */
	public void setMapArrayDataSource(Object[] data) {
		m_dataSource = new JRMapArrayDataSource(JadeConversionUtil.copy(data));
	}

	/**
	 * Définit la source de données
	 *
	 * @param collection
	 *            la collection de données
	 */
	public void setMapCollectionDataSource(Collection collection) {
		m_dataSource = new JRMapCollectionDataSource(collection);
	}

	private void setModelPath() {
		setParametre(FWIImportParametre.MODEL_PATH, m_importPath);
	}

	/**
	 * Initialisation des paramètres du rapport.
	 *
	 * @param param
	 *            le dictionnaire des paramètres.
	 */
	@Override
	public void setParametre(Map param) {
		parametre = param;
	}

	/**
	 * Ajoute un paramètre au rapport.
	 *
	 * @param key
	 *            le nom du paramètre.
	 * @param param
	 *            la valeur du paramètre.
	 */
	@Override
	public void setParametre(Object key, Object param) {
		// The key and value go into whichever map is current, including a map passed earlier to
		// setParametre(Map).
		parametre.put(key, param);
	}

	/**
	 * Retourne le nombre de documents existant dans la liste.
	 */
	@Override
	public int size() {
		return m_documentList.size();
	}
}
