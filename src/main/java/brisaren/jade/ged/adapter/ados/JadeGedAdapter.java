package brisaren.jade.ged.adapter.ados;

import brisaren.globall.util.JACalendar;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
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

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * Adapter pour ADOS.<br/>
 * <ul>
 * <li><strong>Opérations supportées :</strong> IMPORT, CALL</li>
 * <li><strong>Scénario d'importation :</strong>
 * <ul>
 * <li>Création et stockage d'un fichier index XML</li>
 * <li>Stockage du document importé</li>
 * </ul>
 * </li>
 * <li><strong>Scénario de consultation :</strong>
 * <ul>
 * <li>Appel sur une URL en utilisant une ou plusieurs propriétés</li>
 * <li>Commande d'appel de type URL</li>
 * </ul>
 * </li>
 * <li><strong>Indexes par défaut (non utilisé pour CALL) :</strong>
 * <ul>
 * <li>nom de fichier (filename)</li>
 * <li>utilisateur (user)</li>
 * <li>date (date)</li>
 * <li>catégorie (category)</li>
 * <li>type (type)</li>
 * </ul>
 * </li>
 * </ul>
 */
public final class JadeGedAdapter extends JadeGedAdapterTarget {

    private static final String ADOS_URL = "/jade/ados/ados.html?";
    private static final String EXTENSION_XML = "xml";
    private static final String PARAM_EMPTY = "";
    private static final String PARAM_EQUALS = "=";
    private static final String PARAM_SEPARATOR = "&";
    private static final String PREFIX_SEPARATOR = "_";

    /**
     * @see brisaren.jade.ged.target.JadeGedAdapterTarget#call(java.util.Properties)
     */
    @Override
    public JadeGedCallDefinition call(Properties params) throws JadeException, JadeBusinessError {
        if (params == null) {
            throw new JadeException("No properties");
        }

        params = JadeUtil.mergeProperties(getProperties(), params);

        StringBuffer sb = new StringBuffer();
        sb.append(JadeGedAdapter.ADOS_URL);
        String serviceName = params.getProperty("service");
        JadeGedService service = getServices().get(serviceName);
        if (service != null) {
            for (JadeGedIndexMapping consultationIndex : service.getConsultationIndexes()) {
                sb.append(consultationIndex.getName());
                sb.append(JadeGedAdapter.PARAM_EQUALS);
                String value = params.getProperty(consultationIndex.getMapping());
                if (!JadeStringUtil.isBlank(value)) {
                    sb.append(value);
                } else {
                    sb.append(JadeGedAdapter.PARAM_EMPTY);
                }
                sb.append(JadeGedAdapter.PARAM_SEPARATOR);
            }
        }
        JadeGedCallDefinition def = new JadeGedCallDefinition();
        def.setType(JadeGedCallType.URL);
        def.setCommand(sb.toString());
        return def;
    }

