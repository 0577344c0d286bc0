/*
 * Stamps configured text values onto every page of a PDF being published, as one link in a
 * resource chain. initialize reads "property" nodes into JadePublishResourceProperty entries held
 * in propertyList. _processDocument then resolves each entry's value from the document info and
 * writes a stamped copy next to the current file with PdfStamper. It then deletes the original and
 * renames the copy into its place. For a document merged from children, page number and count
 * values are computed per child by walking the children in order alongside the pages.
 */
package brisaren.jade.publish.provider.pdfproperty;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.provider.JadePublishResourceChainingAbstract;
import brisaren.jade.url.JadeUrlUtil;

import java.awt.Color;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * Stateful: the property list built by initialize is read by every later _processDocument call on
 * this instance.
 */
public final class JadePublishResourceImpl extends JadePublishResourceChainingAbstract {

    private final static String CENTIMETERS_FROM_BOTTOM = "cm.from.bottom";
    private final static String CENTIMETERS_FROM_LEFT = "cm.from.left";
    private final static String CENTIMETERS_FROM_RIGHT = "cm.from.right";
    private final static String CENTIMETERS_FROM_TOP = "cm.from.top";
    private final static String FONT_COLOR = "font.color";
    private final static String FONT_NAME = "font.name";
    private final static String FONT_SIZE = "font.size";
    private final static String NAME = "name";
    private final static String PROPERTY = "property";
    private final static String PROPERTY_PAGE_COUNT = "page.count";
    private final static String PROPERTY_PAGE_NUMBER = "page.number";
    private final static String PROPERTY_PAGE_NUMBER_AND_COUNT = "page.number.and.count";
    /**
     * Converts centimetres to PDF points, where a point is 1/72 inch, so one centimetre is about
     * 28.35 points, rounded here to 28.4; for example, 2 cm gives 56.8 points.
     */
    private final static float UNIT = 28.4F;

    /**
     * Filled only by initialize, which clears it first; its order follows the configuration nodes
     * and is the order in which values are drawn on each page.
     */
    private List<JadePublishResourceProperty> propertyList;

