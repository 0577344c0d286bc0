/*
 * Adapts document-management open and propagate requests to IBM i stored procedures called over
 * JDBC. call merges the adapter's configured properties with the per-call ones and picks an open
 * procedure from the open.program property; propagate resolves which subfolders to process and
 * runs doPropagate once per subfolder. Each doCall method builds the SQL call text and a readable
 * description first, returns that description without touching the database in simulate mode, and
 * otherwise opens a connection, executes, and turns any SQL warning or known output error code
 * into an exception. The connection and statement are closed in finally blocks on every path, and
 * close failures are reported rather than thrown.
 */
package brisaren.jade.ged.adapter.groupdoc;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.ged.adapter.ecm.JadeGedAdapterECM;
import brisaren.jade.ged.message.JadeGedCallDefinition;
import brisaren.jade.ged.message.JadeGedCallType;
import brisaren.jade.ged.message.JadeGedDocument;
import brisaren.jade.ged.message.JadeGedFolder;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;
import java.util.Properties;

public final class JadeGedAdapter extends JadeGedAdapterECM {
    /**
     * Driver class that getConnection loads when the adapter properties have no jdbc.driver entry.
     */
    private static final String DEFAULT_JDBC_DRIVER = "com.ibm.as400.access.AS400JDBCDriver";
    /**
     * Library used to qualify every stored-procedure call when the merged properties give a blank
     * library, so all three doCall methods always produce a qualified call.
     */
    private static final String DEFAULT_LIBRARY = "XDOCPFX";
    private static final String DEFAULT_OPEN_PROGRAM = "DDAPI155S";
    /**
     * Fallback credential used by getConnection when the password key is absent; like a configured
     * value, it is still passed through the default decrypter.
     */
    private static final String DEFAULT_PASSWORD = "PASSWORD_PLACEHOLDER";
    private static final String DEFAULT_USER = "XDOCADM";
    /**
     * Second key tried for the IP value in doCallOpen10, after the ADRESSE_IP property.
     */
    private static final String IP_ADDRESS = "ip.address";
    private static final String JDBC_DRIVER = "jdbc.driver";
    private static final String JDBC_URL = "jdbc.url";
    private static final String LIBRARY = "library";
    /**
     * When set, this value is passed to the driver as its libraries connection property; when
     * absent, no such property is sent.
     */
    private static final String LIBRARY_LIST = "library.list";
    private static final String OPEN_PROGRAM = "open.program";
    /**
     * Program used by call when open.program is blank; any value other than the GBEXP10C one also
     * leads to the DDAPI155P path.
     */
    private static final String OPEN_PROGRAM_DDAPI155S = "DDAPI155S";
    private static final String OPEN_PROGRAM_GBEXP10C = "GBEXP10C";
    private static final String PASSWORD = "password";
    /**
     * Procedure name that getSqlPropagateCall appends after the library prefix.
     */
    private static final String PROPAGATE_STORED_PROCEDURE_NAME = new String(new char[] { 'D', 'D', 'A', 'P', 'I', '9',
            '8', 'P' });
    /**
     * Statistics token for the timing collected around each doCallPropagate run, including
     * simulated ones.
     */
    private static final String TOKEN_GROUPDOC_PROPAGATE = "groupdoc.propagate";
    private static final String USER = "user";

    /**
     * Crée une nouvelle instance de l'adaptateur <code>JadeGedAdapter</code>.
     */
    public JadeGedAdapter() {
        super();
    }

