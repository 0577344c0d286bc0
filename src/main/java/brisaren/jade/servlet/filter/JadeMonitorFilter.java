/*
 * Records one entry per request passing through this servlet filter: client address, remote host,
 * server, port, method, protocol, url, servlet path, an optional action parameter, the response
 * status and the elapsed milliseconds. init reads the settings from the filter init parameters and
 * opens the activity file once, and the writer is then shared by every request. doFilter fills a
 * JadeMonitorClient before and after running the chain, then calls saveClient from a finally
 * block. saveClient sends the record to a database table through a built INSERT statement, to a
 * semicolon-separated text file, to the log, to any of these, or to none. Protected mode is begun
 * and ended around each request only when it was not already active.
 */
package brisaren.jade.servlet.filter;

import brisaren.jade.JadeProtectedMode;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.jdbc.JadeJdbcDriverManager;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.servlet.filter.core.JadeMonitorClient;
import brisaren.jade.servlet.filter.core.JadeMonitorResponseWrapper;
import brisaren.jade.servlet.http.JadeHttpUtil;
import brisaren.jade.stat.JadeStatisticsCollect;
import brisaren.jade.web.JadeHttpUrl;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Classe de base à toutes les fonctionalités de monitoring http : <br/>
 * <ul>
 * <li>informations supplémentaires sur la requête</li>
 * <li>statistiques des temps de transfert</li>
 * </ul>
 * 
 */
public class JadeMonitorFilter extends JadeAbstractFilter {

    /**
     * Separates the values inside the VALUES list built by getInsertSql.
     */
    private static final String COLUMN_SEPARATOR = ",";
    /** le séparateur dans le log */
    private static final String LOG_SEPARATOR = ", ";
    /**
     * Bare SQL keyword written in place of a blank column value.
     */
    private static final String NULL = "NULL";
    /**
     * Opens and closes each text value in the SQL literal, so text values pass through escapeSql
     * first.
     */
    private static final String STRING_DELIMITER = "'";

    /**
     * Target table, prefixed with the schema when getJdbcSchema is not blank.
     */
    private static final String TABLE = "JADEMONW";

    /** le séparateur dans le texte */
    private static final String TEXT_SEPARATOR = ";";

    /** La valeur inconnue */
    private static final String UNKNOWN = "(unknown)";

    /** action seulement? */
    private boolean actionOnly = true;

    /** paramètre de l'action */
    private String actionParam = null;

    /** le filename pour sauver l'activité */
    private String filename = null;

    /** le fileWriter pour sauver l'activité */
    private PrintWriter fileWriter = null;

    /** le host */
    private String host = null;

    /** le jdbc.schema par défaut */
    private String jdbcSchema = null;

    /** le jdbc.url par défaut */
    private String jdbcUrl = null;

    /** sauver l'url complète */
    private boolean keepUrl = false;

    /**
     * Constructeur de JadeMonitorFilter.
     */
    public JadeMonitorFilter() {
        super();
        // The returned instance is not kept; every later use calls getInstance again.
        Jade.getInstance();
    }

