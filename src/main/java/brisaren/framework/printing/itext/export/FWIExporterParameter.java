package brisaren.framework.printing.itext.export;

import net.sf.jasperreports.engine.JRExporterParameter;

/**
 * La classe JRExporterParameter définit les paramètres pour les exporteurs JasperReports.
 * <p>
 * Un paramètre définit un type particulier d'objet, comme une interdiction de description ou un objet IO qui peut être
 * utilisé d'une façon standardisée par tous les exporteurs ou un exporteur dédié.
 * Les paramètres peuvent être passés à un exporteur ou d'autres comme options ou retour d'informations.
 * </p>
 * <p>
 * Un paramètre dans JasperReports est dérivé directement ou indirectement de JRExporterParameter. Chaque paramètre est
 * une instance statique qui représente une clé dans un dictionnaire.
 * </p>
 * <p>
 * Les paramètres de JasperReports ont en commun :
 * <ul>
 * <li>JASPER_PRINT_LIST : l'objet (la liste) à exporter. La classe d'objet est contenue à l'intérieur de chaque
 * implementation exportationrice. C'est généralement une liste d'instances de net.sf.jasperreports.engine.JasperPrint
 * </li><li>OUTPUT_STREAM : un type d'objet de sortie (une classe java.io.OutputStream)</li><li>OUTPUT_FILE : un fichier
 * généralement lié à l'interruption du flux IO</li><li>CHARACTER_ENCODING : définit l'encodage des
 * caractères</li><li>OFFSET : le décalage en colonnes et lignes pour le document de sortie</li>
 * </ul>
 * </p>
 *
 * @see JRExporter
 */
public class FWIExporterParameter extends JRExporterParameter {

	/**
	 * Signets du PDF : clé, et ses valeurs un signet par document, un document sur deux, aucun.
	 */
	public static final FWIExporterParameter OUTLINE = new FWIExporterParameter("Outline");
	public static final FWIExporterParameter OUTLINE_1SUR2 = new FWIExporterParameter("Outline 1 sur 2");
	public static final FWIExporterParameter OUTLINE_ALL = new FWIExporterParameter("Outline all");
	public static final FWIExporterParameter OUTLINE_NONE = new FWIExporterParameter("Outline none");

	/**
	 * Chemin de l'image de filigrane posée sous chaque page du PDF.
	 */
	public static final FWIExporterParameter WATERMARK_FILE = new FWIExporterParameter("Watermark file");

	/**
	 * Parameter constructor.
	 *
	 * @param name java.lang.String
	 */
	protected FWIExporterParameter(String name) {
		// The name labels the parameter. Exporters look up parameters by these instances, so each
		// one should be created once as a static constant and reused.
		super(name);
	}
}
