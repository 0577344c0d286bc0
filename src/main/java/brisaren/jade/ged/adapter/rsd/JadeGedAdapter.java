/*
 * Turns configured document-management settings into call definitions, and stamps index lines onto
 * PDFs before handing them to an import location. call builds a query URL when rsd.url is
 * configured, or a command line when only rsd.cmd is. propagate always builds the same URL but
 * with the folder-creation function. Both take their user, folder and free-information values from
 * the requested service's consultation indexes through getIndexMappingFor. importDocument sends
 * PDF files through indexDocument, which builds an index line per service, writes it onto page 1
 * with writeToPdf, copies the result to the import URL and deletes the temporary copy. initialize
 * must run first because it loads every rsd, font and position setting from the properties, and
 * start brings up the mapping singleton that translates folder ids.
 */
package brisaren.jade.ged.adapter.rsd;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeClassCastException;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.ged.message.JadeGedCallDefinition;
import brisaren.jade.ged.message.JadeGedCallType;
import brisaren.jade.ged.message.JadeGedDocument;
import brisaren.jade.ged.message.JadeGedIndexMapping;
import brisaren.jade.ged.message.JadeGedService;
import brisaren.jade.ged.target.JadeGedAdapterTarget;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.url.JadeUrlUtil;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * Configured once by initialize, then used by every call; its mutable state is the settings below,
 * written by initialize or the setters and read by call, propagate and writeToPdf.
 */
public final class JadeGedAdapter extends JadeGedAdapterTarget {

    /**
     * Holds the string form of Color.WHITE, not a constant name; writeToPdf looks the configured
     * string up as a Color field name, and any string that is not such a name, this default
     * included, ends in the white fallback there.
     */
    private static final String DEFAULT_FONT_COLOR = Color.WHITE.toString();
    /**
     * Passed to BaseFont.createFont in writeToPdf unless font.name overrides it.
     */
    private static final String DEFAULT_FONT_NAME = "Helvetica";
    /**
     * Font size in points, used as the parseInt fallback when font.size is missing.
     */
    private static final int DEFAULT_FONT_SIZE = 8;
    // Approximate number of PDF points per centimetre
    private static final float DEFAULT_UNIT = 28.4F;

    /**
     * Configuration keys read by initialize; the four cm.from.* values are centimetres that apply
     * to every page orientation unless an orientation-specific value below is positive.
     */
    private static final String FIELD_CM_FROM_BOTTOM = "cm.from.bottom";
    private static final String FIELD_CM_FROM_LEFT = "cm.from.left";
    private static final String FIELD_CM_FROM_RIGHT = "cm.from.right";
    private static final String FIELD_CM_FROM_TOP = "cm.from.top";
    private static final String FIELD_FONT_COLOR = "font.color";
    private static final String FIELD_FONT_NAME = "font.name";
    private static final String FIELD_FONT_SIZE = "font.size";
    /**
     * Read as a boolean defaulting to true; when true, every importation index contributes a "$"
     * plus its name before its value in the index line.
     */
    private static final String FIELD_IMPORT_USE_INDEX_NAMES = "import.use.index.names";

    /**
     * Orientation-specific offsets; writeToPdf uses a landscape or portrait value only when it is
     * greater than zero, so 0, the default, keeps the fixed cm.from.* value.
     */
    private static final String FIELD_LANDSCAPE_CM_FROM_BOTTOM = "landscape.cm.from.bottom";
    private static final String FIELD_LANDSCAPE_CM_FROM_LEFT = "landscape.cm.from.left";
    private static final String FIELD_LANDSCAPE_CM_FROM_RIGHT = "landscape.cm.from.right";
    private static final String FIELD_LANDSCAPE_CM_FROM_TOP = "landscape.cm.from.top";
    private static final String FIELD_PORTRAIT_CM_FROM_BOTTOM = "portrait.cm.from.bottom";
    private static final String FIELD_PORTRAIT_CM_FROM_LEFT = "portrait.cm.from.left";
    private static final String FIELD_PORTRAIT_CM_FROM_RIGHT = "portrait.cm.from.right";
    private static final String FIELD_PORTRAIT_CM_FROM_TOP = "portrait.cm.from.top";
    /**
     * rsd.url selects URL mode in call and is also the base of propagate's URL; rsd.cmd is used
     * only when rsd.url is absent; rsd.server.alias goes into both the URL and the command line.
     */
    private static final String FIELD_RSD_CMD = "rsd.cmd";
    private static final String FIELD_RSD_SERVER_ALIAS = "rsd.server.alias";
    private static final String FIELD_RSD_URL = "rsd.url";
    private static final String FIELD_TEXT_ROTATION = "text.rotation";

    /**
     * Names of consultation index entries, matched ignoring case by getIndexMappingFor; each
     * entry's mapping is either a property key or, for prefix, separator and suffix, literal text.
     */
    private static final String INDEX_FOLDER_NAME_ID = "folder.name.id";
    private static final String INDEX_FOLDER_NAME_PREFIX = "folder.name.prefix";
    private static final String INDEX_FREE_INFORMATION_PREFIX = "free.information.prefix";
    private static final String INDEX_FREE_INFORMATION_SEPARATOR = "free.information.separator";
    private static final String INDEX_FREE_INFORMATION_SUFFIX = "free.information.suffix";
    private static final String INDEX_FREE_INFORMATION_VALUE1 = "free.information.value1";
    private static final String INDEX_FREE_INFORMATION_VALUE2 = "free.information.value2";
    private static final String INDEX_USER_NAME = "user.name";
    /**
     * Query parameter names appended by call and propagate, in the fixed order used there.
     */
    private static final String KEYWORD_APPLICATION_MODE = "applicationmode";
    private static final String KEYWORD_DOCUMENT_NAME = "documentname";
    private static final String KEYWORD_DOCUMENT_TYPE = "documenttype";
    private static final String KEYWORD_FOLDER_NAME = "foldername";
    private static final String KEYWORD_FOLDER_TYPE = "foldertype";