    /**
     * Execute le filter proprement dit.
     * 
     * @param request
     *            la requête.
     * @param response
     *            la réponse.
     * @param chain
     *            la chaine de filter.
     * @exception IOException
     *                si un problème d'entrée/sortie survient.
     * @exception ServletException
     *                si un problème de servlet survient.
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        // entrer en mode protegé
        boolean wasInProtectedMode = JadeProtectedMode.isInProtectedMode();
        // Only the call that actually began protected mode ends it, in the finally block below, so
        // a filter nested inside an already protected request leaves the end to the outer caller.
        if (!wasInProtectedMode) {
            JadeProtectedMode.begin();
        }
        // Both are declared outside the try so the finally block can read them; client stays null
        // when the request is null, and then nothing is saved.
        JadeMonitorClient client = null;
        long begin = 0L;
        try {
            if (request != null) {
                client = new JadeMonitorClient();
                // The host comes from the filter configuration or the local host name set in init,
                // not from the request.
                client.setHost(getHost());
                client.setAddress(request.getRemoteAddr());
                // The remote host name reported by the container is stored as the proxy column.
                client.setProxy(request.getRemoteHost());
                client.setServer(request.getServerName());
                client.setPort(request.getServerPort());
                client.setProtocol(request.getProtocol());
                // Non-HTTP requests keep only the generic fields plus an UNKNOWN url; method,
                // servlet and action stay unset.
                if (HttpServletRequest.class.isAssignableFrom(request.getClass())) {
                    HttpServletRequest httpRequest = (HttpServletRequest) request;
                    client.setMethod(httpRequest.getMethod());

                    JadeHttpUrl url = JadeHttpUtil.extractUrl(httpRequest);
                    if (url != null) {
                        client.setUrl(url.getUrlString());
                        client.setServlet(url.getPath());
                        // The action is read only when action.param is configured, for example
                        // action.param "userAction" with a query containing userAction=save gives
                        // the action "save".
                        if (!JadeStringUtil.isBlank(getActionParam())) {
                            client.setAction(url.getParameter(getActionParam()));
                        }
                    }
                } else {
                    client.setUrl(UNKNOWN);
                }
                // Timing starts just before the chain, so the url parsing above is not counted in
                // the duration.
                begin = System.currentTimeMillis();
                if (HttpServletResponse.class.isAssignableFrom(response.getClass())) {
                    // The wrapper is what lets the status be read after the chain has run.
                    response = new JadeMonitorResponseWrapper((HttpServletResponse) response);
                }
                chain.doFilter(request, response);
                // Checks the object actually handed to the chain; for a response that was not
                // wrapped the status is left as the client default.
                if (JadeMonitorResponseWrapper.class.isAssignableFrom(response.getClass())) {
                    JadeMonitorResponseWrapper jadeResponse = (JadeMonitorResponseWrapper) response;
                    client.setStatus(jadeResponse.getStatus());
                }
            }
        } finally {
            if (client != null) {
                // Runs even when the chain throws, so failing requests are recorded too, with
                // whatever status was captured; for example begin 1000 and end 1250 give a
                // duration of 250 ms.
                long end = System.currentTimeMillis();
                client.setDuration(end - begin);
                // With actionOnly true, the default, only requests carrying a non-blank action are
                // saved; with false every request is saved.
                if (!isActionOnly() || !JadeStringUtil.isBlank(client.getAction())) {
                    saveClient(client);
                }
            }

            // sortir du mode protegé
            if (!wasInProtectedMode) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Double les apostrophes d'une valeur placée dans un littéral sql.
     * 
     * @param value
     *            la valeur
     * @return la valeur échappée
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside one SQL string literal, for example
        // O'Brien becomes O''Brien; null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Donne le actionParam
     * 
     * @return le actionParam
     */
    public final String getActionParam() {
        return actionParam;
    }

    /**
     * Donne le filename pour sauver l'activité
     * 
     * @return le filename pour sauver l'activité
     */
    public final String getFilename() {
        return filename;
    }

    /**
     * Donne le fileWriter pour sauver l'activité
     * 
     * @return le fileWriter pour sauver l'activité
     */
    public final PrintWriter getFileWriter() {
        return fileWriter;
    }

    /**
     * Donne le host
     * 
     * @return le host
     */
    public final String getHost() {
        return host;
    }