    /**
     * Exécute un appel avec l'adaptateur <code>JadeGedAdapter</code>.
     * 
     * @param properties
     *            les propriétés nécessaires pour l'appel
     * @return <code>JadeGedCallDefinition</code> - la définition de l'appel
     * @throws JadeException
     *             lorsque une erreur technique est survenue
     * @throws JadeBusinessError
     *             si une erreur d'implémentation est détectée
     */
    @Override
    public JadeGedCallDefinition call(Properties properties) throws JadeException, JadeBusinessError {
        if (properties == null) {
            throw new JadeException("No properties");
        }
        // Per-call values are merged over the adapter's configured properties, and everything
        // below reads the merged set; getConnection still reads only the adapter's own properties.
        properties = JadeUtil.mergeProperties(getProperties(), properties);
        String action = properties.getProperty("action");
        // A blank action is rejected before any call is attempted; after this check, the action
        // value plays no further part in this method.
        if (JadeStringUtil.isBlank(action)) {
            throw new JadeException("No action to perform");
        }
        String commandInfo = null;
        try {
            StringBuffer info = new StringBuffer();
            String program = properties.getProperty(OPEN_PROGRAM);
            if (JadeStringUtil.isBlank(program)) {
                program = OPEN_PROGRAM_DDAPI155S;
            }
            // The GBEXP10C comparison ignores case, so "gbexp10c" also selects the three-parameter
            // GBEXP10P procedure.
            if (program.equalsIgnoreCase(OPEN_PROGRAM_GBEXP10C)) {
                commandInfo = doCallOpen10(properties);
            } else {
                // The inherited builder returns the packed input string and, as a side effect,
                // fills info with the readable parameter listing that doCallOpen155 puts into its
                // description.
                String inputParameters = getOpenInputParameters(properties, info);
                commandInfo = doCallOpen155(inputParameters, properties, info);
            }
            // commandInfo is the description returned by the doCall method, which is the same text
            // in simulate mode and after a real call.
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, "GroupDoc call OK: " + commandInfo);
            }
            // Success is reported as an INFO call definition whose command is the call
            // description, not a command for the client to run.
            JadeGedCallDefinition callDefinition = new JadeGedCallDefinition();
            callDefinition.setType(JadeGedCallType.INFO);
            callDefinition.setCommand(commandInfo);
            return callDefinition;
        } catch (Exception e) {
            // commandInfo is assigned only when a doCall method returns, so a failure inside
            // either method logs null here; every exception is rethrown wrapped in a
            // JadeException.
            JadeLogger.warn(this, "GroupDoc call failed (see error below for error information): " + commandInfo);
            throw new JadeException(e);
        }
    }

    /**
     * Exécute l'appel d'ouverture via la procédure stockée GBEXP10P.
     * 
     * @param properties
     *            les propriétés nécessaires pour l'appel
     * @return <code>String</code> - la description de l'appel effectué
     * @throws Exception
     *             lorsque une erreur est survenue
     */
    private String doCallOpen10(Properties properties) throws Exception {
        Connection connection = null;
        CallableStatement call = null;
        String callInfo = "";
        try {
            String folderType = properties.getProperty("folder.type");
            if (JadeStringUtil.isBlank(folderType)) {
                throw new JadeException("Property 'folder.type' is missing");
            }
            // The folder type must be defined in the inherited folder-type map, because the
            // database code and the folder identifier both come from that definition.
            JadeGedFolder folderTypeDefinition = getFolderTypes().get(folderType);
            if (folderTypeDefinition == null) {
                throw new JadeException("Definition for " + folderType + " is missing");
            }
            String library = properties.getProperty(LIBRARY);
            if (JadeStringUtil.isBlank(library)) {
                library = DEFAULT_LIBRARY;
            }
            StringBuffer info = new StringBuffer();
            String sqlCall = getSqlOpenCall10(library);
            // The value is 15 blanks followed by the ADRESSE_IP property padded to 15 characters,
            // which the info text labels as 30 characters.
            String ip = JadeStringUtil.createBlankString(15);
            ip = ip + JadeStringUtil.fillWithSpaces(properties.getProperty("ADRESSE_IP"), 15);
            // If the value is blank, it is rebuilt the same way from the ip.address key, and a
            // second blank result stops the call.
            if (JadeStringUtil.isBlank(ip)) {
                ip = JadeStringUtil.createBlankString(15);
                ip = ip + JadeStringUtil.fillWithSpaces(properties.getProperty(IP_ADDRESS), 15);
            }
            if (JadeStringUtil.isBlank(ip)) {
                throw new JadeException("Property 'ADRESSE_IP' is missing");
            }
            info.append("- ip(30)=\"" + ip + "\"\n");
            // The database code comes from the folder definition, padded to the 5 characters shown
            // in the info line.
            String cdbdo = JadeStringUtil.fillWithSpaces(folderTypeDefinition.getGroupdocDatabase(), 5);
            if (JadeStringUtil.isBlank(cdbdo)) {
                throw new JadeException("Property 'CODE_BASE_DOCUMENTS' is missing");
            }
            info.append("- cdbdo(5)=\"" + cdbdo + "\"\n");
            // The identifier is the first id that the folder definition derives from the merged
            // properties, padded to 40 characters; a blank result means no usable id was found.
            String ident = JadeStringUtil.fillWithSpaces(folderTypeDefinition.getFirstId(properties), 40);
            if (JadeStringUtil.isBlank(ident)) {
                throw new JadeException("Could not determine the folder ID");
            }
            info.append("- ident(40)=\"" + ident + "\"\n");
            callInfo = "CALLED SQL STORED PROCEDURE COMMAND: " + sqlCall + "\n";
            callInfo = callInfo + "-----------------------------------\n";
            callInfo = callInfo + "params: \n";
            callInfo = callInfo + info.toString();
            callInfo = callInfo + "-----------------------------------";
            // Simulate mode returns the full description before any connection is opened, so
            // nothing runs against the database.
            if (isSimulate()) {
                return callInfo;
            }
            connection = this.getConnection();
            call = connection.prepareCall(sqlCall);
            // Parameter order follows the placeholders of getSqlOpenCall10: ip, database code,
            // then identifier.
            call.setString(1, ip);
            call.setString(2, cdbdo);
            call.setString(3, ident);
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, "Calling SQL stored procedure command (see parameters below): " + sqlCall);
                JadeLogger.info(this, "parameters:\n" + info.toString());
            }
            call.execute();
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, "Called SQL stored procedure");
            }
            // Every chained SQL warning is collected, so the procedure's warnings act as errors;
            // for example, two warnings w1 and w2 give "GroupDoc Error: w1\nw2".
            SQLWarning warnings = call.getWarnings();
            StringBuffer message = new StringBuffer();
            boolean first = true;
            while (warnings != null) {
                if (!first) {
                    message.append('\n');
                } else {
                    first = false;
                }
                message.append(warnings.toString());
                warnings = warnings.getNextWarning();
            }
            // first stays true only if no warning was seen, so any single warning is enough to
            // throw.
            if (!first) {
                throw new Exception("GroupDoc Error: " + message.toString());
            }
            return callInfo;
        } finally {
            if (call != null) {
                try {
                    call.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_doCall", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_doCall", e);
                }
            }
        }
    }

    /**
     * Exécute l'appel d'ouverture via la procédure stockée DDAPI155P.
     * 
     * @param inputParameters
     *            les paramètres d'appels
     * @param properties
     *            les propriétés nécessaires pour l'appel
     * @param info
     *            le buffer comportant les informations de l'appel
     * @return <code>String</code> - la description de l'appel effectué
     * @throws Exception
     *             lorsque une erreur est survenue
     */
    private String doCallOpen155(String inputParameters, Properties properties, StringBuffer info) throws Exception {
        Connection connection = null;
        CallableStatement call = null;
        boolean hasOutParameters;
        String callInfo = "";
        try {
            // A blank library falls back to the default, so getSqlOpenCall155 always receives a
            // non-blank name here.
            String library = properties.getProperty(LIBRARY);
            if (JadeStringUtil.isBlank(library)) {
                library = DEFAULT_LIBRARY;
            }
            String sqlCall = getSqlOpenCall155(library);
            callInfo = "CALLED SQL STORED PROCEDURE COMMAND: " + sqlCall + "\n";
            callInfo = callInfo + "-----------------------------------\n";
            callInfo = callInfo + "inAPI: \n";
            callInfo = callInfo + info.toString();
            callInfo = callInfo + "-----------------------------------";
            if (isSimulate()) {
                return callInfo;
            }
            connection = this.getConnection();
            call = connection.prepareCall(sqlCall);
            // Parameter 1 is 7 blanks and parameter 3 is 512 blanks; parameter 2 carries the
            // packed input string from getOpenInputParameters.
            call.setString(1, JadeStringUtil.createBlankString(7));
            call.setString(2, inputParameters);
            call.setString(3, JadeStringUtil.createBlankString(512));
            hasOutParameters = false;
            // Parameter 4 is registered as a CHAR output when the driver allows it; if
            // registration throws, it is sent as 512 blanks instead and no output is read after
            // the call.
            try {
                call.registerOutParameter(4, Types.CHAR);
                hasOutParameters = true;
            } catch (SQLException e) {
                call.setString(4, JadeStringUtil.createBlankString(512));
            }
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, "Calling SQL stored procedure command (see inAPI & parameters below): "
                        + sqlCall);
                JadeLogger.info(this, "inAPI:\n" + info.toString());
                JadeLogger.info(this, "parameters:\n" + inputParameters);
            }
            call.execute();
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, "Called SQL stored procedure");
            }
            SQLWarning warnings = call.getWarnings();
            StringBuffer message = new StringBuffer();
            boolean first = true;
            while (warnings != null) {
                if (!first) {
                    message.append('\n');
                } else {
                    first = false;
                }
                message.append(warnings.toString());
                warnings = warnings.getNextWarning();
            }
            if (!first) {
                throw new Exception("GroupDoc Error: " + message.toString());
            }
            // The output is trimmed and upper-cased, and its first 7 characters are used as the
            // error code; for example, " dd00123 detail" gives "DD00123".
            if (hasOutParameters) {
                String output = call.getString(4);
                if (!JadeStringUtil.isBlank(output)) {
                    String error = output.trim().toUpperCase();
                    if (error.length() > 7) {
                        error = error.substring(0, 7);
                    }
                    String errorMessage = JadeGedAdapterErrorMessages.getMessage(error);
                    // Only codes known to JadeGedAdapterErrorMessages cause a failure here; any
                    // other non-blank output is ignored and the call counts as successful.
                    if (errorMessage != null) {
                        throw new Exception("GroupDoc Error: [" + error + "] " + errorMessage);
                    }
                }
            }
            return callInfo;
        } finally {
            if (call != null) {
                try {
                    call.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_doCall", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_doCall", e);
                }
            }
        }
    }

    /**
     * Exécute l'appel de propagation via la procédure stockée de propagation.
     * 
     * @param inputParameters
     *            les paramètres d'appels
     * @param properties
     *            les propriétés nécessaires pour l'appel
     * @param info
     *            le buffer comportant les informations de l'appel
     * @return <code>String</code> - la description de l'appel effectué
     * @throws Exception
     *             lorsque une erreur est survenue
     */
    private String doCallPropagate(String inputParameters, Properties properties, StringBuffer info) throws Exception {
        // The statistics collection starts before anything else and is ended in finally, so every
        // return or exception path is timed.
        JadeStatisticsCollect collect = new JadeStatisticsCollect(TOKEN_GROUPDOC_PROPAGATE);
        Connection connection = null;
        CallableStatement call = null;
        String callInfo = "";
        try {
            String library = properties.getProperty(LIBRARY);
            if (JadeStringUtil.isBlank(library)) {
                library = DEFAULT_LIBRARY;
            }
            String sqlCall = getSqlPropagateCall(library);
            callInfo = "CALLED SQL STORED PROCEDURE COMMAND: " + sqlCall + "\n";
            callInfo = callInfo + "-----------------------------------\n";
            callInfo = callInfo + "inAPI: \n";
            callInfo = callInfo + info.toString();
            callInfo = callInfo + "-----------------------------------\n";
            // Unlike the open description, this one ends with the quoted packed input string, so
            // logs show the exact value sent.
            callInfo = callInfo + '"' + inputParameters + '"';
            if (isSimulate()) {
                return callInfo;
            }
            connection = this.getConnection();
            call = connection.prepareCall(sqlCall);
            // Parameter 1 is 7 blanks and parameter 2 is the packed propagate input; parameter 3
            // becomes a CHAR output when possible, or else 505 blanks.
            call.setString(1, JadeStringUtil.createBlankString(7));
            call.setString(2, inputParameters);
            boolean hasOutParameters = false;
            try {
                call.registerOutParameter(3, Types.CHAR);
                hasOutParameters = true;
            } catch (SQLException e) {
                call.setString(3, JadeStringUtil.createBlankString(505));
            }
            call.execute();
            // In verbose mode, the description goes to standard output after the call runs, not
            // through JadeLogger.
            if (isVerbose() && !Jade.isSilent()) {
                System.out.println(callInfo);
            }
            SQLWarning warnings = call.getWarnings();
            StringBuffer message = new StringBuffer();
            boolean first = true;
            while (warnings != null) {
                if (!first) {
                    message.append('\n');
                } else {
                    first = false;
                }
                message.append(warnings.toString());
                warnings = warnings.getNextWarning();
            }
            if (!first) {
                throw new Exception("GroupDoc Error: " + message.toString());
            }
            // Here any non-blank output fails the propagation, using its first 7 upper-cased
            // characters as the code, whether or not JadeGedAdapterErrorMessages knows that code.
            if (hasOutParameters) {
                String output = call.getString(3);
                if (!JadeStringUtil.isBlank(output)) {
                    String error = output.trim().toUpperCase();
                    if (!JadeStringUtil.isBlank(error)) {
                        if (error.length() > 7) {
                            error = error.substring(0, 7);
                        }
                        throw new Exception("GroupDoc Error: [" + error + "] "
                                + JadeGedAdapterErrorMessages.getMessage(error));
                    }
                }
            }
            return callInfo;
        } finally {
            if (call != null) {
                try {
                    call.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_doCall", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_doCall", e);
                }
            }
            // collect.end runs after both resources are closed, so the measured time includes
            // closing them.
            collect.end();
        }
    }

    /**
     * Propage des documents avec l'adaptateur <code>JadeGedAdapter</code>.
     * 
     * @param properties
     *            les propriétés nécessaires pour la propagation
     * @exception JadeException
     *                lorsque la propagation a échoué
     * @exception JadeBusinessError
     *                si une erreur d'implémentation est détectée
     */
    private void doPropagate(Properties properties) throws JadeException, JadeBusinessError {
        try {
            StringBuffer info = new StringBuffer();
            // The inherited builder turns the merged properties into the packed input and fills
            // info; a blank result skips the database call entirely, and nothing is logged.
            String inputParameters = getPropagateInputParameters(properties, info);
            if (!JadeStringUtil.isBlank(inputParameters)) {
                String commandInfo = doCallPropagate(inputParameters, properties, info);
                // The description is logged when either simulate or verbose is on, regardless of
                // the silent flag.
                if (isSimulate() || isVerbose()) {
                    JadeLogger.info(this, commandInfo);
                }
            }
        } catch (Exception e) {
            // Any failure, including GroupDoc errors from doCallPropagate, is wrapped in a
            // JadeException.
            throw new JadeException(e);
        }
    }

    /**
     * Ouvre une connexion JDBC à partir des propriétés de l'adaptateur.
     * 
     * @throws Exception
     *             lorsque la connexion n'a pas pu être ouverte
     */
    private Connection getConnection() throws Exception {
        // Connection settings are read from the adapter's own properties, so per-call properties
        // cannot change the driver, URL or credentials.
        String jdbcDriver = this.getProperties().getProperty(JDBC_DRIVER);
        if (jdbcDriver == null) {
            jdbcDriver = DEFAULT_JDBC_DRIVER;
        }
        String jdbcUrl = this.getProperties().getProperty(JDBC_URL);
        if (jdbcUrl == null) {
            // jdbc.url is the only connection setting without a default; start only warns when it
            // is missing, and the failure surfaces here on the first real call.
            throw new JadeException("Property '" + JDBC_URL + "' is missing");
        }
        String user = this.getProperties().getProperty(USER);
        if (user == null) {
            user = DEFAULT_USER;
        }
        // Decryption failures are reported but not thrown, so the value is then used exactly as
        // configured.
        try {
            user = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(user);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_getConnection", e);
        }
        String password = this.getProperties().getProperty(PASSWORD);
        if (password == null) {
            password = DEFAULT_PASSWORD;
        }
        try {
            password = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(password);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_getConnection", e);
        }
        String libraryList = this.getProperties().getProperty(LIBRARY_LIST);
        Properties jdbcProperties = new Properties();
        jdbcProperties.put("user", user);
        jdbcProperties.put("password", password);
        if (libraryList != null) {
            jdbcProperties.put("libraries", libraryList);
        }
        // The driver class is loaded before DriverManager is asked for a connection, so a bad
        // jdbc.driver value fails here with a class-loading error.
        Class.forName(jdbcDriver);
        return DriverManager.getConnection(jdbcUrl, jdbcProperties);
    }

    /**
     * Builds the JDBC escape call for GBEXP10P; for example, the library XDOCPFX gives "{CALL
     * XDOCPFX.GBEXP10P (?, ?, ?)}", while a blank library leaves the name unqualified.
     */
    private String getSqlOpenCall10(String library) {
        String sqlCall = "{CALL ";
        if (!JadeStringUtil.isBlank(library)) {
            sqlCall = sqlCall + library + ".";
        }
        sqlCall = sqlCall + "GBEXP10P (?, ?, ?)}";
        return sqlCall;
    }

    /**
     * Retourne le SQL pour l'appel d'ouverture DDAPI155P.
     * 
     * @param library
     *            la bibliothèque utilisée
     * @return SQL pour l'appel d'ouverture DDAPI155P
     */
    private String getSqlOpenCall155(String library) {
        String sqlCall = "{CALL ";
        if (!JadeStringUtil.isBlank(library)) {
            sqlCall = sqlCall + library + ".";
        }
        sqlCall = sqlCall + "DDAPI155P (?, ?, ?, ?)}";
        return sqlCall;
    }

    /**
     * Same pattern as the open calls, with three placeholders; for example, XDOCPFX gives "{CALL
     * XDOCPFX." followed by the propagate procedure name and " (?, ?, ?)}".
     */
    private String getSqlPropagateCall(String library) {
        String sqlCall = "{CALL ";
        if (!JadeStringUtil.isBlank(library)) {
            sqlCall = sqlCall + library + ".";
        }
        sqlCall = sqlCall + PROPAGATE_STORED_PROCEDURE_NAME;
        sqlCall = sqlCall + " (?, ?, ?)}";
        return sqlCall;
    }

    /**
     * Exécute l'appel de propagation pour l'adaptateur <code>JadeGedAdapter</code>.
     * 
     * @param properties
     *            les propriétés nécessaires pour la propagation
     * @exception JadeException
     *                lorsque la propagation a échoué
     * @exception JadeBusinessError
     *                si une erreur d'implémentation est détectée
     */
    @Override
    public JadeGedCallDefinition propagate(Properties properties) throws JadeException, JadeBusinessError {
        if (properties == null) {
            throw new JadeException("No properties");
        }
        properties = JadeUtil.mergeProperties(getProperties(), properties);
        String folderType = properties.getProperty("folder.type");
        String subfolderType = properties.getProperty("subfolder.type");
        // When both folder.type and subfolder.type are blank, the subfolders to propagate are
        // taken from a document definition; otherwise one propagation runs with the given values.
        if (JadeStringUtil.isBlank(folderType) && JadeStringUtil.isBlank(subfolderType)) {
            JadeGedDocument document = null;
            String documentType = properties.getProperty("document.type");
            if (!JadeStringUtil.isBlank(documentType)) {
                if (!Jade.isSilent() && isVerbose()) {
                    JadeLogger.info(this, "document type is: " + documentType);
                }
                // The document definition is looked up first by document.type and then, if that
                // finds nothing, by document.type.number in the same inherited map.
                document = getDocuments().get(documentType);
            }
            if (document == null) {
                String documentTypeNumber = properties.getProperty("document.type.number");
                if (!JadeStringUtil.isBlank(documentTypeNumber)) {
                    if (!Jade.isSilent() && isVerbose()) {
                        JadeLogger.info(this, "document type number is: " + documentTypeNumber);
                    }
                    document = getDocuments().get(documentTypeNumber);
                }
            }
            // A document with no definition, or with a blank GED document type, propagates
            // nothing, and the method still returns normally.
            if (document != null && !JadeStringUtil.isBlank(document.getGedDocumentType())) {
                // propagate once for each subfolder of the document type
                for (String subfolder : document.getSubfolders()) {
                    // subfolder.type is overwritten in the merged properties on each pass, so each
                    // doPropagate run sees only the current subfolder; a failure stops the loop at
                    // that subfolder.
                    properties.setProperty("subfolder.type", subfolder);
                    doPropagate(properties);
                }
            }
        } else {
            doPropagate(properties);
        }
        // Propagation reports success only by not throwing; callers always receive null.
        return null;
    }

    /**
     * Arrête l'adaptateur <code>JadeGedAdapter</code>.
     */
    @Override
    public void shutdown() {
        // Folder types are cleared before the superclass shuts down; doCallOpen10 needs these
        // definitions until the adapter is started again.
        getFolderTypes().clear();
        super.shutdown();
    }

    /**
     * Démarre l'adaptateur <code>JadeGedAdapter</code>.
     * 
     * @throws JadeInitializationException
     *             Si l'adaptateur n'a pas pu être démarré correctement
     */
    @Override
    public void start() throws JadeInitializationException {
        super.start();
        // Outside simulate mode, a missing JDBC URL only logs a warning, so the adapter still
        // starts and fails later, in getConnection.
        if (!isSimulate() && JadeStringUtil.isBlank(getProperties().getProperty(JDBC_URL))) {
            JadeLogger.warn(this, "Property '" + JDBC_URL + "' is missing");
        }
        // api.type is forced to "old" after super.start has run, so this value overrides any
        // configured one from then on.
        getProperties().setProperty("api.type", "old");
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    => property 'api.type' forced to 'old'");
        }
    }
}
