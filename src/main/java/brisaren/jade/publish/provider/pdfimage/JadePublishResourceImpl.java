package brisaren.jade.publish.provider.pdfimage;

import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.provider.JadePublishResourceChainingAbstract;
import brisaren.jade.url.JadeUrlUtil;

import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * This resource reads information about an image from the
 * configuration file, and merges the image with a PDF document.
 * 
 */
public final class JadePublishResourceImpl extends JadePublishResourceChainingAbstract {

    private static final String ADD = "add";
    private static final String CENTIMETERS_FROM_BOTTOM = "cm.from.bottom";
    private static final String CENTIMETERS_FROM_LEFT = "cm.from.left";
    private static final String CENTIMETERS_FROM_RIGHT = "cm.from.right";
    private static final String CENTIMETERS_FROM_TOP = "cm.from.top";
    private static final String CENTIMETERS_HEIGHT = "cm.height";
    private static final String CENTIMETERS_WIDTH = "cm.width";
    private static final String FILENAME = "filename";
    private static final String FULL_PAGE = "full.page";

    /**
     * PDF points per centimetre, close to 72 / 2.54 = 28.35. For example, 2 cm gives 56.8 points.
     */
    private static final float UNIT = 28.4F; // 28.4 UNIT in ONE CENTIMETERS

    /** Liste d'objet de type 'JadePublishResourceImage'. */
    private List<JadePublishResourceImage> imageList = new LinkedList<JadePublishResourceImage>();

