/*
 * Wraps a JDBC Statement belonging to a JadeJdbcConnection and records the result sets it opens,
 * so that close() can close them all before closing the statement. Construction, close, finalize
 * and each result-set event mark usage on the connection. Subclasses run SQL through prepareSql,
 * which applies the datasource's optional decorator, and through prepareForBackup, which rewrites
 * insert, update and delete statements into a backup schema when the datasource's backup settings
 * select the target table. A static helper extracts table names from raw SQL. equals, hashCode and
 * toString rely on the wrapped statement, which close() sets to null.
 */
package brisaren.jade.jdbc;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.prof.JadeProfiler;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class JadeJdbcAbstractStatement {

    protected static final String BY = "by";
    protected static final String DELETE = "delete";
    protected static final String FROM = "from";
    protected static final String GROUP = "group";
    protected static final String INSERT = "insert";
    protected static final String INTO = "into";
    protected static final String JOIN = "join";
    protected static final String ON = "on";
    protected static final String ORDER = "order";
    protected static final String SELECT = "select";
    protected static final String UPDATE = "update";

    /**
     * Retourne la liste des noms de table utilisés dans le jdbc statement passé en paramètre
     */
    public static final Set extractTableNames(String sql) {
        Set tableNames = new HashSet();
        if (sql != null) {
            String delimiters = " ,\"'()";
            // The returnDelims flag makes spaces, commas, quotes and parentheses come back as
            // tokens, so quotes and "(" can be tested. Lower-casing lets the keyword sets match
            // SQL in any case.
            StringTokenizer tokenizer = new StringTokenizer(sql.trim().toLowerCase(), delimiters, true);
            boolean readingTableNames = false;
            String currentStringDelimiter = null;

            // Example: "SELECT a FROM s.T1, t2 WHERE x" gives {"s.t1", "t2"}. "from" starts
            // reading. The dot is not a delimiter, so the schema prefix stays on the name. Space
            // and comma tokens are skipped, and "where" stops reading.
            Set stringDelimiters = new HashSet(JadeConversionUtil.toList(new String[] { "\"", "'" }));
            Set tokensBeforeTableDeclaration = new HashSet(JadeConversionUtil.toList(new String[] { "from", "into",
                    "update", "join" }));
            Set tokensAfterTableDeclaration = new HashSet(JadeConversionUtil.toList(new String[] { "join", "left",
                    "right", "inner", "outer", "on", "(", "where", "group", "order", "for", "set", "values",
                    "optimize" }));

            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                // Quote tokens switch string mode on and off. While a string is open, no token
                // counts as a keyword or a table name, so quoted text such as 'from x' adds
                // nothing.
                if (stringDelimiters.contains(token)) {
                    if ((currentStringDelimiter != null) && token.equals(currentStringDelimiter)) {
                        currentStringDelimiter = null;
                    } else {
                        currentStringDelimiter = token;
                    }
                } else if (currentStringDelimiter == null) {
                    // The start set is tested first. Because "join" is in both sets, it turns
                    // reading back on rather than ending it.
                    if (tokensBeforeTableDeclaration.contains(token)) {
                        readingTableNames = true;
                    } else if (readingTableNames) {
                        if (tokensAfterTableDeclaration.contains(token)) {
                            readingTableNames = false;
                        } else {
                            // Delimiter tokens are single characters and are never recorded. Only
                            // words between a start keyword and a stop keyword are added.
                            if (delimiters.indexOf(token) == -1) {
                                tableNames.add(token);
                            }
                        }
                    }
                }
            }
        }
        return tableNames;
    }

    private Statement backupStatement = null;
    private JadeJdbcConnection connection = null;
    /**
     * Set to false while close() walks the result-set map. Any resultSetClosed callback made
     * during that loop then leaves the map unchanged while it is being iterated.
     */
    private boolean removeResultSetOnClose = true;
    /**
     * Each result set is stored as both key and value, so the map acts as a set of open result
     * sets.
     */
    private Map resultSets = new HashMap();
    private Statement statement = null;
    private String statementId = null;

    /**
     * con must not be null, because the constructor calls markUsage on it at once. The statement's
     * toString is captured here, so toString() still has a label after close() has cleared the
     * statement.
     */
    protected JadeJdbcAbstractStatement(JadeJdbcConnection con, Statement stmt) {
        super();
        connection = con;
        getJadeJdbcConnection().markUsage();
        statement = stmt;
        if (stmt != null) {
            statementId = stmt.toString();
        }
    }

    /**
     * Closes this <code>Statement</code> object. Any <code>ResultSet</code> object associated with this
     * <code>Statement</code> object is closed, any resources it is using are freed. If you forget to close
     * <code>Statement</code> objects, database cursors can get left open and can cause memory leaks and improper client
     * <code>Statement</code> behaviour.
     * 
     * @exception SQLException
     *                if a database access error occurs
     */
    public void close() throws SQLException {
        JadeProfiler.begin(this, "close()");
        getJadeJdbcConnection().markUsage();

        synchronized (this) {
            Collection list = resultSets.values();
            removeResultSetOnClose = false;
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                ResultSet rs = (ResultSet) iter.next();
                try {
                    rs.close();
                } catch (Exception e) {
                    JadeLogger.warn(this, e);
                }
            }
            resultSets.clear();
            removeResultSetOnClose = true;
        }

        if (getStatement() != null) {
            if (getJadeJdbcConnection() != null) {
                getJadeJdbcConnection().statementClosed(this);
            }
            JadeStatisticsCollect statisticsRecord = null;
            try {
                // Timing is recorded only while the JDBC profiler or statistics collection is
                // running.
                if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                    statisticsRecord = JadeJdbcProfiler.markBegin();
                }
                getStatement().close();
                if (JadeJdbcProfiler.isStarted() || JadeStatistics.isStarted()) {
                    JadeJdbcProfiler.markEnd(statisticsRecord);
                }
            } catch (SQLException e) {
                JadeProfiler.skip(this, "close()");
                throw e;
            } finally {
                // The field is cleared even when closing fails. A second close() therefore clears
                // the result-set map and skips this block, and hashCode() then returns 0.
                statement = null;
            }
        }

        JadeProfiler.end(this, "close()");
    }

    /**
     * Egal à lui-même ou à ce qu'accepte le statement sous-jacent.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            if (obj == this) {
                return true;
            } else {
                // Once closed, the object equals only itself.
                if (getStatement() == null) {
                    return false;
                } else {
                    return getStatement().equals(obj);
                }
            }
        }
    }

    /**
     * Marque l'utilisation de la connection et ferme le statement s'il est encore ouvert.
     * 
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        getJadeJdbcConnection().markUsage();
        // A statement that was never closed is closed here, which also closes its recorded result
        // sets.
        if (getStatement() != null) {
            close();
        }
        super.finalize();
    }

    protected final Statement getBackupStatement() {
        return backupStatement;
    }

    /**
     * Retourne la connection utilisée pour construire ce statement
     * 
     * @see Statement#getConnection()
     */
    public final Connection getConnection() throws SQLException {
        return connection;
    }

    /**
     * Retourne la connection utilisée pour construire ce statement
     * 
     * @see Statement#getConnection()
     */
    protected final JadeJdbcConnection getJadeJdbcConnection() {
        return connection;
    }

    protected final Statement getStatement() {
        return statement;
    }

    /**
     * Hash code du statement sous-jacent, ou 0 s'il n'y en a pas.
     */
    @Override
    public final int hashCode() {
        // close() sets the statement to null, so the hash changes to 0 after closing. A hash-based
        // collection that stored this object before close will not find it afterwards.
        if (getStatement() == null) {
            return 0;
        } else {
            return getStatement().hashCode();
        }
    }

    /**
     * Prépare l'instruction de backup (insert, update, delete) dans le schéma donné si la table est concernée par le
     * backup, sinon retourne null.
     */
    protected final String prepareForBackup(String sql, String newSchema) {
        if (JadeStringUtil.isBlank(sql)) {
            return null;
        }
        sql = JadeStringUtil.stripBlanks(sql);
        // All three commands are six letters long, so the fixed substring of length 6 extracts the
        // command, whatever its case.
        if (sql.toLowerCase().startsWith(INSERT) || sql.toLowerCase().startsWith(UPDATE)
                || sql.toLowerCase().startsWith(DELETE)) {
            String sqlCommand = JadeStringUtil.substring(sql, 0, 6);
            sql = JadeStringUtil.stripBlanks(JadeStringUtil.substring(sql, 6));
            if (sqlCommand.equalsIgnoreCase(INSERT)) {
                // Only "insert into" and "delete from" can be backed up. When the keyword is
                // missing, null is returned and nothing is backed up. update has no second
                // keyword.
                if (!sql.toLowerCase().startsWith(INTO)) {
                    return null;
                }
                sqlCommand += " " + INTO;
                sql = JadeStringUtil.stripBlanks(JadeStringUtil.substring(sql, 4));
            } else if (sqlCommand.equalsIgnoreCase(DELETE)) {
                if (!sql.toLowerCase().startsWith(FROM)) {
                    return null;
                }
                sqlCommand += " " + FROM;
                sql = JadeStringUtil.stripBlanks(JadeStringUtil.substring(sql, 4));
            }
            String oldSchema = "";
            // tableSeparator is measured before the schema is cut off, so the table length is
            // tableSeparator - schemaSeparator - 1. Example: "LIB.Users (a) values (1)" gives
            // schemaSeparator 3 and tableSeparator 9, so oldSchema is "LIB" and tableName is
            // "users". Without a schema, schemaSeparator is -1 and the same formula yields
            // tableSeparator.
            int schemaSeparator = JadeStringUtil.indexOf(sql, ".");
            int tableSeparator = JadeStringUtil.indexOfAnyOf(sql, " (");
            if ((schemaSeparator > -1) && (tableSeparator > schemaSeparator)) {
                oldSchema = JadeStringUtil.substring(sql, 0, schemaSeparator);
                oldSchema = JadeStringUtil.stripBlanks(oldSchema);
                sql = JadeStringUtil.substring(sql, schemaSeparator + 1);
            }
            String tableName = JadeStringUtil.substring(sql, 0,
                    tableSeparator > schemaSeparator ? tableSeparator - schemaSeparator - 1 : tableSeparator)
                    .toLowerCase();
            // The selection rules are tried in order: every table, then the listed names, then the
            // first template that matches. Listed names are compared with the lower-cased table
            // name. With newSchema "BAK", the example above becomes "insert into BAK.Users (a)
            // values (1)".
            if (getJadeJdbcConnection().getDatasource().isBackupAllTables()) {
                return sqlCommand + " " + (!JadeStringUtil.isBlank(newSchema) ? newSchema + "." : "")
                        + replaceSchemaForBackup(sql, oldSchema, newSchema);
            } else if (getJadeJdbcConnection().getDatasource().getBackupTables().contains(tableName)) {
                return sqlCommand + " " + (!JadeStringUtil.isBlank(newSchema) ? newSchema + "." : "")
                        + replaceSchemaForBackup(sql, oldSchema, newSchema);
            } else if (getJadeJdbcConnection().getDatasource().getBackupTemplates().size() > 0) {
                Iterator iter = getJadeJdbcConnection().getDatasource().getBackupTemplates().iterator();
                while (iter.hasNext()) {
                    String template = (String) iter.next();
                    if (JadeStringUtil.match(tableName, template)) {
                        return sqlCommand + " " + (!JadeStringUtil.isBlank(newSchema) ? newSchema + "." : "")
                                + replaceSchemaForBackup(sql, oldSchema, newSchema);
                    }
                }
            }
        }
        return null;
    }

    protected final String prepareSql(String sql) {
        // Without a decorator, the SQL is returned unchanged.
        if (getJadeJdbcConnection().getDatasource().getSqlDecorator() != null) {
            sql = getJadeJdbcConnection().getDatasource().getSqlDecorator().decorate(sql);
        }
        return sql;
    }

    /**
     * Remplace les références à l'ancien schéma par le nouveau schéma.
     */
    private String replaceSchemaForBackup(String sql, String oldSchema, String newSchema) {
        if (!JadeStringUtil.isEmpty(oldSchema)) {
            // The replacement ignores case and rewrites each later reference to the old schema.
            // For example, "LIB.T2 where" becomes "BAK.T2 where". When there was no schema prefix,
            // nothing is replaced, and only the table prefix added by prepareForBackup names the
            // new schema.
            sql = sql.replaceAll("(?i)" + oldSchema + "[.]([^ ]+)", newSchema + ".$1");
        }
        return sql;
    }

    /**
     * @param rs
     */
    protected final void resultSetClosed(ResultSet rs) {
        JadeLogger.trace(this, "_resultSetClosed(" + rs + ")");
        getJadeJdbcConnection().markUsage();
        // Skipped while close() is iterating; close() clears the whole map afterwards.
        if (removeResultSetOnClose) {
            try {
                resultSets.remove(rs);
                JadeLogger.debug(this, "_resultSetClosed(): result set removed");
            } catch (Exception e) {
                JadeLogger.debug(this, "_resultSetClosed(): failed to remove result set");
                JadeLogger.warn(this, e);
            }
        }
    }

    /**
     * @param rs
     */
    protected final void resultSetCreated(ResultSet rs) {
        try {
            getJadeJdbcConnection().markUsage();
            resultSets.put(rs, rs);
        } catch (Exception e) {
            JadeLogger.warn(this, e);
        }
    }

    /**
     * @param backupStatement
     */
    protected final void setBackupStatement(Statement backupStatement) {
        this.backupStatement = backupStatement;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // statementId comes from the constructor, and the hash reflects the current statement, so
        // the text changes after close.
        return statementId + "{" + hashCode() + "}";
    }

}
