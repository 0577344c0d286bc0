/*
 * Base for exporters built on JasperReports' JRAbstractExporter. It holds a list of print objects
 * together with settings for where the export goes. exportReport() with no arguments creates a
 * file under home dir plus application root plus export directory and opens a stream on it. It
 * hands the stream to the subclass's exportReport(OutputStream) and, on success, records the file
 * path as the new file path. The copy constructor carries these settings, the Jasper parameters
 * and the list over from another exporter.
 */
package brisaren.framework.printing.itext.export;

import brisaren.framework.printing.itext.api.FWIExporterInterface;
import brisaren.framework.printing.itext.exception.FWIException;
import brisaren.framework.printing.itext.types.FWIDocumentType;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.log.JadeLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;

/**
 * Class de traitement global de l'export de document
 */
public abstract class FWIAbstractExporter extends JRAbstractExporter implements FWIExporterInterface {
	private static final int DEFAULT_DOCUMENTLIST_SIZE = 125;
	/**
	 * Default outline setting; setExporterOutline accepts only three FWIExporterParameter values.
	 */
	private JRExporterParameter m_etatOutline = FWIExporterParameter.OUTLINE_ALL;
	/**
	 * Appended after the home dir and the application root in getExportFullPath.
	 */
	private String m_exportDirectory = "/work/";
	private String m_exportFileName = null;
	private FWIDocumentType m_exportFileType = FWIDocumentType.PDF;
	private String m_exportNewFilePath = null;
	private String m_exportRootApplication = null;
	/**
	 * When true, files from createTempFile are registered for deletion at JVM exit.
	 */
	private boolean m_isDeleteOnExit = true;
	private List m_listFile = new Vector(FWIAbstractExporter.DEFAULT_DOCUMENTLIST_SIZE);
	/**
	 * Filled lazily from Jade's home dir by getPath unless setPath sets it first.
	 */
	private String m_path = null;

	/**
	 * Constructor FWIAbstractExporter
	 */
	public FWIAbstractExporter() {
	}

	/**
	 * Constructor FWIAbstractExporter
	 * 
	 * @param linkedExporter
	 */
	protected FWIAbstractExporter(FWIAbstractExporter linkedExporter) throws FWIException {
		// setExportDirectory also passes the application root through JadeStringUtil.change, so
		// the root is copied first and then goes through that step with the linked directory.
		setExportApplicationRoot(linkedExporter.getExportApplicationRoot());
		setExportDirectory(linkedExporter.getExportDirectory());
		setExportFileName(linkedExporter.getExportFileName());
		setExportFileType(linkedExporter.getTypeRequested());
		setExportNewFilePath(linkedExporter.getExportNewFilePath());
		super.setParameters(linkedExporter.getParameters());
		setIsDeleteOnExit(linkedExporter.isDeleteOnExit());
		// The linked exporter's items are appended to this exporter's own list.
		addAll(linkedExporter.getList());
	}

	@Override
	public final void add(Object printFile) {
		m_listFile.add(printFile);
	}

	@Override
	public final void addAll(Collection list) {
		m_listFile.addAll(list);
	}

	/**
	 * The export directory is created when missing; the file itself is not created here. The name
	 * is the export file name plus the document type text, passed
	 * through JadeFilenameUtil.addOrReplaceFilenameSuffixUID.
	 */
	protected final File createTempFile() throws IOException {
		File exportFullDirectory = null;
		File tempFile = null;
		try {
			if (null != getExportFullPath()) {
				try {
					exportFullDirectory = new File(getExportFullPath());
				} catch (Exception _e) {
					exportFullDirectory = null;
				}
			}
			// Fails when the full path is null or when the directory neither exists nor can be
			// made; mkdirs is tried only if exists() is false.
			if (null == exportFullDirectory || !(exportFullDirectory.exists() || exportFullDirectory.mkdirs())) {
				throw new IOException("Failed to create temporary file in " + exportFullDirectory + " : "
						+ "the path does not exist");
			}
			tempFile = new File(exportFullDirectory, JadeFilenameUtil.addOrReplaceFilenameSuffixUID(getExportFileName()
					+ getTypeRequested().toString()));
			if (isDeleteOnExit()) {
				tempFile.deleteOnExit();
			}
			return tempFile;

		} catch (IOException _e) {
			// Rethrown as a new IOException whose message carries the directory and the original
			// exception's text.
			throw new IOException("Failed to create temporary file in " + exportFullDirectory + " : " + _e.toString());
		}
	}

	@Override
	public final void delete(int index) throws IndexOutOfBoundsException {
		m_listFile.remove(index);
	}

	@Override
	public final void deleteAll() {
		m_listFile.clear();
	}

