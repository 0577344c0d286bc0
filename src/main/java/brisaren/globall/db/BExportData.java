/*
 * Writes the entities of a BManager through an exporter chosen by class name, either to an HTTP
 * response or to any output stream. The response variant lets an exporter set HTTP parameters from
 * the manager's base class name, then hands over to the stream variant. The stream variant loads
 * up to MAX_NUMBER entities if the manager is not yet loaded. It then turns each entity into a
 * value object and writes one line of its property values, preceded once by a header line of
 * property names taken from the first non-null entity.
 */
package brisaren.globall.db;

import brisaren.globall.export.BExporterCSV;
import brisaren.globall.export.BExporterFactory;
import brisaren.globall.export.BExporterHTML;
import brisaren.globall.export.BIExporter;
import brisaren.globall.shared.BrisarenValueObject;
import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.log.JadeLogger;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * 
 * <H1>Description</H1>
 * 
 * 
 *         Exporte les données d'un manager en appelant les librairie d'export Une instance est défini exporter (CSV, HTML..)
 * 
 */
public final class BExportData {

    /**
     * Un exporteur CSV
     */
    public static final String EXPORTER_CSV = BExporterCSV.class.getName();
    /**
     * Un exporteur HTML<br>
     */
    public static final String EXPORTER_HTML = BExporterHTML.class.getName();

    /**
     * Nombre max d'entité à rechercher
     */
    private static final int MAX_NUMBER = 1000;
    /**
     * la description d'une valeur non disponible
     */
    private static final String NOT_AVAILABLE = "N/A";
    /**
     * Instance unique
     */
    private static BExportData singleton = new BExportData();

    /**
     * static : getInstance
     * 
     * @return BExportData
     */
    public static BExportData getInstance() {
        return singleton;
    }

    /**
     * Constructeur privé
     */
    private BExportData() {
    }

    public void exportManager(final BManager manager, final HttpServletResponse response, final String exporterName)
            throws Exception {

        BIExporter exporter = BExporterFactory.getExporter(exporterName);
        // This exporter only sets the response parameters; the stream variant asks the factory
        // again for the exporter that writes the data.
        exporter.setHttpParameters(JadeClassUtil.getBaseClassName(manager.getClass()), response);
        exportManager(manager, response.getOutputStream(), exporterName);
    }

    public void exportManager(final BManager manager, final OutputStream output, final String exporterName)
            throws Exception {
        if (manager == null) {
            JadeLogger.warn(this, "Nothing to export (manager is NULL)");
            throw new Exception("Nothing to export (manager is NULL)");
        }

        // les enregistrements
        if (!manager.isLoaded()) {
            // Only a manager not yet loaded is queried, and then for at most 1000 entities.
            manager.find(MAX_NUMBER);
        }

        // getty exporter
        BIExporter exporter = BExporterFactory.getExporter(exporterName);
        exporter.startDocument(output);
        boolean fistLine = true;
        for (Iterator managerIterator = manager.iterator(); managerIterator.hasNext();) {
            BEntity entity = (BEntity) managerIterator.next();
            if (entity != null) {
                BrisarenValueObject vo = entity.toValueObject();

                List labels = null;
                if (fistLine) {
                    labels = new LinkedList();
                }
                List values = new LinkedList();

                // Columns follow the iteration order of each value object's property map; labels
                // come from the first entity only, so later lines rely on the same order.
                Map properties = vo.getProperties();
                for (Iterator iter = properties.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry element = (Map.Entry) iter.next();
                    String key = (String) element.getKey();
                    // propriétés techniques exclues de l'export
                    if (!key.equalsIgnoreCase("collection") && !key.equalsIgnoreCase("message")
                            && !key.equalsIgnoreCase("msgtype") && !key.equalsIgnoreCase("alternatekey")
                            && !key.equalsIgnoreCase("session") && !key.equalsIgnoreCase("warnings")) {
                        if (fistLine) {
                            labels.add(key);
                        }
                        // getty label
                        Object value = element.getValue();
                        if (value == null) {
                            // A null property is written as N/A, so every line keeps one value per
                            // column.
                            value = NOT_AVAILABLE;
                        }
                        values.add(value);
                    }
                }
                if (fistLine) {
                    exporter.writeHeaderLine(output, labels);
                }
                exporter.writeLine(output, values);
                // Cleared only after a non-null entity, so a null entry never consumes the header
                // line.
                fistLine = false;
            }
        }
        // Also runs for an empty manager, so the exporter still gets startDocument and
        // endDocument, with no header line in between.
        exporter.endDocument(output);
    }
}
