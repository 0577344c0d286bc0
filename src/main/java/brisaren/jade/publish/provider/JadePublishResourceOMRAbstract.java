/*
 * Abstract publishing step that works out, page by page, where OMR breaks fall in a document whose
 * extension is pdf or starts with "gb", then hands that map to the subclass's _addCode. initialize
 * must run first, since it reads the optional break property and landscape.rotation.
 * _processDocument makes one boolean per page and always marks the last sheet. It then marks more
 * breaks after every child document, or only where the chosen child property changes. The document
 * info is returned as received.
 */
package brisaren.jade.publish.provider;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.url.JadeUrlUtil;

import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

public abstract class JadePublishResourceOMRAbstract extends JadePublishResourceChainingAbstract {

    private static final String LANDSCAPE_ROTATION = "landscape.rotation";
    private static final String PROPERTY = "property";
    /**
     * Passed straight to _addCode; set from landscape.rotation, defaulting to false.
     */
    private boolean landscapeRotation = false;

    /**
     * Child document property whose value changes decide breaks; blank means a break after every
     * child.
     */
    private String property = null;

    public JadePublishResourceOMRAbstract(String resourceName) {
        super(resourceName);
    }

    /**
     * Subclass hook: gets the current path, one break flag per page (index 0 is page 1), the
     * duplex flag and the rotation setting.
     */
    protected abstract void _addCode(String pathname, boolean[] breaksOMR, boolean duplex, boolean landscapeRotation)
            throws Exception;

    @Override
    public final JadePublishDocumentInfo _processDocument(JadePublishDocumentInfo docInfo, Properties properties)
            throws Exception {
        if ("pdf".equalsIgnoreCase(JadeFilenameUtil.extractFilenameExtension(docInfo.getOriginalFileName()))
                || JadeStringUtil.startsWith(JadeFilenameUtil.extractFilenameExtension(docInfo.getOriginalFileName()),
                        "gb", true)) {
            boolean breaksOMR[] = new boolean[docInfo.getNumberOfPages()];
            for (int i = 0; i < docInfo.getNumberOfPages(); i++) {
                breaksOMR[i] = false;
            }
            // the last sheet always ends with a break (in duplex, the break is on the front side)
            if (docInfo.getDuplex() && ((docInfo.getNumberOfPages() % 2) == 0)) {
                // Example: duplex with 4 pages marks index 2, page 3, the front of the second
                // sheet; duplex with 5 pages falls to the else branch and marks index 4.
                breaksOMR[docInfo.getNumberOfPages() - 2] = true;
            } else {
                breaksOMR[docInfo.getNumberOfPages() - 1] = true;
            }
            if (docInfo.getChildren() != null) {
                if (isVerbose()) {
                    JadeLogger.info(this, "looking for OMR breaks in: "
                            + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()));
                }
                // currentPage is the zero-based index of the last page of the children seen so
                // far, so it starts at -1; currentCount is the latest child's page count.
                int currentPage = -1;
                int currentCount = 0;
                String currentValue = null;
                for (JadePublishDocumentInfo child : docInfo.getChildren()) {
                    // The previous child's end page and size are kept because, in property mode,
                    // the break goes on the previous child once the new child shows a different
                    // value.
                    int lastPage = currentPage;
                    int lastCount = currentCount;
                    currentPage += child.getNumberOfPages();
                    currentCount = child.getNumberOfPages();
                    if (!JadeStringUtil.isBlank(getProperty())) {
                        // break only when the property value changes between children
                        String lastValue = currentValue;
                        currentValue = child.getDocumentProperty(getProperty());
                        if (!JadeStringUtil.equals(currentValue, lastValue, true)) {
                            // Skipped for the first child, whose lastPage is still -1, so the
                            // first value never adds a break.
                            if (lastPage >= 0) {
                                if (docInfo.getDuplex() && ((lastCount % 2) == 0)) {
                                    breaksOMR[lastPage - 1] = true;
                                } else {
                                    breaksOMR[lastPage] = true;
                                }
                                if (isVerbose()) {
                                    JadeLogger.info(this, "-> page #" + (lastPage + 1));
                                }
                            }
                        }
                    } else {
                        // Example: duplex, children of 3 and 2 pages: the first ends at index 2
                        // with an odd count, so index 2 is marked; the second ends at index 4 with
                        // an even count, so index 3, its front side, is marked.
                        if (docInfo.getDuplex() && ((child.getNumberOfPages() % 2) == 0)) {
                            breaksOMR[currentPage - 1] = true;
                        } else {
                            breaksOMR[currentPage] = true;
                        }
                    }
                }
            }
            if (isVerbose()) {
                JadeLogger.info(this, "adding OMR code to: "
                        + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()));
            }
            _addCode(docInfo.getCurrentPathName(), breaksOMR, docInfo.getDuplex(), isLandscapeRotation());
            if (isVerbose()) {
                JadeLogger.info(this, "OMR code added to: "
                        + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()));
            }
        }
        return docInfo;
    }

    public final String getProperty() {
        return property;
    }

    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties) throws JadeInitializationException {
        super.initialize(properties, extendedProperties);
        setProperty(properties.getProperty(PROPERTY));
        if (JadeStringUtil.isBlank(getProperty())) {
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "      - no break property set: breaks on each child document");
            }
        } else {
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "      - property = " + getProperty());
            }
        }
        setLandscapeRotation(JadeStringUtil.parseBoolean(properties.getProperty(LANDSCAPE_ROTATION), false));
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "      - landscape.rotation = " + isLandscapeRotation());
        }
    }

    public final boolean isLandscapeRotation() {
        return landscapeRotation;
    }

    public final void setLandscapeRotation(boolean landscapeRotation) {
        this.landscapeRotation = landscapeRotation;
    }

    public final void setProperty(String property) {
        this.property = property;
    }

}