    /**
     * Constructeur pour JadePublishResourceImpl.
     * 
     * @param resourceName name of my resource
     */
    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
    }

    /**
     * Continue a chain of operations. The next resource in the chain
     * could decide to "move" or "copy" the document to a printer, a
     * printer directory in the network, the publish directory, etc.
     * Canceling the execution of this method means that the operation
     * will be stopped.
     * @param docInfo initial document information
     * @param properties configuration of my user (merged)
     * @throws Exception
     */
    @Override
    public JadePublishDocumentInfo _processDocument(JadePublishDocumentInfo docInfo, Properties properties)
            throws Exception {
        // Images are added only when the original file name ends in "pdf" (any case) and at least
        // one image is configured. Otherwise docInfo is returned untouched.
        if ("pdf".equalsIgnoreCase(JadeFilenameUtil.extractFilenameExtension(docInfo.getOriginalFileName()))
                && (getImageList().size() > 0)) {
            // Create a reader for the input PDF
            PdfReader reader = new PdfReader(docInfo.getCurrentPathName());
            // Output goes to a sibling ".yyy" file because the reader still reads the current
            // file. It replaces that file only after the stamper is closed.
            String tempFilename = docInfo.getCurrentPathName() + ".yyy";
            // Prepare the output file
            PdfStamper stamp = null;
            try {
                int pages = reader.getNumberOfPages();
                stamp = new PdfStamper(reader, new FileOutputStream(tempFilename));
                // i is incremented before use, so pages are numbered from 1, as iText expects.
                int i = 0;
                // Children are taken in order, each spanning its own page count. For example,
                // children of 2 and 3 pages cover pages 1-2 and 3-5.
                JadePublishDocumentInfo currentChild = null;
                int currentChildIndex = 0;
                int currentChildPage = 0;
                if (docInfo.getChildren().size() > 0) {
                    currentChild = docInfo.getChildren().get(currentChildIndex);
                }
                while (i < pages) {
                    // increase counter
                    i++;
                    // add images to body
                    for (JadePublishResourceImage imageResource : getImageList()) {
                        // Valid filename?
                        if (!JadeStringUtil.isBlank(imageResource.getFilename())) {
                            Image image = null;
                            try {
                                // The image is loaded once per entry on every page. The name is
                                // tried as given, then prefixed with the home directory. A second
                                // failure is logged and rethrown, which aborts the whole document.
                                image = Image.getInstance(imageResource.getFilename());
                            } catch (Exception e) {
                                try {
                                    image = Image.getInstance(Jade.getInstance().getHomeDir()
                                            + imageResource.getFilename());
                                } catch (Exception e1) {
                                    JadeLogger.warn(this, "Image file not found: " + imageResource.getFilename());
                                    throw e1;
                                }
                            }
                            // height
                            float height = image.height();
                            // A zero or negative configured size keeps the image's native size in
                            // points.
                            if (imageResource.getCentimetersHeight() > 0) {
                                height = imageResource.getCentimetersHeight() * UNIT;
                            }
                            // width
                            float width = image.width();
                            if (imageResource.getCentimetersWidth() > 0) {
                                width = imageResource.getCentimetersWidth() * UNIT;
                            }
                            // position on the page
                            Rectangle pageSize = reader.getPageSizeWithRotation(i);
                            // Left 0 means "measure from the right": the image's right edge lies
                            // cmFromRight * UNIT from the page's, so its lower-left x is page right -
                            // cmFromRight * UNIT - width. For example, 595 - 3 * 28.4 - 113.6 = 396.2
                            // for an image 4 cm wide on a page 595 points wide. Top is measured the
                            // same way, to the image's top edge.
                            float left = imageResource.getCentimetersFromLeft() * UNIT;
                            if (left == 0) {
                                left = pageSize.right() - imageResource.getCentimetersFromRight() * UNIT - width;
                            }
                            float bottom = imageResource.getCentimetersFromBottom() * UNIT;
                            if (bottom == 0) {
                                bottom = pageSize.top() - imageResource.getCentimetersFromTop() * UNIT - height;
                            }
                            // full page?
                            if (imageResource.getFullPage()) {
                                left = 0;
                                bottom = 0;
                                height = pageSize.top();
                                width = pageSize.right();
                            }
                            // Add the image to each page of the new PDF file
                            PdfContentByte cb = stamp.getOverContent(i);
                            // The matrix (width, 0, 0, height, left, bottom) scales the image to
                            // width x height points and puts its lower-left corner at (left,
                            // bottom).
                            cb.addImage(image, width, 0, 0, height, left, bottom);
                        }
                    }
                    // Process children?
                    if (currentChild != null) {
                        currentChildPage++;
                        if (currentChildPage >= currentChild.getNumberOfPages()) {
                            currentChildIndex++;
                            currentChildPage = 0;
                            if (currentChildIndex < docInfo.getChildren().size()) {
                                currentChild = docInfo.getChildren().get(currentChildIndex);
                            } else {
                                currentChild = null;
                            }
                        }
                    }
                } // end while
                // Closing
                stamp.close();
                stamp = null;
                // Clean and rename temporary file
                JadeFsFacade.delete(docInfo.getCurrentPathName());
                // Rename receives only the file name, so the stamped file takes the original's
                // name in the same folder.
                JadeFsFacade.rename(tempFilename, JadeFilenameUtil.extractFilename(docInfo.getCurrentPathName()));
                if (isVerbose()) {
                    JadeLogger.info(this, "images added to: " + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()));
                }
            } finally {
                // Reached with stamp non-null only when an exception occurred before the normal
                // close. This releases the output stream.
                if (stamp != null) {
                    stamp.close();
                }
            }
        } // end if
        return docInfo;
    }

    /**
     * getter for attribute imageList
     * 
     * @return imageList value
     */
    public List<JadePublishResourceImage> getImageList() {
        return imageList;
    }

    /**
     * De-serialize my resource.
     * Read the images to add from the configuration file
     * @param properties comming from the configuration file.
     * @param extendedProperties comming from the configuration file.
     * @throws JadeInitializationException
     */
    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties)
            throws JadeInitializationException {
        // extended fields
        super.initialize(properties, extendedProperties);
        // add customization
        getImageList().clear();
        for (Node node : extendedProperties) {
            // Only nodes named "add", in any case, define images; other nodes are ignored here.
            if (ADD.equalsIgnoreCase(node.getNodeName())) {
                try {
                    Properties nodeProperties = JadeXmlUtil.readNodeProperties(node);
                    // filename
                    String filename = nodeProperties.getProperty(FILENAME);
                    if (!JadeStringUtil.isBlank(filename)) {
                        // just in case
                        filename = JadeFilenameUtil.normalizePathComponents(filename);
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "    - " + ADD + ":");
                            JadeLogger.info(this, "      - " + FILENAME + "=" + filename);
                        }
                        // from left
                        float cmFromLeft = JadeStringUtil.parseFloat(nodeProperties.getProperty(CENTIMETERS_FROM_LEFT),
                                0);
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + CENTIMETERS_FROM_LEFT + "=" + cmFromLeft);
                        }
                        // from right
                        float cmFromRight = JadeStringUtil.parseFloat(
                                nodeProperties.getProperty(CENTIMETERS_FROM_RIGHT), 0);
                        if (!Jade.isSilent()) {
                            // "(unused)" marks a right offset that will be ignored because a
                            // non-zero left offset takes precedence. The same applies to top
                            // versus bottom below.
                            JadeLogger.info(this, "      - " + CENTIMETERS_FROM_RIGHT + "=" + cmFromRight
                                    + ((cmFromLeft == 0) ? "" : " (unused)"));
                        }
                        // from bottom
                        float cmFromBottom = JadeStringUtil.parseFloat(nodeProperties.getProperty(
                                CENTIMETERS_FROM_BOTTOM), 0);
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + CENTIMETERS_FROM_BOTTOM + "=" + cmFromBottom);
                        }
                        // from top
                        float cmFromTop = JadeStringUtil.parseFloat(nodeProperties.getProperty(CENTIMETERS_FROM_TOP), 0);
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + CENTIMETERS_FROM_TOP + "=" + cmFromTop
                                    + ((cmFromBottom == 0) ? "" : " (unused)"));
                        }
                        // height
                        float cmHeight = JadeStringUtil.parseFloat(nodeProperties.getProperty(CENTIMETERS_HEIGHT), 0);
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + CENTIMETERS_HEIGHT + "=" + cmHeight);
                        }
                        // width
                        float cmWidth = JadeStringUtil.parseFloat(nodeProperties.getProperty(CENTIMETERS_WIDTH), 0);
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + CENTIMETERS_WIDTH + "=" + cmWidth);
                        }
                        // full page
                        boolean fullPage = JadeStringUtil.parseBoolean(nodeProperties.getProperty(FULL_PAGE), false);
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + FULL_PAGE + "=" + (fullPage ? "true" : "false"));
                        }
                        // create
                        JadePublishResourceImage imageResource = new JadePublishResourceImage();
                        imageResource.setFilename(filename);
                        imageResource.setCentimetersFromLeft(cmFromLeft);
                        imageResource.setCentimetersFromRight(cmFromRight);
                        imageResource.setCentimetersFromBottom(cmFromBottom);
                        imageResource.setCentimetersFromTop(cmFromTop);
                        imageResource.setCentimetersHeight(cmHeight);
                        imageResource.setCentimetersWidth(cmWidth);
                        imageResource.setFullPage(fullPage);
                        // add
                        getImageList().add(imageResource);
                    } else {
                        JadeLogger.warn(this, "    -> incomplete property definition, missing attribute: "
                                + FILENAME);
                    }
                } catch (JadeXmlReaderException e) {
                    // A node that cannot be read is logged and skipped; the remaining nodes are
                    // still processed, and initialization does not fail.
                    JadeLogger.error(this, e);
                }
            }
        }
    }

}