    private static final String KEYWORD_FONCTION_NAME = "fonctionname";
    private static final String KEYWORD_FREE_INFORMATION = "freeinformation";
    private static final String KEYWORD_LOCAL_FILE_PATH = "localfilepath";
    private static final String KEYWORD_MEMBER_CCB_ID = "memberccbid";
    private static final String KEYWORD_SERVER_ALIAS = "serveralias";
    private static final String KEYWORD_USER_NAME = "username";
    /**
     * Importation index mappings that indexDocument fills from the document definition or the
     * folder-name builder instead of reading them from the properties; matched ignoring case.
     */
    private static final String PROPERTY_FOLDER_NAME = "foldername";
    private static final String PROPERTY_GED_DOCUMENT_TYPE = "ged.document.type";

    private static final String PROPERTY_GED_FOLDER_TYPE = "ged.folder.type";

    /**
     * The first four build the query string; "-" joins the folder prefix and id, and "$" starts
     * each named value in the PDF index line.
     */
    private static final String SEPARATOR_EQUALS = "=";
    private static final String SEPARATOR_ID_SEPARATOR = "-";
    private static final String SEPARATOR_INDEX_SEPARATOR = "$";
    private static final String SEPARATOR_PARAMETER_SEPARATOR = "&";
    private static final String SEPARATOR_URL_SEPARATOR = "?";
    private static final String VALUE_APPLICATION_MODE_AS400 = "As400";
    private static final String VALUE_FONCTION_NAME_CREATE_FOLDER = "createfolder";
    private static final String VALUE_FONCTION_NAME_VIEW_FOLDER_CONTENT = "viewfoldercontent";
    /**
     * Offsets in centimetres; writeToPdf multiplies them by DEFAULT_UNIT to get PDF points, so 2
     * becomes 56.8.
     */
    private float cmFromBottom = 0;
    private float cmFromLeft = 0;
    private float cmFromRight = 0;
    private float cmFromTop = 0;
    /**
     * Expected to name a public static java.awt.Color field; it is lower-cased before lookup, so
     * "RED" and "red" both find Color.red.
     */
    private String fontColor = JadeGedAdapter.DEFAULT_FONT_COLOR;
    private String fontName = JadeGedAdapter.DEFAULT_FONT_NAME;
    private int fontSize = JadeGedAdapter.DEFAULT_FONT_SIZE;
    /**
     * Same value as the import.use.index.names default applied by initialize.
     */
    private boolean importUseIndexNames = true;
    private float landscapeCmFromBottom = 0;
    private float landscapeCmFromLeft = 0;
    private float landscapeCmFromRight = 0;

    private float landscapeCmFromTop = 0;
    private float portraitCmFromBottom = 0;
    private float portraitCmFromLeft = 0;
    private float portraitCmFromRight = 0;
    private float portraitCmFromTop = 0;

    /**
     * All three stay null until initialize or a setter assigns them; call throws a JadeException
     * when both rsdUrl and rsdCmd are null.
     */
    private String rsdCmd = null;
    private String rsdServerAlias = null;
    private String rsdUrl = null;

    /**
     * Degrees added to the page's own rotation when the index line is drawn.
     */
    private float textRotation = 0;