    /**
     * The list starts empty, so until initialize runs, _processDocument returns every document
     * untouched.
     */
    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
        propertyList = new LinkedList<JadePublishResourceProperty>();
    }

    /**
     * Returns the same docInfo it received; the only change is to the file at its current path.
     * Reflection errors other than NoSuchMethodException in the first pass, and I/O or PDF library
     * failures, propagate to the caller.
     */
    @Override
    public JadePublishDocumentInfo _processDocument(JadePublishDocumentInfo docInfo, Properties properties)
            throws Exception {
        // Only documents whose original file name has a pdf extension, in any case, are stamped,
        // and only when at least one property is configured; anything else goes straight to the
        // return.
        if ("pdf".equalsIgnoreCase(JadeFilenameUtil
                .extractFilenameExtension(docInfo.getOriginalFileName())) && (getPropertyList().size() > 0)) {

            // determine all properties values and store them into a map
            Map<String, String> kvp = new HashMap<String, String>();
            // Document-level values are resolved once, up front; the per-page pass reuses them
            // from kvp unless a child or a page counter overrides them.
            for (JadePublishResourceProperty property : getPropertyList()) {
                // determine the newly found property value
                String propertyValue = null;

                // try to invoke document info getter method
                try {
                    // JadeClassUtil maps the property name to a getter name, and a public
                    // no-argument getter on the runtime class wins over the property bag. A null
                    // result leaves the value null, which later counts as blank and is not drawn.
                    Method method = docInfo.getClass().getMethod(
                            JadeClassUtil.getGetterMethodName(property.getPropertyName()));
                    Object result = method.invoke(docInfo);
                    if (result != null) {
                        propertyValue = result.toString();
                    }
                } catch (NoSuchMethodException e) {
                    // use the document info property bag
                    propertyValue = docInfo.getDocumentProperty(property.getPropertyName());
                }

                // store the property value within the map
                kvp.put(property.getPropertyName(), propertyValue);

                // Logging only: a blank value is still stored, and may still be replaced per page
                // by a page counter or a child's value.
                if (!JadeStringUtil.isBlank(propertyValue)) {
                    if (isVerbose()) {
                        JadeLogger.info(this, "property '" + property.getPropertyName() + "' (" + propertyValue
                                + ") will be added to: " + docInfo.getCurrentPathName());
                    }
                } else {
                    if (isVerbose()) {
                        JadeLogger.info(this, "empty property '" + property.getPropertyName()
                                + "' will not be added to: " + docInfo.getCurrentPathName());
                    }
                }
            }

            // open a PDF reader with the document built locally
            PdfReader reader = new PdfReader(docInfo.getCurrentPathName());

            // prepare a temporary file name
            String tempFilename = docInfo.getCurrentPathName() + ".yyy";

            // prepare the stamp
            PdfStamper stamp = null;

            // All output goes to the temporary file first; the current file is deleted only after
            // the stamper has closed normally, so a failure before that leaves it in place.
            try {
                int i = 0;
                int pages = reader.getNumberOfPages();

                // prepare the pdf stamp
                stamp = new PdfStamper(reader, new FileOutputStream(tempFilename));

                // keep track of the document properties for merged documents
                int currentChildIndex = 0;
                // Zero-based page offset inside currentChild; for example, with children of 2 and
                // 3 pages, global page 4 is child index 1 at offset 1 and shows as "2/3".
                int currentChildPage = 0;
                JadePublishDocumentInfo currentChild = null;
                // Without children, currentChild stays null for the whole loop and the
                // single-document branch numbers pages globally.
                if (docInfo.getChildren().size() > 0) {
                    currentChild = docInfo.getChildren().get(currentChildIndex);
                }

                // iterate through each page of the original PDF document
                while (i < pages) {
                    // Incrementing first makes i the 1-based page number the PDF library expects,
                    // running from 1 to pages.
                    i++;

                    // iterate through each configured property
                    for (JadePublishResourceProperty property : getPropertyList()) {

                        // exract the property value
                        String propertyValue = kvp.get(property.getPropertyName());

                        // if the current page has a child document
                        if (currentChild != null) {
                            // handle virtual pdf specific properties
                            if (JadeStringUtil.equals(PROPERTY_PAGE_NUMBER, property.getPropertyName(), true)) {
                                // Counters restart with each child, so the first page of the
                                // second child shows 1.
                                propertyValue = "" + (currentChildPage + 1);
                            } else if (JadeStringUtil.equals(PROPERTY_PAGE_COUNT, property.getPropertyName(), true)) {
                                propertyValue = "" + currentChild.getNumberOfPages();
                            } else if (JadeStringUtil.equals(PROPERTY_PAGE_NUMBER_AND_COUNT,
                                    property.getPropertyName(), true)) {
                                propertyValue = "" + (currentChildPage + 1) + "/" + currentChild.getNumberOfPages();
                            }
                            // handle others properties
                            else {
                                // Other names are re-resolved on each child page the same way as
                                // on the parent. If the lookup throws, including when a null
                                // getter result fails on toString, the error goes to
                                // JadeCodingUtil and the parent's value from kvp is kept.
                                try {
                                    try {
                                        Method method = currentChild.getClass().getMethod(
                                                JadeClassUtil.getGetterMethodName(property.getPropertyName()));
                                        Object result = method.invoke(currentChild);
                                        propertyValue = result.toString();
                                    } catch (NoSuchMethodException e) {
                                        propertyValue = currentChild.getDocumentProperty(property.getPropertyName());
                                    }
                                } catch (Exception e) {
                                    JadeCodingUtil.catchException(this, "_processDocument()", e);
                                }
                            }
                        } else if (docInfo.getChildren().size() == 0) {
                            // a single document numbers its own pages
                            if (JadeStringUtil.equals(PROPERTY_PAGE_NUMBER, property.getPropertyName(), true)) {
                                // This branch runs only for a document with no children at all; i
                                // and pages are global here.
                                propertyValue = "" + i;
                            } else if (JadeStringUtil.equals(PROPERTY_PAGE_COUNT, property.getPropertyName(), true)) {
                                propertyValue = "" + pages;
                            } else if (JadeStringUtil.equals(PROPERTY_PAGE_NUMBER_AND_COUNT,
                                    property.getPropertyName(), true)) {
                                // For example, page 3 of a 5-page file yields "3/5", while
                                // page.number alone yields 3 and page.count yields 5.
                                propertyValue = "" + i + "/" + pages;
                            }
                        }

                        // Null or blank values draw nothing on this page; the font is created anew
                        // for each drawn value, with Cp1252 encoding and no embedding.
                        if (!JadeStringUtil.isBlank(propertyValue)) {
                            // instanciate the font
                            BaseFont basefont = BaseFont.createFont(property.getFontName(), "Cp1252", false);

                            // get the page size
                            Rectangle pagesize = reader.getPageSizeWithRotation(i);

                            // compute the horizontal position from the left, or from the right if no left is set
                            float left = property.getCentimetersFromLeft() * UNIT;
                            // A left offset of exactly 0 selects the right-based formula. For
                            // example, 2 cm from the right on a 595-point-wide page gives x = 595
                            // - 56.8 = 538.2. The text is left-aligned, so it starts at x and runs
                            // rightwards.
                            if (left == 0.0F) {
                                left = pagesize.right() - property.getCentimetersFromRight() * UNIT;
                            }

                            // compute the vertical position from the bottom, or from the top if no bottom is set
                            float bottom = property.getCentimetersFromBottom() * UNIT;
                            if (bottom == 0.0F) {
                                // Likewise, a bottom offset of 0 selects the top-based formula,
                                // and y is the text baseline. For example, 1 cm from the top of an
                                // 842-point page gives y = 813.6.
                                bottom = pagesize.top() - property.getCentimetersFromTop() * UNIT;
                            }

                            // get the content drawn over the page
                            PdfContentByte cb = stamp.getOverContent(i);
                            // Only the stroke colour is set to black here; the text itself is
                            // painted with the fill colour set just below from the property.
                            cb.setRGBColorStroke(0, 0, 0);

                            // Denote the start of the drawing of text
                            cb.beginText();

                            // Define the font of the text
                            cb.setFontAndSize(basefont, property.getFontSize());

                            // Define the color of the text
                            cb.setColorFill(property.getFontColor());

                            // Write the text to the cursor location with the
                            // appropiate alignment. PdfStamper turns the content of a rotated page
                            // with the page, so left and bottom apply to the page as it is shown.
                            cb.showTextAligned(PdfContentByte.ALIGN_LEFT, propertyValue, left, bottom, 0);

                            // Denote the end of the drawing of the text
                            cb.endText();
                        }
                    }

                    // if we were processing a child document
                    if (currentChild != null) {
                        // try the next sub document
                        currentChildPage++;
                        // A child counts as finished once its reported page count is used up; a
                        // child reporting 0 pages still consumes one page, since the offset is
                        // already 1 when checked.
                        if (currentChildPage >= currentChild.getNumberOfPages()) {
                            currentChildIndex++;
                            currentChildPage = 0;
                            // After the last child, currentChild becomes null, and because
                            // children is not empty, any pages left over keep the document-level
                            // values from kvp, page counters included.
                            if (currentChildIndex < docInfo.getChildren().size()) {
                                currentChild = docInfo.getChildren().get(currentChildIndex);
                            } else {
                                currentChild = null;
                            }
                        }
                    }
                }

                // terminate the stamp
                stamp.close();
                // Cleared so that the finally block does not close the stamper a second time.
                stamp = null;

                // delete the locally built document info file
                JadeFsFacade.delete(docInfo.getCurrentPathName());

                // rename the temporary file name
                JadeFsFacade.rename(tempFilename, JadeFilenameUtil.extractFilename(docInfo.getCurrentPathName()));

                if (isVerbose()) {
                    JadeLogger.info(this,
                            "properties added to: " + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()));
                }
            } finally {
                // don't forget to close the pdf stamp
                if (stamp != null) {
                    // Reached only when processing failed before the normal close.
                    stamp.close();
                }
            }
        }

        // Returned in every case, whether or not the document was stamped.
        return docInfo;
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect the next
     * processing run.
     */
    public List<JadePublishResourceProperty> getPropertyList() {
        return propertyList;
    }

    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties) throws JadeInitializationException {
        // The parent is initialised first; this class then reads only the extended nodes passed
        // in.
        super.initialize(properties, extendedProperties);

        // Clearing first makes a repeated initialize replace the configuration instead of
        // appending to it.
        getPropertyList().clear();

        for (Node node : extendedProperties) {
            // Node names are matched without regard to case, and nodes with other names are
            // ignored.
            if (PROPERTY.equalsIgnoreCase(node.getNodeName())) {
                try {
                    // A read failure for one node is logged, and only that node is skipped.
                    Properties nodeProperties = JadeXmlUtil.readNodeProperties(node);

                    // name
                    String propertyName = nodeProperties.getProperty(NAME);
                    // name is the only required attribute; a node without it, or with a blank
                    // value, is warned about and dropped.
                    if (!JadeStringUtil.isBlank(propertyName)) {
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "    - property:");
                            JadeLogger.info(this, "      - name=" + propertyName);
                        }

                        // computes left position
                        float cmFromLeft = JadeStringUtil.parseFloat(nodeProperties.getProperty(CENTIMETERS_FROM_LEFT),
                                0.0F);
                        // A missing offset is taken as 0, which the drawing code treats as unset
                        // for that side.
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + CENTIMETERS_FROM_LEFT + "=" + cmFromLeft);
                        }

                        // computes right position
                        float cmFromRight = JadeStringUtil.parseFloat(
                                nodeProperties.getProperty(CENTIMETERS_FROM_RIGHT), 0.0F);
                        if (!Jade.isSilent()) {
                            // The "(unused)" note mirrors the drawing rule: the right offset is
                            // consulted only when the left offset is 0.
                            JadeLogger.info(this, "      - " + CENTIMETERS_FROM_RIGHT + "=" + cmFromRight
                                    + (cmFromLeft == 0.0F ? "" : " (unused)"));
                        }

                        // computes bottom position
                        float cmFromBottom = JadeStringUtil.parseFloat(
                                nodeProperties.getProperty(CENTIMETERS_FROM_BOTTOM), 0.0F);
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + CENTIMETERS_FROM_BOTTOM + "=" + cmFromBottom);
                        }

                        // computes top position
                        float cmFromTop = JadeStringUtil
                                .parseFloat(nodeProperties.getProperty(CENTIMETERS_FROM_TOP), 0.0F);
                        if (!Jade.isSilent()) {
                            // Same rule vertically: the top offset is used only when the bottom
                            // offset is 0.
                            JadeLogger.info(this, "      - " + CENTIMETERS_FROM_TOP + "=" + cmFromTop
                                    + (cmFromBottom == 0.0F ? "" : " (unused)"));
                        }

                        // font name
                        String fontName = nodeProperties.getProperty(FONT_NAME, "Helvetica");
                        // The configured name is later passed to BaseFont.createFont at each draw,
                        // so a name the library cannot load fails at processing time, not here.
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + FONT_NAME + "=" + fontName);
                        }

                        // font size
                        int fontSize = JadeStringUtil.parseInt(nodeProperties.getProperty(FONT_SIZE), 6);
                        // Falls back to 6 when font.size is absent.
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + FONT_SIZE + "=" + fontSize);
                        }

                        // font color
                        String fontColor = nodeProperties.getProperty(FONT_COLOR, "0,0,0");
                        // Exactly three comma-separated parts are required, as in "255,0,0" for
                        // red; any other count leaves the colour black.
                        List<String> colorComponents = JadeStringUtil.tokenize(fontColor, ",");
                        Color color = Color.black;
                        if (colorComponents.size() == 3) {
                            try {
                                // A part that fails to parse falls back to 0. Color rejects values
                                // outside 0 to 255, for example "300,0,0", and the catch below
                                // then leaves the colour black.
                                color = new Color(JadeStringUtil.parseInt(colorComponents.get(0), 0),
                                        JadeStringUtil.parseInt(colorComponents.get(1), 0),
                                        JadeStringUtil.parseInt(colorComponents.get(2), 0));
                            } catch (Exception e) {
                                JadeLogger.warn(this, "      - failed to create " + FONT_COLOR + " (" + fontColor
                                        + ")");
                            }
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "      - " + FONT_COLOR + "=" + color.toString());
                            }
                        } else {
                            JadeLogger.warn(this, "      - wrong " + FONT_COLOR + " format, (" + fontColor
                                    + "), expecting 3 RGB components separated by commas");
                        }

                        // Every field is set explicitly, so the defaults declared in
                        // JadePublishResourceProperty are not relied on here.
                        JadePublishResourceProperty property = new JadePublishResourceProperty();
                        property.setPropertyName(propertyName);
                        property.setCentimetersFromLeft(cmFromLeft);
                        property.setCentimetersFromRight(cmFromRight);
                        property.setCentimetersFromBottom(cmFromBottom);
                        property.setCentimetersFromTop(cmFromTop);
                        property.setFontName(fontName);
                        property.setFontSize(fontSize);
                        property.setFontColor(color);
                        // Appended in configuration order, which is also the drawing order on each
                        // page.
                        getPropertyList().add(property);
                    } else {
                        JadeLogger.warn(this, "    -> incomplete property definition, missing attribute: " + NAME);
                    }
                } catch (JadeXmlReaderException e) {
                    JadeLogger.error(this, e);
                }
            }
        }
    }
}
