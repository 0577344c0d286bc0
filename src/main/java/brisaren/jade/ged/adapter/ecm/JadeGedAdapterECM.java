/*
 * Builds the files and request payloads that a document-management back end consumes. It writes
 * per-document XML index files naming the document type, folders, subfolders and keywords, and it
 * builds open, view and propagate requests as either a fixed-width record or an XML message.
 * initialize loads folder, keyword and subfolder definitions from the configuration node into
 * three name-keyed maps, and every later call reads those maps. importDocument and
 * createIndexFiles resolve the document's mapping, write an .ixx index through createIndexFile and
 * copy it to the mapping's URL path unless simulating. The request entry points copy definition
 * values into the caller's Properties, then choose the old or XML builder from the adapter's
 * api.type setting.
 */
package brisaren.jade.ged.adapter.ecm;

import brisaren.globall.util.JADate;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.ged.message.JadeGedDocument;
import brisaren.jade.ged.message.JadeGedFolder;
import brisaren.jade.ged.message.JadeGedFolderSelection;
import brisaren.jade.ged.message.JadeGedKeyword;
import brisaren.jade.ged.message.JadeGedSubFolder;
import brisaren.jade.ged.target.JadeGedAdapterTarget;
import brisaren.jade.log.JadeLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps the three definition maps as instance state, so initialize has to run before any index
 * file or request is built. When a map is empty, lookups fail: index creation and open/view
 * requests throw a "missing" exception, and propagation returns null.
 */
public abstract class JadeGedAdapterECM extends JadeGedAdapterTarget {

    // input parameters: API type (xml/old)
    protected static final String API_TYPE = "api.type";

    /**
     * Compared case-insensitively against the adapter's api.type property. Any other value,
     * including an absent one, selects the XML builders, so the old fixed-width record is used
     * only when this value is set explicitly.
     */
    protected static final String API_TYPE_OLD = "old";

    protected static final String API_TYPE_XML = "xml";
    /**
     * Last fallback for the port, used only when neither the PORT_TCP request property nor the
     * tcp.port property is set.
     */
    private static final String DEFAULT_TCP_PORT = "3005";

    // input parameters: GED infos for each of document, folder or subfolder
    // node definitions
    protected static final String DEPARTMENT = "service";
    // import/layer parameters
    private static final String EXTENSION_IXX = ".ixx";
    /**
     * Child element name matched case-insensitively in initialize; a <Folder> element is accepted
     * as well as <folder>.
     */
    private static final String FOLDER = "folder";

    /**
     * Read from the per-document info; its value decides whether the Document element carries
     * Final="TRUE" or Final="FALSE".
     */
    private static final String IMPORT_FINAL = "import.final";

    /**
     * Secondary key for the IP address, consulted only when the request property ADRESSE_IP is
     * blank, in both the old and the XML open builders.
     */
    private static final String IP_ADDRESS = "ip.address";
    private static final String KEYWORD = "keyword";
    private static final String NEWLINE = "\r\n";
    /**
     * Read from the adapter's own configuration (getProperties), not from the per-document info,
     * so it switches propagation for every import handled by this adapter instance.
     */
    private static final String PROPAGATE_ON_IMPORT = "propagate.on.import";
    private static final String SUBFOLDER = "subfolder";

    /**
     * Secondary key for the TCP port, between the request property PORT_TCP and DEFAULT_TCP_PORT
     * in the fallback chain.
     */
    private static final String TCP_PORT = "tcp.port";

    // holds the folder definition, key is the folder name
    private Map<String, JadeGedFolder> folderTypes = new HashMap<String, JadeGedFolder>();

    // holds the keyword definition, key is the keyword name
    private Map<String, JadeGedKeyword> keywordTypes = new HashMap<String, JadeGedKeyword>();

    // holds the subfolder definition, key is the folder name
    private Map<String, JadeGedSubFolder> subfolderTypes = new HashMap<String, JadeGedSubFolder>();

    /**
     * Writes the index XML for one document and returns the file's absolute path. The mapping is
     * resolved first; if neither document.type nor document.type.number resolves to one, the
     * method throws before any file is touched. Once writing has started, a missing folder,
     * subfolder or keyword definition throws. The writer is still closed, and the partly written
     * file is left to deleteOnExit.
     */
    private String createIndexFile(Properties info) throws IOException, JadeException {

        // Filled by the first lookup that succeeds, then used for every element of the XML below.
        JadeGedDocument documentMapping = null;
        String documentTypeCorr = info.getProperty("document.type");

        // do we have a mapping to the ged system for the document type ?
        if (!JadeStringUtil.isBlank(documentTypeCorr)) {
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, "document type is: " + documentTypeCorr);
            }

            // The first lookup uses the document.type value as the key into the superclass
            // document map.
            documentMapping = getDocuments().get(documentTypeCorr);