    /**
     * Donne le sql pour l'insertion du client dans la base de données
     * 
     * @param client
     *            le client à sauver
     * @return le sql pour l'insertion du client dans la base de données
     */
    protected final String getInsertSql(JadeMonitorClient client) {
        // The values are written as literals, not bound parameters, and the order of the appends
        // below must match the sixteen columns named in the list.
        StringBuffer sql = new StringBuffer();
        sql.append("INSERT INTO ");
        // A schema such as MON gives INSERT INTO MON.JADEMONW; a blank schema leaves the table
        // name unqualified.
        if (!JadeStringUtil.isBlank(getJdbcSchema())) {
            sql.append(getJdbcSchema());
            sql.append('.');
        }
        sql.append(TABLE);
        sql
                .append(" (id, dd, tt, dow, host, addr, proxy, server, port, method, prot, url, serv, act, status, millis) VALUES (");
        // The timestamp fills the id column; date and time follow without quotes, or NULL when
        // blank.
        sql.append(client.getTimestamp());
        sql.append(COLUMN_SEPARATOR);
        if (!JadeStringUtil.isBlank(client.getDate())) {
            sql.append(client.getDate());
        } else {
            sql.append(NULL);
        }
        sql.append(COLUMN_SEPARATOR);
        if (!JadeStringUtil.isBlank(client.getTime())) {
            sql.append(client.getTime());
        } else {
            sql.append(NULL);
        }
        sql.append(COLUMN_SEPARATOR);
        // Day of week, port, status and duration are appended as numbers with no blank check.
        sql.append(client.getDayOfWeek());
        sql.append(COLUMN_SEPARATOR);
        // Each text column follows the same rule: quoted and escaped when not blank, bare NULL
        // otherwise.
        if (!JadeStringUtil.isBlank(client.getHost())) {
            sql.append(STRING_DELIMITER);
            sql.append(escapeSql(client.getHost()));
            sql.append(STRING_DELIMITER);
        } else {
            sql.append(NULL);
        }
        sql.append(COLUMN_SEPARATOR);
        if (!JadeStringUtil.isBlank(client.getAddress())) {
            sql.append(STRING_DELIMITER);
            sql.append(escapeSql(client.getAddress()));
            sql.append(STRING_DELIMITER);
        } else {
            sql.append(NULL);
        }
        sql.append(COLUMN_SEPARATOR);
        if (!JadeStringUtil.isBlank(client.getProxy())) {
            sql.append(STRING_DELIMITER);
            sql.append(escapeSql(client.getProxy()));
            sql.append(STRING_DELIMITER);
        } else {
            sql.append(NULL);
        }
        sql.append(COLUMN_SEPARATOR);
        if (!JadeStringUtil.isBlank(client.getServer())) {
            sql.append(STRING_DELIMITER);
            sql.append(escapeSql(client.getServer()));
            sql.append(STRING_DELIMITER);
        } else {
            sql.append(NULL);
        }
        sql.append(COLUMN_SEPARATOR);
        sql.append(client.getPort());
        sql.append(COLUMN_SEPARATOR);
        if (!JadeStringUtil.isBlank(client.getMethod())) {
            sql.append(STRING_DELIMITER);
            sql.append(escapeSql(client.getMethod()));
            sql.append(STRING_DELIMITER);
        } else {
            sql.append(NULL);
        }
        sql.append(COLUMN_SEPARATOR);
        if (!JadeStringUtil.isBlank(client.getProtocol())) {
            sql.append(STRING_DELIMITER);
            sql.append(escapeSql(client.getProtocol()));
            sql.append(STRING_DELIMITER);
        } else {
            sql.append(NULL);
        }
        sql.append(COLUMN_SEPARATOR);
        if (!JadeStringUtil.isBlank(client.getUrl())) {
            sql.append(STRING_DELIMITER);
            // The url column carries the full url only when keep.url was set to true.
            if (isKeepUrl()) {
                sql.append(escapeSql(client.getUrl()));
            } else {
                sql.append(NULL);
            }
            sql.append(STRING_DELIMITER);
        } else {
            sql.append(NULL);
        }
        sql.append(COLUMN_SEPARATOR);
        if (!JadeStringUtil.isBlank(client.getServlet())) {
            sql.append(STRING_DELIMITER);
            sql.append(escapeSql(client.getServlet()));
            sql.append(STRING_DELIMITER);
        } else {
            sql.append(NULL);
        }
        sql.append(COLUMN_SEPARATOR);
        if (!JadeStringUtil.isBlank(client.getAction())) {
            sql.append(STRING_DELIMITER);
            sql.append(escapeSql(client.getAction()));
            sql.append(STRING_DELIMITER);
        } else {
            sql.append(NULL);
        }
        sql.append(COLUMN_SEPARATOR);
        sql.append(client.getStatus());
        sql.append(COLUMN_SEPARATOR);
        sql.append(client.getDuration());
        sql.append(')');
        return sql.toString();
    }

    /**
     * Donne le jdbc.schema par défaut
     * 
     * @return le jdbc.schema par défaut
     */
    public final String getJdbcSchema() {
        // A blank configured schema falls back to the Jade default on every call, so the value
        // logged in init is the one actually used.
        if (JadeStringUtil.isBlank(jdbcSchema)) {
            return Jade.getInstance().getDefaultJdbcSchema();
        } else {
            return jdbcSchema;
        }
    }

    /**
     * Donne le jdbc.url par défaut
     * 
     * @return le jdbc.url par défaut
     */
    public final String getJdbcUrl() {
        // Same fallback as the schema: a blank configured url means the Jade default url, and a
        // blank result disables database saving in saveClient.
        if (JadeStringUtil.isBlank(jdbcUrl)) {
            return Jade.getInstance().getDefaultJdbcUrl();
        } else {
            return jdbcUrl;
        }
    }

