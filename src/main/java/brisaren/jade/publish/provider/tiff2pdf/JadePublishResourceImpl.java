/*
 * Chaining step that turns TIFF documents into PDF. When the original file name ends in tif or
 * tiff, ignoring case, JadePdfUtil converts the current file and the same document info is
 * repointed at the generated PDF. Any other document is returned untouched.
 */
package brisaren.jade.publish.provider.tiff2pdf;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.pdf.JadePdfUtil;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.provider.JadePublishResourceChainingAbstract;

import java.util.Properties;

public final class JadePublishResourceImpl extends JadePublishResourceChainingAbstract {
    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
    }

    @Override
    public JadePublishDocumentInfo _processDocument(JadePublishDocumentInfo documentInfo, Properties properties)
            throws Exception {
        // The original file name decides, not the current path, so a file an earlier step renamed
        // is still judged by its first extension.
        String fileExtension = JadeFilenameUtil.extractFilenameExtension(documentInfo.getOriginalFileName());
        if ("tif".equalsIgnoreCase(fileExtension) || "tiff".equalsIgnoreCase(fileExtension)) {
            String generatedPdfName = JadePdfUtil.convertTiffToPDF(documentInfo.getCurrentPathName());
            documentInfo.setCurrentPathName(generatedPdfName);
            if (isVerbose()) {
                JadeLogger.info(this, "file converted from TIFF to PDF: " + documentInfo.getCurrentPathName());
            }
        }
        return documentInfo;
    }
}
