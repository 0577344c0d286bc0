/*
 * Wraps one JDBC Statement of a BTransaction. execute and executeQuery create a forward-only,
 * read-only statement when needed, log the SQL to the system statistics and run it. After a read,
 * fillResultBuffer copies the current row into a BResultBuffer keyed by column label. The dbRead
 * methods then convert those values to BigDecimal, Boolean, Timestamp or strings, giving an empty
 * string, null or false for a missing column. writeKey and writeField collect column and value
 * pairs in order, and getSqlPrimaryKey joins the keys into a condition. Static counters track
 * creation, opening, execution and closing.
 */
package brisaren.globall.db;

import brisaren.globall.util.JACalendar;
import brisaren.globall.util.JADate;
import brisaren.globall.util.JAKeyValuePair;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Instruction SQL d'une transaction. Elle garde les clés et les champs écrits par une entité (valeurs déjà au format
 * SQL) et, après une lecture, la ligne courante du résultat dans un {@link BResultBuffer}, où les colonnes se lisent
 * par leur nom.
 */
public class BStatement {

    static int statNbClosed = 0;
    static int statNbCreated = 0;
    static int statNbExecuted = 0;
    static int statNbKilled = 0;
    static int statNbNew = 0;
    static int statNbOpened = 0;

    /**
     * Each entry is a {column, value} pair kept in insertion order; a column written twice gives
     * two entries.
     */
    private List<String[]> fields = new ArrayList<String[]>();
    private List<String[]> keys = new ArrayList<String[]>();
    /**
     * Holds a single row only; it is null until the first fillResultBuffer, and each call replaces
     * it.
     */
    private BResultBuffer resultBuffer = null;
    private ResultSet resultSet = null;
    protected Statement statement = null;
    private BTransaction transaction = null;

    public BStatement(BTransaction transaction) {
        super();
        this.transaction = transaction;
        statNbNew++;
    }

