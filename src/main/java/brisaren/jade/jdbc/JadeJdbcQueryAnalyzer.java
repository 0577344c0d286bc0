package brisaren.jade.jdbc;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class analyzes SQL queries and generates hints to do optimized requests.
 * 
 */
public class JadeJdbcQueryAnalyzer {

    /**
     * The single instance of this class
     */
    private static JadeJdbcQueryAnalyzer singleton = null;

    /*
     * Initialization of the Singleton instance
     */
    static {
        // Created once when the class is initialized, so getInstance() always returns this same
        // instance.
        singleton = new JadeJdbcQueryAnalyzer();
    }

    /**
     * Returns the single instance of this class.
     */
    public static final JadeJdbcQueryAnalyzer getInstance() {

        return JadeJdbcQueryAnalyzer.singleton;
    }

    /**
     * Returns the name of the query analyzer.
     */
    public static final String getName() {

        // Yields the fixed text from toString().
        return JadeJdbcQueryAnalyzer.getInstance().toString();
    }

    /**
     * Analyzes a query record.
     */
    protected final void analyze(JadeJdbcQueryAnalyzerRecord record) {

        if (record == null) {
            return;
        }

        // The record lowercases its SQL, so this test ignores case. Leading blanks are trimmed
        // only when the record comes from analyze(String). Any other statement keeps type 0 and
        // gets no hints.
        if (record.getSql().startsWith("select")) {
            record.type = JadeJdbcQueryAnalyzerRecord.TYPE_SELECT;
            analyzeSelect(record);
        }

        // all others: not supported
        return;
    }

    /**
     * Analyzes a SQL statement and returns the generated record.
     * 
     * @param sqlStatement
     *            The given SQL statement.
     * @return An instance of the query analyzer record containing the counts and the hints for the given SQL
     *         statement.
     */
    public final JadeJdbcQueryAnalyzerRecord analyze(String sqlStatement) {

        // A null statement yields null rather than an empty record.
        if (sqlStatement == null) {
            return null;
        }

        // Creates the new query record
        JadeJdbcQueryAnalyzerRecord record = new JadeJdbcQueryAnalyzerRecord(sqlStatement.trim());

        // Analyzes it
        this.analyze(record);
        return record;
    }

    /**
     * Analyzes a query record.
     */
    protected final void analyzeSelect(JadeJdbcQueryAnalyzerRecord record) {

        if (record == null) {
            return;
        }

        /*
         * Runs global analysis
         */
        if (record.getSql().length() > 255) {
            // The length counts the trimmed, lowercased SQL, so 256 characters or more triggers
            // this hint.
            record.addHint("This statement has more than 255 characters, try to create a smaller one");
        }

        /*
         * Analyzes the clauses
         */
        this.tokenize(record);

        // Zero only when the second token is distinct, unique or * and no other token comes before
        // from, as in "select * from t".
        if (record.numberOfFields == 0) {
            record.addHint("Try to list all the fields instead of using * to reduce the amount of data to read");
        }
        return;
    }

    /**
     * Tokenizes and parses the query and returns its tokens.
     */
    protected final List<String> tokenize(JadeJdbcQueryAnalyzerRecord record) {

        List<String> parts = new ArrayList<String>();

        // Invalid record
        if (record == null) {
            return parts;
        }

        // parameter is the index of the current token, so 0 is the leading select and 1 the token
        // after it.
        int parameter = 0;
        boolean selectClause = false;
        boolean fromClause = false;
        boolean whereClause = false;
        boolean groupByClause = false;
        boolean havingClause = false;
        boolean isGroupBy = false;
        boolean isOrderBy = false;

        // StringTokenizer splits on whitespace only, so "a,b" is one token, "a, b" is two, and
        // parentheses stay attached to words.
        StringTokenizer st = new StringTokenizer(record.getSql());

        while (st.hasMoreTokens()) {

            String token = st.nextToken();

            // Test SQL keyword "group by"
            if (isGroupBy) {

                // The previous token was group (or order below), so this one must be by. The check
                // runs before the clause tests so that this token's own flags take effect from the
                // next token on.
                if (!token.equals("by")) {
                    record.addHint("The statement seems to be invalid: clause GROUP not followed by BY");
                }
                isGroupBy = false;
            }

            // Test SQL keyword "order by"
            if (isOrderBy) {

                if (!token.equals("by")) {
                    record.addHint("The statement seems to be invalid: clause ORDER not followed by BY");
                }
                isOrderBy = false;
            }

            // Stores the parts
            parts.add(token);

            // Select statement
            if (parameter == 0) {
                // The first token is taken as select because callers only reach here after testing
                // that prefix.
                selectClause = true;
            }

            /*
             * SELECT clause
             */
            if (parameter == 1) {
                // The second token may be a modifier. Only there are distinct, unique and * kept
                // out of the field count.
                if (token.equals("distinct")) {
                    record.distinct = true;
                }

                else if (token.equals("unique")) {
                    record.unique = true;
                }

                else if (!token.equals("*")) {
                    record.numberOfFields++;
                }
            } else if (parameter > 1) {

                // From the third token on, every token up to from counts as a field. For "select
                // a, b from t", "a," and "b" give numberOfFields = 2.
                if (selectClause) {

                    if (!token.equals("from")) {
                        record.numberOfFields++;
                    } else {
                        selectClause = false;
                        fromClause = true;
                    }
                }
            }

            /*
             * FROM clause
             */
            if (fromClause && token.equals("where")) {
                // Only a WHERE ends the FROM clause. GROUP and ORDER are looked for only once
                // WHERE has been seen.
                fromClause = false;
                whereClause = true;
            }

            /*
             * WHERE clause
             */
            if (whereClause) {

                // GROUP BY clause
                if (token.equals("group")) {
                    whereClause = false;
                    groupByClause = true;
                    // Makes the next token be checked for by.
                    isGroupBy = true;
                }
                // ORDER BY clause
                else if (token.equals("order")) {
                    whereClause = false;
                    isOrderBy = true;
                }
            }

            /*
             * GROUP BY clause
             */
            if (groupByClause) {

                // ORDER BY clause
                if (token.equals("order")) {
                    groupByClause = false;
                    isOrderBy = true;
                }
                // HAVING clause
                else if (token.equals("having")) {
                    groupByClause = false;
                    havingClause = true;
                }
            }

            /*
             * HAVING clause
             */
            if (havingClause) {

                // ORDER BY clause
                if (token.equals("order")) {
                    havingClause = false;
                    isOrderBy = true;
                }
                // HAVING clause
                else if (token.equals("having")) {
                    groupByClause = false;
                    havingClause = true;
                }
            }

            parameter++;
        }
        // Returns every whitespace token in order, keywords included.
        return parts;
    }

    /**
     * Returns the name of the query analyzer as a string
     */
    @Override
    public final String toString() {

        return "Brisaren JADE JDBC Query Analyzer";
    }
}
