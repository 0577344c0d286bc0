/*
 * Stamps configured text lines onto every page of a PDF and replaces the file with the stamped
 * result. initialize builds a list of text settings, one per add element in the extended
 * configuration, covering position, angle, font, color and layer. _processDocument draws each
 * non-blank entry on each page through a PdfStamper that writes to a temporary file, then deletes
 * the source and renames the temporary file to the source's name. A file whose original name lacks
 * a pdf extension, or a configuration with no texts, leaves the document untouched, and the same
 * document info is returned in every case.
 */
package brisaren.jade.publish.provider.pdftext;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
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

import java.awt.Color;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

public final class JadePublishResourceImpl extends JadePublishResourceChainingAbstract {

    private static final String ADD = "add";

    private static final String CENTIMETERS_FROM_BOTTOM = "cm.from.bottom";

    private static final String CENTIMETERS_FROM_LEFT = "cm.from.left";

    private static final String CENTIMETERS_FROM_RIGHT = "cm.from.right";

    private static final String CENTIMETERS_FROM_TOP = "cm.from.top";

    private static final String FONT_COLOR = "font.color";

    private static final String FONT_NAME = "font.name";

    private static final String FONT_SIZE = "font.size";

    private static final String LAYER = "layer";

    private static final String ROTATION = "rotation";

    private static final String TEXT = "text";

    /**
     * Points per centimetre, used to turn the cm settings into PDF units; for example 2 cm gives 2
     * * 28.4 = 56.8 points.
     */
    private static final float UNIT = 28.4F;

    /**
     * Filled by initialize and read on every page by _processDocument; an empty list makes
     * _processDocument skip the file entirely.
     */
    private List<JadePublishResourceText> textList = new LinkedList<JadePublishResourceText>();

    public JadePublishResourceImpl(String name) {
        super(name);
    }

