/*
 * Routes GED requests to a folder tree under an internal path taken from the import URL. call
 * builds a consultation URL from the merged properties, whose path is the service name followed by
 * every non-blank consultation index value. importDocument resolves a document mapping, then for
 * each of its services copies the source file into a storage path built the same way from the
 * importation indexes. Both paths start from internalPath, which start sets and shutdown clears,
 * so calls made before start use an empty prefix. In simulate mode no file is written and the
 * target is only logged.
 */
package brisaren.jade.ged.adapter.jade;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeCodingUtil;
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
import brisaren.jade.url.JadeUrlUtil;

import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

public final class JadeGedAdapter extends JadeGedAdapterTarget {

    private static final String PARAM_EQUALS = "=";
    private static final String PARAM_FOLDER = "folder";
    private static final String PARAM_PATH = "path";
    private static final String PARAM_SEPARATOR = "&";
    /**
     * Query prefix appended to the root URL; call produces URLs shaped like root +
     * "ged?folder=S&path=P".
     */
    private static final String URL = "ged?";

    /**
     * Prefix for both consultation and storage paths; empty until start and again after shutdown.
     */
    private String internalPath;

    public JadeGedAdapter() {
        super();

        internalPath = "";
    }

    @Override
    public JadeGedCallDefinition call(Properties parameters) throws JadeException, JadeBusinessError {
        if (parameters == null) {
            throw new JadeException("No properties");
        }

        // From here on the merged set replaces the caller's properties, so service and index
        // lookups also see the adapter's configured values.
        parameters = JadeUtil.mergeProperties(getProperties(), parameters);

        StringBuffer url = new StringBuffer();

        url.append(Jade.getInstance().getRootUrl());
        url.append(JadeGedAdapter.URL);

        // The folder parameter carries the service name itself, while the path parameter below
        // carries the full computed folder path.
        String serviceName = parameters.getProperty("service");
        url.append(JadeGedAdapter.PARAM_FOLDER);
        url.append(JadeGedAdapter.PARAM_EQUALS);
        url.append(parameters.getProperty("service"));
        url.append(JadeGedAdapter.PARAM_SEPARATOR);

        // An unknown service yields null here, and getFolderPath then throws "Service is missing",
        // so no definition is returned.
        JadeGedService service = getServices().get(serviceName);

        String folderPath = getFolderPath(service, parameters);
        url.append(JadeGedAdapter.PARAM_PATH);
        url.append(JadeGedAdapter.PARAM_EQUALS);
        url.append(folderPath);

        JadeGedCallDefinition callDefinition = new JadeGedCallDefinition();
        callDefinition.setType(JadeGedCallType.URL);
        callDefinition.setCommand(url.toString());

        // Simulate mode only adds a log line; the definition is still built and returned.
        if (isSimulate()) {
            JadeLogger.info(this, "SIMULATE: Folder would have been in: " + folderPath);
        }

        return callDefinition;
    }

    @Override
    public List<String> createIndexFiles(Properties parameters) throws JadeException, JadeBusinessError {
        return null;
    }

    /**
     * Starts from the internal path plus the service name and appends each consultation index
     * value in list order, re-normalizing after each append. Example: service "S" with indexes
     * mapped to properties a="X" and b blank gives normalizePathRoot(normalizePathRoot(internal +
     * "S") + "X"); the blank b adds nothing.
     */
    private String getFolderPath(final JadeGedService service, final Properties properties) throws JadeException {
        if (service == null) {
            throw new JadeException("Service is missing");
        }

        String folderPath = getInternalPath();

        folderPath = JadeFilenameUtil.normalizePathRoot(folderPath + service.getName());

        for (JadeGedIndexMapping index : service.getConsultationIndexes()) {
            String indexValue = properties.getProperty(index.getMapping());
            if (!JadeStringUtil.isBlank(indexValue)) {
                folderPath = JadeFilenameUtil.normalizePathRoot(folderPath + indexValue);
            }
        }

        return folderPath;
    }

    public String getInternalPath() {
        return internalPath;
    }

    /**
     * Same construction as getFolderPath, but over the importation indexes, so the storage
     * location depends on the properties named by those mappings.
     */
    private String getStoragePath(final JadeGedService service, final Properties properties) throws JadeException {
        if (service == null) {
            throw new JadeException("Service is missing");
        }

        String storagePath = getInternalPath();

        storagePath = JadeFilenameUtil.normalizePathRoot(storagePath + service.getName());

        for (JadeGedIndexMapping index : service.getImportationIndexes()) {
            String indexValue = properties.getProperty(index.getMapping());
            if (!JadeStringUtil.isBlank(indexValue)) {
                storagePath = JadeFilenameUtil.normalizePathRoot(storagePath + indexValue);
            }
        }

        return storagePath;
    }

