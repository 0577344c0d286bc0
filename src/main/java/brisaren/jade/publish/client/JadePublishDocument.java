/*
 * Pairs a document path with a new publish job definition whose document info receives the file
 * name, the normalized path and, for paths ending in ".pdf", the page count read with PdfReader.
 */
package brisaren.jade.publish.client;

import com.lowagie.text.pdf.PdfReader;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.message.JadePublishJobDefinition;

import java.io.IOException;

public final class JadePublishDocument {
    private static final String PDF_SUFFIX = ".pdf";
    private String documentLocation = null;
    private JadePublishJobDefinition publishJobDefinition = null;

    public JadePublishDocument(String documentLocation, JadePublishDocumentInfo docInfo) throws IOException {
        super();
        this.documentLocation = documentLocation;
        publishJobDefinition = new JadePublishJobDefinition();
        publishJobDefinition.setDocumentInfo(docInfo);
        // The passed docInfo itself is updated and shared with the job definition, so the caller
        // sees these changes.
        docInfo.setOriginalFileName(JadeFilenameUtil.extractFilename(documentLocation));
        docInfo.setCurrentPathName(JadeFilenameUtil.normalizePathSeparators(documentLocation));

        // Only ".pdf" paths are opened; any failure while reading goes to catchException, so the
        // constructor still completes with the page count left as it was.
        if ((getDocumentLocation() != null) && JadeStringUtil.endsWith(getDocumentLocation(), JadePublishDocument.PDF_SUFFIX, true)) {
            PdfReader reader = null;
            try {
                reader = new PdfReader(documentLocation);
                getPublishJobDefinition().getDocumentInfo().setNumberOfPages(reader.getNumberOfPages());
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "JadePublishDocument()", e);
            }
        }
    }

    public String getDocumentLocation() {
        return documentLocation;
    }

    public JadePublishJobDefinition getPublishJobDefinition() {
        return publishJobDefinition;
    }

    public void setDocumentLocation(String string) {
        documentLocation = string;
    }

    public void setPublishJobDefinition(JadePublishJobDefinition definition) {
        publishJobDefinition = definition;
    }
}