    @Override
    @SuppressWarnings("resource")
    public JadePublishDocumentInfo _processDocument(JadePublishDocumentInfo docInfo, Properties parameters)
        throws Exception {
        // The test uses the original file name rather than the current one and accepts any letter
        // case of pdf; with no configured texts the file is not even opened.
        if ("pdf".equalsIgnoreCase(JadeFilenameUtil.extractFilenameExtension(docInfo.getOriginalFileName()))
                && (getTextList().size() > 0)) {
            PdfReader reader = new PdfReader(docInfo.getCurrentPathName());

            // Stamped output goes to a sibling file while the source is being read; it replaces
            // the source only after the stamper has closed.
            String tempFilename = docInfo.getCurrentPathName() + ".yyy";

            PdfStamper stamp = null;

            try {
                int i = 0;
                PdfContentByte cb;
                int pages = reader.getNumberOfPages();

                stamp = new PdfStamper(reader, new FileOutputStream(tempFilename));

                int currentChildIndex = 0;
                int currentChildPage = 0;
                JadePublishDocumentInfo currentChild = null;
                if (docInfo.getChildren().size() > 0) {
                    currentChild = docInfo.getChildren().get(currentChildIndex);
                }

                // iText page numbers start at 1, so i is incremented before use and runs from 1 to
                // pages.
                while (i < pages) {
                    i++;

                    for (JadePublishResourceText textResource : getTextList()) {
                        if (!JadeStringUtil.isBlank(textResource.getText())) {
                            // The font is created for each text on each page with Cp1252 encoding
                            // and without embedding, so only characters in that encoding can be
                            // shown.
                            BaseFont basefont = BaseFont.createFont(textResource.getFontName(), "Cp1252", false);

                            Rectangle pageSize = reader.getPageSizeWithRotation(i);
                            // A left distance of exactly 0 switches to measuring from the right
                            // edge. On a page whose right edge is at 595, a cm.from.right of 2
                            // gives 595 - 56.8 = 538.2. With both values at 0, the text starts on
                            // the right edge.
                            float left = textResource.getCentimetersFromLeft() * UNIT;

                            if (left == 0) {
                                left = pageSize.right() - (textResource.getCentimetersFromRight() * UNIT);
                            }

                            // The same rule applies vertically: a bottom distance of 0 means the
                            // top edge minus cm.from.top, and with both values at 0 the baseline
                            // sits on the top edge.
                            float bottom = textResource.getCentimetersFromBottom() * UNIT;

                            if (bottom == 0) {
                                bottom = pageSize.top() - (textResource.getCentimetersFromTop() * UNIT);
                            }

                            // Front-layer text is drawn over the existing page content; back-layer
                            // text is drawn under it, where opaque page content can hide it.
                            if (textResource.isFrontLayer()) {
                                cb = stamp.getOverContent(i);
                            } else {
                                cb = stamp.getUnderContent(i);
                            }

                            // Stroke is set to black; with the default fill render mode, the
                            // visible text color is the fill set below.
                            cb.setRGBColorStroke(0, 0, 0);

                            cb.beginText();
                            cb.setFontAndSize(basefont, textResource.getFontSize());
                            cb.setColorFill(textResource.getFontColor());

                            // PdfStamper turns the content of a rotated page with the page, so left,
                            // bottom and the text angle apply to the page as it is shown.
                            cb.showTextAligned(PdfContentByte.ALIGN_LEFT, textResource.getText(), left, bottom,
                                    textResource.getRotation());

                            cb.endText();
                        }
                    }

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
                }

                // Closing writes the temporary file, and clearing the reference keeps the finally
                // block from closing the stamper a second time.
                stamp.close();
                stamp = null;

                // The source is deleted only once the stamped file is complete. The temporary file
                // then takes the source's bare file name, so the current path name in docInfo
                // still names the file.
                JadeFsFacade.delete(docInfo.getCurrentPathName());
                JadeFsFacade.rename(tempFilename, JadeFilenameUtil.extractFilename(docInfo.getCurrentPathName()));

                if (isVerbose()) {
                    JadeLogger.info(this, "text added to: " + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()));
                }
            } finally {
                // If anything fails before this point, the stamper is still closed and the source
                // file is left in place.
                if (stamp != null) {
                    stamp.close();
                }
            }
        }

