package brisaren.jade.jdbc;

import java.sql.SQLException;

/**
 * ANSI / ISO SQL standard errors and exceptions wrapper.
 * 
 */
public final class JadeJdbcSqlErrors {

    /**
     * The first two characters of a five-character SQLSTATE form its class. These constants are
     * compared with getSqlStateClass().
     */
    public static final String SQL_STATE_CLASS_CARDINALITY_VIOLATION = "21";

    // Class Codes
    public static final String SQL_STATE_CLASS_COMPLETION = "00";

    public static final String SQL_STATE_CLASS_CONNECTION_EXCEPTION = "08";

    public static final String SQL_STATE_CLASS_DATA_EXCEPTION = "22";

    public static final String SQL_STATE_CLASS_DYNAMIC_SQL_ERROR = "07";

    public static final String SQL_STATE_CLASS_INTEGRITY_CONSTRAINT_VIOLATION = "23";

    public static final String SQL_STATE_CLASS_INVALID_AUTHORIZATION_SPECIFICATION = "28";

    public static final String SQL_STATE_CLASS_INVALID_CONDITION_NUMBER = "35";

    public static final String SQL_STATE_CLASS_INVALID_CURSOR_NAME = "34";

    public static final String SQL_STATE_CLASS_INVALID_CURSOR_STATE = "24";

    public static final String SQL_STATE_CLASS_INVALID_SQL_DESCRIPTOR_NAME = "33";

    public static final String SQL_STATE_CLASS_INVALID_SQL_STATEMENT_NAME = "26";

    public static final String SQL_STATE_CLASS_INVALID_TRANSACTION_STATE = "25";

    public static final String SQL_STATE_CLASS_NO_DATA = "02";

    public static final String SQL_STATE_CLASS_SYNTAX_ERROR_OR_ACCESS_RULE_VIOLATION = "42";

    public static final String SQL_STATE_CLASS_SYNTAX_ERROR_OR_ACCESS_RULE_VIOLATION_IN_DYNAMIC_STATEMENT = "37";

    public static final String SQL_STATE_CLASS_TRANSACTION_ROLLBACK = "40";

    public static final String SQL_STATE_CLASS_TRIGGERED_DATA_CHANGED = "27";

    /**
     * Returned by getSqlStateClass() for a null state or one shorter than two characters.
     */
    public static final String SQL_STATE_CLASS_UNKNOWN = "99";

    public static final String SQL_STATE_CLASS_WARNING = "01";

    public static final String SQL_STATE_CLASS_WITH_CHECK_OPTION_VIOLATION = "44";

    // SQL state common codes
    public static final String SQL_STATE_DEADLOCK_OR_TIMEOUT = "57033";

    // Communication / Connection
    public static final String SQL_STATE_UNABLE_TO_ESTABLISH_CONNECTION = "08001";

    // Integrity constraint violations
    public static final String SQL_STATE_UNIQUE_INDEX_VIOLATION = "23505";

    /**
     * Returns the short version of an SQL exception. To do so, it returns the text from the beginning of the exception
     * to the "\n" char. If the message starts with "\n", it returns the state class of the exception.
     */
    public static String getSqlExceptionShortMessage(SQLException exception) {

        // Retrieves full message
        String error = exception.getMessage();

        // Search for the first "\n" char
        int newLine = error.indexOf('\n');

        // Returns state class as error description
        if (newLine == 0) {
            // Gives the class code, not its name. For state "23505" with message "\n...", the
            // result is "23 (SQL state=23505)".
            error = JadeJdbcSqlErrors.getSqlStateClass(exception.getSQLState());
        }

        // Text
        else if (newLine > 0) {
            // The text before the first newline is kept. A message without a newline is kept
            // whole.
            error = error.substring(0, newLine);
        }

        // Adds SQL state to the error
        error = error + " (SQL state=" + exception.getSQLState() + ")";

        return error;
    }