    private String createIndexFile(String filenameIndexFile, String filenameDocument, JadeGedService service,
            String gedDocumentType, Properties params) throws IOException, JadeException {

        if (filenameDocument == null) {
            throw new JadeException("Filename is missing");
        }

        if (service == null) {
            throw new JadeException("Service is missing");
        }

        File indexFile = new File(filenameIndexFile);
        if (indexFile.exists()) {
            indexFile.delete();
        }
        indexFile.deleteOnExit();

        PrintWriter writer = null;

        try {
            writer = new PrintWriter(new FileWriter(indexFile));

            writer.println("<document>");
            writer.print("\t<filename>");
            if (!JadeStringUtil.isBlank(getClientImportUrl())) {
                String filename = JadeFilenameUtil.normalizePathRoot(getClientImportUrl())
                        + JadeFilenameUtil.extractFilename(filenameDocument);
                writer.print(filename);
            } else {
                String filename = JadeFilenameUtil.normalizePathSeparators(filenameDocument);
                writer.print(filename);
            }
            writer.println("</filename>");
            writer.print("\t<user>");
            String user = params.getProperty("user");
            writer.print((JadeStringUtil.isBlank(user) ? JadeGedAdapter.PARAM_EMPTY : user));
            writer.println("</user>");
            writer.print("\t<date>");
            writer.print(JACalendar.todayJJsMMsAAAA());
            writer.println("</date>");
            writer.print("\t<category>");
            String category = null;
            if (!JadeStringUtil.isBlank(service.getGed())) {
                category = service.getGed();
            } else if (!JadeStringUtil.isBlank(service.getText())) {
                category = service.getText();
            } else {
                category = service.getName();
            }
            writer.print(category);
            writer.println("</category>");
            writer.print("\t<type>");
            writer.print(gedDocumentType);
            writer.println("</type>");
            List<JadeGedIndexMapping> indexes = service.getImportationIndexes();
            for (JadeGedIndexMapping mapping : indexes) {
                String value = params.getProperty(mapping.getMapping());
                writer.println("\t<" + mapping.getName() + ">" + value + "</" + mapping.getName() + ">");
            }
            writer.println("</document>");

        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "createIndexFile", e);
                }
            }
        }

        return indexFile.getAbsolutePath();
    }

    /**
     * @see brisaren.jade.ged.target.JadeGedAdapterTarget#createIndexFiles(java.util.Properties)
     */
    @Override
    public List<String> createIndexFiles(Properties params) throws JadeException, JadeBusinessError {
        return createIndexFilesAndImport(params, false);
    }

    private List<String> createIndexFilesAndImport(Properties params, boolean do_import) throws JadeException,
            JadeBusinessError {
        List<String> filenames = new LinkedList<String>();

        JadeGedDocument document = null;
        String documentName = params.getProperty("document.type");
        if (!JadeStringUtil.isBlank(documentName)) {
            if (isVerbose()) {
                JadeLogger.info(this, "document type is: " + documentName);
            }
            document = getDocuments().get(documentName);
            if (document != null) {
                if (isVerbose()) {
                    JadeLogger.info(this, "Mapping found for document type: " + documentName);
                }
                if (JadeStringUtil.isBlank(document.getGedDocumentType())) {
                    throw new JadeException("GED document type mapping missing for document type: " + documentName);
                }
            }
        }

        String documentNumber = null;
        if (document == null) {
            // Chercher si document.type.number est specifie
            documentNumber = params.getProperty("document.type.number");
            if (!JadeStringUtil.isBlank(documentNumber)) {
                if (isVerbose()) {
                    JadeLogger.info(this, "document type number is: " + documentNumber);
                }
                document = getDocuments().get(documentNumber);
                if (document != null) {
                    if (isVerbose()) {
                        JadeLogger.info(this, "Mapping found for document type number: " + documentNumber);
                    }
                    if (JadeStringUtil.isBlank(document.getGedDocumentType())) {
                        throw new JadeException("GED document type mapping missing for document type number: "
                                + documentNumber);
                    }
                }
            }
        }

        if (document != null) {
            // Le type de document est connu
            if (isVerbose()) {
                JadeLogger.info(this, "document type has " + document.getServices().size() + " services");
            }

            boolean first = true;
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

                        // Calculer les différents noms de fichiers necessaires
                        String srcFilename = JadeFilenameUtil.normalizePathComponents(params
                                .getProperty("filename"));
                        String dstFilename = JadeFilenameUtil.extractFilename(srcFilename);
                        if (!JadeStringUtil.startsWith(dstFilename, JadeFilenameUtil
                                .extractFilenameExtension(dstFilename)
                                + JadeGedAdapter.PREFIX_SEPARATOR)) {
                            dstFilename = JadeFilenameUtil.extractPath(srcFilename)
                                    + JadeFilenameUtil.getSystemPathSeparator()
                                    + JadeFilenameUtil.extractFilenameExtension(srcFilename)
                                    + JadeGedAdapter.PREFIX_SEPARATOR + JadeFilenameUtil.extractFilename(srcFilename);
                        }
                        if (!first) {
                            dstFilename = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(dstFilename);
                        } else {
                            first = false;
                        }
                        String indexFile = JadeFilenameUtil.replaceExtension(dstFilename,
                                JadeGedAdapter.EXTENSION_XML);
                        dstFilename = getUrlPath(document) + JadeFilenameUtil.extractFilename(dstFilename);

                        // Créer le fichier index
                        try {
                            indexFile = createIndexFile(indexFile, dstFilename, service, document.getGedDocumentType(),
                                    params);
                            if (isVerbose()) {
                                JadeLogger.info(this, "index file created: " + JadeUrlUtil.hidePassword(indexFile));
                            }
                        } catch (IOException e) {
                            throw new JadeException(e);
                        }

                        // Copier les fichiers dans le répertoire d'import
                        String indexDstFilename = getUrlPath(document) + JadeFilenameUtil.extractFilename(indexFile);
                        if (!isSimulate()) {
                            if (do_import) {
                                if (isVerbose()) {
                                    JadeLogger.info(this, "copy file to: " + JadeUrlUtil.hidePassword(dstFilename));
                                }
                                JadeFsFacade.copyFile(srcFilename, dstFilename);
                                if (isVerbose()) {
                                    JadeLogger.info(this, "file copied to: " + JadeUrlUtil.hidePassword(dstFilename));
                                }
                            }
                            if (isVerbose()) {
                                JadeLogger.info(this, "copy file to: " + JadeUrlUtil.hidePassword(indexDstFilename));
                            }
                            JadeFsFacade.copyFile(indexFile, indexDstFilename);
                            if (isVerbose()) {
                                JadeLogger.info(this, "file copied to: " + JadeUrlUtil.hidePassword(indexDstFilename));
                            }
                            // Supprimer le fichier index local
                            JadeFsFacade.delete(indexFile);
                        }

                        // Ajouter le nom d'index dans la liste a retourner
                        filenames.add(indexDstFilename);

                    } else {
                        // Aucun index fourni dans le service specifie
                        JadeLogger.warn(this, "No index found in service '" + serviceName + "' for document: "
                                + documentName);
                    }
                } else {
                    // Le service specifie dans la propriete n'existe pas
                    JadeLogger.warn(this, "Service '" + serviceName + "' not found for document: " + documentName);
                }
            }

        } else {
            if (isVerbose()) {
                JadeLogger.info(this, "no document type");
            }
            String serviceName = params.getProperty("service");
            if (isVerbose()) {
                JadeLogger.info(this, "service name is: " + serviceName);
            }
            String gedDocumentType = params.getProperty("ged.document.type");
            if (isVerbose()) {
                JadeLogger.info(this, "GED document type is: " + gedDocumentType);
            }

            if (JadeStringUtil.isBlank(serviceName) || JadeStringUtil.isBlank(gedDocumentType)) {
                throw new JadeException(
                        "One of the following properties is missing: document.type, document.type.number or (service and ged.document.type)");
            }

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

                    // Calculer les différents noms de fichiers necessaires
                    String srcFilename = JadeFilenameUtil.normalizePathComponents(params
                            .getProperty("filename"));
                    String dstFilename = JadeFilenameUtil.extractFilename(srcFilename);
                    if (!JadeStringUtil.startsWith(dstFilename, JadeFilenameUtil
                            .extractFilenameExtension(dstFilename)
                            + JadeGedAdapter.PREFIX_SEPARATOR)) {
                        dstFilename = JadeFilenameUtil.extractPath(srcFilename)
                                + JadeFilenameUtil.getSystemPathSeparator()
                                + JadeFilenameUtil.extractFilenameExtension(srcFilename)
                                + JadeGedAdapter.PREFIX_SEPARATOR + JadeFilenameUtil.extractFilename(srcFilename);
                    }
                    String indexFile = JadeFilenameUtil.replaceExtension(dstFilename, JadeGedAdapter.EXTENSION_XML);

                    // Créer le fichier index
                    try {
                        indexFile = createIndexFile(indexFile, dstFilename, service, gedDocumentType, params);
                        if (isVerbose()) {
                            JadeLogger.info(this, "index file created: " + JadeUrlUtil.hidePassword(indexFile));
                        }
                    } catch (IOException e) {
                        throw new JadeException(e);
                    }

                    // Copier les fichiers dans le répertoire d'import
                    String indexDstFilename = getImportUrl() + JadeFilenameUtil.extractFilename(indexFile);
                    if (!isSimulate()) {
                        if (do_import) {
                            dstFilename = getImportUrl() + JadeFilenameUtil.extractFilename(dstFilename);
                            if (isVerbose()) {
                                JadeLogger.info(this, "copy file to: " + JadeUrlUtil.hidePassword(dstFilename));
                            }
                            JadeFsFacade.copyFile(srcFilename, dstFilename);
                            if (isVerbose()) {
                                JadeLogger.info(this, "file copied to: " + JadeUrlUtil.hidePassword(dstFilename));
                            }
                        }
                        if (isVerbose()) {
                            JadeLogger.info(this, "copy file to: " + JadeUrlUtil.hidePassword(indexDstFilename));
                        }
                        JadeFsFacade.copyFile(indexFile, indexDstFilename);
                        if (isVerbose()) {
                            JadeLogger.info(this, "file copied to: " + JadeUrlUtil.hidePassword(indexDstFilename));
                        }
                        // Supprimer le fichier index local
                        JadeFsFacade.delete(indexFile);
                    }

                    // Ajouter le nom d'index dans la liste a retourner
                    filenames.add(indexDstFilename);

                } else {
                    // Aucun index fourni dans le service specifie
                    JadeLogger.warn(this, "No index found in service '" + serviceName + "'");
                }
            } else {
                // Le service specifie dans la propriete n'existe pas
                JadeLogger.warn(this, "Service '" + serviceName + "' not found");
            }
        }

        return filenames;
    }

    /**
     * @see brisaren.jade.ged.target.JadeGedAdapterTarget#importDocument(java.util.Properties)
     */
    @Override
    public void importDocument(Properties params) throws JadeException, JadeBusinessError {
        createIndexFilesAndImport(params, true);
    }

    /**
     * @see brisaren.jade.ged.target.JadeGedAdapterTarget#initialize(org.w3c.dom.Node)
     */
    @Override
    public void initialize(Node node) throws JadeInitializationException {
        if (node == null) {
            return;
        }

        super.initialize(node);
    }

    /**
     * @see brisaren.jade.ged.target.JadeGedAdapterTarget#propagate(java.util.Properties)
     */
    @Override
    public JadeGedCallDefinition propagate(Properties params) throws JadeException, JadeBusinessError {
        return null;
    }

}
