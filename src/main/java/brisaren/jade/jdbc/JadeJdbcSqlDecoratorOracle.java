package brisaren.jade.jdbc;

import brisaren.jade.client.jdbc.JadeJdbcUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeVerbose;
import brisaren.jade.log.JadeLogger;

import java.util.List;

/**
 * Oracle SQL decorator for JADE.<br>
 * Replaces the comparisons with empty strings by NULL tests, replaces the assignments of empty strings by NULL,
 * removes the AS keyword after the FROM clauses and quotes the column names that are SQL keywords.
 * 
 */
public final class JadeJdbcSqlDecoratorOracle implements JadeJdbcSqlDecorator, JadeVerbose {

    private boolean debug = false;

    private boolean verbose = false;

    /**
     * @see brisaren.jade.jdbc.JadeJdbcSqlDecorator#decorate(java.lang.String)
     */
    @Override
    public String decorate(String sqlStatement) {

        // The SQL statement is blank
        if (JadeStringUtil.isBlank(sqlStatement)) {
            // A blank statement is returned as given, with no pass applied.
            return sqlStatement;
        }

        // Remove leading blanks from the SQL statement
        sqlStatement = JadeStringUtil.stripLeadingBlanks(sqlStatement);

        /*
         * Translate '' to null for the right part of the comparison when the left side corresponds to a column of the
         * database.
         */
        boolean isSelect = JadeStringUtil.startsWith(sqlStatement.toLowerCase(), "select");
        // The prefixes are tested on the lowercased, left-stripped text. A statement starting with
        // none of these words still goes through the keyword quoting at the end.
        boolean isUpdate = JadeStringUtil.startsWith(sqlStatement.toLowerCase(), "update");
        boolean isInsert = JadeStringUtil.startsWith(sqlStatement.toLowerCase(), "insert");
        boolean isDelete = JadeStringUtil.startsWith(sqlStatement.toLowerCase(), "delete");

        if (isSelect || isDelete) {

            if (isVerbose()) {
                JadeLogger.info(this, "decorating query: " + sqlStatement);
            }

            StringBuffer newSql = new StringBuffer();

            char character;
            boolean lastCharacterWasQuote = false;
            boolean lastCharacterWasFirstQuoteAdded = false;

            String numericToken = "";
            boolean inValue = false;

            for (int i = 0; i < sqlStatement.length(); i++) {

                character = sqlStatement.charAt(i);

                // Every quote flips the literal state before anything else, so a doubled quote
                // inside a literal flips twice and leaves the state unchanged.
                if (character == '\'') {
                    inValue = !inValue;
                }

                // Outside literals, comparison operators are buffered in numericToken and the
                // blanks around them are dropped. For example, "a = 5" becomes "a=5".
                if (!inValue) {

                    if (character == '\'') {

                        if (lastCharacterWasQuote) {

                            // An empty literal after an operator becomes a null test. "a = ''" and
                            // "a <= ''" become "a is null", and "a <> ''" and "a >= ''" become "a
                            // is not null".
                            if (numericToken.equals("=")) {

                                if (newSql.charAt(newSql.length() - 1) == ' ') {
                                    newSql.deleteCharAt(newSql.length() - 1);
                                }

                                newSql.append(" is null");
                            } else {

                                if (numericToken.equals("<=")) {

                                    if (newSql.charAt(newSql.length() - 1) == ' ') {
                                        newSql.deleteCharAt(newSql.length() - 1);
                                    }

                                    newSql.append(" is null");

                                } else if (numericToken.equals("<>")) {

                                    if (newSql.charAt(newSql.length() - 1) == ' ') {
                                        newSql.deleteCharAt(newSql.length() - 1);
                                    }

                                    newSql.append(" is not null");

                                } else if (numericToken.equals(">=")) {

                                    if (newSql.charAt(newSql.length() - 1) == ' ') {
                                        newSql.deleteCharAt(newSql.length() - 1);
                                    }

                                    newSql.append(" is not null");

                                } else {

                                    // Any other operator keeps the empty literal as it is, e.g. "a
                                    // < ''" becomes "a<''".
                                    if (numericToken.length() > 0) {

                                        if (newSql.charAt(newSql.length() - 1) == ' ') {
                                            newSql.deleteCharAt(newSql.length() - 1);
                                        }

                                        newSql.append(numericToken);
                                    }

                                    newSql.append('\'');
                                    newSql.append(character);
                                }
                            }

                            // Reset keys
                            lastCharacterWasQuote = false;
                            numericToken = "";

                        } else {

                            // This is the closing quote of a non-empty literal. Its output is
                            // deferred through lastCharacterWasQuote.
                            if (!lastCharacterWasFirstQuoteAdded) {

                                String sql = newSql.toString();
                                int quoteIndex = literalStart(sql);
                                int equalIndex = sql.lastIndexOf('<', quoteIndex);
                                if ((equalIndex > -1) && !sql.substring(equalIndex + 1, quoteIndex).matches("[=>]?")) {
                                    equalIndex = -1;
                                }
                                // The column starts after the last blank or unmatched opening parenthesis
                                // before the '<' of the operator right before the literal.
                                int whitespaceIndex = equalIndex - 1;
                                for (int depth = 0; (whitespaceIndex > -1) && ((depth > 0)
                                        || (" (".indexOf(sql.charAt(whitespaceIndex)) < 0)); whitespaceIndex--) {
                                    depth += (sql.charAt(whitespaceIndex) == ')') ? 1
                                            : (sql.charAt(whitespaceIndex) == '(') ? -1 : 0;
                                }

                                // For example, "where a < 'x'" becomes "where (a is null or
                                // a<'x')", so rows where the column is NULL also match.
                                if ((equalIndex > -1)
                                        && (whitespaceIndex > -1)
                                        && (whitespaceIndex < equalIndex)) {

                                    String possibleCandidate = sql.substring(whitespaceIndex + 1, equalIndex);

                                    // Also accepts NULL values for the column: the parenthesis is closed later
                                    newSql.insert(whitespaceIndex + 1, "(" + possibleCandidate + " is null or ");

                                    lastCharacterWasFirstQuoteAdded = true;
                                }
                            }

                            // Sets quote flag
                            lastCharacterWasQuote = true;
                        }
                    } else if (character == '=') {

                        if (numericToken.length() > 0) {

                            if (lastCharacterWasQuote) {

                                if (newSql.charAt(newSql.length() - 1) == ' ') {
                                    newSql.deleteCharAt(newSql.length() - 1);
                                }

                                newSql.append(numericToken);
                                newSql.append('\'');
                                newSql.append(character);

                                // Reset numeric token
                                numericToken = "";
                            } else {
                                numericToken = numericToken + character;
                            }
                        } else {

                            // '=' right after a closing quote first emits the deferred quote and
                            // closes any pending null-test parenthesis.
                            if (lastCharacterWasQuote) {
                                newSql.append('\'');
                            }

                            // Closes the parenthesis opened by the null test
                            if (lastCharacterWasFirstQuoteAdded) {
                                newSql.append(')');
                                lastCharacterWasFirstQuoteAdded = false;
                            }

                            // A lone '=' starts a new operator. A following '<' or '>' is appended
                            // to it.
                            numericToken = "=";
                        }

                        // Reset key
                        lastCharacterWasQuote = false;

                    } else if ((character == '>') || (character == '<')) {

                        numericToken = numericToken + character;

                        // Reset key
                        lastCharacterWasQuote = false;

                    } else if ((character == ' ') && (numericToken.length() > 0)) {

                        // Do nothing on whitespace with a numeric token...just
                        // skip it!
                        continue;

                    } else {

                        if (numericToken.length() > 0) {

                            if (newSql.charAt(newSql.length() - 1) == ' ') {
                                newSql.deleteCharAt(newSql.length() - 1);
                            }

                            newSql.append(numericToken);
                            numericToken = "";
                        }

                        // The deferred closing quote is written before the character that follows
                        // it.
                        if (lastCharacterWasQuote) {
                            newSql.append('\'');
                        }

                        // Closes the parenthesis opened by the null test
                        if (lastCharacterWasFirstQuoteAdded) {
                            newSql.append(')');
                            lastCharacterWasFirstQuoteAdded = false;
                        }

                        // Reset key
                        lastCharacterWasQuote = false;
                        newSql.append(character);
                    }
                } else {

                    if (character == '\'') {

                        // Last character was a quote: append
                        if (lastCharacterWasQuote) {
                            newSql.append('\'');
                        }

                        lastCharacterWasQuote = true;
                    } else {

                        if (numericToken.length() > 0) {

                            if (newSql.charAt(newSql.length() - 1) == ' ') {
                                newSql.deleteCharAt(newSql.length() - 1);
                            }

                            newSql.append(numericToken);
                            numericToken = "";
                        }

                        if (lastCharacterWasQuote) {
                            newSql.append('\'');
                        }

                        // Reset flag
                        lastCharacterWasQuote = false;

                        newSql.append(character);
                    }
                }
            }

            // Flushes a deferred closing quote and an open null-test parenthesis when the
            // statement ends right after a literal.
            if (lastCharacterWasQuote) {
                newSql.append('\'');
            }

            // Closes the parenthesis opened by the null test
            if (lastCharacterWasFirstQuoteAdded) {
                newSql.append(')');
                lastCharacterWasFirstQuoteAdded = false;
            }

            sqlStatement = newSql.toString();

            /*
             * Removes the AS keyword from the text following each FROM, up to the next SELECT
             */
            if (isSelect) {

                newSql = new StringBuffer();

                // "select"
                newSql.append(JadeStringUtil.substring(sqlStatement, 0, 7));
                sqlStatement = JadeStringUtil.substring(sqlStatement, 7);

                while (sqlStatement != null) {

                    // Retrieve from and append text before it
                    int fromIndex = JadeStringUtil.indexOf(sqlStatement, " from ", true);

                    if (fromIndex > -1) {
                        newSql.append(JadeStringUtil.substring(sqlStatement, 0, fromIndex + 6));
                        sqlStatement = JadeStringUtil.substring(sqlStatement, fromIndex + 6);
                    }

                    // Select
                    int selectIndex = JadeStringUtil.indexOf(sqlStatement, "select ", true);

                    if (selectIndex > -1) {
                        // AS is dropped only in the text after FROM, up to the next select. For
                        // example, "select a as x from t as u" becomes "select a as x from t u".
                        newSql.append(removeAsKeyword(JadeStringUtil.substring(sqlStatement, 0, selectIndex + 7)));
                        sqlStatement = JadeStringUtil.substring(sqlStatement, selectIndex + 7);
                    } else {
                        // No more select: handles the rest of the statement
                        newSql.append(removeAsKeyword(sqlStatement));
                        sqlStatement = null;
                    }
                }

                sqlStatement = newSql.toString();
            }

            if (isVerbose()) {
                JadeLogger.info(this, "query decorated: " + sqlStatement);
            }
        }

        if (isUpdate || isInsert) {

            if (isVerbose()) {
                JadeLogger.info(this, "decorating query: " + sqlStatement);
            }

            // Make a replacement for all attributes that are
            // EMPTY STRINGS so we get NULL instead
            sqlStatement = JadeStringUtil.change(sqlStatement, "='',", "=NULL,");

            // Does the same for the last assignment before the WHERE clause
            sqlStatement = JadeStringUtil.change(sqlStatement, "='' WHERE", "=NULL WHERE");

            if (isVerbose()) {
                JadeLogger.info(this, "query decorated: " + sqlStatement);
            }
        }

        /*
         * Handles special column names: quotes the SQL keywords that are not statement keywords, outside of string
         * literals and of already quoted names.
         */
        StringBuffer newSql = new StringBuffer();

        // Splits the statement into words and separators
        List<String> keywords = JadeStringUtil.words(sqlStatement,
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_", true);

        boolean inquote = false;
        boolean wasQuoteAlreadyAdded = false;

        for (String keyword : keywords) {

            if (keyword.equals("'")) {
                // Text inside single-quoted literals is copied as is.
                inquote = !inquote;
            }

            /*
             * Not in quote
             */
            if (!inquote) {

                // A word that is an SQL keyword but not a statement keyword is wrapped in double
                // quotes.
                if (JadeJdbcUtil.isStmtKeyword(keyword) || !JadeJdbcUtil.isSqlKeyword(keyword)) {

                    if (keyword.equals("\"")) {
                        // Double quotes already present toggle this flag, so names already inside
                        // them are not quoted twice.
                        wasQuoteAlreadyAdded = !wasQuoteAlreadyAdded;
                    }

                    newSql.append(keyword);
                } else {

                    if (!wasQuoteAlreadyAdded) {
                        newSql.append('"');
                        newSql.append(keyword);
                        newSql.append('"');
                    } else {
                        newSql.append(keyword);
                    }
                }
            } else {
                newSql.append(keyword);
            }
        }

        sqlStatement = newSql.toString();

        return sqlStatement;
    }

    /**
     * Returns the index of the opening quote of the literal left open at the end of the text, or -1.
     */
    private static int literalStart(String sql) {
        int start = -1;
        boolean inLiteral = false;
        for (int i = 0; i < sql.length(); i++) {
            if (sql.charAt(i) != '\'') {
                continue;
            }
            if (inLiteral && (i + 1 < sql.length()) && (sql.charAt(i + 1) == '\'')) {
                i++;
            } else {
                inLiteral = !inLiteral;
                start = i;
            }
        }
        return inLiteral ? start : -1;
    }

    /**
     * Removes the AS keyword outside the string literals of the given text.
     */
    private static String removeAsKeyword(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        boolean inLiteral = false;
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if ((i == text.length()) || (text.charAt(i) == '\'')) {
                String part = text.substring(start, i);
                result.append(inLiteral ? part : JadeStringUtil.change(JadeStringUtil.change(part, " as ", " ", 0,
                        true), ")as ", ") ", 0, true));
                start = i;
                inLiteral = !inLiteral;
            }
        }
        return result.toString();
    }

    /**
     * Returns the name of this component.
     */
    @Override
    public String getComponentName() {

        return this.getClass().getName();
    }

    /**
     * @return Returns the debug.
     */
    @Override
    public boolean isDebug() {

        return this.debug;
    }

    /**
     * @return true, if the decorated queries are logged.
     */
    @Override
    public boolean isVerbose() {

        return this.verbose;
    }

    /**
     * @param debug
     *            The debug to set.
     */
    @Override
    public void setDebug(boolean debug) {

        this.debug = debug;
    }

    /**
     * @see brisaren.jade.common.JadeVerbose#setVerbose(boolean)
     */
    @Override
    public void setVerbose(boolean verbose) {

        this.verbose = verbose;
    }
}