    /**
     * Constructor for JadeGedAdapter.
     */
    public JadeGedAdapter() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.jade.ged.target.JadeGedAdapterTarget#call(java.util.Properties)
     */
    @Override
    public JadeGedCallDefinition call(Properties p) throws JadeException, JadeBusinessError {
        // Vérification des paramètres
        if (p == null) {
            // The request properties are required; there is no fallback to the adapter-level
            // properties alone.
            throw new JadeException("No properties");
        }

        // Génération des propriétés
        JadeGedCallDefinition callDefinition = null;
        // Every lookup below reads the set returned by JadeUtil.mergeProperties, not the caller's
        // original object.
        p = JadeUtil.mergeProperties(getProperties(), p);

        // Recherche du service...
        JadeGedService service = getServices().get(p.getProperty("service"));

        // Invocation...
        if (getRsdUrl() != null) {
            // URL mode wins whenever rsdUrl is set, even if rsdCmd is set too; the three helpers
            // return empty strings rather than null when their indexes are missing.
            String userName = getRsdUserName(service, p);
            String folderName = getRsdFolderName(service, p);
            String freeInformation = getRsdFreeInformation(service, p);

            // Values are appended as they are; with user "u", folder "F", alias "S" and free
            // information "I" the result reads
            // <rsdUrl>?username=u&foldername=F&memberccbid=F&documentname=&foldertype=&documenttype=&serveralias=S&fonctionname=viewfoldercontent&applicationmode=As400&freeinformation=I&localfilepath=
            StringBuilder url = new StringBuilder();
            url.append(getRsdUrl());
            url.append(JadeGedAdapter.SEPARATOR_URL_SEPARATOR);
            url.append(JadeGedAdapter.KEYWORD_USER_NAME);
            url.append(JadeGedAdapter.SEPARATOR_EQUALS);
            url.append(userName);
            url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

            url.append(JadeGedAdapter.KEYWORD_FOLDER_NAME);
            url.append(JadeGedAdapter.SEPARATOR_EQUALS);
            url.append(folderName);
            url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

            // memberccbid repeats the folder name computed above rather than reading an index of
            // its own.
            url.append(JadeGedAdapter.KEYWORD_MEMBER_CCB_ID);
            url.append(JadeGedAdapter.SEPARATOR_EQUALS);
            url.append(folderName);
            url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

            // documentname, foldertype and documenttype are always sent with empty values.
            url.append(JadeGedAdapter.KEYWORD_DOCUMENT_NAME);
            url.append(JadeGedAdapter.SEPARATOR_EQUALS);
            url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

            url.append(JadeGedAdapter.KEYWORD_FOLDER_TYPE);
            url.append(JadeGedAdapter.SEPARATOR_EQUALS);
            url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

            url.append(JadeGedAdapter.KEYWORD_DOCUMENT_TYPE);
            url.append(JadeGedAdapter.SEPARATOR_EQUALS);
            url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

            url.append(JadeGedAdapter.KEYWORD_SERVER_ALIAS);
            url.append(JadeGedAdapter.SEPARATOR_EQUALS);
            url.append(getRsdServerAlias());
            url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

            url.append(JadeGedAdapter.KEYWORD_FONCTION_NAME);
            url.append(JadeGedAdapter.SEPARATOR_EQUALS);
            url.append(JadeGedAdapter.VALUE_FONCTION_NAME_VIEW_FOLDER_CONTENT);
            url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

            url.append(JadeGedAdapter.KEYWORD_APPLICATION_MODE);
            url.append(JadeGedAdapter.SEPARATOR_EQUALS);
            url.append(JadeGedAdapter.VALUE_APPLICATION_MODE_AS400);
            url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

            url.append(JadeGedAdapter.KEYWORD_FREE_INFORMATION);
            url.append(JadeGedAdapter.SEPARATOR_EQUALS);
            url.append(freeInformation);
            url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

            // The query ends with localfilepath= and no value after it.
            url.append(JadeGedAdapter.KEYWORD_LOCAL_FILE_PATH);
            url.append(JadeGedAdapter.SEPARATOR_EQUALS);

            // The command holds the whole URL; the URL type sets it apart from the CMD definition
            // built in the branch below.
            callDefinition = new JadeGedCallDefinition();
            callDefinition.setType(JadeGedCallType.URL);
            callDefinition.setCommand(url.toString());

            if (isVerbose()) {
                JadeLogger.info(this, "URL=" + url.toString());
            }
        } else if (getRsdCmd() != null) {
            // Command mode: the normalized executable path comes first, then the server alias,
            // then each non-blank index value, each separated by a single space.
            String cmd = JadeFilenameUtil.normalizePathComponents(getRsdCmd());
            cmd = cmd + ' ' + getRsdServerAlias();

            // Every consultation index of the service contributes, in list order; a null list
            // leaves just the path and alias.
            List<?> indices = service.getConsultationIndexes();

            if (indices != null) {
                Iterator<?> it = indices.iterator();

                while (it.hasNext()) {
                    JadeGedIndexMapping mapping = (JadeGedIndexMapping) it.next();
                    // The mapping doubles as the default, so an index whose key is absent from p
                    // adds its mapping text literally; with path "viewer", alias "S", mappings "a"
                    // (a=1 in p) and "b" (absent) the command becomes "viewer S 1 b".
                    String param = p.getProperty(mapping.getMapping(), mapping.getMapping());

                    // Because an absent key already falls back to the mapping text, only a
                    // property set to a blank value or a blank mapping is skipped here.
                    if (!JadeStringUtil.isBlank(param)) {
                        cmd = cmd + ' ' + param;
                    }
                }
            }

            callDefinition = new JadeGedCallDefinition();
            callDefinition.setType(JadeGedCallType.CMD);
            callDefinition.setCommand(cmd.toString());

            if (isVerbose()) {
                JadeLogger.info(this, "CMD=" + cmd.toString());
            }
        } else {
            // Reached only when neither rsdUrl nor rsdCmd has a value, whether from initialize or
            // from the setters.
            throw new JadeException("Cannot call RSD: no <" + JadeGedAdapter.FIELD_RSD_URL + "> and no <"
                    + JadeGedAdapter.FIELD_RSD_CMD + "> property configured in JadeClientServiceLocator");
        }

        // Renvoi de commande
        return callDefinition;
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.jade.ged.target.JadeGedAdapterTarget#createIndexFiles(java.util.Properties)
     */
    @Override
    public List<String> createIndexFiles(Properties p) throws JadeException, JadeBusinessError {
        return null;
    }

    /**
     * Returns the cmFromBottom.
     * 
     * @return float
     */
    public float getCmFromBottom() {
        return cmFromBottom;
    }

    /**
     * Returns the cmFromLeft.
     * 
     * @return float
     */
    public float getCmFromLeft() {
        return cmFromLeft;
    }

    /**
     * Returns the cmFromRight.
     * 
     * @return float
     */
    public float getCmFromRight() {
        return cmFromRight;
    }

    /**
     * Returns the cmFromTop.
     * 
     * @return float
     */
    public float getCmFromTop() {
        return cmFromTop;
    }

    /**
     * @return Returns the fontColor.
     */
    public String getFontColor() {
        return fontColor;
    }

    /**
     * @return Returns the fontName.
     */
    public String getFontName() {
        return fontName;
    }

    /**
     * Returns the fontSize.
     * 
     * @return int
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * Returns the mapping of the first consultation index whose name equals field ignoring case,
     * or null when none matches; callers treat null as "leave this part out".
     */
    private String getIndexMappingFor(JadeGedService service, String field) {
        Iterator<?> it = service.getConsultationIndexes().iterator();

        while (it.hasNext()) {
            JadeGedIndexMapping mapping = (JadeGedIndexMapping) it.next();
            if (mapping.getName().equalsIgnoreCase(field)) {
                return mapping.getMapping();
            }
        }

        return null;
    }

    /**
     * @return Returns the landscapeCmFromBottom.
     */
    public float getLandscapeCmFromBottom() {
        return landscapeCmFromBottom;
    }

    /**
     * @return Returns the landscapeCmFromLeft.
     */
    public float getLandscapeCmFromLeft() {
        return landscapeCmFromLeft;
    }

    /**
     * @return Returns the landscapeCmFromRight.
     */
    public float getLandscapeCmFromRight() {
        return landscapeCmFromRight;
    }

    /**
     * @return Returns the landscapeCmFromTop.
     */
    public float getLandscapeCmFromTop() {
        return landscapeCmFromTop;
    }

    /**
     * Translates a folder id through the JadeMappingService singleton, returning the input
     * unchanged when the service gives null.
     */
    public String getNssMappingFor(String nss) {
        String nssTo = JadeMappingService.getInstance().getMappingFor(nss);
        return nssTo != null ? nssTo : nss;
    }

    /**
     * @return Returns the portraitCmFromBottom.
     */
    public float getPortraitCmFromBottom() {
        return portraitCmFromBottom;
    }

    /**
     * @return Returns the portraitCmFromLeft.
     */
    public float getPortraitCmFromLeft() {
        return portraitCmFromLeft;
    }

    /**
     * @return Returns the portraitCmFromRight.
     */
    public float getPortraitCmFromRight() {
        return portraitCmFromRight;
    }

    /**
     * @return Returns the portraitCmFromTop.
     */
    public float getPortraitCmFromTop() {
        return portraitCmFromTop;
    }

    /**
     * Returns the rsdCmd.
     * 
     * @return String
     */
    public String getRsdCmd() {
        return rsdCmd;
    }

    /**
     * Builds "prefix-id": the prefix index's mapping is looked up in p and used literally when
     * absent, then "-" is added. The id value is passed through getNssMappingFor. For prefix
     * mapping "PFX" (not in p) and id value "123" with no translation, the result is "PFX-123".
     */
    private String getRsdFolderName(JadeGedService service, Properties p) {
        StringBuilder buffer = new StringBuilder();

        String mapping = getIndexMappingFor(service, JadeGedAdapter.INDEX_FOLDER_NAME_PREFIX);

        // Without a prefix index neither the prefix nor the "-" is written, so the name is the id
        // alone.
        if (mapping != null) {
            String value = p.getProperty(mapping);
            if (value == null) {
                value = mapping;
            }
            buffer.append(value).append(JadeGedAdapter.SEPARATOR_ID_SEPARATOR);
        }

        // Unlike the prefix, the id index's mapping text is never used literally; only a value
        // found in p is appended.
        mapping = getIndexMappingFor(service, JadeGedAdapter.INDEX_FOLDER_NAME_ID);

        if (mapping != null) {
            String value = p.getProperty(mapping);
            // A missing id value adds nothing, so the result can end in "-" such as "PFX-"; with
            // neither index configured it is the empty string.
            if (value != null) {
                buffer.append(getNssMappingFor(value));
            }
        }

        return buffer.toString();
    }

    /**
     * Concatenates prefix, value1, separator, value2 and suffix in that order. Prefix, separator
     * and suffix are the index's mapping text itself, while the two values are read from p and
     * dropped when absent. With "[", A, "/", B and "]" the result is "[A/B]".
     */
    private String getRsdFreeInformation(JadeGedService service, Properties p) {
        StringBuilder buffer = new StringBuilder();

        String text = getIndexMappingFor(service, JadeGedAdapter.INDEX_FREE_INFORMATION_PREFIX);

        if (text != null) {
            buffer.append(text);
        }

        String mapping = getIndexMappingFor(service, JadeGedAdapter.INDEX_FREE_INFORMATION_VALUE1);

        if (mapping != null) {
            String value = p.getProperty(mapping);
            if (value != null) {
                buffer.append(value);
            }
        }

        // The separator is written whether or not the values around it were found, so an absent
        // value2 gives "[A/]".
        text = getIndexMappingFor(service, JadeGedAdapter.INDEX_FREE_INFORMATION_SEPARATOR);

        if (text != null) {
            buffer.append(text);
        }

        mapping = getIndexMappingFor(service, JadeGedAdapter.INDEX_FREE_INFORMATION_VALUE2);

        if (mapping != null) {
            String value = p.getProperty(mapping);
            if (value != null) {
                buffer.append(value);
            }
        }

        text = getIndexMappingFor(service, JadeGedAdapter.INDEX_FREE_INFORMATION_SUFFIX);

        if (text != null) {
            buffer.append(text);
        }

        return buffer.toString();
    }

    /**
     * @return Returns the rsdServerAlias.
     */
    public String getRsdServerAlias() {
        return rsdServerAlias;
    }

    /**
     * Returns the rsdUrl.
     * 
     * @return String
     */
    public String getRsdUrl() {
        return rsdUrl;
    }

    /**
     * Returns the property named by the user.name index, else that mapping text itself, and the
     * empty string when the service has no such index.
     */
    private String getRsdUserName(JadeGedService service, Properties p) {
        String mapping = getIndexMappingFor(service, JadeGedAdapter.INDEX_USER_NAME);

        if (mapping != null) {
            String value = p.getProperty(mapping);
            if (value != null) {
                return value;
            } else {
                return mapping;
            }
        } else {
            return "";
        }
    }

    /**
     * @return Returns the textRotation.
     */
    public float getTextRotation() {
        return textRotation;
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.jade.ged.target.JadeGedAdapterTarget#importDocument(java.util.Properties)
     */
    @Override
    public void importDocument(Properties p) throws JadeException, JadeBusinessError {
        // Only names that end in ".pdf", as JadeStringUtil.endsWith judges it, are indexed; other
        // files are logged when verbose and otherwise ignored without error.
        String filename = p.getProperty("filename");
        if (JadeStringUtil.endsWith(filename, ".pdf")) {
            if (isVerbose()) {
                JadeLogger.info(this, "Indexing document: " + JadeUrlUtil.hidePassword(filename));
            }
            try {
                indexDocument(p);
            } catch (Exception e) {
                // Every failure while indexing, checked or unchecked, reaches the caller as a
                // JadeException wrapping the cause.
                throw new JadeException(e);
            }
        } else {
            if (isVerbose()) {
                JadeLogger.info(this, "File omitted (not PDF): " + JadeUrlUtil.hidePassword(filename));
            }
        }
    }

    /**
     * Picks the document definition from document.type.number first and falls back to
     * document.type, then indexes the file once for each service id the definition lists.
     */
    private void indexDocument(Properties p) throws DocumentException, IOException, JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, java.lang.ClassCastException, JadeClassCastException {
        JadeGedDocument document = null;

        // Document type
        String documentTypeNumber = p.getProperty("document.type.number");
        String documentType = p.getProperty("document.type");

        if (documentTypeNumber != null) {
            document = getDocuments().get(documentTypeNumber);
        }
        // Also covers a number that is present but not declared, so a declared type name still
        // applies.
        if (document == null) {
            document = getDocuments().get(documentType);
        }
        // An undeclared document is skipped with only a verbose log; importDocument sees no
        // exception.
        if (document == null) {
            if (isVerbose()) {
                JadeLogger.info(this, "File omitted (document type not declared): " + documentTypeNumber + " or " + documentType);
            }
            return;
        }

        // Index the file in each service
        Iterator<?> it = document.getServices().iterator();

        // Each listed service runs the whole stamp, copy and delete sequence again on the original
        // file, in list order.
        while (it.hasNext()) {
            String serviceId = (String) it.next();
            indexDocument(p, document, getServices().get(serviceId));
        }
    }

    /**
     * Builds the index line from the service's importation indexes in list order, stamps it onto a
     * copy of the PDF, copies that copy to the import URL and deletes it.
     */
    private void indexDocument(Properties p, JadeGedDocument document, JadeGedService service) throws DocumentException,
            IOException, JadeServiceLocatorException, JadeServiceActivatorException, NullPointerException,
            java.lang.ClassCastException, JadeClassCastException {
        String filename = p.getProperty("filename");
        StringBuilder buffer = new StringBuilder();

        // Se placer au debut du tableau
        List<?> indices = service.getImportationIndexes();

        // An empty importation list gives an empty index line, which writeToPdf still stamps onto
        // the copy.
        Iterator<?> it = indices.iterator();

        while (it.hasNext()) {
            // Ajouter la liste des valeurs a indexer
            JadeGedIndexMapping index = (JadeGedIndexMapping) it.next();

            // With names on, an index named NAME whose mapping "user" resolves to "abc"
            // contributes "$NAMEabc"; with names off it contributes just "abc", so values run
            // together.
            if (isImportUseIndexNames()) {
                buffer.append(JadeGedAdapter.SEPARATOR_INDEX_SEPARATOR);
                buffer.append(index.getName());
            }

            String value = null;

            // Type de document
            if (JadeGedAdapter.PROPERTY_GED_DOCUMENT_TYPE.equalsIgnoreCase(index.getMapping())) {
                // The three special mappings take their values from the document definition or
                // from getRsdFolderName, never from a property of that name.
                value = document.getGedDocumentType();
            }

            // Type de dossier
            else if (JadeGedAdapter.PROPERTY_GED_FOLDER_TYPE.equalsIgnoreCase(index.getMapping())) {
                value = document.getGedFolderType();
            }

            // Nom du dossier
            else if (JadeGedAdapter.PROPERTY_FOLDER_NAME.equalsIgnoreCase(index.getMapping())) {
                value = getRsdFolderName(service, p);
            } else {
                // Any other mapping is read from p and, when absent, written as the mapping text
                // itself.
                value = p.getProperty(index.getMapping());
                if (value == null) {
                    value = index.getMapping();
                }
            }

            // Longueur max
            if (index.getLength() > 0) {
                // A positive length sends the value through fillWithSpaces with that length; zero
                // or negative appends the value as it is.
                value = JadeStringUtil.fillWithSpaces(value, index.getLength());
                buffer.append(value);
            } else {
                buffer.append(value);
            }
        }

        // writeToPdf returns the path of the stamped copy it wrote; that path, not filename, is
        // what gets copied and deleted below.
        String newFilename = writeToPdf(filename, buffer.toString());

        // Copie du fichier dans l'url d'import
        String importFilename = getImportUrl() + JadeFilenameUtil.extractFilename(newFilename);
        // The import name is getImportUrl() followed by the copy's bare file name; the copy runs
        // before the delete, so if it throws the stamped file stays at newFilename.
        JadeFsFacade.copyFile(newFilename, importFilename);
        // Only the stamped copy is deleted here; the file named by filename is not removed by this
        // method.
        JadeFsFacade.delete(newFilename);

        if (isVerbose()) {
            JadeLogger.info(this, "File copied to import URL: " + JadeUrlUtil.hidePassword(importFilename));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.jade.ged.target.JadeGedAdapterTarget#initialize(org.w3c.dom.Node)
     */
    @Override
    public void initialize(Node config) throws JadeInitializationException {
        // Verification des parametres
        if (config == null) {
            // A null config returns before super.initialize, leaving every setting at its field
            // default and both rsdUrl and rsdCmd null.
            return;
        }

        // Initialisation commune
        super.initialize(config);

        // RSD Url
        setRsdUrl(getProperties().getProperty(JadeGedAdapter.FIELD_RSD_URL));
        if (getRsdUrl() != null && isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_RSD_URL + "=" + getRsdUrl());
        }

        // RSD Cmd
        setRsdCmd(getProperties().getProperty(JadeGedAdapter.FIELD_RSD_CMD));
        // Stored even when rsdUrl is also set; call then ignores it because it checks rsdUrl
        // first.
        if (getRsdCmd() != null && isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_RSD_CMD + "=" + getRsdCmd());
        }

        // RSD serverAlias
        setRsdServerAlias(getProperties().getProperty(JadeGedAdapter.FIELD_RSD_SERVER_ALIAS));
        // Logged whenever verbose, even when the alias is null, unlike the URL and command above.
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_RSD_SERVER_ALIAS + "=" + getRsdServerAlias());
        }

        // Index
        boolean useIndexNames = JadeStringUtil.parseBoolean(getProperties().getProperty(JadeGedAdapter.FIELD_IMPORT_USE_INDEX_NAMES), true);
        // A missing key leaves true; how any other text parses is up to
        // JadeStringUtil.parseBoolean.
        setImportUseIndexNames(useIndexNames);
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_IMPORT_USE_INDEX_NAMES + "=" + isImportUseIndexNames());
        }

        // Font name
        setFontName(getProperties().getProperty(JadeGedAdapter.FIELD_FONT_NAME, JadeGedAdapter.DEFAULT_FONT_NAME));
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_FONT_NAME + "=" + getFontName());
        }

        // Font color
        setFontColor(getProperties().getProperty(JadeGedAdapter.FIELD_FONT_COLOR, JadeGedAdapter.DEFAULT_FONT_COLOR));
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_FONT_COLOR + "=" + getFontColor());
        }

        // Font size
        int size = JadeStringUtil.parseInt(getProperties().getProperty(JadeGedAdapter.FIELD_FONT_SIZE),
                JadeGedAdapter.DEFAULT_FONT_SIZE);
        // Falls back to 8 points when font.size is missing, through the parseInt default.
        setFontSize(size);
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_FONT_SIZE + "=" + getFontSize());
        }

        // Position - Text rotation
        float value = JadeStringUtil.parseFloat(getProperties().getProperty(JadeGedAdapter.FIELD_TEXT_ROTATION),
                JadeGedAdapter.DEFAULT_UNIT - JadeGedAdapter.DEFAULT_UNIT);
        // DEFAULT_UNIT minus itself is 0, so the rotation and every offset below default to 0 when
        // their key is missing.
        setTextRotation(value);
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_TEXT_ROTATION + "=" + getTextRotation());
        }

        // Position - fixe - Left
        value = JadeStringUtil.parseFloat(getProperties().getProperty(JadeGedAdapter.FIELD_CM_FROM_LEFT),
                JadeGedAdapter.DEFAULT_UNIT - JadeGedAdapter.DEFAULT_UNIT);
        // Stored in centimetres; the conversion to points happens only in writeToPdf.
        setCmFromLeft(value);
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_CM_FROM_LEFT + "=" + getCmFromLeft());
        }

        // Position - fixe - Right
        value = JadeStringUtil.parseFloat(getProperties().getProperty(JadeGedAdapter.FIELD_CM_FROM_RIGHT),
                JadeGedAdapter.DEFAULT_UNIT - JadeGedAdapter.DEFAULT_UNIT);
        setCmFromRight(value);
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_CM_FROM_RIGHT + "=" + getCmFromRight());
        }

        // Position - fixe - Bottom
        value = JadeStringUtil.parseFloat(getProperties().getProperty(JadeGedAdapter.FIELD_CM_FROM_BOTTOM),
                JadeGedAdapter.DEFAULT_UNIT - JadeGedAdapter.DEFAULT_UNIT);
        setCmFromBottom(value);
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_CM_FROM_BOTTOM + "=" + getCmFromBottom());
        }

        // Position - fixe - Top
        value = JadeStringUtil.parseFloat(getProperties().getProperty(JadeGedAdapter.FIELD_CM_FROM_TOP),
                JadeGedAdapter.DEFAULT_UNIT - JadeGedAdapter.DEFAULT_UNIT);
        setCmFromTop(value);
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_CM_FROM_TOP + "=" + getCmFromTop());
        }

        // Position - landscape - Left
        value = JadeStringUtil.parseFloat(getProperties().getProperty(JadeGedAdapter.FIELD_LANDSCAPE_CM_FROM_LEFT),
                JadeGedAdapter.DEFAULT_UNIT - JadeGedAdapter.DEFAULT_UNIT);
        // A landscape or portrait value of 0 means "not set", because writeToPdf overrides only
        // with values above zero.
        setLandscapeCmFromLeft(value);
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_LANDSCAPE_CM_FROM_LEFT + "=" + getLandscapeCmFromLeft());
        }

        // Position - landscape - Right
        value = JadeStringUtil.parseFloat(getProperties().getProperty(JadeGedAdapter.FIELD_LANDSCAPE_CM_FROM_RIGHT),
                JadeGedAdapter.DEFAULT_UNIT - JadeGedAdapter.DEFAULT_UNIT);
        setLandscapeCmFromRight(value);
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_LANDSCAPE_CM_FROM_RIGHT + "=" + getLandscapeCmFromRight());
        }

        // Position - landscape - Bottom
        value = JadeStringUtil.parseFloat(getProperties().getProperty(JadeGedAdapter.FIELD_LANDSCAPE_CM_FROM_BOTTOM),
                JadeGedAdapter.DEFAULT_UNIT - JadeGedAdapter.DEFAULT_UNIT);
        setLandscapeCmFromBottom(value);
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_LANDSCAPE_CM_FROM_BOTTOM + "=" + getLandscapeCmFromBottom());
        }

        // Position - landscape - Top
        value = JadeStringUtil.parseFloat(getProperties().getProperty(JadeGedAdapter.FIELD_LANDSCAPE_CM_FROM_TOP),
                JadeGedAdapter.DEFAULT_UNIT - JadeGedAdapter.DEFAULT_UNIT);
        setLandscapeCmFromTop(value);
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_LANDSCAPE_CM_FROM_TOP + "=" + getLandscapeCmFromTop());
        }

        // Position - portrait - Left
        value = JadeStringUtil.parseFloat(getProperties().getProperty(JadeGedAdapter.FIELD_PORTRAIT_CM_FROM_LEFT),
                JadeGedAdapter.DEFAULT_UNIT - JadeGedAdapter.DEFAULT_UNIT);
        setPortraitCmFromLeft(value);
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_PORTRAIT_CM_FROM_LEFT + "=" + getPortraitCmFromLeft());
        }

        // Position - portrait - Right
        value = JadeStringUtil.parseFloat(getProperties().getProperty(JadeGedAdapter.FIELD_PORTRAIT_CM_FROM_RIGHT),
                JadeGedAdapter.DEFAULT_UNIT - JadeGedAdapter.DEFAULT_UNIT);
        setPortraitCmFromRight(value);
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_PORTRAIT_CM_FROM_RIGHT + "=" + getPortraitCmFromRight());
        }

        // Position - portrait - Bottom
        value = JadeStringUtil.parseFloat(getProperties().getProperty(JadeGedAdapter.FIELD_PORTRAIT_CM_FROM_BOTTOM),
                JadeGedAdapter.DEFAULT_UNIT - JadeGedAdapter.DEFAULT_UNIT);
        setPortraitCmFromBottom(value);
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_PORTRAIT_CM_FROM_BOTTOM + "=" + getPortraitCmFromBottom());
        }

        // Position - portrait - Top
        value = JadeStringUtil.parseFloat(getProperties().getProperty(JadeGedAdapter.FIELD_PORTRAIT_CM_FROM_TOP),
                JadeGedAdapter.DEFAULT_UNIT - JadeGedAdapter.DEFAULT_UNIT);
        setPortraitCmFromTop(value);
        if (isVerbose()) {
            JadeLogger.info(this, "  - " + JadeGedAdapter.FIELD_PORTRAIT_CM_FROM_TOP + "=" + getPortraitCmFromTop());
        }
    }

    /**
     * @return Returns the importUseIndexNames.
     */
    public boolean isImportUseIndexNames() {
        return importUseIndexNames;
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.jade.ged.target.JadeGedAdapterTarget#propagate(java.util.Properties)
     */
    @Override
    public JadeGedCallDefinition propagate(Properties p) throws JadeException, JadeBusinessError {
        // Vérification des paramètres
        if (p == null) {
            // Same check and merge as call, but this method builds a URL without choosing between
            // URL and command mode.
            throw new JadeException("No properties");
        }

        // Génération des propriétés
        p = JadeUtil.mergeProperties(getProperties(), p);

        // Recherche du service...
        JadeGedService service = getServices().get(p.getProperty("service"));

        // Invocation...
        String userName = getRsdUserName(service, p);
        // Values come from the same helpers as call, so one index configuration drives both
        // methods.
        String folderName = getRsdFolderName(service, p);
        String freeInformation = getRsdFreeInformation(service, p);

        StringBuilder url = new StringBuilder();
        url.append(getRsdUrl());
        url.append(JadeGedAdapter.SEPARATOR_URL_SEPARATOR);
        url.append(JadeGedAdapter.KEYWORD_USER_NAME);
        url.append(JadeGedAdapter.SEPARATOR_EQUALS);
        url.append(userName);
        url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

        url.append(JadeGedAdapter.KEYWORD_FOLDER_NAME);
        url.append(JadeGedAdapter.SEPARATOR_EQUALS);
        url.append(folderName);
        url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

        url.append(JadeGedAdapter.KEYWORD_MEMBER_CCB_ID);
        url.append(JadeGedAdapter.SEPARATOR_EQUALS);
        url.append(folderName);
        url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

        url.append(JadeGedAdapter.KEYWORD_DOCUMENT_NAME);
        url.append(JadeGedAdapter.SEPARATOR_EQUALS);
        url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

        url.append(JadeGedAdapter.KEYWORD_FOLDER_TYPE);
        url.append(JadeGedAdapter.SEPARATOR_EQUALS);
        url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

        url.append(JadeGedAdapter.KEYWORD_DOCUMENT_TYPE);
        url.append(JadeGedAdapter.SEPARATOR_EQUALS);
        url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

        url.append(JadeGedAdapter.KEYWORD_SERVER_ALIAS);
        url.append(JadeGedAdapter.SEPARATOR_EQUALS);
        url.append(getRsdServerAlias());
        url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

        url.append(JadeGedAdapter.KEYWORD_FONCTION_NAME);
        url.append(JadeGedAdapter.SEPARATOR_EQUALS);
        // The one parameter that differs from call's URL: createfolder instead of
        // viewfoldercontent.
        url.append(JadeGedAdapter.VALUE_FONCTION_NAME_CREATE_FOLDER);
        url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

        url.append(JadeGedAdapter.KEYWORD_APPLICATION_MODE);
        url.append(JadeGedAdapter.SEPARATOR_EQUALS);
        url.append(JadeGedAdapter.VALUE_APPLICATION_MODE_AS400);
        url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

        url.append(JadeGedAdapter.KEYWORD_FREE_INFORMATION);
        url.append(JadeGedAdapter.SEPARATOR_EQUALS);
        url.append(freeInformation);
        url.append(JadeGedAdapter.SEPARATOR_PARAMETER_SEPARATOR);

        url.append(JadeGedAdapter.KEYWORD_LOCAL_FILE_PATH);
        url.append(JadeGedAdapter.SEPARATOR_EQUALS);

        JadeGedCallDefinition callDefinition = new JadeGedCallDefinition();
        callDefinition.setType(JadeGedCallType.URL);
        callDefinition.setCommand(url.toString());

        if (isVerbose()) {
            JadeLogger.info(this, "URL=" + url.toString());
        }

        // Renvoi de commande
        return callDefinition;
    }

    /**
     * Sets the cmFromBottom.
     * 
     * @param cmFromBottom
     *            The cmFromBottom to set
     */
    public void setCmFromBottom(float cmFromBottom) {
        this.cmFromBottom = cmFromBottom;
    }

    /**
     * Sets the cmFromLeft.
     * 
     * @param cmFromLeft
     *            The cmFromLeft to set
     */
    public void setCmFromLeft(float cmFromLeft) {
        this.cmFromLeft = cmFromLeft;
    }

    /**
     * Sets the cmFromRight.
     * 
     * @param cmFromRight
     *            The cmFromRight to set
     */
    public void setCmFromRight(float cmFromRight) {
        this.cmFromRight = cmFromRight;
    }

    /**
     * Sets the cmFromTop.
     * 
     * @param cmFromTop
     *            The cmFromTop to set
     */
    public void setCmFromTop(float cmFromTop) {
        this.cmFromTop = cmFromTop;
    }

    /**
     * @param fontColor
     *            The fontColor to set.
     */
    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * @param fontName
     *            The fontName to set.
     */
    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * Sets the fontSize.
     * 
     * @param fontSize
     *            The fontSize to set
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * @param importUseIndexNames
     *            The importUseIndexNames to set.
     */
    public void setImportUseIndexNames(boolean importUseIndexNames) {
        this.importUseIndexNames = importUseIndexNames;
    }

    /**
     * @param landscapeCmFromBottom
     *            The landscapeCmFromBottom to set.
     */
    public void setLandscapeCmFromBottom(float landscapeCmFromBottom) {
        this.landscapeCmFromBottom = landscapeCmFromBottom;
    }

    /**
     * @param landscapeCmFromLeft
     *            The landscapeCmFromLeft to set.
     */
    public void setLandscapeCmFromLeft(float landscapeCmFromLeft) {
        this.landscapeCmFromLeft = landscapeCmFromLeft;
    }

    /**
     * @param landscapeCmFromRight
     *            The landscapeCmFromRight to set.
     */
    public void setLandscapeCmFromRight(float landscapeCmFromRight) {
        this.landscapeCmFromRight = landscapeCmFromRight;
    }

    /**
     * @param landscapeCmFromTop
     *            The landscapeCmFromTop to set.
     */
    public void setLandscapeCmFromTop(float landscapeCmFromTop) {
        this.landscapeCmFromTop = landscapeCmFromTop;
    }

    /**
     * @param portraitCmFromBottom
     *            The portraitCmFromBottom to set.
     */
    public void setPortraitCmFromBottom(float portraitCmFromBottom) {
        this.portraitCmFromBottom = portraitCmFromBottom;
    }

    /**
     * @param portraitCmFromLeft
     *            The portraitCmFromLeft to set.
     */
    public void setPortraitCmFromLeft(float portraitCmFromLeft) {
        this.portraitCmFromLeft = portraitCmFromLeft;
    }

    /**
     * @param portraitCmFromRight
     *            The portraitCmFromRight to set.
     */
    public void setPortraitCmFromRight(float portraitCmFromRight) {
        this.portraitCmFromRight = portraitCmFromRight;
    }

    /**
     * @param portraitCmFromTop
     *            The portraitCmFromTop to set.
     */
    public void setPortraitCmFromTop(float portraitCmFromTop) {
        this.portraitCmFromTop = portraitCmFromTop;
    }

    /**
     * Sets the rsdCmd.
     * 
     * @param rsdCmd
     *            The rsdCmd to set
     */
    public void setRsdCmd(String rsdCmd) {
        // call checks rsdUrl before rsdCmd, so a command set here is used only while rsdUrl is
        // null.
        this.rsdCmd = rsdCmd;
    }

    /**
     * @param rsdServerAlias
     *            The rsdServerAlias to set.
     */
    public void setRsdServerAlias(String rsdServerAlias) {
        this.rsdServerAlias = rsdServerAlias;
    }

    /**
     * Sets the rsdUrl.
     * 
     * @param rsdUrl
     *            The rsdUrl to set
     */
    public void setRsdUrl(String rsdUrl) {
        // A non-null URL set here switches call to URL mode from the next call on.
        this.rsdUrl = rsdUrl;
    }

    /**
     * @param textRotation
     *            The textRotation to set.
     */
    public void setTextRotation(float textRotation) {
        // Degrees, added in writeToPdf to the rotation of the page being stamped.
        this.textRotation = textRotation;
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.jade.ged.target.JadeGedAdapterTarget#start()
     */
    @Override
    public void start() throws JadeInitializationException {
        // The base start runs first, then the mapping singleton used by getNssMappingFor is
        // started.
        super.start();
        JadeMappingService.getInstance().start();
    }

    /**
     * Stamps indexingLine onto page 1 of the PDF at filename, writes the result to a new file
     * whose name is derived from filename, and returns that new name.
     */
    private String writeToPdf(String filename, String indexingLine) throws DocumentException, IOException {
        // The reader is opened before the try, so a file that cannot be read as a PDF throws
        // before any output file is created.
        PdfReader reader = new PdfReader(filename);
        String newFilename = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(filename);
        PdfStamper stamp = null;

        try {
            // Create the font reference with the specified type
            BaseFont basefont = BaseFont.createFont(getFontName(), BaseFont.CP1252, false);

            // Append the configured text to the document
            int pages = reader.getNumberOfPages();

            // The output file is opened only after the font was created with CP1252 encoding and
            // no embedding, so an unknown font name fails before anything is written.
            stamp = new PdfStamper(reader, new FileOutputStream(newFilename));

            // iText numbers pages from 1; every page's over-content is fetched, but only page 1
            // receives text.
            for (int i = 1; i <= pages; i++) {
                // The size includes the page's rotation, so a portrait page rotated by 90 degrees
                // is treated as landscape below.
                Rectangle pageSize = reader.getPageSizeWithRotation(i);
                PdfContentByte cb = stamp.getOverContent(i);

                // Ecriture de la ligne d'indexation à la première page
                if (i == 1) {
                    // Les positions...
                    float left = getCmFromLeft() * JadeGedAdapter.DEFAULT_UNIT;
                    // Fixed offsets are converted first, from centimetres to points; 1 cm gives
                    // 28.4 points.
                    float right = getCmFromRight() * JadeGedAdapter.DEFAULT_UNIT;
                    float bottom = getCmFromBottom() * JadeGedAdapter.DEFAULT_UNIT;
                    float top = getCmFromTop() * JadeGedAdapter.DEFAULT_UNIT;

                    // Width smaller than height means portrait, as for A4 at 595 by 842 points; a
                    // square page takes the landscape branch.
                    if (pageSize.right() < pageSize.top()) {
                        // Portrait: les positions remplacent les positions par défaut si elles sont spécifiées...
                        if (getPortraitCmFromLeft() > 0) {
                            left = getPortraitCmFromLeft() * JadeGedAdapter.DEFAULT_UNIT;
                        }
                        if (getPortraitCmFromRight() > 0) {
                            right = getPortraitCmFromRight() * JadeGedAdapter.DEFAULT_UNIT;
                        }
                        if (getPortraitCmFromBottom() > 0) {
                            bottom = getPortraitCmFromBottom() * JadeGedAdapter.DEFAULT_UNIT;
                        }
                        if (getPortraitCmFromTop() > 0) {
                            top = getPortraitCmFromTop() * JadeGedAdapter.DEFAULT_UNIT;
                        }
                    } else {
                        // Ou landscape... les positions remplacent les positions par défaut si elles sont spécifiées...
                        if (getLandscapeCmFromLeft() > 0) {
                            left = getLandscapeCmFromLeft() * JadeGedAdapter.DEFAULT_UNIT;
                        }
                        if (getLandscapeCmFromRight() > 0) {
                            right = getLandscapeCmFromRight() * JadeGedAdapter.DEFAULT_UNIT;
                        }
                        if (getLandscapeCmFromBottom() > 0) {
                            bottom = getLandscapeCmFromBottom() * JadeGedAdapter.DEFAULT_UNIT;
                        }
                        if (getLandscapeCmFromTop() > 0) {
                            top = getLandscapeCmFromTop() * JadeGedAdapter.DEFAULT_UNIT;
                        }
                    }

                    // Sets the stroke to black; the text itself is drawn with the fill colour
                    // chosen below.
                    cb.setRGBColorStroke(0, 0, 0);

                    cb.beginText();

                    // Size in points, as read from font.size or defaulted to 8.
                    cb.setFontAndSize(basefont, getFontSize());

                    Color color = null;
                    try {
                        // The configured name is lower-cased and read as a public static field of
                        // java.awt.Color, so "Red" resolves to Color.red.
                        Field field = Class.forName("java.awt.Color").getField(getFontColor().toLowerCase());
                        color = (Color) field.get(null);
                    } catch (Exception e) {
                        // Any failed lookup, whether an unknown name or a null fontColor, falls
                        // back to white.
                        color = Color.WHITE;
                    }

                    cb.setColorFill(color);

                    // A positive left offset measures from the left edge; otherwise x is measured
                    // back from the right edge. On A4 portrait with left 0 and right 2 cm, x = 595
                    // − 56.8 = 538.2.
                    float x = (left > 0) ? left : (pageSize.right() - right);
                    // Likewise y is the bottom offset when it is positive, else the page top minus
                    // the top offset, so a top of 1 cm gives 842 − 28.4 = 813.6. With every offset
                    // at 0 the text starts at the top-right corner.
                    float y = (bottom > 0) ? bottom : (pageSize.top() - top);

                    // The text starts at (x, y), left-aligned, and is turned by the page rotation
                    // plus the configured degrees.
                    cb.showTextAligned(Element.ALIGN_LEFT, indexingLine, x, y, pageSize.getRotation() + getTextRotation());
                    cb.endText();

                    if (isVerbose()) {
                        JadeLogger.info(this, "Indexing line added to: " + JadeUrlUtil.hidePassword(newFilename));
                    }
                }
            }
            // Returned from inside the try, so the finally block closes the stamper, which
            // finishes the output, before the caller gets the name.
            return newFilename;
        } finally {
            // stamp is still null only when a failure came before the stamper was built, and then
            // there is nothing to close.
            if (stamp != null) {
                stamp.close();
            }
            stamp = null;
        }
    }
}
