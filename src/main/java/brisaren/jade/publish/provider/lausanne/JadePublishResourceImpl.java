/*
 * Renames each processed document and, for PDF or "gb" originals, stamps envelope and sheet codes
 * onto its pages. initialize fills the document-type-to-filename mapping and the application code
 * from the provider's extended property nodes. _processDocument then picks a new name from that
 * mapping (prefixed by the application code) or from the current file root, adds a date/time
 * suffix and renames the file. For matching originals it calls _addCode once for the whole
 * document, or once per child with a running envelope number. The stamped output goes to a
 * temporary file that then replaces the original. One static font is built on first use and shared
 * by every instance.
 */
package brisaren.jade.publish.provider.lausanne;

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
import brisaren.jade.publish.server.JadePublishServer;
import brisaren.jade.url.JadeUrlUtil;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * Provider Ville de Lausanne impression JADE.
 *
 * <p>
 * <table border="1">
 * <tr>
 * <td><b>Element</b></td>
 * <td><b>Attributes</b></td>
 * <td><b>Description</b></td>
 * <td><b>Values</b></td>
 * <td><b>Sample</b></td>
 * </tr>
 * <tr>
 * <td>application</td>
 * <td>(none)</td>
 * <td>Code à appliquer</td>
 * <td>code</td>
 * <td>application C020</td>
 * </tr>
 * <tr>
 * <td>mapping</td>
 * <td>(none)</td>
 * <td>Mapping de documents</td>
 * <td>document, filename</td>
 * <td>mapping document="C020" filename="vaadmins"</td>
 * </tr>
 * </table>
 * </p>
 *
 * <p>
 * Dans tous les cas, le code appliqué est dérivé de l'élément "application" et le nom de fichier contient en suffixe
 * une date/heure.
 * </p>
 */
public final class JadePublishResourceImpl extends JadePublishResourceChainingAbstract {
    /**
     * Attribut "application".
     */
    private static final String APPLICATION = "application";
    /**
     * Attribut "document".
     */
    private static final String DOCUMENT_TYPE = "document";
    /**
     * Extension standard.
     */
    private static final String EXTENSION_GB = "gb";
    /**
     * Attribut "filename".
     */
    private static final String FILENAME = "filename";
    /**
     * Police de caractères.
     */
    private static BaseFont font = null;
    /**
     * Constante d'un pouce en cm.
     */
    private static final float INCH = 2.54F;
    /**
     * Ellement "mapping".
     */
    private static final String MAPPING = "mapping";
    /**
     * Constante points par pouce.
     */
    private static final int PPI = 72;
    /**
     * Constante de l'unité de mesure des dimensions du document PDF (points par cm).
     */
    private static final float UNIT = JadePublishResourceImpl.PPI / JadePublishResourceImpl.INCH;

    /**
     * La police de caractères utilisée.
     *
     * @return Instance BaseFont
     *
     * @throws Exception
     *             Toutes les exceptions possibles et imaginables!
     */
    private static BaseFont getFont() throws Exception {
        // Built only once and then reused. In iText's createFont(name, encoding, embedded),
        // Helvetica is used with the Cp1252 encoding and the embedded flag set to true.
        if (JadePublishResourceImpl.font == null) {
            JadePublishResourceImpl.font = BaseFont.createFont("Helvetica", "Cp1252", true);
        }

        return JadePublishResourceImpl.font;
    }

    /**
     * Code application.
     */
    public String application = null;
    /**
     * Les mappings possibles.
     */
    private Map<String, String> mapping = new HashMap<String, String>();