    /**
     * Initialise le filter proprement dit.
     * 
     * @param config
     *            le filterConfig.
     * @exception ServletException
     *                si une erreur de servlet survient.
     */
    @Override
    public void init(FilterConfig config) throws ServletException {
        // The order matters: filename must be set before the writer is opened, and host is
        // resolved before it is logged.
        super.init(config);
        if (config != null) {
            // Logging through the getter shows the effective value, including any Jade default.
            setJdbcUrl(config.getInitParameter("jdbc.url"));
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "  -> jdbc.url=" + getJdbcUrl());
            }
            setJdbcSchema(config.getInitParameter("jdbc.schema"));
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "  -> jdbc.schema=" + getJdbcSchema());
            }
            setFilename(config.getInitParameter("filename"));
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "  -> filename=" + getFilename());
            }
            // The writer is opened once and shared by all requests; autoflush true flushes each
            // println, and FileOutputStream without an append flag starts the file empty.
            if (!JadeStringUtil.isBlank(getFilename())) {
                try {
                    setFileWriter(new PrintWriter(new FileOutputStream(getFilename()), true));
                } catch (Exception e) {
                    // On failure only a warning is logged; the filename stays set but the writer
                    // stays null, so saveFile writes nothing.
                    JadeLogger.warn(this, "  -> could not open " + getFilename());
                }
            }
            setHost(config.getInitParameter("host"));
            // A missing or blank host parameter falls back to the name of the machine running the
            // filter.
            if (JadeStringUtil.isBlank(getHost())) {
                setHost(JadeUtil.getCurrentHostName());
            }
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "  -> host=" + getHost());
            }
            setActionParam(config.getInitParameter("action.param"));
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "  -> action.param=" + getActionParam());
            }
            // A missing action.only parameter means true, so without configuration only requests
            // with an action are recorded.
            setActionOnly(JadeStringUtil.parseBoolean(config.getInitParameter("action.only"), true));
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "  -> action.only=" + isActionOnly());
            }
            // A missing keep.url parameter means false, so the url column holds no full url.
            setKeepUrl(JadeStringUtil.parseBoolean(config.getInitParameter("keep.url"), false));
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "  -> keep.url=" + isKeepUrl());
            }
        }
    }

    /**
     * Donne action seulement?
     * 
     * @return action seulement?
     */
    public final boolean isActionOnly() {
        return actionOnly;
    }

    /**
     * Donne sauver l'url complète
     * 
     * @return sauver l'url complète
     */
    public final boolean isKeepUrl() {
        return keepUrl;
    }

    /**
     * Sauve le client.
     * 
     * @param client
     *            le client à sauver
     */
    protected final void saveClient(JadeMonitorClient client) {
        // The statistics collect times the whole save under the name monitor and is ended in
        // finally even if a save step throws.
        JadeStatisticsCollect collect = null;
        try {
            collect = new JadeStatisticsCollect("monitor");
            // Database, file and log outputs are independent, and each one is skipped when its
            // setting is blank.
            if (!JadeStringUtil.isBlank(getJdbcUrl())) {
                saveJdbc(client);
            }
            if (!JadeStringUtil.isBlank(getFilename())) {
                saveFile(client);
            }
            // The log line needs both the Jade silent flag off and the filter's verbose flag on.
            if (!Jade.isSilent() && isVerbose()) {
                StringBuffer data = new StringBuffer();
                // The timestamp is read as epoch milliseconds and formatted as date, time and
                // milliseconds.
                data.append(JadeDateUtil.getFormattedDateTimeMillis(new Date(client.getTimestamp())));
                data.append(LOG_SEPARATOR);
                data.append(client.getDayOfWeek());
                data.append(LOG_SEPARATOR);
                data.append(client.getAddress());
                data.append(LOG_SEPARATOR);
                data.append(client.getProxy());
                data.append(LOG_SEPARATOR);
                data.append(client.getMethod());
                data.append(LOG_SEPARATOR);
                data.append(client.getProtocol());
                data.append(LOG_SEPARATOR);
                data.append(client.getUrl());
                data.append(LOG_SEPARATOR);
                data.append(client.getDuration());
                JadeLogger.info(this, data.toString());
            }
        } finally {
            if (collect != null) {
                collect.end();
            }
        }
    }

    /**
     * Sauve le client dans le fichier.
     * 
     * @param client
     *            le client à sauver
     */
    protected final void saveFile(JadeMonitorClient client) {
        // Without an open writer the record is dropped quietly, for example when the file could
        // not be opened in init.
        if (getFileWriter() != null) {
            // Fields are separated by semicolons in the same order as the table columns, minus id
            // and status; null values are appended as the text null.
            StringBuffer data = new StringBuffer();
            data.append(client.getDate());
            data.append(TEXT_SEPARATOR);
            data.append(client.getTime());
            data.append(TEXT_SEPARATOR);
            data.append(client.getDayOfWeek());
            data.append(TEXT_SEPARATOR);
            data.append(client.getHost());
            data.append(TEXT_SEPARATOR);
            data.append(client.getAddress());
            data.append(TEXT_SEPARATOR);
            data.append(client.getProxy());
            data.append(TEXT_SEPARATOR);
            data.append(client.getServer());
            data.append(TEXT_SEPARATOR);
            data.append(client.getPort());
            data.append(TEXT_SEPARATOR);
            data.append(client.getMethod());
            data.append(TEXT_SEPARATOR);
            data.append(client.getProtocol());
            data.append(TEXT_SEPARATOR);
            data.append(client.getUrl());
            data.append(TEXT_SEPARATOR);
            data.append(client.getServlet());
            data.append(TEXT_SEPARATOR);
            data.append(client.getAction());
            data.append(TEXT_SEPARATOR);
            data.append(client.getDuration());
            try {
                getFileWriter().println(data.toString());
            } catch (Exception e) {
                // Write errors are reported and swallowed so the request is never failed by the
                // activity file.
                JadeCodingUtil.catchException(this, "_saveFile()", e);
            }
        }
    }

    /**
     * Sauve le client dans la base de données.
     * 
     * @param client
     *            le client à sauver
     */
    protected final void saveJdbc(JadeMonitorClient client) {
        // A new connection is taken for each record and closed in the finally block.
        if (!JadeStringUtil.isBlank(getJdbcUrl())) {
            Connection connection = null;
            Statement stmt = null;
            try {
                connection = JadeJdbcDriverManager.getInstance().getConnection(getJdbcUrl());
                stmt = connection.createStatement();
                String sql = getInsertSql(client);
                stmt.execute(sql);
                // Commits only when the connection is not in auto-commit mode, where the execute
                // has already taken effect.
                if (!connection.getAutoCommit()) {
                    connection.commit();
                }
            } catch (Exception e) {
                // Exceptions are reported and never rethrown, so a database problem does not fail
                // the request.
                JadeCodingUtil.catchException(this, "_saveJdbc()", e);
                if (connection != null) {
                    try {
                        // The rollback is attempted only when a connection was obtained, and its
                        // own failure is reported the same way.
                        connection.rollback();
                    } catch (Exception e1) {
                        JadeCodingUtil.catchException(this, "_saveJdbc()", e1);
                    }
                }
            } finally {
                // The statement is closed before its connection, and each close has its own catch
                // so a failure in one does not skip the other.
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(this, "_saveJdbc()", e);
                    }
                }
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(this, "_saveJdbc()", e);
                    }
                }
            }
        }
    }

    /**
     * Initialise le action seulement?
     * 
     * @param actionOnly
     *            le action seulement?
     */
    public final void setActionOnly(boolean actionOnly) {
        this.actionOnly = actionOnly;
    }

    /**
     * Initialise le paramètre de l'action
     * 
     * @param actionParam
     *            le paramètre de l'action
     */
    public final void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    /**
     * Initialise le filename pour sauver l'activité
     * 
     * @param filename
     *            le filename pour sauver l'activité
     */
    public final void setFilename(String filename) {
        // A name with no path part is placed in the Jade log directory, for example monitor.csv
        // becomes the log directory followed by monitor.csv; a name with a path and a blank name
        // are stored unchanged.
        if (!JadeStringUtil.isBlank(filename)) {
            if (JadeStringUtil.isBlank(JadeFilenameUtil.extractPath(filename))) {
                filename = Jade.getInstance().getLogDir() + filename;
            }
        }
        this.filename = filename;
    }

    /**
     * Initialise le fileWriter pour sauver l'activité
     * 
     * @param fileWriter
     *            le fileWriter pour sauver l'activité
     */
    public final void setFileWriter(PrintWriter fileWriter) {
        // Replaces the shared writer used by saveFile for all later requests.
        this.fileWriter = fileWriter;
    }

    /**
     * Initialise le host
     * 
     * @param host
     *            le host
     */
    public final void setHost(String host) {
        this.host = host;
    }

    /**
     * Initialise le jdbc.schema par défaut
     * 
     * @param jdbcSchema
     *            le jdbc.schema par défaut
     */
    public final void setJdbcSchema(String jdbcSchema) {
        this.jdbcSchema = jdbcSchema;
    }

    /**
     * Initialise le jdbc.url par défaut
     * 
     * @param jdbcUrl
     *            le jdbc.url par défaut
     */
    public final void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    /**
     * Initialise sauver l'url complète
     * 
     * @param keepUrl
     *            sauver l'url complète
     */
    public final void setKeepUrl(boolean keepUrl) {
        this.keepUrl = keepUrl;
    }
}
