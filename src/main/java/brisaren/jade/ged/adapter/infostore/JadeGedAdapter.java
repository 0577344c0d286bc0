/*
 * Imports a document into a GED store by putting a generated cover page with a barcode in front of
 * the source PDF, writing index rows to a JDBC table, and copying the merged file to a location
 * named after an identifier. importDocument and createIndexFiles both run createIndicesAndImport.
 * That method resolves a JadeGedDocument, builds the merged PDF and a per-import identifier,
 * writes the identifier and date values into the caller's Properties, then calls createIndex once
 * per service. createIndex reads those Properties through each service's index mappings to fill
 * the INSERT parameters. Barcode placement, the JDBC target and the company and register numbers
 * are set by initialize, which has to run before an import for that configuration to apply.
 */
package brisaren.jade.ged.adapter.infostore;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.Barcode;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.Barcode39;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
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
import brisaren.jade.jdbc.JadeJdbcDriverManager;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.pdf.JadePdfUtil;
import brisaren.jade.url.JadeUrlUtil;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * Adapteur GED. Sur demande, effectue l'import d'un document dans l'InfoStore.
 */
public final class JadeGedAdapter extends JadeGedAdapterTarget {

    // //////////////////////////////////////
    // /						          /
    // /				Constantes			  /
    // /						          /
    // //////////////////////////////////////

    // ---------------------- Propriétés

    /** Position verticale du code barre sur la page de garde */
    private static final String BARCODE_BOTTOM = "barcode.bottom";
    /** Position horizontale du code barre sur la page de garde */
    private static final String BARCODE_LEFT = "barcode.left";
    /** Type du code barre */
    private static final String BARCODE_TYPE = "barcode.type";
    /**
     * Key read from the configuration in initialize and also written by createIndex into the call
     * Properties, so index mappings can refer to the company number.
     */
    private static final String COMPANY_ID = "company.id";
    /** Numéro entreprise */
    private static final String ENTERPRISE_ID = "enterprise.id";
    /** UUID du fichier importé dans l'InfoStore */
    private static final String FILE_UUID = "file.uuid";
    /** Schéma JDBC */
    private static final String JDBC_SCHEMA = "jdbc.schema";
    /** Table JDBC */
    private static final String JDBC_TABLE = "jdbc.table";
    /** URL JDBC */
    private static final String JDBC_URL = "jdbc.url";
    /**
     * Key under which createIndicesAndImport stores JadeDateUtil.getHMTime of the import instant.
     * It comes from the same Date as the two date keys, so all three describe one moment.
     */
    private static final String NOW_HM = "now.hm";
    /**
     * Like COMPANY_ID, this key is read from the configuration in initialize and exposed to index
     * mappings by createIndex.
     */
    private static final String REGISTER_ID = "register.id";
    /** Nom du service InfoStore */
    private static final String SERVICE_NAME = "service.name";

    /**
     * Property set to JadeDateUtil.getDMYDate of the import instant, available as a source for
     * index mappings.
     */
    private static final String TODAY_DMY = "today.dmy";

    /**
     * Property set to JadeDateUtil.getYMDDate of the import instant; it has the same role as
     * TODAY_DMY in a different format.
     */
    private static final String TODAY_YMD = "today.ymd";
    /** Code barre CODE128 */
    private static final String TYPE_CODE128 = "CODE128";
    /** Code barre CODE128 raw */
    private static final String TYPE_CODE128_RAW = "CODE128-RAW";

    /** Code barre CODE128 ucc */
    private static final String TYPE_CODE128_UCC = "CODE128-UCC";

    /** Code barre CODE39 */
    private static final String TYPE_CODE39 = "CODE39";

    /** Code barre CODE39 extended */
    private static final String TYPE_CODE39_EXTENDED = "CODE39-EXT";

    // //////////////////////////////////////
    // /						          /
    // /				Variables			  /
    // /						          /
    // //////////////////////////////////////

    /** Position verticale du code barre sur la page de garde */
    private int barcodeBottom = 400;
    /** Position horizontale du code barre sur la page de garde */
    private int barcodeLeft = 150;
    /** Type du code barre */
    private String barcodeType = TYPE_CODE128_UCC;
    /** Numéro de l'employeur */
    private String companyId = "";

