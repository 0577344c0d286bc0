/*
 * Exports all print objects in the inherited list as one document to a stream supplied by the
 * caller. It picks a PDF or XLS exporter from the code of the requested document type. The print
 * list, the stream and the type-specific options are first set as parameters on this exporter.
 * They are then handed to a newly created exporter, which performs the export.
 */
package brisaren.framework.printing.itext.export;

import brisaren.framework.printing.itext.exception.FWIException;
import brisaren.jade.common.Jade;

import java.io.OutputStream;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;

/**
 * Class utilisé pour de compiler les divers documents en un seul <br>
 * Utilisation : Prendre l'outputStream d'un response pour pouvoir le lancer
 * directement depuis une JSP
 */
@Deprecated
public class FWIBatchExporter extends FWIAbstractExporter {
    public FWIBatchExporter() {
        super();
    }

    public FWIBatchExporter(FWIAbstractExporter linkedExporter) throws FWIException {
        super(linkedExporter);
    }

    /**
     * Any failure reaches the caller wrapped in a new FWIException, including the FWIException
     * raised for an empty list.
     */
    public final void createOutputBatch(OutputStream oStream) throws FWIException {
        try {
            if (size() == 0) {
                throw new FWIException("La liste d'impression est vide");
            }
            // Charge la liste pour l'exportater
            super.setParameter(JRExporterParameter.JASPER_PRINT_LIST, getList());
            // Définition du stream en sortie
            super.setParameter(JRExporterParameter.OUTPUT_STREAM, oStream);
            // Commencer l'export
            JRAbstractExporter expo;
            // Code 0 selects PDF and code 3 selects XLS; any other code raises a JRException,
            // which is then wrapped.
            switch (getTypeRequested().getType()) {
                case 0: // PDF
                    expo = new FWIPdfExporter();
                    try {
                        // The watermark is optional: any exception while reading Jade's home dir
                        // or setting the parameter is ignored, and the image file's existence is
                        // not checked here.
                        String path = Jade.getInstance().getHomeDir() + "images/watermark.jpg";
                        super.setParameter(FWIExporterParameter.WATERMARK_FILE, path);
                    } catch (Exception e) {
                        // le filigrane est facultatif
                    }
                    break;
                case 3: // XLS
                    // All three XLS options are turned off before the delegate exporter is
                    // created.
                    super.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
                    super.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.FALSE);
                    super.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
                    expo = new JRXlsExporter();
                    break;
                default:
                    throw new JRException("The type requested is not supported");
            }
            // The delegate gets this exporter's parameters, so every parameter must be set before
            // this line.
            expo.setParameters(super.getParameters());
            expo.exportReport();
        } catch (Exception _e) {
            throw new FWIException(_e);
        }
    }

    @Override
    public final void exportReport(OutputStream oStream) throws FWIException {
        try {
            createOutputBatch(oStream);
        } catch (Exception _e) {
            throw new FWIException(_e);
        }
    }
}