	/**
	 * Any failure, including an FWIException from the subclass, reaches the caller as a
	 * JRException. The new file path is recorded only after the subclass export returns.
	 */
	@Override
	public final void exportReport() throws JRException {
		FileOutputStream oStream = null;
		File tempFile = null;
		try {
			// Construction d'un fichier vide
			tempFile = createTempFile();
			// Création de l'output stream
			oStream = new FileOutputStream(tempFile);
			// Lancer la création d'un document
			exportReport(oStream);
			// Positionner le chemin d'accés
			setExportNewFilePath(tempFile.toString());
		} catch (Exception _e) {
			throw new JRException(_e);
		} finally {
			// Fermer le stream
			try {
				// The stream is closed even after a failure; an error while closing is only
				// logged, so it never replaces the original exception.
				if (null != oStream) {
					oStream.close();
				}
			} catch (Exception _e) {
				JadeLogger.warn(this, _e);
			}
		}
	}

	/**
	 * Export definitif du document
	 * 
	 * @throws FWIException
	 */
	public abstract void exportReport(OutputStream os) throws FWIException;

	@Override
	public final Object get(int index) throws IndexOutOfBoundsException {
		return m_listFile.get(index);
	}

	@Override
	public final String getExportApplicationRoot() {
		return m_exportRootApplication;
	}

	@Override
	public final String getExportDirectory() {
		return m_exportDirectory;
	}

	@Override
	public final JRExporterParameter getExporterOutline() {
		return m_etatOutline;
	}

	@Override
	public final String getExportFileName() {
		return m_exportFileName;
	}

	/**
	 * The parts are concatenated with no separators added. For example, home "/opt/h/", root "app"
	 * and directory "/work/" give "/opt/h/app/work/", so each part must carry its own slashes.
	 */
	@Override
	public final String getExportFullPath() {
		return getPath() + getExportApplicationRoot() + getExportDirectory();
	}

	@Override
	public final String getExportNewFilePath() {
		return m_exportNewFilePath;
	}

	@Override
	public final List getList() {
		return m_listFile;
	}

	/**
	 * Computed once; later calls return the cached value even if Jade's home dir changes.
	 */
	protected final String getPath() {
		if (null == m_path) {
			m_path = Jade.getInstance().getHomeDir();
		}
		return m_path;
	}

	@Override
	public final FWIDocumentType getTypeRequested() {
		return m_exportFileType;
	}

	@Override
	public final void insert(int index, Object printFile) throws IndexOutOfBoundsException {
		m_listFile.add(index, printFile);
	}

	@Override
	public boolean isDeleteOnExit() {
		return m_isDeleteOnExit;
	}

	@Override
	public void setExportApplicationRoot(String exportRootApplication) throws FWIException {
		m_exportRootApplication = exportRootApplication;
	}

	/**
	 * @param exportDirectory
	 * @see brisaren.framework.printing.itext.api.FWIExporterInterface#setExportDirectory(java.lang.String)
	 */
	@Override
	public final void setExportDirectory(String exportDirectory) {
		// The current directory must be read before it is overwritten. It is passed with the new
		// directory to JadeStringUtil.change on the application root. That result is passed again
		// with backslash and slash before the field is replaced.
		m_exportRootApplication = JadeStringUtil.change(JadeStringUtil.change(getExportApplicationRoot(),
				getExportDirectory(), exportDirectory), '\\', '/');
		m_exportDirectory = exportDirectory;
	}

	/**
	 * @param outline
	 * @throws FWIException
	 * @see brisaren.framework.printing.itext.api.FWIExporterInterface#setExporterOutline(net.sf.jasperreports.engine.JRExporterParameter)
	 */
	@Override
	public final void setExporterOutline(JRExporterParameter outline) throws FWIException {
		// Any value other than OUTLINE_1SUR2, OUTLINE_NONE or OUTLINE_ALL is rejected and the
		// current setting is kept; a null argument fails on the equals call.
		if (!outline.equals(FWIExporterParameter.OUTLINE_1SUR2) && !outline.equals(FWIExporterParameter.OUTLINE_NONE)
				&& !outline.equals(FWIExporterParameter.OUTLINE_ALL)) {
			throw new FWIException("paramètre de définition d'outline invalide");
		}
		m_etatOutline = outline;
	}

	/**
	 * @param exportFileName
	 * @see brisaren.framework.printing.itext.api.FWIExporterInterface#setExportFileName(java.lang.String)
	 */
	@Override
	public final void setExportFileName(String exportFileName) {
		m_exportFileName = exportFileName;
	}

	/**
	 * @param exportFileType
	 */
	public final void setExportFileType(FWIDocumentType exportFileType) {
		m_exportFileType = exportFileType;
	}

	@Override
	public final void setExportNewFilePath(String newPath) {
		m_exportNewFilePath = newPath;
	}

	@Override
	public final void setIsDeleteOnExit(boolean isDeleteOnExit) {
		m_isDeleteOnExit = isDeleteOnExit;
	}

	protected final void setPath(String path) {
		m_path = path;
	}

	@Override
	public final int size() {
		return m_listFile.size();
	}

}