    /**
     * Ferme le résultat et l'instruction. Peut être appelée plusieurs fois.
     */
    public void closeStatement() throws Exception {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } finally {
            // Runs even if closing the result set throws, so the statement is still closed.
            resultSet = null;
            if (statement != null) {
                try {
                    statement.close();
                } finally {
                    // The counter and close log run only when a statement existed, so repeated
                    // calls count the close once.
                    statement = null;
                    statNbClosed++;
                    BrisarenServer.getCurrentSystem().getSystemStatistics().logStatement(BSystemStatistics.ACTION_STATEMENT_CLOSE, this);
                }
            }
        }
    }

    public void createScrollableStatement() throws Exception {
        createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE);
    }

    public void createStatement() throws Exception {
        createStatement(ResultSet.TYPE_FORWARD_ONLY);
    }

    private void createStatement(int type) throws Exception {
        // Throws before touching the current statement, so an existing statement stays open.
        if ((transaction == null) || (transaction.getConnection() == null)) {
            throw new Exception("Tentative de créer une instruction SQL sans connexion");
        }
        // Any previous statement and its result set are closed first, so one BStatement never
        // holds more than one JDBC statement.
        closeStatement();
        statement = transaction.getConnection().createStatement(type, ResultSet.CONCUR_READ_ONLY);
        statNbCreated++;
        BrisarenServer.getCurrentSystem().getSystemStatistics().logStatement(BSystemStatistics.ACTION_STATEMENT_CREATE, this);
    }

    /**
     * Valeur d'une colonne de la ligne courante; null si la colonne n'est pas dans la ligne.
     */
    private Object dbRead(String column) {
        if (resultBuffer == null) {
            return null;
        }
        // The lookup uses the upper-cased name. For a qualified name such as "t.col" that finds
        // nothing, it retries with the part after the last dot, "COL".
        Object value = resultBuffer._getObjectFor(column.toUpperCase());
        if ((value == null) && (column.indexOf('.') >= 0)) {
            value = resultBuffer._getObjectFor(column.substring(column.lastIndexOf('.') + 1).toUpperCase());
        }
        return value;
    }

    public BigDecimal dbReadBigDecimal(String column) throws Exception {
        Object value = dbRead(column);
        if ((value == null) || (value instanceof BigDecimal)) {
            return (BigDecimal) value;
        }
        String text = value.toString().trim();
        // Blank text gives null, while text that is not a number makes the BigDecimal constructor
        // throw NumberFormatException.
        return text.length() == 0 ? null : new BigDecimal(text);
    }

    public Boolean dbReadBoolean(String column) throws Exception {
        Object value = dbRead(column);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value == null) {
            // A missing column or a null value reads as false, never as null.
            return Boolean.FALSE;
        }
        // toPlainString avoids exponent form, so BigDecimal 1 gives "1" and 1.0 gives "1.0", which
        // matches the second accepted literal.
        String text = (value instanceof BigDecimal) ? ((BigDecimal) value).toPlainString() : value.toString().trim();
        return Boolean.valueOf(BConstants.DB_BOOLEAN_TRUE.equals(text) || "1.0".equals(text));
    }

    /**
     * Date numérique AAAAMMJJ rendue sous la forme JJ.MM.AAAA; vide pour 0 ou null.
     */
    public String dbReadDateAMJ(String column) throws Exception {
        String value = dbReadNumeric(column);
        if (JadeStringUtil.isIntegerEmpty(value)) {
            return "";
        }
        return new JADate(new BigDecimal(value)).toStr(JACalendar.getSeparator());
    }

    /**
     * Date (ou année) numérique rendue au format JACalendar donné; vide pour 0 ou null.
     */
    public String dbReadDateAMJ(String column, int format) throws Exception {
        String value = dbReadNumeric(column);
        if (JadeStringUtil.isIntegerEmpty(value)) {
            return "";
        }
        // Values of eight or more digits are read as full dates through JADate; shorter values,
        // such as a year alone, are passed to JACalendar.format as text.
        if (value.length() >= 8) {
            return JACalendar.format(new JADate(new BigDecimal(value)), format);
        }
        return JACalendar.format(value, format);
    }

    public String dbReadNumeric(String column) throws Exception {
        Object value = dbRead(column);
        if (value == null) {
            return "";
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        } else if (value instanceof Boolean) {
            // Booleans map to "1" or "0", so numeric readers see the same form whatever type the
            // driver returns.
            return ((Boolean) value).booleanValue() ? "1" : "0";
        }
        return value.toString().trim();
    }

    public String dbReadNumeric(String column, int decimals) throws Exception {
        BigDecimal value = dbReadBigDecimal(column);
        if (value == null) {
            return "";
        }
        // For example, 2.345 with 2 decimals gives "2.35". HALF_UP rounds halves away from zero,
        // so -2.345 gives "-2.35".
        return value.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Chaîne sans espaces autour; '¬' et '¢' (écrits à la place de ' et ") sont rendus tels quels.
     */
    public String dbReadString(String column) throws Exception {
        // Trimming happens after the character mapping, so only whitespace around the value is
        // removed.
        return dbReadStringNoTrim(column).trim();
    }

    public String dbReadStringNoTrim(String column) throws Exception {
        Object value = dbRead(column);
        if (value == null) {
            return "";
        }
        String text = (value instanceof BigDecimal) ? ((BigDecimal) value).toPlainString() : value.toString();
        // Every ¬ becomes a single quote and every ¢ a double quote. BigDecimal values use plain
        // notation, so 1E+3 reads as "1000".
        return text.replace('¬', '\'').replace('¢', '"');
    }

    public Timestamp dbReadTimestamp(String column) throws Exception {
        Object value = dbRead(column);
        if ((value == null) || (value instanceof Timestamp)) {
            return (Timestamp) value;
        } else if (value instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) value).getTime());
        } else if (value instanceof java.time.LocalDateTime) {
            return Timestamp.valueOf((java.time.LocalDateTime) value);
        }
        // Any other value is parsed by Timestamp.valueOf, which expects yyyy-mm-dd hh:mm:ss with
        // optional fractions and throws IllegalArgumentException otherwise.
        return Timestamp.valueOf(value.toString().trim());
    }

    /**
     * Exécute une mise à jour (INSERT, UPDATE, DELETE...).
     */
    public void execute(String sql) throws Exception {
        if (statement == null) {
            createStatement();
        }
        JadeLogger.trace(this, "execute(" + sql + ")");
        BrisarenServer.getCurrentSystem().getSystemStatistics().logSql(BSystemStatistics.ACTION_SQL_EXECUTE, this, sql);
        // Marks the transaction as having tried a write before the update runs, so an update that
        // fails is flagged as well.
        transaction.setHasTriedUpdate();
        statNbExecuted++;
        statement.executeUpdate(sql);
    }

    /**
     * Exécute une lecture; le résultat reste disponible par {@link #getResultSet()}.
     */
    public ResultSet executeQuery(String sql) throws Exception {
        if (statement == null) {
            createStatement();
        }
        JadeLogger.trace(this, "executeQuery(" + sql + ")");
        BrisarenServer.getCurrentSystem().getSystemStatistics().logSql(BSystemStatistics.ACTION_SQL_OPEN, this, sql);
        // The previous result is closed, so only the latest query's rows are reachable; the
        // statement itself is reused.
        if (resultSet != null) {
            resultSet.close();
        }
        resultSet = statement.executeQuery(sql);
        statNbOpened++;
        return resultSet;
    }

    /**
     * Copie la ligne courante du résultat dans le buffer, colonne par colonne.
     */
    public void fillResultBuffer() throws Exception {
        resultBuffer = new BResultBuffer();
        // Uses getResultSet() so that a subclass such as BPreparedStatement supplies its own
        // result. The cursor must already be on a row, for example after next(), or getObject
        // fails.
        ResultSetMetaData metaData = getResultSet().getMetaData();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            // The column label, which is the AS alias if one is given, becomes the key; JDBC
            // column indexes start at 1.
            resultBuffer.add(new JAKeyValuePair(metaData.getColumnLabel(i), getResultSet().getObject(i)));
        }
    }

    @Override
    protected void finalize() throws Throwable {
        statNbKilled++;
        super.finalize();
    }

    List<String[]> getFields() {
        return fields;
    }

    List<String[]> getKeys() {
        return keys;
    }

    public BResultBuffer getResultBuffer() {
        return resultBuffer;
    }

    public ResultSet getResultSet() {
        return resultSet;
    }

    /**
     * Condition sur les clés écrites: "K1=V1 AND K2=V2".
     */
    public String getSqlPrimaryKey() {
        // For example, keys {ID, 5} and {TYPE, 'A'} give "ID=5 AND TYPE='A'", and no keys give an
        // empty string.
        StringBuffer buffer = new StringBuffer();
        for (String[] key : keys) {
            if (buffer.length() > 0) {
                buffer.append(" AND ");
            }
            buffer.append(key[0]).append('=').append(key[1]);
        }
        return buffer.toString();
    }

    public BTransaction getTransaction() {
        return transaction;
    }

    public boolean isOpened() {
        // True only between a createStatement and the next closeStatement.
        return statement != null;
    }

    void setResultBuffer(BResultBuffer resultBuffer) {
        this.resultBuffer = resultBuffer;
    }

    @Override
    public String toString() {
        return "BStatement(" + transaction + ")";
    }

    public void writeField(String column, String value) {
        fields.add(new String[] { column, value });
    }

    public void writeKey(String column, String value) {
        keys.add(new String[] { column, value });
    }
}
