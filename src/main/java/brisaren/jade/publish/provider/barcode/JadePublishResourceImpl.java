/*
 * Stamps a barcode image onto chosen pages of a PDF with iText. initialize reads the barcode type,
 * the page selector (all, first, last or a page number) and the position in centimeters.
 * _processDocument builds one code string per page, taking each child's barcode for that child's
 * pages, or the document's own barcode when there are no children. Each page with a non-blank code
 * gets a barcode of the configured type drawn over its content. The result is written to a
 * temporary file that then takes the original's place. Non-pdf files pass through untouched, and
 * the same document info is returned in every case.
 */
package brisaren.jade.publish.provider.barcode;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.Barcode;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.Barcode39;
import com.lowagie.text.pdf.BarcodeCodabar;
import com.lowagie.text.pdf.BarcodeEAN;
import com.lowagie.text.pdf.BarcodeInter25;
import com.lowagie.text.pdf.BarcodePostnet;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.provider.JadePublishResourceChainingAbstract;

import java.awt.Color;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

public final class JadePublishResourceImpl extends JadePublishResourceChainingAbstract {

    private static final String CENTIMETERS_FROM_BOTTOM = "cm.from.bottom";
    private static final String CENTIMETERS_FROM_LEFT = "cm.from.left";

    private static final String CODE_TYPE = "code.type";
    private static final String PAGE = "page";
    private static final String PAGE_ALL = "all";
    private static final String PAGE_FIRST = "first";
    private static final String PAGE_LAST = "last";

    /**
     * Accepted code.type values; initialize upper-cases the setting, and any other value stamps
     * nothing.
     */
    private static final String TYPE_CODABAR = "CODABAR";
    private static final String TYPE_CODE128 = "CODE128";
    private static final String TYPE_CODE128_RAW = "CODE128-RAW";
    private static final String TYPE_CODE128_UCC = "CODE128-UCC";
    private static final String TYPE_CODE39 = "CODE39";
    private static final String TYPE_CODE39_EXTENDED = "CODE39-EXT";
    private static final String TYPE_EAN13 = "EAN13";
    private static final String TYPE_EAN8 = "EAN8";
    private static final String TYPE_INTER25 = "INTER25";
    private static final String TYPE_PLANET = "PLANET";
    private static final String TYPE_POSTNET = "POSTNET";
    private static final String TYPE_SUPP2 = "SUPP2";
    private static final String TYPE_SUPP5 = "SUPP5";
    private static final String TYPE_UPCA = "UPCA";
    private static final String TYPE_UPCE = "UPCE";
    // PDF points per centimeter (approximation)
    private static final float UNIT = 28.4f;

    /**
     * Offsets of the barcode image's lower-left corner, in centimeters, turned into points with
     * UNIT.
     */
    private float cmFromBottom = 0.0f;

    private float cmFromLeft = 0.0f;

    /**
     * Upper-cased code.type, null when unset, in which case no page gets a barcode.
     */
    private String codeType = null;

