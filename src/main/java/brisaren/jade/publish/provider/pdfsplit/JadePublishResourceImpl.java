/*
 * Splits a multi-page PDF into two PDFs according to the page counts of the document's children,
 * then passes each non-empty result to a configured next resource. initialize reads the page
 * threshold, the required next resource name and optional base names for the two outputs. publish
 * reads the current file and walks the children in order. It copies each child's pages to the
 * lower output when the child has no more than maxPages pages and to the upper output otherwise,
 * then forwards each output with its own copy of the document info. Files whose name lacks the
 * .pdf ending, and single-page PDFs, are forwarded unchanged, and the next resource is looked up
 * lazily by name and cached until resetResource.
 */
package brisaren.jade.publish.provider.pdfsplit;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PRAcroForm;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.provider.JadePublishResource;
import brisaren.jade.publish.provider.JadePublishResourceAbstract;
import brisaren.jade.publish.provider.JadePublishResourceLocator;
import brisaren.jade.publish.server.JadePublishServer;
import brisaren.jade.url.JadeUrlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

public final class JadePublishResourceImpl extends JadePublishResourceAbstract {

    private static final int DEFAULT_MAX_PAGES = 1;

    private static final String EXTENSION_PDF = ".pdf";

    private static final String LOWER_FILENAME = "lower.filename";

    private static final String MAX_PAGES = "max.pages";

    private static final String NEXT_RESOURCE = "next.resource";

    private static final String UPPER_FILENAME = "upper.filename";

    /**
     * Child page-count threshold: a child with at most this many pages goes to the lower output, a
     * longer one to the upper output. With the default 1, single-page children are separated from
     * all longer ones.
     */
    private int maxPages = DEFAULT_MAX_PAGES;

    /**
     * Optional base name for the lower output; when blank, publish derives the lower name from the
     * current path name instead.
     */
    private String lowerFilename = null;

    /**
     * Cached result of the locator lookup; null until first use and again after resetResource.
     */
    private JadePublishResource nextResource = null;

    private String nextResourceName = null;

    private String upperFilename = null;

    public JadePublishResourceImpl(String name) {
        super(name);
    }

    protected final String getLowerFilename() {
        return lowerFilename;
    }

    public int getMaxPages() {
        return maxPages;
    }

    /**
     * Resolves the next resource by name on the first call and keeps it, so the locator is
     * consulted once per configuration. A name the locator does not know raises a JadeException
     * when publishing, not during initialize, which only checks that the name is not blank.
     */
    protected final JadePublishResource getNextResource() throws JadeException {
        if (nextResource == null) {
            nextResource = JadePublishResourceLocator.getInstance().getResource(getNextResourceName());

            if (nextResource == null) {
                throw new JadeException("Configuration error: resource '" + getNextResourceName()
                        + "' not found)");
            }
        }

        return nextResource;
    }

    protected final String getNextResourceName() {
        return nextResourceName;
    }