        return docInfo;
    }

    public List<JadePublishResourceText> getTextList() {
        return textList;
    }

    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties)
        throws JadeInitializationException {
        super.initialize(properties, extendedProperties);

        // Clearing first means a repeated initialize replaces the texts instead of appending to
        // them.
        getTextList().clear();

        for (Node node : extendedProperties) {
            // Only add elements, in any letter case, define texts; other extended nodes are
            // ignored here.
            if (ADD.equalsIgnoreCase(node.getNodeName())) {
                try {
                    Properties nodeProperties = JadeXmlUtil.readNodeProperties(node);

                    String text = nodeProperties.getProperty(TEXT);

                    // An entry without text is skipped with a warning, so every stored entry has
                    // non-blank text.
                    if (!JadeStringUtil.isBlank(text)) {
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "    - " + ADD + ":");
                            JadeLogger.info(this, "      - " + TEXT + "=" + text);
                        }

                        // A missing distance defaults to 0, the value that makes _processDocument
                        // measure from the opposite edge.
                        float cmFromLeft = JadeStringUtil.parseFloat(nodeProperties.getProperty(CENTIMETERS_FROM_LEFT),
                                0);

                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + CENTIMETERS_FROM_LEFT + "=" + cmFromLeft);
                        }

                        float cmFromRight = JadeStringUtil.parseFloat(nodeProperties
                                .getProperty(CENTIMETERS_FROM_RIGHT), 0);

                        if (!Jade.isSilent()) {
                            // The (unused) note mirrors _processDocument: cm.from.right counts
                            // only while cm.from.left is 0.
                            JadeLogger.info(this, "      - " + CENTIMETERS_FROM_RIGHT + "=" + cmFromRight
                                    + ((cmFromLeft == 0) ? "" : " (unused)"));
                        }

                        float cmFromBottom = JadeStringUtil.parseFloat(nodeProperties
                                .getProperty(CENTIMETERS_FROM_BOTTOM), 0);

                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + CENTIMETERS_FROM_BOTTOM + "=" + cmFromBottom);
                        }

                        float cmFromTop = JadeStringUtil.parseFloat(nodeProperties.getProperty(CENTIMETERS_FROM_TOP), 0);

                        if (!Jade.isSilent()) {
                            // Likewise, cm.from.top counts only while cm.from.bottom is 0.
                            JadeLogger.info(this, "      - " + CENTIMETERS_FROM_TOP + "=" + cmFromTop
                                    + ((cmFromBottom == 0) ? "" : " (unused)"));
                        }

                        float rotation = JadeStringUtil.parseFloat(nodeProperties.getProperty(ROTATION), 0);

                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + ROTATION + "=" + rotation);
                        }

                        String fontName = nodeProperties.getProperty(FONT_NAME, "Helvetica");

                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + FONT_NAME + "=" + fontName);
                        }

                        int fontSize = JadeStringUtil.parseInt(nodeProperties.getProperty(FONT_SIZE), 6);

                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + FONT_SIZE + "=" + fontSize);
                        }

                        // The color must have three comma-separated components; for example
                        // 255,0,0 gives red. A different count, such as 255,0, keeps black with a
                        // warning. Components that the Color constructor rejects, outside 0 to
                        // 255, also keep black.
                        String fontColorElements = nodeProperties.getProperty(FONT_COLOR, "0,0,0");
                        List<String> fontColorComponents = JadeStringUtil.tokenize(fontColorElements, ",");
                        Color fontColor = Color.black;

                        if (fontColorComponents.size() == 3) {
                            try {
                                fontColor = new Color(JadeStringUtil.parseInt(fontColorComponents.get(0), 0), JadeStringUtil
                                        .parseInt(fontColorComponents.get(1), 0), JadeStringUtil.parseInt(fontColorComponents
                                        .get(2), 0));
                            } catch (Exception e) {
                                JadeLogger.warn(this, "      - failed to create " + FONT_COLOR + " ("
                                        + fontColorElements + ")");
                            }

                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "      - " + FONT_COLOR + "=" + fontColor.toString());
                            }
                        } else {
                            JadeLogger.warn(this, "      - wrong " + FONT_COLOR + " format, (" + fontColorElements
                                    + "), expecting 3 RGB components separated by commas");
                        }

                        String layerIndication = nodeProperties.getProperty(LAYER);
                        boolean frontLayer = true;

                        // Only back, in any letter case, selects the layer under the page content;
                        // a missing or different value keeps the front layer.
                        if ("back".equalsIgnoreCase(layerIndication)) {
                            frontLayer = false;
                        }

                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + LAYER + "(front layer)=" + frontLayer);
                        }

                        JadePublishResourceText textResource = new JadePublishResourceText();

                        textResource.setText(text);
                        textResource.setCentimetersFromLeft(cmFromLeft);
                        textResource.setCentimetersFromRight(cmFromRight);
                        textResource.setCentimetersFromBottom(cmFromBottom);
                        textResource.setCentimetersFromTop(cmFromTop);
                        textResource.setRotation(rotation);
                        textResource.setFontName(fontName);
                        textResource.setFontSize(fontSize);
                        textResource.setFontColor(fontColor);
                        textResource.setFrontLayer(frontLayer);

                        getTextList().add(textResource);
                    } else {
                        JadeLogger.warn(this, "    -> incomplete property definition, missing attribute: " + TEXT);
                    }
                } catch (JadeXmlReaderException e) {
                    // A node whose properties cannot be read is logged and skipped, and the
                    // remaining nodes are still processed.
                    JadeLogger.error(this, e);
                }
            }
        }
    }
}