    @Override
    public void importDocument(final Properties properties) throws JadeException, JadeBusinessError {
        JadeGedDocument document = null;

        // Lookup order: document.type first, and document.type.number only when the first gives no
        // mapping. A mapping found with a blank GED document type aborts the import instead of
        // falling back.
        String documentType = properties.getProperty("document.type");
        if (!JadeStringUtil.isBlank(documentType)) {
            if (isVerbose()) {
                JadeLogger.info(this, "document type is: " + documentType);
            }

            document = getDocuments().get(documentType);
            if (document != null) {
                if (isVerbose()) {
                    JadeLogger.info(this, "Mapping found for document type: " + documentType);
                }

                if (JadeStringUtil.isBlank(document.getGedDocumentType())) {
                    throw new JadeException("GED document type mapping missing for document type: " + documentType);
                }
            }
        }

        String documentTypeNumber = null;
        if (document == null) {
            documentTypeNumber = properties.getProperty("document.type.number");
            if (!JadeStringUtil.isBlank(documentTypeNumber)) {
                if (isVerbose()) {
                    JadeLogger.info(this, "document type number is: " + documentTypeNumber);
                }

                document = getDocuments().get(documentTypeNumber);
                if (document != null) {
                    if (isVerbose()) {
                        JadeLogger.info(this, "Mapping found for document type number: " + documentTypeNumber);
                    }

                    if (JadeStringUtil.isBlank(document.getGedDocumentType())) {
                        throw new JadeException("GED document type mapping missing for document type number: "
                                + documentTypeNumber);
                    }
                }
            }
        }

        // Example: type "X" and number "12" both unmapped gives "Document type X (12) not declared
        // in GroupDoc adapter"; the parenthesis is left out when the number property is absent.
        if (document == null) {
            throw new JadeException("Document type " + documentType
                    + ((documentTypeNumber != null) ? " (" + documentTypeNumber + ")" : "")
                    + " not declared in GroupDoc adapter");
        }

        if (isVerbose()) {
            JadeLogger.info(this, "document type has " + document.getServices().size() + " services");
        }
        // Services are handled in list order; a missing service or one without importation indexes
        // only logs a warning, so an import can finish without storing anything and without an
        // exception.
        for (String serviceName : document.getServices()) {
            if (isVerbose()) {
                JadeLogger.info(this, "looking for service: " + serviceName);
            }

            JadeGedService service = getServices().get(serviceName);
            if (service != null) {
                if (isVerbose()) {
                    JadeLogger.info(this, "service found: " + serviceName);
                }

                if (service.getImportationIndexes() != null) {
                    if (isVerbose()) {
                        JadeLogger.info(this, "service has " + service.getImportationIndexes().size() + " indexes");
                    }

                    // Only the last name component of this path reaches the target via
                    // extractFilename, so the source directory structure is not kept.
                    String filename = JadeFilenameUtil.normalizePathComponents(properties
                            .getProperty("filename"));

                    String storagePath = getStoragePath(service, properties);
                    String storageFilename = storagePath + JadeFilenameUtil.extractFilename(filename);

                    if (!isSimulate()) {
                        // A failure to create the folder is handed to catchException instead of
                        // being thrown, and the delete and copy below still run.
                        if (!JadeFsFacade.exists(storagePath)) {
                            try {
                                JadeFsFacade.createFolder(storagePath);
                            } catch (Exception e) {
                                JadeCodingUtil.catchException(this, "_importDocument()", e);
                            }
                        }

                        // Removing an existing target first means a file of the same name already
                        // in this folder is replaced by the copy.
                        JadeFsFacade.delete(storageFilename);

                        JadeFsFacade.copyFile(filename, storageFilename);
                    } else {
                        JadeLogger.info(this,
                                "SIMULATE: File would have been stored to: " + JadeUrlUtil.hidePassword(storageFilename));
                    }
                } else {
                    JadeLogger.warn(this, "No index found in service '" + serviceName + "' for document: "
                            + documentType);
                }
            } else {
                JadeLogger.warn(this, "Service '" + serviceName + "' not found for document: " + documentType);
            }
        }
    }

    @Override
    public void initialize(Node node) throws JadeInitializationException {
        // A null node returns before the base initialization, leaving the adapter's defaults in
        // place.
        if (node == null) {
            return;
        }

        super.initialize(node);
    }

    @Override
    public JadeGedCallDefinition propagate(Properties properties) throws JadeException, JadeBusinessError {
        return null;
    }

    public void setInternalPath(String string) {
        // Null becomes "" so the path builders never concatenate the text "null" into a path.
        if (string == null) {
            string = "";
        }

        internalPath = string;
    }

    @Override
    public void shutdown() {
        // The internal path is cleared before the base shutdown, returning to the state set by the
        // constructor.
        setInternalPath("");
        super.shutdown();
    }

    @Override
    public void start() throws JadeInitializationException {
        super.start();

        // Set only after the base start, and normalized once here, so the path builders can append
        // the service name directly.
        setInternalPath(JadeFilenameUtil.normalizePathRoot(getImportUrl()));
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "      - JADE internal path is: " + JadeUrlUtil.hidePassword(getInternalPath()));
        }
    }
}
