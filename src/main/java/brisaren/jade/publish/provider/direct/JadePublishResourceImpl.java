/*
 * Prints a document through Ghostscript in two runs. publish stores the document path under
 * ps.filename, and convertToPS runs the ps2write device to write an intermediate PostScript file
 * beside it. publish then points ps.filename at that file, so printPS sends it to ps.printer.name
 * with the device taken from device.name when one is given. The caller's Properties are changed
 * along the way, and the intermediate file is deleted after printing whether or not printing
 * succeeds.
 */
package brisaren.jade.publish.provider.direct;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeClassCastException;
import brisaren.jade.common.JadeConfigurationException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.gs.JadeGSFacade;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.provider.JadePublishResourceAbstract;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.url.JadeUrlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

public class JadePublishResourceImpl extends JadePublishResourceAbstract {

    /**
     * Keys read from the properties given to publish, convertToPS and printPS; publish overwrites
     * ps.filename itself before each of the two runs.
     */
    protected static final String DEVICE_NAME = "device.name";
    protected static final String PS_FILENAME = "ps.filename";
    protected static final String PS_PRINTER_NAME = "ps.printer.name";

    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
    }

    /**
     * Requires ps.filename to name an existing file. Writes a file with the same path and root
     * name but a .ps extension (the root name followed by _ps when the source already has a .ps
     * extension), and returns that path.
     */
    public final String convertToPS(Properties properties)
            throws JadeServiceLocatorException, JadeServiceActivatorException, NullPointerException,
            ClassCastException, JadeClassCastException, JadeConfigurationException, InterruptedException, IOException {
        // Initialisation
        Properties gsProperties = new Properties();

        // Génération du PS
        String filename = properties.getProperty(JadePublishResourceImpl.PS_FILENAME);
        if (!JadeFsFacade.exists(filename)) {
            throw new FileNotFoundException(
                    "Cannot publish document: [" + JadeUrlUtil.hidePassword(filename) + "] not found.");
        }
        gsProperties.setProperty("filename", filename);

        // The output keeps the folder and root name: /data/out/letter.pdf gives
        // /data/out/letter.ps, while /data/out/letter.PS (the match ignores case) gives
        // /data/out/letter_ps.ps, so the output path never equals the input path.
        String psFilename = JadeFilenameUtil.extractPath(filename) + "/"
                + JadeFilenameUtil.extractFilenameRoot(filename)
                + (filename.regionMatches(true, filename.length() - 3, ".ps", 0, 3) ? "_ps.ps" : ".ps");

        gsProperties.setProperty("output.file", psFilename);
        gsProperties.setProperty("device", "ps2write");
        JadeGSFacade.getInstance().gsExec(gsProperties);

        return psFilename;
    }

    /**
     * Nothing is prepared here; every setting is read from the properties on each call.
     */
    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties) throws JadeInitializationException {
    }

    public final void printPS(Properties properties)
            throws JadeServiceLocatorException, JadeServiceActivatorException, NullPointerException,
            ClassCastException, JadeClassCastException, JadeConfigurationException, InterruptedException, IOException {
        // Initialisation
        Properties gsProperties = new Properties();
        gsProperties.setProperty("device", "ps2write");
        String filename = properties.getProperty(JadePublishResourceImpl.PS_FILENAME);
        if (!JadeFsFacade.exists(filename)) {
            throw new FileNotFoundException(
                    "Cannot publish document: [" + JadeUrlUtil.hidePassword(filename) + "] not found.");
        }
        gsProperties.setProperty("filename", filename);

        // The printer receives the output: a file, whose folder is made when missing, or a Ghostscript
        // output such as %pipe%lpr.
        String printer = properties.getProperty(JadePublishResourceImpl.PS_PRINTER_NAME);
        // ps.printer.name must be present, because its value is used here without a null test.
        if (!printer.startsWith("%")) {
            // The parent of the absolute path is created, with any missing ancestors: for
            // out/print.ps relative to the working directory, the out folder is made, and an
            // existing folder is left as it is.
            new File(printer).getAbsoluteFile().getParentFile().mkdirs();
        }
        gsProperties.setProperty("output.file", printer);
        String deviceName = properties.getProperty(JadePublishResourceImpl.DEVICE_NAME);
        // A null or empty device.name keeps ps2write.
        if (!JadeStringUtil.isEmpty(deviceName)) {
            gsProperties.setProperty("device", deviceName);
        }
        JadeGSFacade.getInstance().gsExec(gsProperties);

    }

    @Override
    public void publish(JadePublishDocumentInfo docInfo, Properties properties) throws Exception {
        // Convertir le document en PostScript
        properties.setProperty(JadePublishResourceImpl.PS_FILENAME, docInfo.getCurrentPathName());
        // convertToPS reads ps.filename as its source; if it throws, the try block below is never
        // entered and no deletion is attempted.
        String psFilename = convertToPS(properties);

        // Publier
        properties.setProperty(JadePublishResourceImpl.PS_FILENAME, psFilename);

        try {
            printPS(properties);
        } finally {
            // Effacer le PS
            try {
                // Runs even when printPS throws; a failed delete is only logged, so any print
                // error is the exception that propagates.
                JadeFsFacade.delete(psFilename);
            } catch (Exception e) {
                JadeLogger.warn(this,
                        "Cannot delete PS file :" + JadeUrlUtil.hidePassword(psFilename) + " - Error : "
                                + e.toString());
            }
        }
    }

    /**
     * No state is held, so there is nothing to clear.
     */
    @Override
    public final void resetResource() {
    }
}
