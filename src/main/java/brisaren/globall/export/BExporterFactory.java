/*
 * Hands out exporters by fully qualified class name. Each one is created by reflection on first
 * request and kept in a static map, so later requests for that name get the same instance.
 */
package brisaren.globall.export;

import java.util.HashMap;
import java.util.Map;

public final class BExporterFactory {

    private static void exporterLoaded(BIExporter exporter) {
        // The key is getName(), which for BExporterAbstract subclasses equals the class name
        // passed to getExporter.
        if (!getExporters().containsKey(exporter.getName())) {
            getExporters().put(exporter.getName(), exporter);
        }
    }

    public static BIExporter getExporter(String exporterName) throws Exception {
        BIExporter exporter = (BIExporter) getExporters().get(exporterName);
        if (exporter == null) {
            // The class needs a no-argument constructor and must implement BIExporter, or the
            // reflective call or the cast throws to the caller.
            exporter = (BIExporter) Class.forName(exporterName).newInstance();
            exporterLoaded(exporter);
        }
        return exporter;
    }

    private static Map exporters = new HashMap();

    private static Map getExporters() {
        return exporters;
    }

    private BExporterFactory() {
        super();
    }
}