    protected final String getUpperFilename() {
        return upperFilename;
    }

    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties)
        throws JadeInitializationException {
        // The threshold is optional; DEFAULT_MAX_PAGES is the default handed to parseInt.
        maxPages = JadeStringUtil.parseInt(properties.getProperty(JadePublishResourceImpl.MAX_PAGES),
                JadePublishResourceImpl.DEFAULT_MAX_PAGES);

        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - " + JadePublishResourceImpl.MAX_PAGES + "=" + getMaxPages());
        }

        nextResourceName = properties.getProperty(JadePublishResourceImpl.NEXT_RESOURCE);

        // The next resource name is the one mandatory setting, because publish forwards every file
        // to it; a blank value fails initialization here.
        if (JadeStringUtil.isBlank(getNextResourceName())) {
            throw new JadeInitializationException("Configuration error: no next resource defined in the "
                    + "configuration (property '" + JadePublishResourceImpl.NEXT_RESOURCE + "' is missing)");
        }

        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - " + JadePublishResourceImpl.NEXT_RESOURCE + "=" + getNextResourceName());
        }

        // Both file name bases are optional and may stay null; publish treats blank the same as
        // absent.
        lowerFilename = properties.getProperty(JadePublishResourceImpl.LOWER_FILENAME);

        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - " + JadePublishResourceImpl.LOWER_FILENAME + "=" + getLowerFilename());
        }

        upperFilename = properties.getProperty(JadePublishResourceImpl.UPPER_FILENAME);

        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - " + JadePublishResourceImpl.UPPER_FILENAME + "=" + getUpperFilename());
        }
    }

    @Override
    @SuppressWarnings("resource")
    public void publish(JadePublishDocumentInfo docInfo, Properties parameters) throws Exception {
        // Only files whose current name ends in .pdf are split; anything else takes the else
        // branch at the end and is forwarded untouched.
        if (JadeStringUtil.endsWith(docInfo.getCurrentFileName(), JadePublishResourceImpl.EXTENSION_PDF, true)) {
            PdfReader reader = new PdfReader(docInfo.getCurrentPathName());

            // Turns named destinations into explicit page destinations before any page is imported
            // into the two copies.
            reader.consolidateNamedDestinations();

            int nbPages = reader.getNumberOfPages();
            // A one-page PDF cannot be split, so the original document info goes to the next
            // resource as is. A reader reporting zero pages matches neither branch and nothing is
            // published.
            if (nbPages == 1) {
                getNextResource().publish(docInfo);
            } else if (nbPages > 1) {
                String lowerFilename = null;
                String upperFilename = null;

                // With a configured base, the lower name is the normalized directory of the
                // current file followed by the base name plus the current file's extension, passed
                // through the UID-suffix call. For example, base short with current file
                // report.pdf yields a name built from short.pdf in the same directory.
                if (!JadeStringUtil.isBlank(getLowerFilename())) {
                    lowerFilename = JadeFilenameUtil.normalizePathRoot(docInfo.getCurrentFilePath())
                            + JadeFilenameUtil.addOrReplaceFilenameSuffixUID(getLowerFilename()
                                    + JadeFilenameUtil.getSystemExtensionSeparator()
                                    + JadeFilenameUtil.extractFilenameExtension(docInfo.getCurrentFileName()));

                    if (JadePublishServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "Lower file renamed to: "
                                + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()));
                    }

                } else {
                    // Without a base, the name is derived from the whole current path name through
                    // the same UID-suffix call.
                    lowerFilename = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(docInfo.getCurrentPathName());
                }

                if (!JadeStringUtil.isBlank(getUpperFilename())) {
                    upperFilename = JadeFilenameUtil.normalizePathRoot(docInfo.getCurrentFilePath())
                            + JadeFilenameUtil.addOrReplaceFilenameSuffixUID(getUpperFilename()
                                    + JadeFilenameUtil.getSystemExtensionSeparator()
                                    + JadeFilenameUtil.extractFilenameExtension(docInfo.getCurrentFileName()));

                    if (JadePublishServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "Upper file renamed to: "
                                + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()));
                    }

                } else {
                    upperFilename = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(docInfo.getCurrentPathName());
                }


                Document document = null;
                Exception closeException = null;
                FileOutputStream lowerOutput = null;
                FileOutputStream upperOutput = null;
                PdfCopy lowerWriter = null;
                PdfCopy upperWriter = null;

                // Each side gets its own copy of the document info with no children. The loop adds
                // back only the children copied to that side, so the forwarded info describes only
                // that file, and the page counter later decides whether the side is published or
                // deleted.
                JadePublishDocumentInfo lowerDocumentInfo = docInfo.createCopy();
                lowerDocumentInfo.getChildren().clear();
                int lowerNumberOfPages = 0;

                JadePublishDocumentInfo upperDocumentInfo = docInfo.createCopy();
                upperDocumentInfo.getChildren().clear();
                int upperNumberOfPages = 0;

                try {
                    // Both copies share one Document, sized from the first page with its rotation
                    // applied.
                    document = new Document(reader.getPageSizeWithRotation(1));

                    lowerOutput = new FileOutputStream(lowerFilename);
                    lowerWriter = new PdfCopy(document, lowerOutput);

                    upperOutput = new FileOutputStream(upperFilename);
                    upperWriter = new PdfCopy(document, upperOutput);

                    // Both writers were attached before this call, so opening the shared document
                    // opens both of them; the order matters.
                    document.open();

                    PdfImportedPage importedPage;
                    PRAcroForm form;

                    // Source pages are consumed strictly in order through one counter shared by
                    // both outputs. The children are therefore expected to list their pages in
                    // document order, with page counts adding up to no more than the PDF's.
                    // Example with maxPages 1 and children of 1, 3 and 1 pages: page 1 goes lower,
                    // pages 2 to 4 upper and page 5 lower, giving 2 lower pages and 3 upper pages.
                    int currentPage = 1;
                    for (JadePublishDocumentInfo child : docInfo.getChildren()) {
                        if (child.getNumberOfPages() <= getMaxPages()) {
                            for (int i = 0; i < child.getNumberOfPages(); i++) {
                                importedPage = lowerWriter.getImportedPage(reader, currentPage++);
                                lowerWriter.addPage(importedPage);
                                lowerOutput.flush();

                                form = reader.getAcroForm();
                                if (form != null) {
                                    lowerWriter.copyAcroForm(reader);
                                }
                            }

                            lowerDocumentInfo.addChild(child);
                            lowerNumberOfPages += child.getNumberOfPages();
                        } else {
                            for (int i = 0; i < child.getNumberOfPages(); i++) {
                                importedPage = upperWriter.getImportedPage(reader, currentPage++);
                                upperWriter.addPage(importedPage);
                                upperOutput.flush();

                                form = reader.getAcroForm();
                                if (form != null) {
                                    upperWriter.copyAcroForm(reader);
                                }
                            }

                            upperDocumentInfo.addChild(child);
                            upperNumberOfPages += child.getNumberOfPages();
                        }
                    }
                } finally {
                    // The document is closed first so both writers finish their output before the
                    // streams are closed. A writer without pages cannot be closed and would stop the
                    // document's close, so when one side is empty only the other writer is closed.
                    // Each close has its own try, so one failure does not skip the others.
                    if (document != null) {
                        try {
                            if ((lowerNumberOfPages > 0) && (upperNumberOfPages > 0)) {
                                document.close();
                            } else if (lowerNumberOfPages > 0) {
                                lowerWriter.close();
                            } else if (upperNumberOfPages > 0) {
                                upperWriter.close();
                            }
                        } catch (Exception e) {
                            closeException = e;
                            JadeCodingUtil.catchException(this, "publish", e);
                        }
                    }

                    if (lowerOutput != null) {
                        try {
                            lowerOutput.close();
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(this, "publish", e);
                        }
                    }

                    if (upperOutput != null) {
                        try {
                            upperOutput.close();
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(this, "publish", e);
                        }
                    }
                }

                // Only a failure while closing the document or a writer stops publishing. Failures
                // closing the streams are logged, and the outputs are still forwarded.
                if (closeException != null) {
                    throw closeException;
                }

                // An output that received no pages is deleted and not forwarded, so a
                // split where every child lands on one side publishes a single file.
                if (lowerNumberOfPages > 0) {
                    // The forwarded info points at the split file in place of the source; publish
                    // does not remove the source file itself.
                    lowerDocumentInfo.setCurrentPathName(lowerFilename);

                    getNextResource().publish(lowerDocumentInfo);
                } else {
                    // The empty side's file was still created when its stream was opened, so it is
                    // removed here.
                    new File(lowerFilename).delete();
                }

                if (upperNumberOfPages > 0) {
                    upperDocumentInfo.setCurrentPathName(upperFilename);

                    getNextResource().publish(upperDocumentInfo);
                } else {
                    new File(upperFilename).delete();
                }
            }
        } else {
            // As in the single-page case, the document info is forwarded without the parameters
            // argument.
            getNextResource().publish(docInfo);
        }
    }

    @Override
    public void resetResource() {
        // Clearing both the cached resource and its name makes the next initialize and publish
        // resolve the next resource afresh.
        maxPages = JadePublishResourceImpl.DEFAULT_MAX_PAGES;
        nextResource = null;
        nextResourceName = null;
    }
}