            if (documentMapping != null) {
                if (!Jade.isSilent() && isVerbose()) {
                    JadeLogger.info(this, "Mapping found for document type: " + documentTypeCorr);
                }

                // A mapping that exists but has a blank GED type fails at once. It does not fall
                // through to the number lookup, because documentMapping is already non-null.
                if (JadeStringUtil.isBlank(documentMapping.getGedDocumentType())) {
                    throw new JadeException("GED document type mapping missing for document type: " + documentTypeCorr);
                }
            }
        }

        // no mapping found yet, let's see if there is an old style property for
        // the document type (the number format)
        String documentTypeNumber = null;

        // Runs only when document.type was blank or had no mapping, so document.type.number is a
        // fallback and never overrides a type-based match.
        if (documentMapping == null) {
            documentTypeNumber = info.getProperty("document.type.number");

            if (!JadeStringUtil.isBlank(documentTypeNumber)) {
                if (!Jade.isSilent() && isVerbose()) {
                    JadeLogger.info(this, "document type number is: " + documentTypeNumber);
                }

                documentMapping = getDocuments().get(documentTypeNumber);

                if (documentMapping != null) {
                    if (!Jade.isSilent() && isVerbose()) {
                        JadeLogger.info(this, "Mapping found for document type number: " + documentTypeNumber);
                    }

                    if (JadeStringUtil.isBlank(documentMapping.getGedDocumentType())) {
                        throw new JadeException("GED document type mapping missing for document type number: "
                                + documentTypeNumber);
                    }
                }
            }
        }

        // if not found again, document cannot be archived
        if (documentMapping == null) {
            // For example, with document.type "X" and document.type.number "12", both unmapped,
            // the message reads "Document type X (12) not declared in GroupDoc adapter". When the
            // number property is absent, getProperty returns null and the parenthesised part is
            // left out.
            throw new JadeException("Document type " + documentTypeCorr
                    + ((documentTypeNumber != null) ? (" (" + documentTypeNumber + ")") : "")
                    + " not declared in GroupDoc adapter");
        }

        // determine the name for the XML file
        String filename = info.getProperty("filename");

        // The index path is built from the source file's normalised directory and root name,
        // followed by .ixx, so the index is created beside the source file.
        filename = JadeFilenameUtil.normalizePathRoot(JadeFilenameUtil.extractPath(filename))
                + JadeFilenameUtil.extractFilenameRoot(filename) + JadeGedAdapterECM.EXTENSION_IXX;

        File indexFile = new File(filename);

        // Any leftover index from an earlier run is removed before the new one is written.
        if (indexFile.exists()) {
            indexFile.delete();
        }

        // The caller copies the index elsewhere and deletes it, so this only cleans up files that
        // remain, for example in simulate mode or after an exception.
        indexFile.deleteOnExit();

        PrintWriter out = null;

        try {
            // The writer uses the same ISO-8859-1 charset that the XML declaration names.
            // Characters that charset cannot encode are replaced by the standard writer rather
            // than rejected.
            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(indexFile), "ISO-8859-1"));

            // Each helper call returns the indent level to use next, and that value has to be
            // passed to the following call, or the nesting of the output drifts.
            int indent = 0;

            // <?xml version="1.0" encoding="ISO-8859-1"?>
            indent = JadeGedAdapterXmlHelper.writeLine(out, "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>", indent);

            // <XDOC>
            indent = JadeGedAdapterXmlHelper.addNode(out, "XDOC", indent);

            // <Indexation>
            indent = JadeGedAdapterXmlHelper.addNode(out, "Indexation", indent);

            // <Document Type="DEMANDE" Department="PROCES" Final="TRUE"
            // CreationDate="YYYYMMDD" CreationTime="HHMMSS">
            indent = JadeGedAdapterXmlHelper.openNode(out, "Document", indent);
            // The checks above guarantee that this Type value is non-blank.
            indent = JadeGedAdapterXmlHelper.addAttr(out, "Type", documentMapping.getGedDocumentType(), indent);

            String department = documentMapping.getDepartment();

            // The department from the mapping wins; the per-document "service" property is used
            // only when the mapping leaves it blank.
            if (JadeStringUtil.isBlank(department)) {
                department = info.getProperty(JadeGedAdapterECM.DEPARTMENT);
            }

            indent = JadeGedAdapterXmlHelper.addAttr(out, "Department", department, indent);

            // Final is "TRUE" only when toBoolean accepts the import.final value; otherwise it is
            // "FALSE".
            indent = JadeGedAdapterXmlHelper.addAttr(out, "Final",
                    JadeStringUtil.toBoolean(info.getProperty(JadeGedAdapterECM.IMPORT_FINAL))
                            ? "TRUE"

                            : "FALSE",

                    indent);

            Calendar documentDate = null;

            // When this option is off, or no usable creation.date is given, the CreationDate and
            // CreationTime attributes use the current moment.
            if (isUseDocumentDate()) {
                try {
                    String date = info.getProperty("creation.date");

                    if (!JadeStringUtil.isBlank(date)) {
                        JADate docDate = new JADate(date);

                        // getInstance starts from the current time. Only the date fields are
                        // overwritten, and only the date part is formatted below.
                        documentDate = Calendar.getInstance();
                        documentDate.set(Calendar.YEAR, docDate.getYear());
                        // Calendar months are zero-based, so a JADate month of 3 is stored as 2,
                        // which Calendar treats as March.
                        documentDate.set(Calendar.MONTH, docDate.getMonth() - 1);
                        documentDate.set(Calendar.DATE, docDate.getDay());
                    }
                } catch (Exception e) {
                    // A parse failure is logged but not rethrown. If it happens before the
                    // Calendar is created, documentDate stays null and the current date is written
                    // instead.
                    JadeCodingUtil.catchException(this, "_createIndexFile", e);
                }
            }

            indent = JadeGedAdapterXmlHelper
                    .addAttr(out, "CreationDate",

                            JadeDateUtil.getYMDDate(
                                    (documentDate != null) ? documentDate.getTime() : new Date()),

                            indent);

            // A document date carries no time, so the time is written as "000000". Without a
            // document date, the current time is used.
            indent = JadeGedAdapterXmlHelper.addAttr(out, "CreationTime",
                    (documentDate != null) ? "000000" : JadeDateUtil.getHMSTime(new Date()), indent);

            // The start tag is closed without a line break, so the Description element and the
            // closing tag follow directly.
            indent = JadeGedAdapterXmlHelper.closeTagWithoutNewLine(out, indent);

            // <Description>...</Description>
            String description = info.getProperty("description");

            // A non-empty description list in the mapping replaces the plain description property.
            // Entries starting with "property." are looked up in info, entries starting with
            // "value." are used literally, and blank results are skipped. For example,
            // ["property.name", "value.ABC"] with name=Smith gives "Smith ABC". If every entry is
            // blank, the result is empty and no Description element is written, even when info has
            // a description.
            if (documentMapping.getDescription().size() > 0) {
                StringBuffer buf = new StringBuffer();
                boolean first = true;

                for (String temp : documentMapping.getDescription()) {
                    String value = null;

                    if (JadeStringUtil.startsWith(temp, "property.")) {
                        value = info.getProperty(JadeStringUtil.substring(temp, JadeGedDocument.PROPERTY_BEGIN_INDEX));
                    } else if (JadeStringUtil.startsWith(temp, "value.")) {
                        value = JadeStringUtil.substring(temp, JadeGedDocument.VALUE_BEGIN_INDEX);
                    }

                    if (!JadeStringUtil.isBlank(value)) {
                        // With this first flag, separators go only between values, so skipped
                        // blanks never produce double spaces.
                        if (!first) {
                            buf.append(' ');
                        } else {
                            first = false;
                        }

                        buf.append(value);
                    }
                }

                description = buf.toString();
            }

            if (!JadeStringUtil.isBlank(description)) {
                indent = JadeGedAdapterXmlHelper.addNodeWithValue(out, "Description", description, indent);
            }

            indent = JadeGedAdapterXmlHelper.closeNode(out, "Document", indent);

            // <Folders>
            boolean first = false;

            for (JadeGedFolderSelection selection : documentMapping.getFolders()) {
                if (!JadeStringUtil.isBlank(selection.getName())) {
                    // The selection's own properties are merged with the document info, so the
                    // folder ID can use values configured on the selection as well as those of the
                    // document.
                    Properties props = JadeUtil.mergeProperties(selection.getProperties(), info);
                    JadeGedFolder mapping = getFolderTypes().get(selection.getName());

                    // Blank selection names are skipped silently, but a non-blank name without a
                    // definition throws.
                    if (mapping != null) {
                        // determine the folder ID
                        String index = mapping.constructId(props);

                        // <Folders>
                        if (!first) {
                            indent = JadeGedAdapterXmlHelper.addNode(out, "Folders", indent);

                            first = true;
                        }

                        indent = JadeGedAdapterXmlHelper.openNode(out, "Add", indent);
                        indent = JadeGedAdapterXmlHelper.addAttr(out, "FolderId", index, indent);
                        indent = JadeGedAdapterXmlHelper.closeNode(out, indent);
                    } else {
                        throw new JadeException("Folder '" + selection.getName() + "' is missing for document of type '"
                                + documentTypeCorr + "'");
                    }
                }
            }

            // </Folders>
            if (first) {
                indent = JadeGedAdapterXmlHelper.closeNode(out, "Folders", indent);
            }

            // <Folders>
            first = false;

            // Subfolders are written in a second, separate Folders element, so an index can
            // contain two Folders blocks. Subfolder IDs are built from the document info alone,
            // with no selection properties merged in.
            for (String subfolderName : documentMapping.getSubfolders()) {
                if (!JadeStringUtil.isBlank(subfolderName)) {
                    if (!Jade.isSilent() && isVerbose()) {
                        JadeLogger.info(this, "importing to subfolder: " + subfolderName);
                    }

                    JadeGedSubFolder subfolderInfo = getSubfolderTypes().get(subfolderName);

                    if (subfolderInfo != null) {
                        // determine the subfolder ID
                        String index = subfolderInfo.constructId(info);

                        if (!Jade.isSilent() && isVerbose()) {
                            JadeLogger.info(this, "subfolder ID is: " + index);
                        }

                        // <Folders>
                        if (!first) {
                            indent = JadeGedAdapterXmlHelper.addNode(out, "Folders", indent);

                            first = true;
                        }

                        indent = JadeGedAdapterXmlHelper.openNode(out, "Add", indent);
                        indent = JadeGedAdapterXmlHelper.addAttr(out, "FolderId", index, indent);
                        indent = JadeGedAdapterXmlHelper.closeNode(out, indent);
                    } else {
                        throw new JadeException("Subfolder '" + subfolderName + "' is missing for document of type '"
                                + documentTypeCorr + "'");
                    }
                }
            }

            // </Folders>
            if (first) {
                indent = JadeGedAdapterXmlHelper.closeNode(out, "Folders", indent);
            }

            // <Keywords>
            first = false;

            // A keyword without a definition throws, but a defined keyword whose field is blank in
            // info is just left out.
            for (String keywordName : documentMapping.getKeywords()) {
                if (!JadeStringUtil.isBlank(keywordName)) {
                    JadeGedKeyword mapping = getKeywordTypes().get(keywordName);

                    if (mapping != null) {
                        String keywordValue = info.getProperty(mapping.getField());

                        if (!JadeStringUtil.isBlank(keywordValue)) {
                            // <Keywords>
                            if (!first) {
                                indent = JadeGedAdapterXmlHelper.addNode(out, "Keywords", indent);

                                first = true;
                            }

                            indent = JadeGedAdapterXmlHelper.openNode(out, "Add", indent);
                            indent = JadeGedAdapterXmlHelper.addAttr(out, "Type", mapping.getGroupdocKeyword(), indent);
                            // The start tag is closed by hand so the escaped value can be written
                            // on the same line as the tag.
                            indent = JadeGedAdapterXmlHelper.write(out, ">", indent);
                            indent = JadeGedAdapterXmlHelper.write(out, escapeXml(keywordValue), indent);

                            // <Add ...>VALUE</Add>
                            JadeGedAdapterXmlHelper.closeNode(out, "Add", 0);

                            // closeNode was called with 0 so the closing tag stays inline, and its
                            // returned indent was dropped. This decrement restores the level that
                            // openNode raised.
                            indent--;
                        }
                    } else {
                        throw new JadeException("Keyword '" + keywordName + "' is missing for document of type '"
                                + documentTypeCorr + "'");
                    }
                }
            }

            // </Keywords>
            if (first) {
                indent = JadeGedAdapterXmlHelper.closeNode(out, "Keywords", indent);
            }

            indent = JadeGedAdapterXmlHelper.closeNode(out, "Indexation", indent);

            // </XDOC>
            JadeGedAdapterXmlHelper.closeNode(out, "XDOC", indent);
        } finally {
            // The writer is closed in finally, so the file handle is released even when a missing
            // definition throws above. Errors during close are logged only.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "createIndexFile", e);
                }
            }
        }

        // The absolute path lets the caller copy and then delete the local file.
        return indexFile.getAbsolutePath();
    }

    @Override
    public final List<String> createIndexFiles(Properties info) throws JadeException, JadeBusinessError {
        // Builds and places the index files without copying the source document itself.
        return createIndexFilesAndImport(info, false);
    }

    /**
     * Resolves the mapping the same way createIndexFile does. Unlike that method, an unresolved
     * type produces an empty list and a log line instead of an exception, because createIndexFile
     * is never reached. When doImport is true and simulation is off, the source file is copied
     * too. The returned list holds at most one path.
     */
    private List<String> createIndexFilesAndImport(Properties info, boolean doImport) throws JadeException,
            JadeBusinessError {

        JadeGedDocument documentMapping = null;

        String documentTypeCorr = info.getProperty("document.type");

        // do we have a mapping to the ged system for the document type ?
        if (!JadeStringUtil.isBlank(documentTypeCorr)) {
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, "document type is: " + documentTypeCorr);
            }

            documentMapping = getDocuments().get(documentTypeCorr);

            if (documentMapping != null) {
                if (!Jade.isSilent() && isVerbose()) {
                    JadeLogger.info(this, "Mapping found for document type: " + documentTypeCorr);
                }

                if (JadeStringUtil.isBlank(documentMapping.getGedDocumentType())) {
                    throw new JadeException("GED document type mapping missing for document type: " + documentTypeCorr);
                }
            }
        }

        // no mapping found yet, let's see if there is an old style property for
        // the document type (the number format)
        String documentTypeNumber = null;

        if (documentMapping == null) {
            documentTypeNumber = info.getProperty("document.type.number");

            if (!JadeStringUtil.isBlank(documentTypeNumber)) {
                if (!Jade.isSilent() && isVerbose()) {
                    JadeLogger.info(this, "document type number is: " + documentTypeNumber);
                }

                documentMapping = getDocuments().get(documentTypeNumber);

                if (documentMapping != null) {
                    if (!Jade.isSilent() && isVerbose()) {
                        JadeLogger.info(this, "Mapping found for document type number: " + documentTypeNumber);
                    }

                    if (JadeStringUtil.isBlank(documentMapping.getGedDocumentType())) {
                        throw new JadeException("GED document type mapping missing for document type number: "
                                + documentTypeNumber);
                    }
                }
            }
        }

        // Stays empty when no mapping is found, which tells the caller that nothing was archived.
        List<String> list = new LinkedList<String>();

        // if not found again, document cannot be archived
        if (documentMapping != null) {
            // copy of the documents
            if (doImport && !isSimulate()) {
                String originalFilename = JadeFilenameUtil.normalizePathComponents(info.getProperty("filename"));

                // The destination is the mapping's URL path followed by the bare file name of the
                // source, so the source directory is not reproduced at the target.
                JadeFsFacade.delete(getUrlPath(documentMapping) + JadeFilenameUtil.extractFilename(originalFilename));
                JadeFsFacade.copyFile(originalFilename,
                        getUrlPath(documentMapping) + JadeFilenameUtil.extractFilename(originalFilename));
            }

            try {
                // Any JadeException from createIndexFile, such as a missing definition, passes
                // through unchanged. Only IOException is wrapped below.
                String filename = createIndexFile(info);

                String destfilename = getUrlPath(documentMapping) + JadeFilenameUtil.extractFilename(filename);

                // The index is created locally, copied to the destination and then deleted
                // locally. In simulate mode it stays local and is removed only by deleteOnExit.
                if (!isSimulate()) {
                    JadeFsFacade.delete(destfilename);
                    JadeFsFacade.copyFile(filename, destfilename);
                    JadeFsFacade.delete(filename);
                }

                // The destination path is listed even when simulating, although nothing was copied
                // there.
                list.add(destfilename);
            } catch (IOException e) {
                throw new JadeException(e);
            }
        } else {
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, "no document type: unable to import documents");
            }
        }

        return list;
    }

    /**
     * Null stays null. Each character is replaced in a single pass, so the "&" of an entity just
     * written is never escaped again; e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeXml(String value) {
        // Null input returns null instead of failing.
        if (value == null) {
            return null;
        }

        StringBuilder buf = new StringBuilder(value.length());

        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);

            switch (c) {
                case '&':
                    buf.append("&amp;");
                    break;
                case '<':
                    buf.append("&lt;");
                    break;
                case '>':
                    buf.append("&gt;");
                    break;
                case '"':
                    buf.append("&quot;");
                    break;
                case '\'':
                    buf.append("&apos;");
                    break;
                default:
                    buf.append(c);
            }
        }

        return buf.toString();
    }

    private static Properties escapeXmlValues(Properties props) {
        // Escaping goes into a new Properties object, so the caller's Properties keep their raw
        // values.
        Properties escaped = new Properties();

        // propertyNames also lists keys that come from the defaults, so those values are escaped
        // and copied as well.
        for (Enumeration<?> names = props.propertyNames(); names.hasMoreElements();) {
            String name = String.valueOf(names.nextElement());
            String value = props.getProperty(name);

            // getProperty returns null for entries whose value is not a String, and such entries
            // are dropped from the copy.
            if (value != null) {
                escaped.setProperty(name, escapeXml(value));
            }
        }

        return escaped;
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers affect every later
     * lookup.
     */
    protected final Map<String, JadeGedFolder> getFolderTypes() {
        return folderTypes;
    }

    protected final Map<String, JadeGedKeyword> getKeywordTypes() {
        return keywordTypes;
    }

    /**
     * Dispatches on the "action" property, compared case-insensitively, and returns the request
     * payload. The output buffer receives trace lines only from the old fixed-width builders; the
     * XML builders leave it untouched. The Properties passed in are changed, because protocol keys
     * are added to them.
     */
    protected final String getOpenInputParameters(Properties props, StringBuffer output) throws JadeException {
        if (props == null) {
            throw new JadeException("No properties");
        }

        String action = props.getProperty("action");

        if (JadeStringUtil.isBlank(action)) {
            throw new JadeException("action not found");
        }

        // "action.open.folder" looks up a folder definition by folder.type.
        if (action.equalsIgnoreCase("action.open.folder")) {
            return openFolder(props, output);
        } else if (action.equalsIgnoreCase("action.view.document")) {
            // "action.view.document" looks up a keyword definition by keyword.type.
            return viewDocument(props, output);
        } else {
            throw new JadeException("Unknown action: " + action);
        }
    }

    /**
     * The result may be null when the folder or subfolder definition is missing. Callers must
     * treat null as "nothing to propagate", not as an empty payload.
     */
    protected final String getPropagateInputParameters(Properties props, StringBuffer output) throws JadeException {
        if (props == null) {
            throw new JadeException("No properties");
        }

        return propagateData(props, output);
    }

    /**
     * Not final, unlike the other getters, so a subclass may supply another map.
     * parseSubfolderType and both callers that use subfolders read through it.
     */
    protected Map<String, JadeGedSubFolder> getSubfolderTypes() {
        return subfolderTypes;
    }

    @Override
    public final void importDocument(Properties info) throws JadeException, JadeBusinessError {
        // Propagation is off unless the adapter configuration sets propagate.on.import; a missing
        // value counts as false. When it is on, propagation runs before the document and index are
        // copied.
        if (JadeStringUtil.parseBoolean(getProperties().getProperty(JadeGedAdapterECM.PROPAGATE_ON_IMPORT), false)) {
            propagate(info);
        }

        createIndexFilesAndImport(info, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(Node node) throws JadeInitializationException {
        // A null node returns without calling super.initialize, so the base class configuration is
        // skipped as well.
        if (node == null) {
            return;
        }

        // The base class is initialised first, so inherited settings such as the document map
        // exist before the definitions here are read.
        super.initialize(node);

        NodeList childs = node.getChildNodes();

        // Only direct children are scanned. Nodes that are not elements, and elements with other
        // names, are ignored.
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);

            if (currentNode != null) {
                switch (currentNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        Element element = (Element) currentNode;

                        // Names are compared case-insensitively. A later definition with the same
                        // name replaces an earlier one in its map.
                        if (element.getNodeName().equalsIgnoreCase(JadeGedAdapterECM.FOLDER)) {
                            String name = parseFolderType(element);

                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "      GroupDoc folder type definition added: " + name);
                            }
                        } else if (element.getNodeName().equalsIgnoreCase(JadeGedAdapterECM.KEYWORD)) {
                            String name = parseKeywordType(element);

                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "      GroupDoc keyword type definition added: " + name);
                            }
                        } else if (element.getNodeName().equalsIgnoreCase(JadeGedAdapterECM.SUBFOLDER)) {
                            String name = parseSubfolderType(element);

                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "      GroupDoc subfolder definition added: " + name);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Fills protocol keys into the caller's Properties from the folder definition. The "folders"
     * level asks by search text and a selection criterion, and the "documents" level asks by
     * folder identification. Any other level sets neither branch's keys, so the builder later
     * throws on the missing TYPE_INTERROGATION unless the caller supplied it.
     */
    private String openFolder(Properties props, StringBuffer output) throws JadeException {
        String type = props.getProperty("folder.type");

        if (JadeStringUtil.isBlank(type)) {
            throw new JadeException("Property 'folder.type' is missing");
        }

        JadeGedFolder mapping = getFolderTypes().get(type);

        if (mapping == null) {
            throw new JadeException("Definition for " + type + " is missing");
        }

        // The database code comes from the definition and replaces any CODE_BASE_DOCUMENTS value
        // the caller set.
        props.setProperty("CODE_BASE_DOCUMENTS", mapping.getGroupdocDatabase());

        if (mapping.getLevel().equalsIgnoreCase("folders")) {
            props.setProperty("TYPE_INTERROGATION", "01");

            // determine the folder ID
            String index = mapping.constructId(props);

            if (JadeStringUtil.isBlank(index)) {
                throw new JadeException("Could not determine the folder ID");
            }

            props.setProperty("TEXTE_RECHERCHE_DOSSIERS", index);

            // The configured criterion is mapped case-insensitively: "id" gives I, "text" gives R
            // and "description" gives D. Any other value aborts the request.
            if (mapping.getFolderSelectionCriteria().equalsIgnoreCase("id")) {
                props.setProperty("TYPE_CRITERE_SELECTION_DOSSIERS", "I");
            } else if (mapping.getFolderSelectionCriteria().equalsIgnoreCase("text")) {
                props.setProperty("TYPE_CRITERE_SELECTION_DOSSIERS", "R");
            } else if (mapping.getFolderSelectionCriteria().equalsIgnoreCase("description")) {
                props.setProperty("TYPE_CRITERE_SELECTION_DOSSIERS", "D");
            } else {
                throw new JadeException("Selection criteria is invalid");
            }

            // The old API gets only a command type. The XML API also gets the partial-search flag
            // and a document limit, and those keys have no field in the old record layout here.
            if (JadeGedAdapterECM.API_TYPE_OLD
                    .equalsIgnoreCase(getProperties().getProperty(JadeGedAdapterECM.API_TYPE))) {
                props.setProperty("TYPE_COMMANDE", "6");
            } else {
                props.setProperty("RECHERCHE_PARTIELLE_CODE_DOSSIER", "1");
                props.setProperty("TYPE_COMMANDE", "0");
                props.setProperty("NOMBRE_MAXIMUM_DOCUMENTS", "24");
            }
        } else if (mapping.getLevel().equalsIgnoreCase("documents")) {
            props.setProperty("TYPE_INTERROGATION", "02");

            // determine the folder ID
            String index = mapping.constructId(props);

            if (JadeStringUtil.isBlank(index)) {
                throw new JadeException("Could not determine the folder ID");
            }

            // At the documents level, the ID is sent as the folder identification rather than as
            // search text.
            props.setProperty("IDENTIFICATION_DOSSIER", index);
            props.setProperty("AFFICHAGE_INFORMATIONS_DOSSIER", "4");
        }

        // The same api.type check as above picks the builder, so the keys set here match the
        // format that is produced.
        if (JadeGedAdapterECM.API_TYPE_OLD
                .equalsIgnoreCase(getProperties().getProperty(JadeGedAdapterECM.API_TYPE))) {
            return prepareOpenInputParametersOLD(props, output);
        } else {
            return prepareOpenInputParametersXML(props, output);
        }
    }

    /**
     * Builds a folder definition from the element and stores it under its own name. A duplicate
     * name replaces the earlier entry, and the name is returned for logging.
     */
    private String parseFolderType(Node node) throws JadeInitializationException {
        if (node == null) {
            return null;
        }

        JadeGedFolder mapping = new JadeGedFolder();
        mapping.initialize(node);

        getFolderTypes().put(mapping.getName(), mapping);

        return mapping.getName();
    }

    /**
     * Same pattern as parseFolderType, for keyword definitions.
     */
    private String parseKeywordType(Node node) throws JadeInitializationException {
        if (node == null) {
            return null;
        }

        JadeGedKeyword mapping = new JadeGedKeyword();
        mapping.initialize(node);

        getKeywordTypes().put(mapping.getName(), mapping);

        return mapping.getName();
    }

    /**
     * Protected and stored through the overridable getSubfolderTypes, so a subclass can redirect
     * where subfolder definitions are kept.
     */
    protected String parseSubfolderType(Node node) throws JadeInitializationException {
        if (node == null) {
            return null;
        }

        JadeGedSubFolder mapping = new JadeGedSubFolder();
        mapping.initialize(node);

        getSubfolderTypes().put(mapping.getName(), mapping);

        return mapping.getName();
    }

    /**
     * Builds the fixed-width open record by appending each field in a fixed order, so the receiver
     * reads every field by its position. Reordering, adding or dropping a field shifts all the
     * fields after it. Each field also adds a "- name(width)="value"" trace line to output, with
     * the password masked.
     */
    private String prepareOpenInputParametersOLD(Properties props, StringBuffer output) throws JadeException {
        // INTERFACE OUVERTURE PORTFEUILLE // (-> OUVERTURE)
        // // CODE INTERROGATION PORTFEUIILE (TIOPI)
        // SMAAPIPL.cdAct CHAR(10) CODE ACTION PXP_ACTION_PLEX
        // SMAAPIPL.nmEnv CHAR(10) NOM ENVIRONNEMENT PXP_NOM_PLEX
        // SMAAPIPL.idUser CHAR(256) IDENTIFICATION UTILISATEUR
        // SMAAPIPL.ctlDrt CHAR(01) CONTROLE DROITS SMACTDROIT
        // SMAAPIPL.typInt CHAR(02) TYPE INTERROGATION SMTYPINTERO
        // SMAAPIPL.rmtSrv CHAR(10) NOM SERVEUR ELOIGNE PXP_NOM_SYSTEME_PLEX &
        // SMPERIPHSRV
        // SMAAPIPL.locSrv CHAR(10) NOM LOCAL PXP_NOM_SYSTEME_PLEX &
        // SMPERIPHSRV
        // SMAAPIPL.rmtUsr CHAR(256) USER IDENTITÉ PXP_IDENTIFICATION
        // SMAAPIPL.rmtPwd CHAR(256) USER PASSWORD PXP_MOT_DE_PASSE
        // SMAAPIPL.adrIP CHAR(64) IP ADRESSE SMIPADR
        // SMAAPIPL.prtIP CHAR(10) IP PORT SMIPPORT
        // SMAAPIPL.cdRstD CHAR(01) TYPE RÉCUPÉRATION VISUELLE SMTYREST
        // SMAAPIPL.iddVwr CHAR(40) VIEWER DES DOSSIER SMIDDOSSIER
        // SMAAPIPL.dsdVwr CHAR(80) VIEWER DESC DOSSIER SMDESDOSSIER
        // SMAAPIPL.inCrit CHAR(160) CLÉ DOCUMENT OU PROPRIÉTÉ SM
        // SMAAPIPL.CdBdoR CHAR(05) CODE BASE DOCUMENTS SMDEBDO
        // SMAAPIPL.CdTpdR CHAR(08) CODE TYPE DOCUMENT SMCODTYPEDOC
        // SMAAPIPL.TpCleR CHAR(05) CODE TYPE DONNÉE MOT CLÉ SMTYPECLE
        // SMAAPIPL.MtCleR CHAR(40) VALEUR MOT CLÉ SMVALEURCLE
        // SMAAPIPL.NoPceR PACK16 NUMÉRO PIÈCE SMNUMPIECE
        // SMAAPIPL.NoVerR CHAR(10) NO VERSION SMNUMVERSION
        // SMAAPIPL.NoIcon CHAR(03) NUMÉRO ICÔNE SMNUMICONE
        // SMAAPIPL.opAffi CHAR(02) OPTION MÉTHODE AFFICHAGE SMOPMETHODE
        // SMAAPIPL.cdDepF CHAR(03) CODE DÉPARTEMENT DÉFAULT SMCODEDEPART
        // SMAAPIPL.cdDosF CHAR(40) CODE DOSSIER DÉFAULT SMCODEDOSSIER
        // SMAAPIPL.txRcdF CHAR(40) TEXTE RECHERCHE DÉFAULT SMTEXTERECH
        // SMAAPIPL.tpCrit CHAR(01) TYPE CRITÈRE SÉLECTION QUERYP
        // SMAAPIPL.cdRecp CHAR(01) RECHERCHE PARTIELLE QUERYP
        // SMAAPIPL.cdEdtF CHAR(05) CODE ÉDITEUR TEXTE EDITEURDEF
        // SMAAPIPL.opSQL CHAR(15) OPÉRATEUR SQL OPSQLHELPER
        // SMAAPIPL.cdAfIn CHAR(01) AFFICHAGE INFORMATION OGBM040USR
        // SMAAPIPL.nbInsF PACK8 NOMBRE MAXIMUM DOCUMENTS QUERYC[00097]
        // SMAAPIPL.BdViwr CHAR(05) BASE DOCUMENTS VIEWER SMBASEVIEW
        // SMAAPIPL.PCTCmd CHAR(01) TYPE COMMANDE PLEXMIS
        // SMAAPIPL.inRes CHAR(1086) RÉSERVE - hashmap(0)=adresseLocal ;
        // hashmap(1)=adresseServeur
        // SMAAPIPL CHAR(4096)

        if (props == null) {
            throw new JadeException("No properties");
        }

        StringBuffer sb = new StringBuffer();

        // Every field goes through fillWithSpaces with the width shown in its trace label, which
        // keeps the record positional.
        String value = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_ACTION_PLEX"), 10);

        output.append("- cdAct(10)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("NOM_ENVIRONNEMENT"), 10);

        output.append("- nmEnv(10)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("IDENTIFICATION_UTILISATEUR"), 256);

        output.append("- idUser(256)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("CONTROLE_DROITS"), 1);

        // Defaults are applied after the padding call. A blank CONTROLE_DROITS becomes "0", and a
        // blank CODE_RESTAURATION_DOCUMENT becomes "1" below.
        if (JadeStringUtil.isBlank(value)) {
            value = "0";
        }

        output.append("- ctlDrt(1)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("TYPE_INTERROGATION"), 2);

        // The interrogation type is required; openFolder and viewDocument normally set it.
        if (JadeStringUtil.isBlank(value)) {
            throw new JadeException("Property 'TYPE_INTERROGATION' is missing");
        }

        output.append("- typInt(2)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("NOM_SYSTEME_SERVEUR_ELOIGNE"), 10);

        output.append("- rmtSrv(10)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("NOM_SYSTEME_SERVEUR_LOCAL"), 10);

        output.append("- locSrv(10)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("IDENTIFICATION_UTILISATEUR_SERVEUR_ELOIGNE"), 256);

        output.append("- rmtUsr(256)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("MOT_PASSE_UTILISATEUR_SERVEUR_ELOIGNE"), 256);

        // The password goes into the record but only asterisks reach the trace output.
        output.append("- rmtPwd(256)=\"********\"\n");
        sb.append(value);

        String adrIP = JadeStringUtil.fillWithSpaces(props.getProperty("ADRESSE_IP"), 64);

        // ADRESSE_IP is tried first and ip.address second. If both are blank, the request is
        // rejected.
        if (JadeStringUtil.isBlank(adrIP)) {
            adrIP = JadeStringUtil.fillWithSpaces(props.getProperty(JadeGedAdapterECM.IP_ADDRESS), 64);
        }

        if (JadeStringUtil.isBlank(adrIP)) {
            throw new JadeException("Property 'ADRESSE_IP' is missing");
        }

        output.append("- adrIP(64)=\"" + adrIP + "\"\n");
        sb.append(adrIP);

        String prtIP = JadeStringUtil.fillWithSpaces(props.getProperty("PORT_TCP"), 10);

        // The port falls back from PORT_TCP to tcp.port to the default, so with neither property
        // set the field carries "3005".
        if (JadeStringUtil.isBlank(prtIP)) {
            prtIP = JadeStringUtil.fillWithSpaces(props.getProperty(JadeGedAdapterECM.TCP_PORT), 10);

            if (JadeStringUtil.isBlank(prtIP)) {
                prtIP = JadeStringUtil.fillWithSpaces(JadeGedAdapterECM.DEFAULT_TCP_PORT, 10);
            }
        }

        if (JadeStringUtil.isBlank(prtIP)) {
            throw new JadeException("Property 'PORT_TCP' is missing");
        }

        output.append("- prtIP(10)=\"" + prtIP + "\"\n");
        sb.append(prtIP);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_RESTAURATION_DOCUMENT"), 1);

        if (JadeStringUtil.isBlank(value)) {
            value = "1";
        }

        output.append("- cdRstD(1)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_DOSSIER_VIEWER"), 40);

        output.append("- iddVwr(40)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("DESCRIPTION_DOSSIER_VIEWER"), 80);

        output.append("- dsdVwr(80)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_INTERNE_DOCUMENT"), 12);

        output.append("- NmDocR(12)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_BASE_DOCUMENTS"), 5);

        // The database code is required; openFolder and viewDocument copy it from the matching
        // definition.
        if (JadeStringUtil.isBlank(value)) {
            throw new JadeException("Property 'CODE_BASE_DOCUMENTS' is missing");
        }

        output.append("- CdBdoR(5)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_TYPE_DOCUMENT"), 8);

        output.append("- CdTpdR(8)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_TYPE_DONNEE_MOT_CLE"), 5);

        output.append("- TpCleR(5)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("VALEUR_MOT_CLE"), 40);

        output.append("- MtCleR(40)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("NO_PIECE"), 9);

        output.append("- NoPceR(9)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("NO_VERSION"), 10);

        output.append("- NoVerR(10)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("NO_ICONE_VIEWER"), 3);

        output.append("- NoIcon(3)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("OPTION_METHODE_AFFICHAGE"), 2);

        output.append("- opAffi(2)=\"" + value + "\"\n");
        sb.append(value);

        String cdDepF = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_DEPARTEMENT"), 3);

        // Falls back to the "service" property when CODE_DEPARTEMENT is blank.
        if (JadeStringUtil.isBlank(cdDepF)) {
            cdDepF = JadeStringUtil.fillWithSpaces(props.getProperty(JadeGedAdapterECM.DEPARTMENT), 3);
        }

        output.append("- cdDepF(3)=\"" + cdDepF + "\"\n");
        sb.append(cdDepF);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("IDENTIFICATION_DOSSIER"), 40);

        output.append("- cdDosF(40)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("TEXTE_RECHERCHE_DOSSIERS"), 40);

        output.append("- txRcdF(40)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("TYPE_CRITERE_SELECTION_DOSSIERS"), 1);

        output.append("- tpCrit(1)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("RECHERCHE_PARTIELLE_CODE_DOSSIER"), 1);

        output.append("- cdRecp(1)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_EDITEUR"), 5);

        output.append("- cdEdtF(5)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("OPERATEUR_SQL"), 15);

        output.append("- opSQL(15)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("AFFICHAGE_INFORMATIONS_DOSSIER"), 1);

        output.append("- cdAfIn(1)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("NOMBRE_MAXIMUM_DOCUMENTS"), 6);

        output.append("- nbInsF(6)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("BASE_DOCUMENTS_VIEWER"), 5);

        output.append("- BdViwr(5)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("TYPE_COMMANDE"), 1);

        output.append("- PCTCmd(1)=\"" + value + "\"\n");
        sb.append(value);

        // The reserve field is always blank, whatever the input properties contain.
        value = JadeStringUtil.createBlankString(1086);

        output.append("- inRes(1086)=\"" + value + "\"\n");
        sb.append(value);

        return sb.toString();
    }

    /**
     * Builds the XML open message. It reads from an escaped copy of the Properties, so values
     * containing characters such as & or < cannot break the markup. Optional elements are written
     * only when their value is non-blank. Required values and defaults match the old record, but
     * nothing is written to output.
     */
    private String prepareOpenInputParametersXML(Properties props, StringBuffer output) throws JadeException {
        // INTERFACE OUVERTURE PORTFEUILLE (-> OUVERTURE)
        // CODE INTERROGATION PORTFEUILLE (DDINT155S)
        //
        // <?xml version="1.0" encoding="ISO-8859-1" ?>
        // <DDINT155S>
        // <MESSAGEVERSION>1.0</MESSAGEVERSION>
        // <MESSAGETOPIC>TIGroupDoc.FolderAndDocument.Query</MESSAGETOPIC>
        //
        // <INPUT>
        // <DDWRKUSRID></DDWRKUSRID>
        // <DDWRKRGCHK>0</DDWRKRGCHK> CONTROLE DROITS //SMACTDROIT
        // <DDTYPINTD>06</DDTYPINTD> TYPE INTERROGATION //SMTYPINTERO
        // <DDIPADR>127.0.0.1</DDIPADR> IP ADRESSE //SMIPADR
        // <DDTCPIPPORT>3005</DDTCPIPPORT> IP PORT //SMIPPORT
        // <DDDOCRESID>1</DDDOCRESID> TYPE RÉCUPÉRATION VISUELLE
        // //SMTYREST
        // <DDGDVFLD></DDGDVFLD> VIEWER DES DOSSIERS //SMIDDOSSIER
        // <DDGDVFLDDS></DDGDVFLDDS> VIEWER DESC DOSSIER //SMDESDOSSIER
        // <DDDOCSTNME></DDDOCSTNME> CODE INTERNE DOCUMENT //SM
        // <DDDDBID>DSI</DDDDBID> CODE BASE DOCUMENTS //SMDEBDO
        // <DDDOCDCTID></DDDOCDCTID> CODE TYPE DOCUMENT //SMCODTYPEDOC
        // <DDKWTKATID></DDKWTKATID> CODE TYPE DONNÉE MOT CLÉ //SMTYPECLE
        // <DDKWDIDX></DDKWDIDX> VALEUR MOT CLÉ //SMVALEURCLE
        // <DDDOCNUMA9></DDDOCNUMA9> NUMÉRO PIÈCE //SMNUMPIECE
        // <DDDOCVSNBA></DDDOCVSNBA> NO VERSION //SMNUMVERSION
        // <DDDOCNUMIC></DDDOCNUMIC> NUMÉRO ICÔNE //SMNUMICONE
        // <DDDOCOPMET></DDDOCOPMET> OPTION MÉTHODE AFFICHAGE
        // //SMOPMETHODE
        // <DDFLDID>DSI-1811</DDFLDID> CODE DOSSIER DÉFAULT //SMCODEDOSSIER
        // <DDSQLSRCTX></DDSQLSRCTX> TEXTE RECHERCHE DÉFAULT
        // //SMTEXTERECH
        // <DDSQLCHCTF>I</DDSQLCHCTF> TYPE CRITÈRE SÉLECTION //QUERYP
        // <DDDOCFLDSP></DDDOCFLDSP> RECHERCHE PARTIELLE //QUERYP
        // <DDEDTID></DDEDTID> CODE ÉDITEUR TEXTE //EDITEURDEF
        // <DDSQLOP></DDSQLOP> OPÉRATEUR SQL //OPSQLHELPER
        // <DDSPIFLD>4</DDSPIFLD> AFFICHAGE INFORMATION //OGBM040USR
        // <DDINSTFTCH>12</DDINSTFTCH> MAXIMUM DOCUMENTS
        // <DDGDVCDBD>DSIOW</DDGDVCDBD> BASE DOCUMENTS VIEWER //SMBASEVIEW
        // <DDPCTPECMD>0</DDPCTPECMD> TYPE COMMANDE //PLEXMIS
        // </INPUT>
        //
        // </DDINT155S>

        if (props == null) {
            throw new JadeException("No properties");
        }

        // From here on, props is the escaped copy, and keys set earlier by openFolder or
        // viewDocument stay only in the caller's object.
        props = escapeXmlValues(props);

        StringBuffer sb = new StringBuffer();

        sb
                .append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\r\n<DDINT155S>\r\n  <MESSAGEVERSION>1.0</MESSAGEVERSION>\r\n  <MESSAGETOPIC>TIGroupDoc.FolderAndDocument.Query</MESSAGETOPIC>\r\n  <INPUT>\r\n");

        // The user element is always written and always empty; no property feeds it.
        sb.append("    <DDWRKUSRID>").append("</DDWRKUSRID>\r\n");

        String value = props.getProperty("CONTROLE_DROITS");

        // CONTROLE_DROITS defaults to "0", so the element is always present.
        if (JadeStringUtil.isBlank(value)) {
            value = "0";
        }

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDWRKRGCHK>").append(value).append("</DDWRKRGCHK>\r\n");
        }

        value = props.getProperty("TYPE_INTERROGATION");

        if (JadeStringUtil.isBlank(value)) {
            throw new JadeException("Property 'TYPE_INTERROGATION' is missing");
        }

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDTYPINTD>").append(value).append("</DDTYPINTD>\r\n");
        }

        // The same IP fallback as the old record: ADRESSE_IP first, then ip.address.
        value = props.getProperty("ADRESSE_IP");

        if (JadeStringUtil.isBlank(value)) {
            value = props.getProperty(JadeGedAdapterECM.IP_ADDRESS);
        }

        if (JadeStringUtil.isBlank(value)) {
            throw new JadeException("Property 'ADRESSE_IP' is missing");
        }

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDIPADR>").append(value).append("</DDIPADR>\r\n");
        }

        value = props.getProperty("PORT_TCP");

        // The same port chain as the old record, ending at DEFAULT_TCP_PORT.
        if (JadeStringUtil.isBlank(value)) {
            value = props.getProperty(JadeGedAdapterECM.TCP_PORT);

            if (JadeStringUtil.isBlank(value)) {
                value = JadeGedAdapterECM.DEFAULT_TCP_PORT;
            }
        }

        if (JadeStringUtil.isBlank(value)) {
            throw new JadeException("Property 'PORT_TCP' is missing");
        }

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDTCPIPPORT>").append(value).append("</DDTCPIPPORT>\r\n");
        }

        value = props.getProperty("CODE_RESTAURATION_DOCUMENT");

        // CODE_RESTAURATION_DOCUMENT defaults to "1".
        if (JadeStringUtil.isBlank(value)) {
            value = "1";
        }

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDDOCRESID>").append(value).append("</DDDOCRESID>\r\n");
        }

        value = props.getProperty("CODE_DOSSIER_VIEWER");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDGDVFLD>").append(value).append("</DDGDVFLD>\r\n");
        }

        value = props.getProperty("DESCRIPTION_DOSSIER_VIEWER");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDGDVFLDDS>").append(value).append("</DDGDVFLDDS>");
        }

        value = props.getProperty("CODE_INTERNE_DOCUMENT");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDDOCSTNME>").append(value).append("</DDDOCSTNME>\r\n");
        }

        // Required here too; a blank database code stops the message before any later element is
        // added.
        value = props.getProperty("CODE_BASE_DOCUMENTS");

        if (JadeStringUtil.isBlank(value)) {
            throw new JadeException("Property 'CODE_BASE_DOCUMENTS' is missing");
        }

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDDDBID>").append(value).append("</DDDDBID>\r\n");
        }

        value = props.getProperty("CODE_TYPE_DOCUMENT");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDDOCDCTID>").append(value).append("</DDDOCDCTID>");
        }

        value = props.getProperty("CODE_TYPE_DONNEE_MOT_CLE");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDKWTKATID>").append(value).append("</DDKWTKATID>\r\n");
        }

        value = props.getProperty("VALEUR_MOT_CLE");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDKWDIDX>").append(value).append("</DDKWDIDX>\r\n");
        }

        value = props.getProperty("NO_PIECE");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDDOCNUMA9>").append(value).append("</DDDOCNUMA9>\r\n");
        }

        value = props.getProperty("NO_VERSION");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDDOCVSNBA>").append(value).append("</DDDOCVSNBA>\r\n");
        }

        value = props.getProperty("NO_ICONE_VIEWER");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDDOCNUMIC>").append(value).append("</DDDOCNUMIC>\r\n");
        }

        value = props.getProperty("OPTION_METHODE_AFFICHAGE");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDDOCOPMET>").append(value).append("</DDDOCOPMET>\r\n");
        }

        value = props.getProperty("IDENTIFICATION_DOSSIER");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDID>").append(value).append("</DDFLDID>\r\n");
        }

        value = props.getProperty("TEXTE_RECHERCHE_DOSSIERS");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDSQLSRCTX>").append(value).append("</DDSQLSRCTX>\r\n");
        }

        value = props.getProperty("TYPE_CRITERE_SELECTION_DOSSIERS");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDSQLCHCTF>").append(value).append("</DDSQLCHCTF>\r\n");
        }

        value = props.getProperty("RECHERCHE_PARTIELLE_CODE_DOSSIER");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDDOCFLDSP>").append(value).append("</DDDOCFLDSP>\r\n");
        }

        value = props.getProperty("CODE_EDITEUR");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDEDTID>").append(value).append("</DDEDTID>\r\n");
        }

        value = props.getProperty("OPERATEUR_SQL");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDSQLOP>").append(value).append("</DDSQLOP>\r\n");
        }

        value = props.getProperty("AFFICHAGE_INFORMATIONS_DOSSIER");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDSPIFLD>").append(value).append("</DDSPIFLD>\r\n");
        }

        value = props.getProperty("NOMBRE_MAXIMUM_DOCUMENTS");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDINSTFTCH>").append(value).append("</DDINSTFTCH>\r\n");
        }

        value = props.getProperty("BASE_DOCUMENTS_VIEWER");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDGDVCDBD>").append(value).append("</DDGDVCDBD>\r\n");
        }

        value = props.getProperty("TYPE_COMMANDE");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDPCTPECMD>").append(value).append("</DDPCTPECMD>\r\n");
        }

        // The closing tags are written last and without a trailing line break.
        sb.append("  </INPUT>\r\n</DDINT155S>");

        return sb.toString();
    }

    /**
     * Builds the fixed-width propagate record in the same positional way as the open record. Each
     * field is appended in layout order and traced to output. The defaults are: CONTROLE_DROITS
     * "0", CODE_FONCTION "7" and CODE_STATUT_DOSSIER "A". Today's date is used for
     * DATE_OUVERTURE_DOSSIER when that key is absent.
     */
    private String preparePropagateInputParametersOLD(Properties props, StringBuffer output) throws JadeException {
        // INTERFACE MISE-À-JOUR DES DONNÉES DU DOSSIER // (-> PROPAGATION)
        // // CODE INTERROGATION PORTFEUIILE (TIPCO)
        // SMAAPIPL.cdAct CHAR(10) CODE ACTION PXP_ACTION_PLEX
        // SMAAPIPL.nmEnv CHAR(10) NOM ENVIRONNEMENT PXP_NOM_PLEX
        // SMAAPIPL.idUser CHAR(256) IDENTIFICATION UTILISATEUR
        // SMAAPIPL.ctlDrt CHAR(01) CONTROLE DROITS SMACTDROIT
        // SMAAPIPL.cdFct CHAR(01) CODE FONCTION SMCODFCT
        // SMAAPIPL.cdBdoR CHAR(05) CODE BASE DOCUMENTS SMDEBDO
        // SMAAPIPL.cdDos CHAR(40) CODE DOSSIER CLASSEMENT SMCODEDOSSIER
        // SMAAPIPL.fldTxt CHAR(30) TEXTE RECHERCHE DOSSIER #1
        // SMAAPIPL.fldTx2 CHAR(30) TEXTE RECHERCHE DOSSIER #2
        // SMAAPIPL.fldTx3 CHAR(30) TEXTE RECHERCHE DOSSIER #3
        // SMAAPIPL.fldTx4 CHAR(30) TEXTE RECHERCHE DOSSIER #4
        // SMAAPIPL.fldDs1 CHAR(30) DESCRIPTION DOSSIER #1
        // SMAAPIPL.fldDs2 CHAR(30) DESCRIPTION DOSSIER #2
        // SMAAPIPL.fldDs3 CHAR(30) DESCRIPTION DOSSIER #3
        // SMAAPIPL.fldDs4 CHAR(30) DESCRIPTION DOSSIER #4
        // SMAAPIPL.noTel CHAR(20) NO TÉLÉPHONE DOSSIER
        // SMAAPIPL.noFax CHAR(20) NO TÉLÉFAX DOSSIER
        // SMAAPIPL.noTex CHAR(20) NO TÉLÉX DOSSIER
        // SMAAPIPL.daOuv DATE8 DATE OUVERTURE DOSSIER USMDATEAA8DEBLUND6
        // SMAAPIPL.cdStat CHAR(01) CODE STATUT DOSSIER
        // SMAAPIPL.znTri1 CHAR(30) ZONE TRI #1
        // SMAAPIPL.znTri2 CHAR(30) ZONE TRI #2
        // SMAAPIPL.znTri3 CHAR(30) ZONE TRI #3
        // SMAAPIPL.znTri4 CHAR(30) ZONE TRI #4
        // SMAAPIPL.znNum1 PACK16 ZONE NUMÉRIQUE #1
        // SMAAPIPL.znNum2 PACK16 ZONE NUMÉRIQUE #2
        // SMAAPIPL.znNum3 PACK16 ZONE NUMÉRIQUE #3
        // SMAAPIPL.znCod1 CHAR(05) ZONE CODE #1
        // SMAAPIPL.znCod2 CHAR(05) ZONE CODE #2
        // SMAAPIPL.znCod3 CHAR(05) ZONE CODE #3
        // SMAAPIPL.cdBPa CHAR(05) BASE DOC DOSSIER PARENT
        // SMAAPIPL.cdDPa CHAR(40) DOSSIER PARENT
        // SMAAPIPL.cdLPa CHAR(05) TYPE LIEN DOSSIER PARENT
        // SMAAPIPL.cdDepF CHAR(03) CODE DÉPARTEMENT DÉFAULT SMCODEDEPART
        // SMAAPIPL.inRes CHAR(433) RÉSERVÉ - hashmap(0)=adresseLocal ;
        // hashmap(1)=adresseServeur
        // SMAAPIPL CHAR(4096)

        if (props == null) {
            throw new JadeException("No properties");
        }

        StringBuffer sb = new StringBuffer();

        String value = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_ACTION_PLEX"), 10);

        output.append("- cdAct(10)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("NOM_ENVIRONNEMENT"), 10);

        output.append("- nmEnv(10)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("IDENTIFICATION_UTILISATEUR"), 256);

        output.append("- idUser(256)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("CONTROLE_DROITS"), 1);

        if (JadeStringUtil.isBlank(value)) {
            value = "0";
        }

        output.append("- ctlDrt(1)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_FONCTION"), 1);

        // A blank function code becomes "7".
        if (JadeStringUtil.isBlank(value)) {
            value = "7";
        }

        output.append("- cdFct(1)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_BASE_DOCUMENTS"), 5);

        // propagateData fills CODE_BASE_DOCUMENTS from the definition, so this check fails only
        // when the definition's database is blank.
        if (JadeStringUtil.isBlank(value)) {
            throw new JadeException("Property 'CODE_BASE_DOCUMENTS' is missing");
        }

        output.append("- cdBdoR(5)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_DOSSIER_CLASSEMENT"), 40);

        output.append("- cdDos(40)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("TEXTE_RECHERCHE_1"), 30);

        output.append("- fldTxt(30)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("TEXTE_RECHERCHE_2"), 30);

        output.append("- fldTx2(30)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("TEXTE_RECHERCHE_3"), 30);

        output.append("- fldTx3(30)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("TEXTE_RECHERCHE_4"), 30);

        output.append("- fldTx4(30)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("DESCRIPTION_1"), 30);

        output.append("- fldDs1(30)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("DESCRIPTION_2"), 30);

        output.append("- fldDs2(30)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("DESCRIPTION_3"), 30);

        output.append("- fldDs3(30)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("DESCRIPTION_4"), 30);

        output.append("- fldDs4(30)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("NUMERO_TELEPHONE"), 20);

        output.append("- noTel(20)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("NUMERO_TELEFAX"), 20);

        output.append("- noFax(20)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("NUMERO_TELEX"), 20);

        output.append("- noTex(20)=\"" + value + "\"\n");
        sb.append(value);

        // The getProperty default applies only when the key is absent. A key that is present but
        // empty stays empty and does not become today's date.
        value = JadeStringUtil.fillWithSpaces(props.getProperty("DATE_OUVERTURE_DOSSIER",
                JadeDateUtil.getYMDDate(new Date())), 8);

        output.append("- daOuv(8)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_STATUT_DOSSIER"), 1);

        if (JadeStringUtil.isBlank(value)) {
            // A blank status becomes "A".
            value = "A";
        }

        output.append("- cdStat(1)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("ZONE_TRI_1"), 30);

        output.append("- znTri1(30)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("ZONE_TRI_2"), 30);

        output.append("- znTri2(30)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("ZONE_TRI_3"), 30);

        output.append("- znTri3(30)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("ZONE_TRI_4"), 30);

        output.append("- znTri4(30)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("ZONE_NUMERIQUE_1"), 9);

        output.append("- znNum1(9)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("ZONE_NUMERIQUE_2"), 9);

        output.append("- znNum2(9)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("ZONE_NUMERIQUE_3"), 9);

        output.append("- znNum3(9)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("ZONE_CODE_1"), 5);

        output.append("- znCod1(5)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("ZONE_CODE_2"), 5);

        output.append("- znCod2(5)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("ZONE_CODE_3"), 5);

        output.append("- znCod3(5)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_BASE_DOCUMENTS_PARENTE"), 5);

        output.append("- cdBPa(5)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_DOSSIER_CLASSEMENT_PARENT"), 40);

        output.append("- cdDPa(40)=\"" + value + "\"\n");
        sb.append(value);

        value = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_LIEN_DOSSIER_PARENT"), 5);

        output.append("- cdLPa(5)=\"" + value + "\"\n");
        sb.append(value);

        // The same department fallback as the open record: CODE_DEPARTEMENT, then the "service"
        // property.
        String cdDepF = JadeStringUtil.fillWithSpaces(props.getProperty("CODE_DEPARTEMENT"), 3);

        if (JadeStringUtil.isBlank(cdDepF)) {
            cdDepF = JadeStringUtil.fillWithSpaces(props.getProperty(JadeGedAdapterECM.DEPARTMENT), 3);
        }

        output.append("- cdDepF(3)=\"" + cdDepF + "\"\n");
        sb.append(cdDepF);

        // The reserve here is 433 blanks, shorter than in the open record, because this record
        // carries more fields before it.
        value = JadeStringUtil.createBlankString(433);

        output.append("- inRes(433)=\"" + value + "\"\n");
        sb.append(value);

        return sb.toString();
    }

    /**
     * Builds the XML propagate message from an escaped copy of the properties, writing optional
     * elements only when their values are non-blank. Unlike the old record, there is no default
     * opening date, so an absent DATE_OUVERTURE_DOSSIER leaves that element out. Nothing is
     * written to output.
     */
    private String preparePropagateInputParametersXML(Properties props, StringBuffer output) throws JadeException {
        // INTERFACE MISE-À-JOUR DES DONNÉES DU DOSSIER (-> PROPAGATION)
        // CODE INTERROGATION PORTFEUIILE (DDINT98S)
        //
        // <DDINT98S>
        // <MESSAGEVERSION>1.0(DDVERSION)</MESSAGEVERSION>
        // <MESSAGETOPIC>TIGroupDoc.Folder.PropagateSingleInstance</MESSAGETOPIC>
        //
        // <INPUT>
        //
        // <!-- CONTROLE DROITS SMACTDROIT -->
        // <DDWRKRGCHK>0(DDWRKRGCHK)</DDWRKRGCHK>
        //
        // <!-- CODE FONCTION SMCODFCT -->
        // <DDPRPASKFN>7(DDPRPASKFN_7)</DDPRPASKFN>
        //
        // <!-- CODE BASE DOCUMENTS SMDEBDO -->
        // <DDDDBID>DSI(DDDDBID)</DDDDBID>
        //
        // <!-- CODE DOSSIER CLASSEMENT SMCODEDOSSIER -->
        // <DDFLDID>TOTO(DDFLDID)</DDFLDID>
        //
        // <!-- TEXTE RECHERCHE DOSSIER #1-4 -->
        // <DDFLDRSTXT/>
        // <DDFLDRSTX2/>
        // <DDFLDRSTX3/>
        // <DDFLDRSTX4/>
        //
        // <!-- DESCRIPTION DOSSIER #1-4 -->
        // <DDFLDCLSD1>PAT</DDFLDCLSD1>
        // <DDFLDCLSD2/>
        // <DDFLDCLSD3/>
        // <DDFLDCLSD4/>
        //
        // <!-- NO TÉLÉPHONE DOSSIER -->
        // <DDFLDPHNMB/>
        //
        // <!-- NO TÉLÉFAX DOSSIER -->
        // <DDFLDFXNMB/>
        //
        // <!-- NO TÉLÉX DOSSIER -->
        // <DDFLDTEXNB/>
        //
        // <!-- DATE OUVERTURE DOSSIER USMDATEAA8DEBLUND6 -->
        // <DDFLDCLOPDA/>
        //
        // <!-- CODE STATUT DOSSIER SMDATENAISSADD6ALRMD6 -->
        // <DDFLDCSSID>A(DDFLDCSSID)</DDFLDCSSID>
        //
        // <!-- ZONE TRI #1-4 SMZONETRI1 -->
        // <DDFLDODZN1/>
        // <DDFLDODZN2/>
        // <DDFLDODZN3>x -</DDFLDODZN3>
        // <DDFLDODZN4/>
        //
        // <!-- ZONE NUMÉRIQUE #1-3 DDFLDNMRZ1-3 -->
        // <DDFLDNMRZ1>1</DDFLDNMRZ1>
        // <DDFLDNMRZ2/>
        // <DDFLDNMRZ3/>
        //
        // <!-- ZONE CODE #1-3 DDFLDRZID1-3 -->
        // <DDFLDRZID1/>
        // <DDFLDRZID2/>
        // <DDFLDRZID3/>
        //
        // <!-- BASE DOC DOSSIER PARENT DDSFDPDBID-->
        // <DDSFDPDBID/>
        //
        // <!-- DOSSIER PARENT DDSFDPFDID -->
        // <DDSFDPFDID/>
        //
        // <!-- TYPE LIEN DOSSIER PARENT DDSFDLNKID -->
        // <DDSFDLNKID/>
        //
        // </INPUT>
        //
        // </DDINT98S>

        if (props == null) {
            throw new JadeException("No properties");
        }

        // Escaping a copy keeps the caller's values raw, including the folder ID and descriptions
        // set by propagateData.
        props = escapeXmlValues(props);

        StringBuffer sb = new StringBuffer();

        sb
                .append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\r\n<DDINT98S>\r\n  <MESSAGEVERSION>1.0</MESSAGEVERSION>\r\n  <MESSAGETOPIC>TIGroupDoc.Folder.PropagateSingleInstance</MESSAGETOPIC>\r\n");
        sb.append("  <INPUT>\r\n");

        String value = props.getProperty("CONTROLE_DROITS");

        // The rights check defaults to "0" and the function code to "7", as in the old record.
        if (JadeStringUtil.isBlank(value)) {
            value = "0";
        }

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDWRKRGCHK>").append(value).append("</DDWRKRGCHK>\r\n");
        }

        value = props.getProperty("CODE_FONCTION");

        if (JadeStringUtil.isBlank(value)) {
            value = "7";
        }

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDPRPASKFN>").append(value).append("</DDPRPASKFN>\r\n");
        }

        // The database code is the only required value in this message.
        value = props.getProperty("CODE_BASE_DOCUMENTS");

        if (JadeStringUtil.isBlank(value)) {
            throw new JadeException("Property 'CODE_BASE_DOCUMENTS' is missing");
        }

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDDDBID>").append(value).append("</DDDDBID>\r\n");
        }

        value = props.getProperty("CODE_DOSSIER_CLASSEMENT");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDID>").append(value).append("</DDFLDID>\r\n");
        }

        value = props.getProperty("TEXTE_RECHERCHE_1");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDRSTXT>").append(value).append("</DDFLDRSTXT>\r\n");
        }

        value = props.getProperty("TEXTE_RECHERCHE_2");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDRSTX2>").append(value).append("</DDFLDRSTX2>\r\n");
        }

        value = props.getProperty("TEXTE_RECHERCHE_3");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDRSTX3>").append(value).append("</DDFLDRSTX3>\r\n");
        }

        value = props.getProperty("TEXTE_RECHERCHE_4");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDRSTX4>").append(value).append("</DDFLDRSTX4>\r\n");
        }

        value = props.getProperty("DESCRIPTION_1");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDCLSD1>").append(value).append("</DDFLDCLSD1>\r\n");
        }

        value = props.getProperty("DESCRIPTION_2");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDCLSD2>").append(value).append("</DDFLDCLSD2>\r\n");
        }

        value = props.getProperty("DESCRIPTION_3");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDCLSD3>").append(value).append("</DDFLDCLSD3>\r\n");
        }

        value = props.getProperty("DESCRIPTION_4");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDCLSD4>").append(value).append("</DDFLDCLSD4>\r\n");
        }

        value = props.getProperty("NUMERO_TELEPHONE");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDPHNMB>").append(value).append("</DDFLDPHNMB>\r\n");
        }

        value = props.getProperty("NUMERO_TELEFAX");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDFXNMB>").append(value).append("</DDFLDFXNMB>\r\n");
        }

        value = props.getProperty("NUMERO_TELEX");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDTEXNB>").append(value).append("</DDFLDTEXNB>\r\n");
        }

        value = props.getProperty("DATE_OUVERTURE_DOSSIER");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDCLOPDA>").append(value).append("</DDFLDCLOPDA>\r\n");
        }

        value = props.getProperty("CODE_STATUT_DOSSIER");

        // CODE_STATUT_DOSSIER defaults to "A", so the status element is always present.
        if (JadeStringUtil.isBlank(value)) {
            value = "A";
        }

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDCSSID>").append(value).append("</DDFLDCSSID>\r\n");
        }

        value = props.getProperty("ZONE_TRI_1");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDODZN1>").append(value).append("</DDFLDODZN1>\r\n");
        }

        value = props.getProperty("ZONE_TRI_2");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDODZN2>").append(value).append("</DDFLDODZN2>\r\n");
        }

        value = props.getProperty("ZONE_TRI_3");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDODZN3>").append(value).append("</DDFLDODZN3>\r\n");
        }

        value = props.getProperty("ZONE_TRI_4");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDODZN4>").append(value).append("</DDFLDODZN4>\r\n");
        }

        value = props.getProperty("ZONE_NUMERIQUE_1");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDNMRZ1>").append(value).append("</DDFLDNMRZ1>\r\n");
        }

        value = props.getProperty("ZONE_NUMERIQUE_2");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDNMRZ2>").append(value).append("</DDFLDNMRZ2>\r\n");
        }

        value = props.getProperty("ZONE_NUMERIQUE_3");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDNMRZ3>").append(value).append("</DDFLDNMRZ3>\r\n");
        }

        value = props.getProperty("ZONE_CODE_1");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDRZID1>").append(value).append("</DDFLDRZID1>\r\n");
        }

        value = props.getProperty("ZONE_CODE_2");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDRZID2>").append(value).append("</DDFLDRZID2>\r\n");
        }

        value = props.getProperty("ZONE_CODE_3");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDFLDRZID3>").append(value).append("</DDFLDRZID3>\r\n");
        }

        value = props.getProperty("CODE_BASE_DOCUMENTS_PARENTE");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDSFDPDBID>").append(value).append("</DDSFDPDBID>\r\n");
        }

        value = props.getProperty("CODE_DOSSIER_CLASSEMENT_PARENT");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDSFDPFDID>").append(value).append("</DDSFDPFDID>\r\n");
        }

        value = props.getProperty("CODE_LIEN_DOSSIER_PARENT");

        if (!JadeStringUtil.isBlank(value)) {
            sb.append("    <DDSFDLNKID>").append(value).append("</DDSFDLNKID>\r\n");
        }

        sb.append("  </INPUT>\r\n</DDINT98S>");

        return sb.toString();
    }

    /**
     * Constructs the input parameters for the PROPAGATION action
     */
    private String propagateData(Properties props, StringBuffer output) throws JadeException {
        // Sets the folder keys into the caller's Properties, then builds the payload in the
        // configured format. When both subfolder.type and folder.type are set, the subfolder wins.
        String index = null;
        String subfolderName = props.getProperty("subfolder.type");
        String folderName = props.getProperty("folder.type");

        // At least one of the two types is required; only when both are blank does the call throw.
        if (JadeStringUtil.isBlank(folderName) && JadeStringUtil.isBlank(subfolderName)) {
            throw new JadeException("Property 'folder.type' or 'subfolder.type' is missing");
        }

        if (!JadeStringUtil.isBlank(subfolderName)) {
            JadeGedSubFolder mapping = getSubfolderTypes().get(subfolderName);

            // A missing definition gives null rather than an exception. The warning is logged only
            // in verbose mode, so the case can pass silently.
            if (mapping == null) {
                if (isVerbose()) {
                    JadeLogger.warn(this, "No propagation: definition for subfolder " + subfolderName + " is missing");
                }

                return null;
            }

            // determine the subfolder ID
            index = mapping.constructId(props);

            if (JadeStringUtil.isBlank(index)) {
                throw new JadeException("Could not determine the subfolder ID");
            }

            // These values from the definition overwrite any values the caller set under the same
            // keys.
            props.setProperty("CODE_BASE_DOCUMENTS", mapping.getGroupdocDatabase());
            props.setProperty("CODE_DEPARTEMENT", mapping.getGroupdocDepartment());
            props.setProperty("CODE_DOSSIER_CLASSEMENT", index);

            StringBuilder buf = new StringBuilder();

            // The description entries work as in createIndexFile: "property." entries are looked
            // up, "value." entries are used literally, blanks are skipped and values are joined
            // with single spaces. An empty list gives an empty text.
            if (mapping.getGroupdocDescription().size() > 0) {
                for (Iterator<String> iter = mapping.getGroupdocDescription().iterator(); iter.hasNext();) {
                    String temp = iter.next();
                    String value = null;

                    if (JadeStringUtil.startsWith(temp, "property.")) {
                        value = props.getProperty(JadeStringUtil
                                .substring(temp, JadeGedSubFolder.PROPERTY_BEGIN_INDEX));
                    } else if (JadeStringUtil.startsWith(temp, "value.")) {
                        value = JadeStringUtil.substring(temp, JadeGedSubFolder.VALUE_BEGIN_INDEX);
                    }

                    if (!JadeStringUtil.isBlank(value)) {
                        if (buf.length() > 0) {
                            buf.append(' ');
                        }

                        buf.append(value);
                    }
                }
            }

            // The search text and the first description get the same joined text.
            props.setProperty("TEXTE_RECHERCHE_1", buf.toString());
            props.setProperty("DESCRIPTION_1", buf.toString());

            props.setProperty("CODE_BASE_DOCUMENTS_PARENTE", mapping.getGroupdocParentDatabase());

            // The parent folder ID is read from the property the definition names, and is empty
            // when that property is absent.
            String dossierParent = props.getProperty(mapping.getGroupdocParentId(), "");

            // Each padding step runs only when its configured width is positive. Left padding is
            // applied before right padding when both are set.
            if (mapping.getGroupdocParentIdPadLeft() > 0) {
                dossierParent = JadeStringUtil.fillWithZeroes(dossierParent, mapping.getGroupdocParentIdPadLeft());
            }

            if (mapping.getGroupdocParentIdPadRight() > 0) {
                dossierParent = JadeStringUtil.fill(dossierParent, '0', mapping.getGroupdocParentIdPadRight());
            }

            props.setProperty("CODE_DOSSIER_CLASSEMENT_PARENT", dossierParent);
            props.setProperty("CODE_LIEN_DOSSIER_PARENT", mapping.getGroupdocLinktype());
        } else {
            JadeGedFolder mapping = getFolderTypes().get(folderName);

            if (mapping == null) {
                if (isVerbose()) {
                    JadeLogger.warn(this, "No propagation: definition for folder " + folderName + " is missing");
                }

                return null;
            }

            // For a folder, the database code comes from the definition, but the ID can be
            // supplied directly.
            props.setProperty("CODE_BASE_DOCUMENTS", mapping.getGroupdocDatabase());

            // determine the folder ID
            index = props.getProperty("index.key");

            if (JadeStringUtil.isBlank(index)) {
                index = mapping.constructId(props);
            }

            if (JadeStringUtil.isBlank(index)) {
                throw new JadeException("Could not determine the folder ID");
            }

            props.setProperty("CODE_DOSSIER_CLASSEMENT", index);
            // Search text and first description default to the folder ID when index.text or
            // description.1 is absent.
            props.setProperty("TEXTE_RECHERCHE_1", props.getProperty("index.text", index));

            props.setProperty("DESCRIPTION_1", props.getProperty("description.1", index));
            // Descriptions 2 to 4 are always set, to "" when absent, which replaces any
            // DESCRIPTION_n values the caller placed under the protocol keys.
            props.setProperty("DESCRIPTION_2", props.getProperty("description.2", ""));
            props.setProperty("DESCRIPTION_3", props.getProperty("description.3", ""));
            props.setProperty("DESCRIPTION_4", props.getProperty("description.4", ""));
        }

        // Chooses the builder with the same api.type rule as the open requests.
        if (JadeGedAdapterECM.API_TYPE_OLD
                .equalsIgnoreCase(getProperties().getProperty(JadeGedAdapterECM.API_TYPE))) {
            return preparePropagateInputParametersOLD(props, output);
        } else {
            return preparePropagateInputParametersXML(props, output);
        }
    }

    /**
     * Prepares a keyword search and reuses the open-request builders. The keyword definition
     * supplies the database, the keyword type and the name of the property holding the value. A
     * missing definition or a blank value throws.
     */
    private String viewDocument(Properties props, StringBuffer output) throws JadeException {
        String type = props.getProperty("keyword.type");

        if (JadeStringUtil.isBlank(type)) {
            throw new JadeException("Property 'keyword.type' is missing");
        }

        JadeGedKeyword mapping = getKeywordTypes().get(type);

        if (mapping == null) {
            throw new JadeException("Definition for " + type + " is missing");
        }

        // "06" is fixed here, so a caller's TYPE_INTERROGATION is overwritten for this action.
        props.setProperty("TYPE_INTERROGATION", "06");
        props.setProperty("CODE_BASE_DOCUMENTS", mapping.getGroupdocDatabase());
        props.setProperty("CODE_TYPE_DONNEE_MOT_CLE", mapping.getGroupdocKeyword());

        String keywordValue = props.getProperty(mapping.getField());

        if (JadeStringUtil.isBlank(keywordValue)) {
            throw new JadeException("Property '" + mapping.getField() + "' is missing");
        }

        // Only all-digit values go through fillWithZeroes with width 15. Values containing any
        // other character are sent unchanged.
        if (JadeStringUtil.isDigit(keywordValue)) {
            keywordValue = JadeStringUtil.fillWithZeroes(keywordValue, 15);
        }

        props.setProperty("VALEUR_MOT_CLE", keywordValue);

        if (JadeGedAdapterECM.API_TYPE_OLD
                .equalsIgnoreCase(getProperties().getProperty(JadeGedAdapterECM.API_TYPE))) {
            return prepareOpenInputParametersOLD(props, output);
        } else {
            return prepareOpenInputParametersXML(props, output);
        }
    }
}