    /**
     * Null until initialize runs; initialize stores an empty string when jdbc.schema is absent. It
     * is concatenated as is in front of the table name in the INSERT.
     */
    private String jdbcSchema = null;

    /**
     * Table name placed after the schema and a dot in the INSERT. After initialize it is an empty
     * string when jdbc.table is absent.
     */
    private String jdbcTable = null;

    /**
     * Null until initialize runs, and still null after it when jdbc.url is absent. A blank value
     * makes createIndex skip the database step but still copy the file.
     */
    private String jdbcUrl = null;

    /**
     * Register number that createIndex copies into the call Properties under register.id. It is
     * empty unless configured.
     */
    private String registerId = "";

    // //////////////////////////////////////
    // /						          /
    // / Surcharge de méthodes abstraites   /
    // /						          /
    // //////////////////////////////////////

    /*
     * (non-Javadoc)
     * @see
     * brisaren.jade.ged.target.JadeGedAdapterTarget#call(java.util.Properties)
     */
    @Override
    public JadeGedCallDefinition call(Properties properties) throws JadeException, JadeBusinessError {
        // The properties are used only for this null check. Any non-null input gets a new URL-type
        // definition with an empty command.
        if (properties == null) {
            throw new JadeException("No properties");
        }
        JadeGedCallDefinition callDefinition = new JadeGedCallDefinition();
        callDefinition.setType(JadeGedCallType.URL);
        callDefinition.setCommand("");
        return callDefinition;
    }

    private String convertToEnterpriseId(String affiliateNumber) {
        // Blank input gives an empty string, and input of seven characters or fewer is returned
        // unchanged.
        if (JadeStringUtil.isBlank(affiliateNumber)) {
            return "";
        }
        if (affiliateNumber.length() <= 7) {
            return affiliateNumber;
        }
        // Longer input is rebuilt as the first seven characters, a dot, then whatever
        // JadeStringUtil.substring returns for offset 7 and argument 2.
        String part1 = JadeStringUtil.substring(affiliateNumber, 0, 7);
        String part2 = JadeStringUtil.substring(affiliateNumber, 7, 2);
        return part1 + '.' + part2;
    }

