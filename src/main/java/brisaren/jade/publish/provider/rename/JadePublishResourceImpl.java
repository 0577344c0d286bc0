package brisaren.jade.publish.provider.rename;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * <p>
 * this resource is a chaining resource point for file renaming.<br/>
 * It does not publish anything, only performs a rename of the file(s) before passing it to the next resource in the
 * chain.<br/>
 * The target filename is looked up from the configured &lt;mapping document="..." filename="..."/&gt; entries, using
 * the document type number first and then the document type. Without a matching entry, the unique id suffix is
 * removed from the current filename. A date/time suffix and the original extension are then added.<br/>
 * </p>
 * 
 */
public class JadePublishResourceImpl extends JadePublishResourceChainingAbstract {

    /**
     * These are the attribute names read from each mapping element during initialize.
     */
    enum AttributeName {
        DOCUMENT_TYPE("document"), FILENAME("filename");

        String name;

        AttributeName(String name) {
            this.name = name;
        }
    }

    enum NodeName {
        MAPPING("mapping");

        String name;

        NodeName(String name) {
            this.name = name;
        }
    }

    /**
     * Keys are document type numbers or document types, exactly as written in the config. Values
     * are base filenames without date/time suffix or extension. The map is rebuilt on every
     * initialize.
     */
    private Map<String, String> typeToFileNameMapping = new HashMap<String, String>();

    /**
     * Constructor.<br/>
     * 
     * @param resourceName
     *            the publish resource name.
     */
    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
    }

    /**
     * Process the given document, if <code>docInfo</code> is not null.<br/>
     * 
     * @see brisaren.jade.publish.provider.JadePublishResourceChainingAbstract#_processDocument(brisaren.jade.publish.document.JadePublishDocumentInfo,
     *      java.util.Properties)
     */
    @Override
    public JadePublishDocumentInfo _processDocument(JadePublishDocumentInfo docInfo, Properties properties)
            throws Exception {
        // A null docInfo is returned as is, with no rename.
        if (docInfo != null) {
            String newFilename = null;
            // search the filename from the document type
            newFilename = getFileNameForType(docInfo.getDocumentTypeNumber());
            // The document type number is tried first. The document type is looked up only when
            // the number has no mapping.
            if (JadeStringUtil.isBlank(newFilename)) {
                newFilename = getFileNameForType(docInfo.getDocumentType());
            }

            // This is logged only when a configured mapping was found, not for the fallback name
            // below.
            if (!JadeStringUtil.isBlank(newFilename) && JadePublishServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "New filename will be: " + JadeUrlUtil.hidePassword(newFilename));
            }

            // Without a mapping, the current file root is reused with its unique id suffix
            // removed.
            if (JadeStringUtil.isBlank(newFilename)) {
                // just remove the uid from the original name
                newFilename = JadeFilenameUtil.extractFilenameRoot(JadeFilenameUtil.removeFilenameSuffixUID(docInfo
                        .getCurrentFileName()));
            }

            // If no name could be derived, the file is left untouched. Otherwise the new name is
            // the base name plus a date/time suffix, the extension separator and the current
            // extension.
            if (!JadeStringUtil.isBlank(newFilename)) {
                // prepare new full filename
                newFilename = JadeFilenameUtil.addFilenameSuffixDateTime(newFilename)
                        + JadeFilenameUtil.getSystemExtensionSeparator() + docInfo.getCurrentFileExtension();

                if (JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this,
                            "Renaming file '" + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()) + "' to "
                                    + JadeUrlUtil.hidePassword(newFilename));
                }
                // newFilename holds only a name, not a path, so the file stays in its current
                // directory.
                JadeFsFacade.rename(docInfo.getCurrentPathName(), newFilename);
                // The stored path must be updated after the rename so the next resource in the
                // chain finds the renamed file.
                docInfo.setCurrentPathName(docInfo.getCurrentFilePath() + JadeFilenameUtil.getSystemPathSeparator()
                        + newFilename);
            }
        }
        return docInfo;
    }

    private String getFileNameForType(String docTypeNumber) {
        if (null == docTypeNumber) {
            return null;
        }

        return getTypeToFileNameMapping().get(docTypeNumber);
    }

    private Map<String, String> getTypeToFileNameMapping() {
        return typeToFileNameMapping;
    }

    /**
     * Initialize this resource point using the extended properties defined in <code>extendedProperties</code> for each
     * matching &lt;extended-property&gt; element from this class XML rule section definition.
     * 
     * @see brisaren.jade.publish.provider.JadePublishResourceAbstract#initialize(java.util.Properties, java.util.List)
     * @see JadePublishResourceImpl.NodeName#MAPPING
     * @see JadeXmlUtil#readNodeProperties(Node)
     */
    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties) throws JadeInitializationException {
        // The map is cleared first so a re-initialization does not keep mappings from an earlier
        // configuration.
        getTypeToFileNameMapping().clear();
        super.initialize(properties, extendedProperties);
        for (Node node : extendedProperties) {
            // Element names match case-insensitively. Other elements are ignored here.
            if (NodeName.MAPPING.name.equalsIgnoreCase(node.getNodeName())) {
                try {
                    Properties nodeProperties = JadeXmlUtil.readNodeProperties(node);
                    String documentType = nodeProperties.getProperty(AttributeName.DOCUMENT_TYPE.name);
                    if (!JadeStringUtil.isBlank(documentType)) {
                        String filename = nodeProperties.getProperty(AttributeName.FILENAME.name);

                        if (!JadeStringUtil.isBlank(filename)) {
                            // A duplicate document value replaces the filename of the earlier
                            // entry.
                            getTypeToFileNameMapping().put(documentType, filename);
                            if (!Jade.isSilent()) {
                                // header only before the first mapping
                                if (getTypeToFileNameMapping().size() == 1) {
                                    JadeLogger.info(this, "    - " + NodeName.MAPPING.name + ":");
                                }
                                JadeLogger.info(this, "      - " + documentType + "=" + filename);
                            }
                        } else {
                            JadeLogger
                                    .warn(this, "    -> incomplete property definition for document type "
                                            + documentType + ", missing attribute: " + AttributeName.FILENAME.name);
                        }
                    } else {
                        JadeLogger.warn(this,
                                "    -> incomplete property definition, missing attribute: "
                                        + AttributeName.DOCUMENT_TYPE.name);
                    }
                } catch (JadeXmlReaderException e) {
                    // An element that cannot be read is skipped, and the remaining mappings are
                    // still loaded.
                    e.printStackTrace();
                }
            }
        }
    }
}
