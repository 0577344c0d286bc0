/*
 * Chaining step that packs the current file into a single-entry zip archive written beside it and
 * returns a copy of the document info pointing at the archive. Documents whose current extension
 * is already zip, in any case, pass through unchanged. The remove.uid property decides whether the
 * entry name keeps its UID suffix.
 */
package brisaren.jade.publish.provider.zip;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.zip.JadeZipUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.provider.JadePublishResourceChainingAbstract;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public final class JadePublishResourceImpl extends JadePublishResourceChainingAbstract {
    /**
     * Property key; Boolean.valueOf treats only true, in any case, as enabled, so a missing or
     * other value keeps the file name as is.
     */
    public static final String REMOVE_UID = "remove.uid";

    private static final String ZIP_EXTENSION = "zip";

    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
    }

    @Override
    public JadePublishDocumentInfo _processDocument(JadePublishDocumentInfo documentInfo, Properties properties)
            throws Exception {
        if (!ZIP_EXTENSION.equalsIgnoreCase(documentInfo.getCurrentFileExtension())) {
            InputStream input = null;
            OutputStream output = null;
            try {
                input = new FileInputStream(documentInfo.getCurrentPathName());
                // The archive path is the current path with its extension replaced by zip;
                // FileOutputStream overwrites any file already there.
                String zipPathName = JadeFilenameUtil.replaceExtension(documentInfo.getCurrentPathName(),
                        ZIP_EXTENSION);
                output = new FileOutputStream(zipPathName);
                String filename = documentInfo.getCurrentFileName();
                if (Boolean.valueOf(properties.getProperty(REMOVE_UID)).booleanValue()) {
                    filename = JadeFilenameUtil.removeFilenameSuffixUID(filename);
                }
                JadeZipUtil.zip(output, filename, input);
                // A copy is returned so the caller's document info still refers to the unzipped
                // source file.
                JadePublishDocumentInfo zipDocumentInfo = documentInfo.createCopy();
                zipDocumentInfo.setCurrentPathName(zipPathName);
                return zipDocumentInfo;
            } finally {
                // An input close failure is only reported, so the output stream still gets closed;
                // an output close failure propagates to the caller.
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(this, "_processDocument()", e);
                    }
                }
                if (output != null) {
                    output.close();
                }
            }
        }
        return documentInfo;
    }
}