    /**
     * Retrieves the SQL state class of an SQL state code as defined in ANSI SQL. This is simply retrieving the two first
     * chars of the SQL state. If it can not be found, it returns 99: "unknown".
     */
    public static String getSqlStateClass(String SQLState) {

        // For example, "08001" gives "08", while null or "0" gives "99".
        if ((SQLState == null) || (SQLState.length() < 2)) {
            return JadeJdbcSqlErrors.SQL_STATE_CLASS_UNKNOWN;
        }
        return SQLState.substring(0, 2);
    }

    /**
     * Returns the name (as text) of a standard SQL, SQL 3 or X/Open SQL class code.
     * 
     * @param SQLState
     *            The SQL state code (may be null). By default, unknow is "99".
     * @return The error message.
     * 
     */
    public static String getSqlStateClassName(String SQLState) {

        String SQLStateClass = JadeJdbcSqlErrors.getSqlStateClass(SQLState);

        // Class 00: Completion / success
        if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_COMPLETION)) {
            return "Success";
        } else if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_WARNING)) {
            return "Success with warning";
        }

        else if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_NO_DATA)) {
            return "No data";
        }

        else if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_DYNAMIC_SQL_ERROR)) {
            return "Dynamic SQL error";
        }

        else if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_CONNECTION_EXCEPTION)) {
            return "Connection error";
        }

        else if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_CARDINALITY_VIOLATION)) {
            return "Cardinality violation";
        }

        else if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_DATA_EXCEPTION)) {
            return "Data exception";
        }

        else if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_INTEGRITY_CONSTRAINT_VIOLATION)) {
            return "Integrity constraint violation";
        }

        else if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_INVALID_CURSOR_STATE)) {
            return "Invalid cursor state";
        }

        else if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_INVALID_TRANSACTION_STATE)) {
            return "Invalid transation state";
        }

        else if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_INVALID_SQL_STATEMENT_NAME)) {
            return "Invalid SQL statement name";
        }

        else if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_TRIGGERED_DATA_CHANGED)) {
            return "Triggered data changed";
        }

        else if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_INVALID_AUTHORIZATION_SPECIFICATION)) {
            return "Invalid authorization specification";
        }

        else if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_INVALID_SQL_DESCRIPTOR_NAME)) {
            return "Invalid SQL descriptor name";
        }

        else if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_INVALID_CURSOR_NAME)) {
            return "Invalid cursor name";
        }

        else if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_INVALID_CONDITION_NUMBER)) {
            return "Invalid condition number";
        }

        else if (SQLStateClass
                .equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_SYNTAX_ERROR_OR_ACCESS_RULE_VIOLATION_IN_DYNAMIC_STATEMENT)) {
            return "Syntax error or access rule violation in dynamic statement";
        }

        else if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_TRANSACTION_ROLLBACK)) {
            return "Transaction rollback";
        }

        else if (SQLStateClass
                .equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_SYNTAX_ERROR_OR_ACCESS_RULE_VIOLATION)) {
            return "Syntax error or access rule violation";
        }

        else if (SQLStateClass.equals(JadeJdbcSqlErrors.SQL_STATE_CLASS_WITH_CHECK_OPTION_VIOLATION)) {
            return "With check option violation";
        }

        // An unmatched class reports the full state, e.g. "HY000" gives "Unknown SQL state class:
        // HY000", and null gives "Unknown SQL state class: null".
        return "Unknown SQL state class: " + SQLState;
    }

    /**
     * Tells whether an SQL state belongs to an SQL state class.
     * 
     * @param SQLState
     *            The SQL state code
     * @param SQLStateClass
     *            The SQL state class
     * @return true if the class of the given SQL state code is the given SQL state class.
     */
    public static boolean isSqlStateInClass(String SQLState, String SQLStateClass) {

        // A null or too-short state matches only class "99".
        return JadeJdbcSqlErrors.getSqlStateClass(SQLState).equals(SQLStateClass);
    }

    /**
     * Not instantiable.
     */
    private JadeJdbcSqlErrors() {
    }
}
