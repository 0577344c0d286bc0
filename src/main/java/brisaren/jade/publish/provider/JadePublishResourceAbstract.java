/*
 * Base for configurable publish resources. initialize reads the resource element: its name, the
 * archiving and final flags, and an optional adapter name. It keeps a properties block as raw DOM
 * nodes, stores every other child element as a string property (decrypting password-like values),
 * and then passes both collections to the subclass's initialize. publish works on a temporary copy
 * of the document file and applies renaming steps driven by merged properties. It can also export
 * the document info as XML, then calls the subclass publish and deletes the temporary files.
 * shutdown clears the configuration and lets the subclass reset its state through resetResource.
 */
package brisaren.jade.publish.provider;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.client.xml.JadeCastorUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.exception.JadePublishDocumentMissingException;
import brisaren.jade.publish.exception.JadePublishException;
import brisaren.jade.publish.server.JadePublishServer;
import brisaren.jade.url.JadeUrlUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class JadePublishResourceAbstract extends JadeAbstractService implements JadePublishResource {

    private static final String ADAPTER = "adapter";
    private static final String ARCHIVING = "archiving";
    private static final String DEFAULT_ADAPTER_NAME = "JadeGedFacade";
    public static final String EXPORT_XML = "export.xml";
    protected static final String EXTENSION_GB = "gb";
    private static final String EXTENSION_BRISAREN_XML = "gml";
    protected static final String EXTENSION_PDF = "pdf";
    protected static final String EXTENSION_TIF = "tif";
    protected static final String EXTENSION_TIFF = "tiff";
    public static final String FILENAME_PROPERTY = "filename.property";
    private static final String FINAL = "final";
    private static final String NAME = "name";
    public static final String PDF_EXTENSION = "pdf.extension";
    public static final String PREFIX_PROPERTY = "prefix.property";
    private static final String PROPERTIES = "properties";
    public static final String REMOVE_PREFIX = "remove.prefix";
    public static final String XML_EXTENSION = "xml.extension";

    /**
     * Key under which the exported XML path is passed to the subclass inside the merged
     * properties.
     */
    protected static final String XML_URI = "publish.xml.uri";

    /**
     * Writes the marshalled document info to the current path with its extension replaced, so the
     * XML sits beside the document file. A blank extension falls back to "gml". Returns the path
     * that was written.
     */
    protected final String exportXML(JadePublishDocumentInfo documentInfo, String extension)
            throws JadePublishDocumentMissingException, IOException, MappingException, ValidationException,
            MarshalException {
        // Without a current path there is no file name to derive the XML name from.
        if (documentInfo.getCurrentPathName() == null) {
            throw new JadePublishDocumentMissingException();
        }

        if (JadeStringUtil.isBlank(extension)) {
            extension = EXTENSION_BRISAREN_XML;
        }
        String xmlFileName = JadeFilenameUtil.replaceExtension(documentInfo.getCurrentPathName(), extension);

        FileWriter writer = null;
        try {

            File xmlFile = new File(xmlFileName);
            // deleteOnExit is a fallback; publish also deletes this file explicitly once the
            // subclass has run.
            xmlFile.deleteOnExit();
            writer = new FileWriter(xmlFile);
            JadeCastorUtil.marshall(documentInfo, writer);

        } finally {
            if (writer != null) {
                // A failure while closing is only reported, so the path is still returned. A
                // failure while marshalling still propagates after the close.
                try {
                    writer.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "exportXML", e);
                }
            }
        }

        return xmlFileName;
    }

    /**
     * Reset to this default at every initialize and replaced only when an adapter child element is
     * present.
     */
    private String adapterName = DEFAULT_ADAPTER_NAME;
    /**
     * Element children of the properties block, kept as nodes so the subclass can interpret their
     * structure.
     */
    private List<Node> extendedProperties = new LinkedList<Node>();
    private boolean forArchiving = false;

    private boolean forFinal = false;

    private String resourceName = null;

    /**
     * Every other child element of the resource, mapping its tag name to its first child's text.
     */
    private Properties simpleProperties = new Properties();

    public JadePublishResourceAbstract(String resourceName) {
        super();
        this.resourceName = resourceName;
    }

    public final String getAdapterName() {
        return adapterName;
    }

    public final List<Node> getExtendedProperties() {
        return extendedProperties;
    }

    public final boolean getForArchiving() {
        return forArchiving;
    }

    public final boolean getForFinal() {
        return forFinal;
    }

    public final String getResourceName() {
        return resourceName;
    }

    public final Properties getSimpleProperties() {
        return simpleProperties;
    }

    public String getTargetClassName() {
        return "";
    }

    /**
     * A null or non-element node returns at once and leaves any earlier configuration in place.
     */
    public final void initialize(Node node) throws JadeInitializationException {

        if (node == null) {
            return;
        } else if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }

        super.initialize(node);

        // Reset here so re-initializing without an adapter element does not keep a name from a
        // previous configuration.
        adapterName = DEFAULT_ADAPTER_NAME;

        Element element = (Element) node;
        resourceName = element.getAttribute(NAME);

        // Flag attributes are parsed with false as the default, so a resource that omits archiving
        // or final gets false.
        setForArchiving(JadeStringUtil.parseBoolean(element.getAttribute(ARCHIVING), false));
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - " + ARCHIVING + "=" + getForArchiving());
        }

        setForFinal(JadeStringUtil.parseBoolean(element.getAttribute(FINAL), false));
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - " + FINAL + "=" + getForFinal());
        }

        NodeList childs = node.getChildNodes();

        for (int i = 0; i < childs.getLength(); i++) {

            Node currentNode = childs.item(i);

            if (currentNode != null) {
                switch (currentNode.getNodeType()) {
                    case Node.ELEMENT_NODE:

                        Element childElement = (Element) currentNode;

                        // Children are sorted by tag name, ignoring case, into one of three kinds:
                        // adapter, properties, or a simple property.
                        if (childElement.getNodeName().equalsIgnoreCase(ADAPTER)) {

                            adapterName = childElement.getAttribute(NAME);
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "    - adapter=" + getAdapterName());
                            }

                        } else

                        if (childElement.getNodeName().equalsIgnoreCase(PROPERTIES)) {

                            NodeList extendedChilds = childElement.getChildNodes();
                            for (int j = 0; j < extendedChilds.getLength(); j++) {
                                Node extendedNode = extendedChilds.item(j);
                                // Text and comment nodes between the property elements are
                                // skipped; only elements are kept.
                                if (extendedNode != null && extendedNode.getNodeType() == Node.ELEMENT_NODE) {

                                    getExtendedProperties().add(extendedNode);

                                }
                            }

                        } else

                        {
                            // The tag name becomes the key and the first child's node value
                            // becomes the value. For example, <host>srv</host> stores host=srv,
                            // and an empty element stores "".
                            String propertyName = childElement.getNodeName();
                            String propertyValue = "";
                            if (childElement.getFirstChild() != null) {
                                propertyValue = childElement.getFirstChild().getNodeValue();
                            }
                            {
                                // Names containing "password" or "pwd" in any case, such as
                                // "ftpPwd", are decrypted with the default encrypter and masked in
                                // the log. If decryption fails, the failure is reported and the
                                // raw text is kept.
                                if (JadeStringUtil.contains(propertyName, "password", true)
                                        || JadeStringUtil.contains(propertyName, "pwd", true)) {
                                    try {
                                        propertyValue = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(
                                                propertyValue);
                                    } catch (Exception e) {
                                        JadeCodingUtil.catchException(this, "initialize", e);
                                    }
                                    if (!Jade.isSilent()) {
                                        JadeLogger.info(this, "    - " + propertyName + "=********");
                                    }
                                } else if (!Jade.isSilent()) {
                                    // Other values are logged through hidePassword, since they may
                                    // be URLs that carry credentials.
                                    JadeLogger.info(this,
                                            "    - " + propertyName + "=" + JadeUrlUtil.hidePassword(propertyValue));
                                }
                            }
                            // A repeated tag overwrites the earlier value, so the last one in the
                            // document wins.
                            getSimpleProperties().put(propertyName, propertyValue);
                        }
                }
            }
        }


        // The subclass initializes only after all properties are collected. Any exception it
        // throws, even a JadeInitializationException, is wrapped in a new
        // JadeInitializationException.
        try {
            initialize(getSimpleProperties(), getExtendedProperties());
        } catch (Exception e) {
            throw new JadeInitializationException(e);
        }
    }

    protected abstract void initialize(Properties properties, List<Node> extendedProperties)
            throws JadeInitializationException;

    public final boolean isForArchiving() {
        return getForArchiving();
    }

    public final boolean isForFinal() {
        return getForFinal();
    }

    /**
     * The order matters: each renaming step reads the current file name that the previous step
     * left. The export comes after all renames, so the XML reflects the final name and the
     * subclass sees that XML.
     */
    public final void publish(JadePublishDocumentInfo docInfo) throws JadePublishException {
        try {
            String xmlURI = null;

            // The merged set drives every step below and is the one the subclass receives,
            // including XML_URI when an export happens.
            Properties properties = JadeUtil.mergePropertiesMap(getSimpleProperties(), docInfo.getDocumentProperties());
            properties = JadeUtil.mergePropertiesMap(properties, docInfo.getPublishProperties());

            // Working on a uniquely suffixed copy lets the renames and the final delete run
            // without touching the caller's file.
            String tmpFilename = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(docInfo.getCurrentPathName());
            JadeFsFacade.copyFile(docInfo.getCurrentPathName(), tmpFilename);

            // From here on, path updates go to the object returned by createCopy, not to the
            // argument passed in.
            docInfo = docInfo.createCopy();
            docInfo.setCurrentPathName(tmpFilename);

            boolean removePrefix = JadeStringUtil.parseBoolean(properties.getProperty(REMOVE_PREFIX), false);
            // The prefix is the document type number or, if that is blank, the document type,
            // followed by "_". For example, type number "123" turns report.pdf into
            // 123_report.pdf. With remove.prefix=true, 123_report.pdf becomes report.pdf instead.
            String documentPrefix = docInfo.getDocumentTypeNumber();
            if (JadeStringUtil.isBlank(documentPrefix)) {
                documentPrefix = docInfo.getDocumentType();
            }
            if (!JadeStringUtil.isBlank(documentPrefix)) {
                documentPrefix = documentPrefix + "_";
            }

            if (!JadeStringUtil.isBlank(documentPrefix)) {
                if (!removePrefix) {
                    if (!JadeStringUtil.startsWith(docInfo.getCurrentFileName(), documentPrefix)) {
                        String newName = documentPrefix + docInfo.getCurrentFileName();
                        String newPath = JadeFilenameUtil.normalizePathRoot(docInfo.getCurrentFilePath()) + newName;
                        // rename takes only the new bare name, while the info gets the full path
                        // rebuilt from the normalized directory. Both must change together,
                        // because later steps read the current name from the info.
                        JadeFsFacade.rename(docInfo.getCurrentPathName(), newName);
                        docInfo.setCurrentPathName(newPath);
                        if (JadePublishServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "Prefix added to file: "
                                    + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()));
                        }
                    }
                } else {
                    if (JadeStringUtil.startsWith(docInfo.getCurrentFileName(), documentPrefix)) {
                        String newName = JadeStringUtil.remove(docInfo.getCurrentFileName(), 0, documentPrefix
                                .length());
                        String newPath = JadeFilenameUtil.normalizePathRoot(docInfo.getCurrentFilePath()) + newName;
                        JadeFsFacade.rename(docInfo.getCurrentPathName(), newName);
                        docInfo.setCurrentPathName(newPath);
                        if (JadePublishServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "Prefix removed from file: "
                                    + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()));
                        }
                    }
                }
            }

            // The prefix value is looked up in three places, in order: a getter on the document
            // info derived from the property name, then publish properties, then document
            // properties. A missing getter or a null result (its toString throws) is caught and
            // falls through to the next source.
            String prefixPropertyName = properties.getProperty(PREFIX_PROPERTY);
            if (!JadeStringUtil.isBlank(prefixPropertyName)) {

                String prefix = null;

                try {
                    Method m = docInfo.getClass().getMethod(JadeClassUtil.getGetterMethodName(prefixPropertyName));
                    Object result = m.invoke(docInfo);
                    prefix = result.toString();
                } catch (Exception e) {
                    prefix = null;
                }
                if (prefix == null) {
                    prefix = docInfo.getPublishProperty(prefixPropertyName);
                }
                if (prefix == null) {
                    prefix = docInfo.getDocumentProperty(prefixPropertyName);
                }

                // This prefix is always added with "_", even if the name already starts with it,
                // unlike the type prefix above.
                if (prefix != null) {

                    String newName = prefix + "_" + docInfo.getCurrentFileName();
                    String newPath = JadeFilenameUtil.normalizePathRoot(docInfo.getCurrentFilePath()) + newName;
                    JadeFsFacade.rename(docInfo.getCurrentPathName(), newName);
                    docInfo.setCurrentPathName(newPath);
                    if (JadePublishServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "Prefix added to file: "
                                + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()));
                    }

                } else {
                    // A missing value is only logged, and publishing continues with the current
                    // name.
                    JadeLogger.warn(this, "Could not find property for the prefix: " + prefixPropertyName);
                }
            }

            // Uses the same three-way lookup, but replaces the whole base name and keeps the
            // extension, then adds or replaces a UID suffix. For example, root "INV42" and current
            // name abc.pdf give INV42 plus separator plus pdf, then the suffix.
            String filenameProperty = properties.getProperty(FILENAME_PROPERTY);
            if (!JadeStringUtil.isBlank(filenameProperty)) {

                String filenameRoot = null;

                try {
                    Method m = docInfo.getClass().getMethod(JadeClassUtil.getGetterMethodName(filenameProperty));
                    Object result = m.invoke(docInfo);
                    filenameRoot = result.toString();
                } catch (Exception e) {
                    filenameRoot = null;
                }
                if (filenameRoot == null) {
                    filenameRoot = docInfo.getPublishProperty(filenameProperty);
                }
                if (filenameRoot == null) {
                    filenameRoot = docInfo.getDocumentProperty(filenameProperty);
                }

                if (filenameRoot != null) {

                    String newName = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(filenameRoot
                            + JadeFilenameUtil.getSystemExtensionSeparator()
                            + JadeFilenameUtil.extractFilenameExtension(docInfo.getCurrentFileName()));
                    String newPath = JadeFilenameUtil.normalizePathRoot(docInfo.getCurrentFilePath()) + newName;
                    JadeFsFacade.rename(docInfo.getCurrentPathName(), newName);
                    docInfo.setCurrentPathName(newPath);
                    if (JadePublishServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "File renamed to: "
                                + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()));
                    }

                } else {
                    JadeLogger.warn(this, "Could not find property for the prefix: " + filenameProperty);
                }
            }

            // Applies only when the current extension is pdf, ignoring case. For example,
            // pdf.extension=PDF renames file.pdf to file.PDF.
            String pdfExtension = properties.getProperty(PDF_EXTENSION);
            if (!JadeStringUtil.isBlank(pdfExtension)) {
                if (EXTENSION_PDF.equalsIgnoreCase(docInfo.getCurrentFileExtension())) {
                    // Here the full path is normalized and its extension replaced directly,
                    // instead of being rebuilt from the directory as in the earlier steps.
                    String newPath = JadeFilenameUtil.replaceExtension(JadeFilenameUtil
                            .normalizePathComponents(docInfo.getCurrentPathName()), pdfExtension);
                    String newName = JadeFilenameUtil.replaceExtension(docInfo.getCurrentFileName(), pdfExtension);
                    JadeFsFacade.rename(docInfo.getCurrentPathName(), newName);
                    docInfo.setCurrentPathName(newPath);
                    if (JadePublishServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "Extension changed for file: "
                                + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()));
                    }
                }
            }

            // export.xml=true writes the XML after all renames, and its path is put under XML_URI
            // so the subclass can reach it.
            if (JadeStringUtil.parseBoolean(properties.getProperty(EXPORT_XML), false)) {
                xmlURI = exportXML(docInfo, properties.getProperty(XML_EXTENSION));
                properties.setProperty(XML_URI, xmlURI);
                if (JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "XML file created: " + JadeUrlUtil.hidePassword(xmlURI));
                }
            }


            // The subclass receives the renamed temporary copy. A subclass that blanks the current
            // path skips the delete below.
            publish(docInfo, properties);

            // Cleanup is reached only when every earlier step and the subclass publish have
            // succeeded.
            if (!JadeStringUtil.isBlank(docInfo.getCurrentPathName())) {
                JadeFsFacade.delete(docInfo.getCurrentPathName());
            }
            if (!JadeStringUtil.isBlank(xmlURI)) {
                JadeFsFacade.delete(xmlURI);
            }

        } catch (Exception e) {
            // Every failure, checked or unchecked, is wrapped with this resource's name.
            throw new JadePublishException(getResourceName(), e);
        }
    }

    public abstract void publish(JadePublishDocumentInfo docInfo, Properties properties) throws Exception;

    public abstract void resetResource();

    public final void setForArchiving(boolean forArchiving) {
        this.forArchiving = forArchiving;
    }

    public final void setForFinal(boolean forFinal) {
        this.forFinal = forFinal;
    }

    /**
     * Clears the base configuration first, then calls resetResource so the subclass drops its own
     * state before the base service shuts down.
     */
    public final void shutdown() {

        adapterName = null;
        getSimpleProperties().clear();
        getExtendedProperties().clear();
        setForArchiving(false);
        resetResource();


        super.shutdown();
    }

    public final String toString() {
        return "\"" + getResourceName() + "\"";
    }
}