    /**
     * Lower-cased page selector; a numeric value picks a 1-based page.
     */
    private String page = PAGE_ALL;

    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
    }

    @Override
    public JadePublishDocumentInfo _processDocument(JadePublishDocumentInfo docInfo, Properties properties)
            throws Exception {
        if ("pdf".equalsIgnoreCase(JadeFilenameUtil.extractFilenameExtension(docInfo.getOriginalFileName()))) {
            // Selectors such as all, first or last give 0, which turns off the page-number test
            // below; page=2 gives 2.
            int codeOnPage = JadeStringUtil.parseInt(getPage(), 0);
            // Index i holds the code for page i+1; a null entry leaves that page without a
            // barcode.
            String[] codes = new String[docInfo.getNumberOfPages()];
            if ((docInfo.getChildren() != null) && (docInfo.getChildren().size() > 0)) {
                // Running zero-based index across the whole document, while i counts pages inside
                // one child.
                int pageNumber = 0;
                for (JadePublishDocumentInfo child : docInfo.getChildren()) {
                    for (int i = 0; i < child.getNumberOfPages(); i++) {
                        // Selectors apply per child. With children of 3 and 1 pages and page=last,
                        // indexes 2 and 3 get the first and second child's barcode. With page=2,
                        // only index 1 is filled, because the second child has no page 2.
                        if ((JadeStringUtil.equals(getPage(), PAGE_ALL, true))
                                || ((JadeStringUtil.equals(getPage(), PAGE_FIRST, true)) && i == 0)
                                || ((JadeStringUtil.equals(getPage(), PAGE_LAST, true)) && (i == (child
                                        .getNumberOfPages() - 1)))
                                || ((codeOnPage > 0) && (i + 1) == codeOnPage)) {

                            codes[pageNumber] = child.getBarcode();
                        }
                        pageNumber++;
                    }
                }
            } else {
                if (JadeStringUtil.equals(getPage(), PAGE_ALL, true)) {
                    for (int i = 0; i < docInfo.getNumberOfPages(); i++) {
                        codes[i] = docInfo.getBarcode();
                    }
                } else if (JadeStringUtil.equals(getPage(), PAGE_FIRST, true)) {
                    codes[0] = docInfo.getBarcode();
                } else if (JadeStringUtil.equals(getPage(), PAGE_LAST, true)) {
                    codes[docInfo.getNumberOfPages() - 1] = docInfo.getBarcode();
                } else if (codeOnPage > 0 && codeOnPage <= docInfo.getNumberOfPages()) {
                    codes[codeOnPage - 1] = docInfo.getBarcode();
                }
            }
            PdfReader reader = new PdfReader(docInfo.getCurrentPathName());
            // stamped copy is written aside, then replaces the original
            String tempFilename = docInfo.getCurrentPathName() + ".yyy";
            PdfStamper stamp = null;
            try {
                int pages = reader.getNumberOfPages();
                stamp = new PdfStamper(reader, new FileOutputStream(tempFilename));
                for (int i = 0; i < pages; i++) {
                    if (!JadeStringUtil.isBlank(codes[i])) {
                        // getOverContent takes a 1-based page number and draws above the page's
                        // existing content.
                        PdfContentByte cb = stamp.getOverContent(i + 1);
                        Barcode barcode = null;
                        // The type is resolved anew for each stamped page; CODE39 and INTER25 keep
                        // their classes' default code type, and CODE39-EXT turns on extended
                        // characters.
                        if (JadeStringUtil.equals(TYPE_EAN13, getCodeType(), true)) {
                            barcode = new BarcodeEAN();
                            barcode.setCodeType(BarcodeEAN.EAN13);
                        } else if (JadeStringUtil.equals(TYPE_EAN8, getCodeType(), true)) {
                            barcode = new BarcodeEAN();
                            barcode.setCodeType(BarcodeEAN.EAN8);
                        } else if (JadeStringUtil.equals(TYPE_UPCA, getCodeType(), true)) {
                            barcode = new BarcodeEAN();
                            barcode.setCodeType(BarcodeEAN.UPCA);
                        } else if (JadeStringUtil.equals(TYPE_UPCE, getCodeType(), true)) {
                            barcode = new BarcodeEAN();
                            barcode.setCodeType(BarcodeEAN.UPCE);
                        } else if (JadeStringUtil.equals(TYPE_SUPP2, getCodeType(), true)) {
                            barcode = new BarcodeEAN();
                            barcode.setCodeType(BarcodeEAN.SUPP2);
                        } else if (JadeStringUtil.equals(TYPE_SUPP5, getCodeType(), true)) {
                            barcode = new BarcodeEAN();
                            barcode.setCodeType(BarcodeEAN.SUPP5);
                        } else if (JadeStringUtil.equals(TYPE_POSTNET, getCodeType(), true)) {
                            barcode = new BarcodePostnet();
                            barcode.setCodeType(Barcode.POSTNET);
                        } else if (JadeStringUtil.equals(TYPE_PLANET, getCodeType(), true)) {
                            barcode = new BarcodePostnet();
                            barcode.setCodeType(Barcode.PLANET);
                        } else if (JadeStringUtil.equals(TYPE_CODE128, getCodeType(), true)) {
                            barcode = new Barcode128();
                            barcode.setCodeType(Barcode.CODE128);
                        } else if (JadeStringUtil.equals(TYPE_CODE128_UCC, getCodeType(), true)) {
                            barcode = new Barcode128();
                            barcode.setCodeType(Barcode.CODE128_UCC);
                        } else if (JadeStringUtil.equals(TYPE_CODE128_RAW, getCodeType(), true)) {
                            barcode = new Barcode128();
                            barcode.setCodeType(Barcode.CODE128_RAW);
                        } else if (JadeStringUtil.equals(TYPE_CODABAR, getCodeType(), true)) {
                            barcode = new BarcodeCodabar();
                            barcode.setCodeType(Barcode.CODABAR);
                        } else if (JadeStringUtil.equals(TYPE_CODE39, getCodeType(), true)) {
                            barcode = new Barcode39();
                        } else if (JadeStringUtil.equals(TYPE_CODE39_EXTENDED, getCodeType(), true)) {
                            barcode = new Barcode39();
                            barcode.setExtended(true);
                        } else if (JadeStringUtil.equals(TYPE_INTER25, getCodeType(), true)) {
                            barcode = new BarcodeInter25();
                        }
                        if (barcode != null) {
                            barcode.setCode(codes[i]);
                            // Both the bar color and the text color are black.
                            Image imgBarcode = barcode.createImageWithBarcode(cb, Color.black, Color.black);
                            // Centimeters become PDF points: cm.from.left=2 gives 2 × 28.4 = 56.8
                            // points from the left edge; the default 0 puts the image at the
                            // page's lower-left corner.
                            imgBarcode.setAbsolutePosition(getCentimetersFromLeft() * UNIT, getCentimetersFromBottom()
                                    * UNIT);
                            cb.addImage(imgBarcode);
                        }
                    }
                }
                // Closing writes the temp file; stamp is then nulled so the finally block does not
                // close it a second time.
                stamp.close();
                stamp = null;
                JadeFsFacade.delete(docInfo.getCurrentPathName());
                // The original is deleted before the temp file takes its name; rename is given
                // only the original's bare file name.
                JadeFsFacade.rename(tempFilename, JadeFilenameUtil.extractFilename(docInfo.getCurrentPathName()));
            } finally {
                // A live stamper remains here only when an exception came before the normal close,
                // so its output is still closed.
                if (stamp != null) {
                    stamp.close();
                }
            }
        }
        return docInfo;
    }

    public float getCentimetersFromBottom() {
        return cmFromBottom;
    }

    public float getCentimetersFromLeft() {
        return cmFromLeft;
    }

    public String getCodeType() {
        return codeType;
    }

    public String getPage() {
        return page;
    }

    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties) throws JadeInitializationException {
        super.initialize(properties, extendedProperties);
        // Upper-casing lets code.type be written in any case; there is no default, so a missing
        // key means no barcode.
        codeType = JadeStringUtil.toUpperCase(properties.getProperty(CODE_TYPE, null));
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - code.type=" + getCodeType());
        }
        // Defaults to all when the key is missing.
        page = JadeStringUtil.toLowerCase(properties.getProperty(PAGE, PAGE_ALL));
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - page=" + getPage());
        }
        // A missing offset defaults to 0 cm.
        cmFromLeft = JadeStringUtil.parseFloat(properties.getProperty(CENTIMETERS_FROM_LEFT), 0.0f);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - cm.from.left=" + getCentimetersFromLeft());
        }
        cmFromBottom = JadeStringUtil.parseFloat(properties.getProperty(CENTIMETERS_FROM_BOTTOM), 0.0f);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - cm.from.bottom=" + getCentimetersFromBottom());
        }

    }
}
