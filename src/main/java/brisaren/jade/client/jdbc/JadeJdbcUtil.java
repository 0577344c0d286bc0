/*
 * Static JDBC helpers that name java.sql.Types codes, read the sort order of an index, and
 * classify words against two lowercase keyword sets. STMT_KEYWORDS holds the words that build
 * statements, and SQL_KEYWORDS holds further reserved words. After class initialisation
 * SQL_KEYWORDS also contains the statement words, so every statement keyword is a reserved word
 * too. Both sets are filled once at class load and are only read afterwards.
 */
package brisaren.jade.client.jdbc;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * JDBC helpers: SQL type names, index orders and SQL keywords.
 * <p>
 * The default constructor is private: the class only gathers static methods.
 * </p>
 * 
 */
public final class JadeJdbcUtil {

    /**
     * Words that build the structure of statements (clauses, operators, common functions and
     * pseudo-columns): they must never be quoted.
     */
    private static final Set<String> STMT_KEYWORDS = new HashSet<String>(Arrays.asList(("add all alter and any as asc "
            + "avg between by case cast char check coalesce commit constraint convert count create cross "
            + "current_date current_time current_timestamp decimal default delete desc distinct double drop else end "
            + "escape except exists extract false fetch first float for foreign from full grant group having in index "
            + "inner insert int integer intersect into is join key left like lower max min minus next not null "
            + "numeric of offset on only or order outer precision primary real references revoke right rollback "
            + "rowid rownum rows select set smallint some substring sum sysdate table then to translate trim true "
            + "uid union unique update upper user values varchar view when where with").split(" ")));

    /**
     * Reserved SQL words (the statement keywords and the words below): a name among them must be
     * written as a delimited (double-quoted) identifier.
     */
    private static final Set<String> SQL_KEYWORDS = new HashSet<String>(Arrays.asList(("absolute access action "
            + "allocate are assertion at authorization begin bit bit_length both cascade cascaded catalog "
            + "char_length character character_length close collate collation column comment connect connection "
            + "constraints continue corresponding current current_user cursor date day deallocate dec declare "
            + "deferrable deferred describe descriptor diagnostics disconnect domain dynamic exception exec execute "
            + "external file found get global go goto hour identity immediate indicator initially input insensitive "
            + "interval isolation language last leading level local match minute mode module month names national "
            + "natural nchar no number octet_length open option output overlaps pad partial position prepare "
            + "preserve prior privileges procedure public read relative resource restrict row schema scroll second "
            + "section session session_user size space sql sqlcode sqlerror sqlstate system_user temporary time "
            + "timestamp timezone_hour timezone_minute trailing transaction translation unknown usage using value "
            + "varying whenever work write year zone").split(" ")));

    static {
        // This block runs after both field initialisers, which execute in textual order, so
        // STMT_KEYWORDS is already built here; without the merge, isSqlKeyword would return false
        // for words such as select that appear only in the first list.
        JadeJdbcUtil.SQL_KEYWORDS.addAll(JadeJdbcUtil.STMT_KEYWORDS);
    }

    /**
     * Returns the name of a java.sql.Types code, such as "VARCHAR" or "DECIMAL" ("OTHER" for a code
     * of no standard type).
     */
    public static String getSqlTypeString(int sqlType) {
        try {
            // JDBCType.valueOf throws IllegalArgumentException for a code with no JDBCType
            // constant; e.g. Types.VARCHAR gives "VARCHAR", and a code such as 12345 gives
            // "OTHER".
            return JDBCType.valueOf(sqlType).getName();
        } catch (IllegalArgumentException e) {
            return JDBCType.OTHER.getName();
        }
    }

    /**
     * True for the types whose scale (decimal digits) is meaningful: DECIMAL and NUMERIC.
     */
    public static boolean hasDecimalDigits(int sqlType) {
        // Only these two types qualify; other numeric types such as INTEGER or DOUBLE give false.
        return (sqlType == Types.DECIMAL) || (sqlType == Types.NUMERIC);
    }

    /**
     * Reads the ASC_OR_DESC value of index metadata: only "D" (descending) gives false; "A" and
     * null (order not supported) give true.
     */
    public static boolean isAscending(String ascOrDesc) {
        // Calling equalsIgnoreCase on the constant tolerates null and lower case, so "d" also
        // means descending and any other value counts as ascending.
        return !"D".equalsIgnoreCase(ascOrDesc);
    }

    /**
     * True when the word, in any case, is a reserved SQL word.
     */
    public static boolean isSqlKeyword(String word) {
        // Both sets are stored in lower case, so the word is lowered before the lookup; null gives
        // false instead of throwing.
        return (word != null) && JadeJdbcUtil.SQL_KEYWORDS.contains(word.toLowerCase());
    }

    /**
     * True when the word, in any case, builds the structure of statements (select, from, where,
     * and, ...).
     */
    public static boolean isStmtKeyword(String word) {
        // Same lookup against the statement words only; any word that is true here is also true
        // for isSqlKeyword because of the static merge.
        return (word != null) && JadeJdbcUtil.STMT_KEYWORDS.contains(word.toLowerCase());
    }

    /**
     * Private constructor: prohibits instances of this class.
     */
    private JadeJdbcUtil() {
    }
}