    /**
     * Création d'une page de garde à partir de l'identifiant unique
     * 
     * @param originalFilename
     *            Nom du fichier d'origine
     * @param uuid
     *            Identifiant unique
     * @return Nom du fichier page de garde
     * @throws JadeException
     *             Exception (IOException, DocumentException ou autre exception)
     * @throws JadeBusinessError
     */
    private String createFrontPage(String originalFilename, String uuid) throws JadeException, JadeBusinessError {
        // The cover page name is derived from the original name with the same helper that
        // createIndicesAndImport uses for the merged file.
        String frontFilename = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(originalFilename);
        PdfWriter writer = null;
        try {
            File frontPageFile = new File(frontFilename);
            // The cover page is only an input to the merge, so it is scheduled for deletion when
            // the JVM exits.
            frontPageFile.deleteOnExit();
            Document frontDocument = new Document(PageSize.A4);
            // The writer is attached to the file stream before the document is opened, and it is
            // closed in finally even when building the page fails.
            writer = PdfWriter.getInstance(frontDocument, new FileOutputStream(frontPageFile));
            frontDocument.open();
            PdfContentByte cb = writer.getDirectContent();
            // The configured type is compared case-insensitively against five names. Any other
            // value leaves barcode null, and the cover page is then written without a barcode.
            Barcode barcode = null;
            if (JadeStringUtil.equals(TYPE_CODE128, getBarcodeType(), true)) {
                barcode = new Barcode128();
                barcode.setCodeType(Barcode128.CODE128);
            } else if (JadeStringUtil.equals(TYPE_CODE128_UCC, getBarcodeType(), true)) {
                barcode = new Barcode128();
                // CODE128-UCC is also the field default, used when initialize never ran or got a
                // null node.
                barcode.setCodeType(Barcode128.CODE128_UCC);
            } else if (JadeStringUtil.equals(TYPE_CODE128_RAW, getBarcodeType(), true)) {
                barcode = new Barcode128();
                barcode.setCodeType(Barcode128.CODE128_RAW);
            } else if (JadeStringUtil.equals(TYPE_CODE39, getBarcodeType(), true)) {
                barcode = new Barcode39();
            } else if (JadeStringUtil.equals(TYPE_CODE39_EXTENDED, getBarcodeType(), true)) {
                barcode = new Barcode39();
                // Extended mode lets Code 39 encode the full ASCII set by combining pairs of
                // symbols.
                barcode.setExtended(true);
            }
            if (barcode != null) {
                // The barcode encodes the same identifier that is stored in file.uuid and used to
                // name the copied file, which links the printed page to its index row.
                barcode.setCode(uuid);
                // Both the bars and the human-readable text are drawn in black.
                Image image = barcode.createImageWithBarcode(cb, Color.black, Color.black);
                // Coordinates are PDF points from the lower-left corner of the A4 page. With the
                // defaults set by initialize (100 and 100), the image's lower-left corner sits 100
                // points right of and 100 points above that corner.
                image.setAbsolutePosition(getBarcodeLeft(), getBarcodeBottom());
                cb.addImage(image);
            }
            // Closing the document completes the PDF on disk before createIndicesAndImport merges
            // it.
            frontDocument.close();
        } catch (IOException e) {
            // Every failure, including unexpected runtime exceptions, is wrapped in JadeException,
            // so callers see a single exception type.
            throw new JadeException(e);
        } catch (DocumentException e) {
            throw new JadeException(e);
        } catch (Exception e) {
            throw new JadeException(e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        return frontFilename;
    }

    /**
     * Construction et exécution de l'ordre SQL INSERT et exécution associée.
     * 
     * @param uuid
     *            Identifiant du fichier importé dans l'InfoStore
     * @param filename
     *            Nom du fichier
     * @param document
     *            Document passé en paramètre
     * @param properties
     *            Tableau de propriétés clé-valeur
     * @param serviceName
     *            Nom du service passé en paramètre
     * @return toujours null
     * @throws JadeException
     *             Exception JADE
     */
    private String createIndex(String uuid, String filename, JadeGedDocument document, Properties properties,
            String serviceName) throws JadeException {
        try {
            // These keys are written into the caller's Properties so the index mappings below can
            // read them. Only service.name is removed in finally; the rest stay visible to later
            // services and to the caller.
            properties.put(SERVICE_NAME, serviceName);
            // This overwrites any ged.document.type the caller supplied with the value from the
            // resolved document.
            properties.put("ged.document.type", document.getGedDocumentType());
            properties.put(COMPANY_ID, getCompanyId());
            properties.put(REGISTER_ID, getRegisterId());
            // enterprise.id is derived from numero.affilie.formatte through convertToEnterpriseId.
            // It is empty when that property is absent or blank.
            properties.put(ENTERPRISE_ID,
                    convertToEnterpriseId(properties.getProperty("numero.affilie.formatte")));

            if (isVerbose()) {
                JadeLogger.info(this, "looking for service: " + serviceName);
            }
            // An unknown service name, or a service without indexes, is logged as a warning and
            // skipped with a null result rather than an error. No file is copied in either case.
            JadeGedService service = getServices().get(serviceName);
            if (service != null) {
                if (isVerbose()) {
                    JadeLogger.info(this, "service found: " + serviceName);
                }
                if (service.getImportationIndexes() != null) {
                    if (isVerbose()) {
                        JadeLogger.info(this, "service has " + service.getImportationIndexes().size() + " indexes");
                    }
                    // The column list and the placeholders are built in two passes over the same
                    // index list, so column n always pairs with parameter n. For example, indexes
                    // A and B with schema S and table T give INSERT INTO S.T (A, B) VALUES (?, ?).
                    StringBuffer sql = new StringBuffer();
                    sql.append("INSERT INTO ");
                    sql.append(getJdbcSchema());
                    sql.append('.');
                    sql.append(getJdbcTable());
                    sql.append(" (");
                    boolean first = true;
                    for (JadeGedIndexMapping index : service.getImportationIndexes()) {
                        if (first) {
                            first = false;
                        } else {
                            sql.append(", ");
                        }
                        sql.append(index.getName());
                    }
                    sql.append(") VALUES (");
                    first = true;
                    List<String> values = new LinkedList<String>();
                    for (JadeGedIndexMapping index : service.getImportationIndexes()) {
                        if (first) {
                            first = false;
                        } else {
                            sql.append(", ");
                        }
                        // Each value is read from the property named by the index's mapping and
                        // defaults to empty. Numeric indexes with a blank value get "0", so an
                        // empty string is never bound to them.
                        String value = properties.getProperty(index.getMapping(), "");
                        if (index.isNumeric() && JadeStringUtil.isBlank(value)) {
                            value = "0";
                        }
                        // Values are bound later as parameters instead of being concatenated into
                        // the SQL. Only the schema, table and column names go into the text
                        // literally.
                        sql.append('?');
                        values.add(value);
                    }
                    sql.append(')');
                    // Without a JDBC URL the statement is never run, only logged when verbose, and
                    // processing moves on to the file copy.
                    if (!JadeStringUtil.isBlank(getJdbcUrl())) {
                        Connection connection = null;
                        PreparedStatement stmt = null;
                        try {
                            // A new connection is obtained for each service call and closed in
                            // finally, so connections are never shared between services.
                            connection = JadeJdbcDriverManager.getInstance().getJadeConnection(getJdbcUrl());
                            stmt = connection.prepareStatement(sql.toString());
                            int parameterIndex = 1;
                            for (String value : values) {
                                // Every parameter, numeric ones included, is bound as a string in
                                // the order built above, starting at JDBC index 1.
                                stmt.setString(parameterIndex++, value);
                            }
                            if (isVerbose()) {
                                JadeLogger.info(this, "Executing statement: " + sql.toString());
                            }
                            stmt.execute();
                            if (isVerbose()) {
                                JadeLogger.info(this, "Statement executed: " + sql.toString());
                            }
                            // The commit is explicit unless the connection is in auto-commit mode.
                            // On SQLException the transaction is rolled back before the exception
                            // is rethrown.
                            if (!connection.getAutoCommit()) {
                                connection.commit();
                            }
                        } catch (SQLException e) {
                            try {
                                // If the rollback itself fails, that error is only passed to
                                // JadeCodingUtil.catchException, so the original SQLException is
                                // the one that gets wrapped and thrown.
                                connection.rollback();
                            } catch (SQLException e1) {
                                JadeCodingUtil.catchException(this, "_createIndex", e1);
                            }
                            throw new JadeException(e);
                        } finally {
                            // The statement and the connection are closed separately, so a close
                            // failure on one does not stop the other from closing. Close errors
                            // are reported, not thrown.
                            if (stmt != null) {
                                try {
                                    stmt.close();
                                } catch (SQLException e) {
                                    JadeCodingUtil.catchException(this, "_createIndex", e);
                                }
                            }
                            if (connection != null) {
                                try {
                                    connection.close();
                                } catch (SQLException e) {
                                    JadeCodingUtil.catchException(this, "_createIndex", e);
                                }
                            }
                        }
                    } else if (isVerbose()) {
                        JadeLogger.warn(this, "No JDBC URL to execute statement: " + sql);
                    }
                    // The destination is getUrlPath(document) followed by the identifier, a dot
                    // and the extension of filename. That filename is the merged file, so the copy
                    // keeps the merged file's extension.
                    String destFilename = getUrlPath(document) + uuid + '.'
                            + JadeFilenameUtil.extractFilenameExtension(filename);
                    if (isVerbose()) {
                        JadeLogger.info(this, "copy file to: " + JadeUrlUtil.hidePassword(destFilename));
                    }
                    // The copy always runs when the service has indexes. When the INSERT did run,
                    // the copy happens only after it succeeded, because a database error is thrown
                    // before reaching this point.
                    JadeFsFacade.copyFile(filename, destFilename);
                    if (isVerbose()) {
                        JadeLogger.info(this, "file copied to: " + JadeUrlUtil.hidePassword(destFilename));
                    }
                    return null;
                } else {
                    JadeLogger.warn(this, "No index found in service '" + serviceName + "'");
                    return null;
                }
            } else {
                JadeLogger.warn(this, "Service '" + serviceName + "' not found");
                return null;
            }
        } finally {
            // This runs on failure too, so the name of one service is never left behind for the
            // next call.
            properties.remove(SERVICE_NAME);
        }
    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.ged.target.JadeGedAdapterTarget#createIndexFiles(java.util.Properties)
     */
    @Override
    public List<String> createIndexFiles(Properties properties) throws JadeException, JadeBusinessError {
        // Does the same work as importDocument. The returned list is always new and empty, because
        // the index data goes to the database and not to files.
        createIndicesAndImport(properties);
        return new LinkedList<String>();
    }

    /**
     * Création des index et l'exécution des commandes d'import qui leur est associée.
     * 
     * @param properties
     *            Tableau de propriétés clé-valeur
     * @throws JadeException
     *             Exception JADE
     * @throws JadeBusinessError
     */
    private void createIndicesAndImport(Properties properties) throws JadeException, JadeBusinessError {
        // Type de document
        JadeGedDocument document = null;
        // document.type is tried first, and document.type.number only if that finds nothing; both
        // keys are looked up in the same getDocuments() map.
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
                // A resolved document with a blank GED type is rejected, because createIndex
                // publishes that value as ged.document.type.
                if (JadeStringUtil.isBlank(document.getGedDocumentType())) {
                    throw new JadeException("GED document type mapping missing for document type: " + documentType);
                }
            }
        }
        // Type de document (numéro)
        String documentTypeNumber = null;
        // Reached only when document.type is blank or has no mapping.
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
        // Nom du fichier
        String filename = JadeFilenameUtil.normalizePathComponents(properties.getProperty("filename"));
        // The merged PDF gets a name derived from the source name. The suffix read back from that
        // name, with dashes removed, becomes the identifier used for the barcode, file.uuid and
        // the copied file name.
        String mergedFilename = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(filename);
        // Identifiant unique
        String uuid = JadeStringUtil.removeChar(JadeFilenameUtil.extractFilenameSuffix(mergedFilename), '-');
        File outputFile = new File(mergedFilename);
        try {
            // createNewFile reserves the merged name. If a file with that name already exists, the
            // import stops instead of overwriting it.
            if (!outputFile.createNewFile()) {
                throw new IOException("File already exists: " + mergedFilename);
            }
        } catch (IOException e) {
            throw new JadeException(e);
        }
        // The merged file is also only a working copy, deleted at JVM exit after createIndex has
        // copied it.
        outputFile.deleteOnExit();
        String frontFilename = createFrontPage(filename, uuid);
        try {
            // The cover page is listed before the source file. The "replace.file" option is passed
            // through to JadePdfUtil.merge unchanged.
            JadePdfUtil.merge(mergedFilename, new String[] { frontFilename, filename }, new String[] { "replace.file" });
        } catch (Exception e) {
            throw new JadeException(e);
        }
        // From this point on, createIndex indexes and copies the merged file, not the source.
        filename = mergedFilename;
        // Ajout de l'UUID aux propriétés
        properties.put(FILE_UUID, uuid);
        // Ajout de la date & l'heure aux propriétés
        Date now = new Date();
        // These values are set before any createIndex call so that index mappings can read them.
        properties.put(TODAY_YMD, JadeDateUtil.getYMDDate(now));
        properties.put(TODAY_DMY, JadeDateUtil.getDMYDate(now));
        properties.put(NOW_HM, JadeDateUtil.getHMTime(now));
        // Document GED
        if (document != null) {
            if (isVerbose()) {
                JadeLogger.info(this, "document type has " + document.getServices().size() + " services");
            }
            // Services are processed in list order. If one throws, the later ones are skipped, and
            // rows already committed by earlier services remain.
            for (String serviceName : document.getServices()) {
                createIndex(uuid, filename, document, properties, serviceName);
            }
        } else {
            if (isVerbose()) {
                JadeLogger.info(this, "no document type");
            }
            // Fallback when neither document key resolves: the caller must name the service and
            // give a ged.document.type that is itself a key of getDocuments(). Only that one
            // service is indexed.
            String serviceName = properties.getProperty("service");
            if (isVerbose()) {
                JadeLogger.info(this, "service name is: " + serviceName);
            }
            String gedDocumentType = properties.getProperty("ged.document.type");
            if (isVerbose()) {
                JadeLogger.info(this, "GED document type is: " + gedDocumentType);
            }
            JadeGedDocument gedDocument = getDocuments().get(gedDocumentType);
            // A blank service name or an unknown ged.document.type ends the import with a single
            // message listing the accepted property combinations.
            if (JadeStringUtil.isBlank(serviceName) || (gedDocument == null)) {
                throw new JadeException(
                        "One of the following properties is missing: document.type, document.type.number or (service and ged.document.type)");
            }
            createIndex(uuid, filename, gedDocument, properties, serviceName);
        }
    }

    /**
     * @return position verticale du code barre dans la page de garde
     */
    public int getBarcodeBottom() {
        return barcodeBottom;
    }

    /**
     * @return position horizontal, du code barre, dans la page de garde
     */
    public int getBarcodeLeft() {
        return barcodeLeft;
    }

    /**
     * @return type du code barre
     */
    public String getBarcodeType() {
        return barcodeType;
    }

    /**
     * Retourne le numero de l'employeur
     * 
     * @return le numero de l'employeur
     */
    public String getCompanyId() {
        return companyId;
    }

    /**
     * Retourne le schéma JDBC
     * 
     * @return le schéma JDBC
     */
    public String getJdbcSchema() {
        return jdbcSchema;
    }

    /**
     * Retourne la table JDBC
     * 
     * @return la table JDBC
     */
    public String getJdbcTable() {
        return jdbcTable;
    }

    /**
     * Retourne l'URL JDBC
     * 
     * @return l'URL JDBC
     */
    public String getJdbcUrl() {
        return jdbcUrl;
    }

    /**
     * Retourne le numero de registre
     * 
     * @return le numero de registre
     */
    public String getRegisterId() {
        return registerId;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.ged.target.JadeGedAdapterTarget#importDocument(java.util.Properties)
     */
    @Override
    public void importDocument(Properties properties) throws JadeException, JadeBusinessError {
        createIndicesAndImport(properties);
    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.ged.target.JadeGedAdapterTarget#initialize(org.w3c.dom.Node)
     */
    @Override
    public void initialize(Node node) throws JadeInitializationException {
        // A null node skips super.initialize and leaves every field at its initializer value,
        // including CODE128-UCC and positions 150 and 400.
        if (node == null) {
            return;
        }
        // This runs before the reads below, which all take their values from getProperties().
        super.initialize(node);

        // The type is stored upper-cased. The default here is CODE128, which differs from the
        // field initializer CODE128-UCC.
        barcodeType = JadeStringUtil.toUpperCase(getProperties().getProperty(BARCODE_TYPE, TYPE_CODE128));
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - " + BARCODE_TYPE + "=" + getBarcodeType());
        }

        // Both coordinates fall back to 100 through the default argument of
        // JadeStringUtil.parseInt.
        barcodeLeft = JadeStringUtil.parseInt(getProperties().getProperty(BARCODE_LEFT), 100);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - " + BARCODE_LEFT + "=" + getBarcodeLeft());
        }

        barcodeBottom = JadeStringUtil.parseInt(getProperties().getProperty(BARCODE_BOTTOM), 100);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - " + BARCODE_BOTTOM + "=" + getBarcodeBottom());
        }

        // This setting has no default, so a missing jdbc.url stays null; the other string settings
        // fall back to an empty string.
        jdbcUrl = getProperties().getProperty(JDBC_URL);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - " + JDBC_URL + "=" + getJdbcUrl());
        }

        jdbcSchema = getProperties().getProperty(JDBC_SCHEMA, "");
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - " + JDBC_SCHEMA + "=" + getJdbcSchema());
        }

        jdbcTable = getProperties().getProperty(JDBC_TABLE, "");
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - " + JDBC_TABLE + "=" + getJdbcTable());
        }

        // Only the configured value is stored; createIndex later publishes it under the same key
        // name in each call's Properties.
        companyId = getProperties().getProperty(COMPANY_ID, "");
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - " + COMPANY_ID + "=" + getCompanyId());
        }

        registerId = getProperties().getProperty(REGISTER_ID, "");
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - " + REGISTER_ID + "=" + getRegisterId());
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * brisaren.jade.ged.target.JadeGedAdapterTarget#propagate(java.util.Properties)
     */
    @Override
    public JadeGedCallDefinition propagate(Properties properties) throws JadeException, JadeBusinessError {
        // Always returns null; this adapter defines no propagation step.
        return null;
    }
}