    /**
     * Constructor for JadePublishResourceImpl.
     *
     * @param resourceName
     *            Nom de la resource associée
     */
    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
    }

    /**
     * Ajout du OMR dans le fichier.
     *
     * @param stamp
     *            Stamper PDF
     * @param reader
     *            Reader PDF
     * @param applicationCode
     *            Code application
     * @param envelopeNumber
     *            Numéro de l'enveloppe
     * @param firstPage
     *            Première page concernée
     * @param duplex
     *            Flag mode duplex
     * @param docInfo
     *            L'information de document
     *
     * @exception Exception
     *                Toutes les exceptions possibles et imaginables!
     */
    protected void _addCode(PdfStamper stamp, PdfReader reader, String applicationCode, int envelopeNumber,
            int firstPage, boolean duplex, JadePublishDocumentInfo docInfo) throws Exception {
        // Counts physical sheets: in duplex mode two pages share a sheet. For 5 pages in duplex,
        // floor(4 / 2.0) + 1 = 3; in simplex, floor(4 / 1.0) + 1 = 5.
        int numberOfSheets = (int) Math.floor((docInfo.getNumberOfPages() - 1) / (duplex ? 2.0d : 1.0d)) + 1;
        int currentSheetNumber = 1;

        // Walks the pages of this document or child, offset from firstPage in the PDF. In duplex
        // mode the extra increment below skips every second page, so only the front of each sheet
        // is stamped.
        for (int i = 0; i < docInfo.getNumberOfPages(); i++) {
            int currentPage = firstPage + i;
            // The over-content layer draws on top of the existing page content, so the codes are
            // not hidden by the page's own graphics.
            PdfContentByte cb = stamp.getOverContent(currentPage);
            cb.setRGBColorStroke(0, 0, 0);

            // Uses the size with rotation applied, so width and height follow the page as
            // displayed; width greater than height is the landscape case below.
            Rectangle pageSize = reader.getPageSizeWithRotation(currentPage);
            float width = pageSize.width();
            float height = pageSize.height();

            cb.beginText();
            cb.setFontAndSize(JadePublishResourceImpl.getFont(), 6.0f);
            // UNIT is 72 / 2.54, about 28.35 points per cm, so 9.4 * UNIT is about 266.5 points in
            // from the right edge. By default all three fields sit on one row 3.9 cm below the
            // top, at 9.4, 7.4 and 5.4 cm from the right.
            float xApplicationCode = width - (9.4f * JadePublishResourceImpl.UNIT);
            float xEnvelopeNumber = width - (7.4f * JadePublishResourceImpl.UNIT);
            float xSheetNumber = width - (5.4f * JadePublishResourceImpl.UNIT);
            float yApplicationCode = height - (3.9f * JadePublishResourceImpl.UNIT);
            float yEnvelopeNumber = height - (3.9f * JadePublishResourceImpl.UNIT);
            float ySheetNumber = height - (3.9f * JadePublishResourceImpl.UNIT);
            float rotation = 0.0f;
            // On landscape pages the text is turned 180 degrees and placed 20.3 cm below the top.
            // The x offsets grow (14.6, 16.6, 18.6 cm) because rotated text runs toward the left.
            if (width > height) {
                xApplicationCode = width - (14.6f * JadePublishResourceImpl.UNIT);
                yApplicationCode = height - (20.3f * JadePublishResourceImpl.UNIT);
                xEnvelopeNumber = width - (16.6f * JadePublishResourceImpl.UNIT);
                yEnvelopeNumber = height - (20.3f * JadePublishResourceImpl.UNIT);
                xSheetNumber = width - (18.6f * JadePublishResourceImpl.UNIT);
                ySheetNumber = height - (20.3f * JadePublishResourceImpl.UNIT);
                rotation = 180;
            } else if (i > 0) {
                xApplicationCode = width - (0.7f * JadePublishResourceImpl.UNIT);
                yApplicationCode = height - (14.5f * JadePublishResourceImpl.UNIT);
                xEnvelopeNumber = width - (0.7f * JadePublishResourceImpl.UNIT);
                yEnvelopeNumber = height - (16.5f * JadePublishResourceImpl.UNIT);
                xSheetNumber = width - (0.7f * JadePublishResourceImpl.UNIT);
                ySheetNumber = height - (18.5f * JadePublishResourceImpl.UNIT);
                rotation = 270;
            }

            // The application code is drawn only when set; the envelope number and sheet counter
            // are always drawn.
            if (!JadeStringUtil.isBlank(applicationCode)) {
                cb.showTextAligned(PdfContentByte.ALIGN_LEFT, applicationCode, xApplicationCode, yApplicationCode,
                        rotation);
            }

            // The envelope number goes through fillWithZeroes with length 4, and the sheet text
            // below has the form current/total, with both parts formatted the same way.
            cb.showTextAligned(PdfContentByte.ALIGN_LEFT, JadeStringUtil.fillWithZeroes(envelopeNumber + "", 4),
                    xEnvelopeNumber, yEnvelopeNumber, rotation);

            cb.showTextAligned(
                    PdfContentByte.ALIGN_LEFT,
                    JadeStringUtil.fillWithZeroes(currentSheetNumber + "", 4) + "/"
                            + JadeStringUtil.fillWithZeroes(numberOfSheets + "", 4), xSheetNumber, ySheetNumber,
                    rotation);

            cb.endText();

            // Together with the loop's own increment this moves two pages on, so each duplex sheet
            // gets one set of codes.
            if (duplex) {
                i++;
            }

            currentSheetNumber++;
        }
    }

    /**
     * Traitement global du document (l'ensemble).
     *
     * @param docInfo
     *            Informations du document en cours de traitement
     * @param properties
     *            Propriétés complètes du provider
     *
     * @return docInfo
     *
     * @throws Exception
     *             Toutes les exceptions possibles et imaginables!
     */
    @Override
    public JadePublishDocumentInfo _processDocument(JadePublishDocumentInfo docInfo, Properties properties)
            throws Exception {
        // A null docInfo is returned unchanged, with no rename and no stamping.
        if (docInfo != null) {
            // Looks up the mapping by document type number first and falls back to the document
            // type name only when that finds nothing.
            String newFilename = getMappingFor(docInfo.getDocumentTypeNumber());
            if (JadeStringUtil.isBlank(newFilename)) {
                newFilename = getMappingFor(docInfo.getDocumentType());
            }

            // The application prefix is applied only to mapped names. For example, application
            // C020 and mapping filename vaadmins give C020_vaadmins.
            if (!JadeStringUtil.isBlank(newFilename)) {
                if (JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "New filename will be: " + JadeUrlUtil.hidePassword(newFilename));
                }

                if (!JadeStringUtil.isBlank(getApplication())) {
                    newFilename = getApplication() + "_" + newFilename;
                    if (JadePublishServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "Application added to: " + JadeUrlUtil.hidePassword(newFilename));
                    }
                }
            }

            // Without a mapping, the current file root is reused after removeFilenameSuffixUID.
            if (JadeStringUtil.isBlank(newFilename)) {
                newFilename = JadeFilenameUtil.removeFilenameSuffixUID(docInfo.getCurrentFileRoot());
            }

            // The date/time suffix and the current extension are appended in every renaming case.
            // docInfo is then repointed to the renamed file in the same directory, so the later
            // steps work on it.
            if (!JadeStringUtil.isBlank(newFilename)) {
                newFilename = JadeFilenameUtil.addFilenameSuffixDateTime(newFilename)
                        + JadeFilenameUtil.getSystemExtensionSeparator() + docInfo.getCurrentFileExtension();

                if (JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this,
                            "Renaming file '" + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()) + "' to "
                                    + JadeUrlUtil.hidePassword(newFilename));
                }
                JadeFsFacade.rename(docInfo.getCurrentPathName(), newFilename);
                docInfo.setCurrentPathName(docInfo.getCurrentFilePath() + JadeFilenameUtil.getSystemPathSeparator()
                        + newFilename);
            }

            // Stamping depends on the extension of the original file name, not the current one: it
            // runs for "pdf" in any case, or for an extension that startsWith matches against
            // "gb".
            if (("pdf".equalsIgnoreCase(JadeFilenameUtil.extractFilenameExtension(docInfo.getOriginalFileName())))
                    || (JadeStringUtil.startsWith(
                            JadeFilenameUtil.extractFilenameExtension(docInfo.getOriginalFileName()), EXTENSION_GB,
                            true))) {
                String filename = docInfo.getCurrentPathName();
                if (JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "Adding codes to " + JadeUrlUtil.hidePassword(filename));
                }

                // The reader keeps reading the file at its current path while the stamper writes a
                // sibling file with ".yyy" appended, because a PDF cannot be overwritten while it
                // is being read.
                PdfReader reader = new PdfReader(filename);
                String tempFilename = filename + ".yyy";
                PdfStamper stamp = null;

                try {
                    stamp = new PdfStamper(reader, new FileOutputStream(tempFilename));

                    // Without children the whole document is envelope 1 from page 1. Otherwise
                    // each child is an envelope, and its first page moves forward by the page
                    // counts of the children before it. For example, children of 3 and 2 pages
                    // start at pages 1 and 4.
                    if ((docInfo.getChildren() == null) || (docInfo.getChildren().size() == 0)) {
                        _addCode(stamp, reader, getApplication(), 1, 1, docInfo.getDuplex(), docInfo);
                    } else {
                        int envelopeNumber = 1;
                        int firstPageForEnvelope = 1;

                        for (JadePublishDocumentInfo child : docInfo.getChildren()) {
                            // The duplex flag always comes from the parent docInfo, while the page
                            // count used for each envelope comes from the child.
                            _addCode(stamp, reader, getApplication(), envelopeNumber, firstPageForEnvelope,
                                    docInfo.getDuplex(), child);
                            envelopeNumber++;
                            firstPageForEnvelope += child.getNumberOfPages();
                        }
                    }

                    // Closing the stamper writes the output file. Setting the reference to null
                    // stops the finally block from closing it a second time.
                    stamp.close();
                    stamp = null;

                    // The original is deleted and the temporary file takes its name. rename is
                    // given the bare file name, as in the earlier rename.
                    JadeFsFacade.delete(filename);
                    JadeFsFacade.rename(tempFilename, JadeFilenameUtil.extractFilename(filename));

                    if (JadePublishServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "Codes added to " + JadeUrlUtil.hidePassword(filename));
                    }
                } finally {
                    // Reached with a non-null stamper only when an exception was thrown before the
                    // normal close, so the output stream is still released.
                    if (stamp != null) {
                        stamp.close();
                    }
                }
            }
        }

        return docInfo;
    }

    /**
     * Getter.
     *
     * @return Valeur de l'attribut
     */
    public String getApplication() {
        return application;
    }

    /**
     * Getter.
     *
     * @return Valeur de l'attribut
     */
    public Map<String, String> getMapping() {
        return mapping;
    }

    /**
     * Obtention d'un nom de fichier via un mapping.
     *
     * @param documentType
     *            Type de document
     *
     * @return Valeur de l'attribut ou null si non trouvé
     */
    public String getMappingFor(String documentType) {
        // A null type returns null directly instead of being used as a map key.
        if (documentType == null) {
            return null;
        }

        return getMapping().get(documentType);
    }

    /**
     * Initialisation de la resource.
     *
     * @param properties
     *            Propriétés globales à l'ensemble de la configuration (à lier ou reprendre si besoin)
     * @param extendedProperties
     *            Propriétés propres au provider
     *
     * @exception JadeInitializationException
     *                En cas de problèmes particuliers
     */
    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties) throws JadeInitializationException {
        // Cleared before the nodes are read again, so a repeated initialize does not keep mappings
        // from an earlier configuration.
        getMapping().clear();

        super.initialize(properties, extendedProperties);

        for (Node node : extendedProperties) {
            if (JadePublishResourceImpl.APPLICATION.equalsIgnoreCase(node.getNodeName())) {
                // The code is the text of the element's first child, as in
                // <application>C020</application>.
                application = node.getFirstChild().getNodeValue();
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "      - application=" + getApplication());
                }
            } else if (JadePublishResourceImpl.MAPPING.equalsIgnoreCase(node.getNodeName())) {
                try {
                    Properties nodeProperties = JadeXmlUtil.readNodeProperties(node);
                    String documentType = nodeProperties.getProperty(JadePublishResourceImpl.DOCUMENT_TYPE);
                    // A mapping without a document type is logged and skipped; the rest of the
                    // nodes are still processed.
                    if (JadeStringUtil.isBlank(documentType)) {
                        JadeLogger.warn(this, "    -> incomplete property definition, missing attribute: "
                                + JadePublishResourceImpl.DOCUMENT_TYPE);
                        continue;
                    }

                    String filename = nodeProperties.getProperty(JadePublishResourceImpl.FILENAME);
                    if (JadeStringUtil.isBlank(filename)) {
                        JadeLogger.warn(this, "    -> incomplete property definition for document type "
                                + documentType + ", missing attribute: " + JadePublishResourceImpl.FILENAME);
                        continue;
                    }

                    // A repeated document type replaces the filename stored for it earlier.
                    getMapping().put(documentType, filename);

                    if (!Jade.isSilent()) {
                        // En-tête affiché lors du premier mapping enregistré
                        if (getMapping().size() == 1) {
                            JadeLogger.info(this, "    - " + MAPPING + ":");
                        }

                        JadeLogger.info(this, "      - " + documentType + "=" + filename);
                    }
                } catch (JadeXmlReaderException e) {
                    // An unreadable mapping node is logged and skipped, and initialization goes on
                    // with the next node.
                    JadeLogger.error(this, e);
                }
            }
        }
    }
}
