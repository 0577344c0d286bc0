package brisaren.framework.printing.itext.export;

import brisaren.framework.printing.itext.exception.FWIException;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;

import java.io.File;
import java.io.OutputStream;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRTxtExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.export.JRXmlExporter;

/**
 * Exporte la liste des documents JasperPrint dans le format demandé.
 */
public class FWIExportManager extends FWIAbstractExporter {
	/**
	 * Export settings such as the requested type, the document list and the parameters come from
	 * the superclass, so they must be set there before exportReport is called.
	 */
	public FWIExportManager() {
		super();
	}

	/**
	 * Exporte la liste des documents dans un Outputstream.
	 *
	 * @param os
	 *            l'outputStream contenant le result.
	 */
	@Override
	public void exportReport(OutputStream os) throws FWIException {
		try {
			JRAbstractExporter exporter;
			// 0 = PDF, 1 = HTML, 2 = CSV, 3 = XLS, 4 = TXT, 5 = XML
			switch (super.getTypeRequested().getType()) {
				case 0:
					exporter = new FWIPdfExporter();
					exporter.setParameter(FWIExporterParameter.WATERMARK_FILE, Jade.getInstance().getHomeDir()
							+ "images/watermark.jpg");
					break;
				case 1:
					exporter = new JRHtmlExporter();
					break;
				case 2:
					exporter = new JRCsvExporter();
					break;
				case 3:
					exporter = new JRXlsExporter();
					exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
					exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.FALSE);
					exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
					break;
				case 4:
					exporter = new JRTxtExporter();
					break;
				case 5:
					exporter = new JRXmlExporter();
					break;
				default:
					throw new FWIException("Type de retour de document non supporté : "
							+ super.getTypeRequested().toString());
			}
			// The OUTLINE, print list and output stream values set after this line take precedence
			// over the same keys coming from getParameters().
			exporter.setParameters(getParameters());
			exporter.setParameter(FWIExporterParameter.OUTLINE, getExporterOutline());
			exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, super.getList());
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, os);
			exporter.setParameter(FWIExporterParameter.WATERMARK_FILE, Jade.getInstance().getHomeDir()
					+ "/images/watermark.jpg");
			exporter.exportReport();
		} catch (Exception e) {
			// Every failure, including a JasperReports error, reaches the caller as an
			// FWIException.
			throw new FWIException(e);
		}
	}

	/**
	 * Retourne le répertoire d'exportation.
	 *
	 * @return le répertoire d'exportation.
	 */
	public String getExportPathRoot() {
		return super.getPath();
	}

	/**
	 * Initialise le répertoire où seront stockés les fichiers générés.
	 *
	 * @param pathRoot
	 *            le répertoire d'exportation.
	 * @throws FWIException
	 *             une FWIException est lancée si le répertoire n'existe pas.
	 */
	@Deprecated
	public void setExportPathRoot(String pathRoot) throws FWIException {
		// Backslashes are turned into slashes before the existence check. If the directory is
		// missing, the previous path is kept and its value appears in the message.
		pathRoot = JadeStringUtil.change(pathRoot, '\\', '/');
		File dir = new File(pathRoot);

		if (dir.exists()) {
			super.setPath(pathRoot);
		} else {
			throw new FWIException("le path d'exportation n'existe pas : " + pathRoot
					+ "\nLe path suivant est utilisé : " + super.getPath());
		}
	}
}
