/*
 * Routes HTTP requests to JSP pages under the jade/persistence/ web path. It reads the jaction
 * request parameter, matches it against a fixed set of action strings and forwards through the
 * servlet context's request dispatcher. GET and POST take the same path: each reads the parameter
 * and hands it to doAction, and if doAction throws, it forwards to the model page instead. An
 * empty action also lands on the model page, so that page is both the default and the fallback.
 * The class also holds a public static list of upper-case SQL reserved words, filled once when the
 * class is initialized.
 */
package brisaren.jade.servlet.http;

import brisaren.jade.client.util.JadeStringUtil;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Forwards persistence display actions to the matching JSP page.
 */
public final class JadeHttpPersitenceServlet extends HttpServlet {
    /**
     * Holds upper-case reserved words, filled by the static block below when the class is
     * initialized; this field initializer runs first because it comes first in the source. The
     * list is a raw ArrayList, so contains compares with String.equals and scans entries one by
     * one: "SELECT" matches, but "select" does not, so a name must be upper-cased before it is
     * checked.
     */
    public static final ArrayList DB2_RESERVED_WORDS = new ArrayList();
    static {
        // Entries are grouped by initial letter, with a blank line between groups; the order of
        // the adds sets only the list order and has no effect on what contains reports.
        DB2_RESERVED_WORDS.add("ADD");
        DB2_RESERVED_WORDS.add("AFTER");
        DB2_RESERVED_WORDS.add("ALIAS");
        DB2_RESERVED_WORDS.add("ALL");
        DB2_RESERVED_WORDS.add("ALLOCATE");
        DB2_RESERVED_WORDS.add("ALLOW");
        DB2_RESERVED_WORDS.add("ALTER");
        DB2_RESERVED_WORDS.add("AND");
        DB2_RESERVED_WORDS.add("ANY");
        DB2_RESERVED_WORDS.add("APPLICATION");
        DB2_RESERVED_WORDS.add("AS");
        DB2_RESERVED_WORDS.add("ASSOCIATE");
        DB2_RESERVED_WORDS.add("ASUTIME");
        DB2_RESERVED_WORDS.add("AUDIT");
        DB2_RESERVED_WORDS.add("AUTHORIZATION");
        DB2_RESERVED_WORDS.add("AUX");
        DB2_RESERVED_WORDS.add("AUXILIARY");

        DB2_RESERVED_WORDS.add("BEFORE");
        DB2_RESERVED_WORDS.add("BEGIN");
        DB2_RESERVED_WORDS.add("BETWEEN");
        DB2_RESERVED_WORDS.add("BINARY");
        DB2_RESERVED_WORDS.add("BUFFERPOOL");
        DB2_RESERVED_WORDS.add("BY");

        DB2_RESERVED_WORDS.add("CACHE");
        DB2_RESERVED_WORDS.add("CALL");
        DB2_RESERVED_WORDS.add("CALLED");
        DB2_RESERVED_WORDS.add("CAPTURE");
        DB2_RESERVED_WORDS.add("CARDINALITY");
        DB2_RESERVED_WORDS.add("CASCADED");
        DB2_RESERVED_WORDS.add("CASE");
        DB2_RESERVED_WORDS.add("CAST");
        DB2_RESERVED_WORDS.add("CCSID");
        DB2_RESERVED_WORDS.add("CHAR");
        DB2_RESERVED_WORDS.add("CHARACTER");
        DB2_RESERVED_WORDS.add("CHECK");
        DB2_RESERVED_WORDS.add("CLOSE");
        DB2_RESERVED_WORDS.add("CLUSTER");
        DB2_RESERVED_WORDS.add("COLLECTION");
        DB2_RESERVED_WORDS.add("COLLID");
        DB2_RESERVED_WORDS.add("COLUMN");
        DB2_RESERVED_WORDS.add("COMMENT");
        DB2_RESERVED_WORDS.add("COMMIT");
        DB2_RESERVED_WORDS.add("CONCAT");
        DB2_RESERVED_WORDS.add("CONDITION");
        DB2_RESERVED_WORDS.add("CONNECT");
        DB2_RESERVED_WORDS.add("CONNECTION");
        DB2_RESERVED_WORDS.add("CONSTRAINT");
        DB2_RESERVED_WORDS.add("CONTAINS");
        DB2_RESERVED_WORDS.add("CONTINUE");
        DB2_RESERVED_WORDS.add("COUNT");
        DB2_RESERVED_WORDS.add("COUNT_BIG");
        DB2_RESERVED_WORDS.add("CREATE");
        DB2_RESERVED_WORDS.add("CROSS");
        DB2_RESERVED_WORDS.add("CURRENT");
        DB2_RESERVED_WORDS.add("CURRENT_DATE");
        DB2_RESERVED_WORDS.add("CURRENT_LC_CTYPE");
        DB2_RESERVED_WORDS.add("IN");
        DB2_RESERVED_WORDS.add("CURRENT_PATH");
        DB2_RESERVED_WORDS.add("CURRENT_SERVER");
        DB2_RESERVED_WORDS.add("CURRENT_TIME");
        DB2_RESERVED_WORDS.add("CURRENT_TIMESTAMP");
        DB2_RESERVED_WORDS.add("INDICATOR");
        DB2_RESERVED_WORDS.add("CURRENT_TIMEZONE");
        DB2_RESERVED_WORDS.add("INHERIT");
        DB2_RESERVED_WORDS.add("CURRENT_USER");
        DB2_RESERVED_WORDS.add("CURSOR");
        DB2_RESERVED_WORDS.add("CYCLE");

        DB2_RESERVED_WORDS.add("DATA");
        DB2_RESERVED_WORDS.add("DATABASE");
        DB2_RESERVED_WORDS.add("DAY");
        DB2_RESERVED_WORDS.add("DAYS");
        DB2_RESERVED_WORDS.add("DB2GENERAL");
        DB2_RESERVED_WORDS.add("DB2GENRL");
        DB2_RESERVED_WORDS.add("DB2SQL");
        DB2_RESERVED_WORDS.add("DBINFO");
        DB2_RESERVED_WORDS.add("DECLARE");
        DB2_RESERVED_WORDS.add("DEFAULT");
        DB2_RESERVED_WORDS.add("DEFAULTS");
        DB2_RESERVED_WORDS.add("DEFINITION");
        DB2_RESERVED_WORDS.add("DELETE");
        DB2_RESERVED_WORDS.add("DESCRIPTOR");
        DB2_RESERVED_WORDS.add("DETERMINISTIC");
        DB2_RESERVED_WORDS.add("DISALLOW");
        DB2_RESERVED_WORDS.add("DISCONNECT");
        DB2_RESERVED_WORDS.add("DISTINCT");
        DB2_RESERVED_WORDS.add("DO");
        DB2_RESERVED_WORDS.add("DOUBLE");
        DB2_RESERVED_WORDS.add("DROP");
        DB2_RESERVED_WORDS.add("DSNHATTR");
        DB2_RESERVED_WORDS.add("DSSIZE");
        DB2_RESERVED_WORDS.add("DYNAMIC");

        DB2_RESERVED_WORDS.add("EACH");
        DB2_RESERVED_WORDS.add("EDITPROC");
        DB2_RESERVED_WORDS.add("ELSE");
        DB2_RESERVED_WORDS.add("ELSEIF");
        DB2_RESERVED_WORDS.add("ENCODING");
        DB2_RESERVED_WORDS.add("END");
        // Entries such as END-EXEC and RESULT_SET_LOCATOR contain hyphens or underscores; contains
        // compares whole strings, so a name matches only when it equals an entry exactly,
        // character for character.
        DB2_RESERVED_WORDS.add("END-EXEC");
        DB2_RESERVED_WORDS.add("END-EXEC1");
        DB2_RESERVED_WORDS.add("ERASE");
        DB2_RESERVED_WORDS.add("ESCAPE");
        DB2_RESERVED_WORDS.add("EXCEPT");
        DB2_RESERVED_WORDS.add("EXCEPTION");
        DB2_RESERVED_WORDS.add("EXCLUDING");
        DB2_RESERVED_WORDS.add("EXECUTE");
        DB2_RESERVED_WORDS.add("EXISTS");
        DB2_RESERVED_WORDS.add("EXIT");
        DB2_RESERVED_WORDS.add("EXTERNAL");

        DB2_RESERVED_WORDS.add("FENCED");
        DB2_RESERVED_WORDS.add("FETCH");
        DB2_RESERVED_WORDS.add("FIELDPROC");
        DB2_RESERVED_WORDS.add("FILE");
        DB2_RESERVED_WORDS.add("FINAL");
        DB2_RESERVED_WORDS.add("FOR");
        DB2_RESERVED_WORDS.add("FOREIGN");
        DB2_RESERVED_WORDS.add("FREE");
        DB2_RESERVED_WORDS.add("FROM");
        DB2_RESERVED_WORDS.add("FULL");
        DB2_RESERVED_WORDS.add("FUNCTION");

        DB2_RESERVED_WORDS.add("GENERAL");
        DB2_RESERVED_WORDS.add("GENERATED");
        DB2_RESERVED_WORDS.add("GET");
        DB2_RESERVED_WORDS.add("GLOBAL");
        DB2_RESERVED_WORDS.add("GO");
        DB2_RESERVED_WORDS.add("GOTO");
        DB2_RESERVED_WORDS.add("GRANT");
        DB2_RESERVED_WORDS.add("GRAPHIC");
        DB2_RESERVED_WORDS.add("GROUP");

        DB2_RESERVED_WORDS.add("HANDLER");
        DB2_RESERVED_WORDS.add("HAVING");
        DB2_RESERVED_WORDS.add("HOLD");
        DB2_RESERVED_WORDS.add("HOUR");
        DB2_RESERVED_WORDS.add("HOURS");

        DB2_RESERVED_WORDS.add("IDENTITY");
        DB2_RESERVED_WORDS.add("IF");
        DB2_RESERVED_WORDS.add("IMMEDIATE");
        DB2_RESERVED_WORDS.add("PATH");
        DB2_RESERVED_WORDS.add("INCLUDING");
        DB2_RESERVED_WORDS.add("INCREMENT");
        DB2_RESERVED_WORDS.add("INDEX");
        DB2_RESERVED_WORDS.add("PRECISION");
        DB2_RESERVED_WORDS.add("PREPARE");
        DB2_RESERVED_WORDS.add("INNER");
        DB2_RESERVED_WORDS.add("INOUT");
        DB2_RESERVED_WORDS.add("INSENSITIVE");
        DB2_RESERVED_WORDS.add("INSERT");
        DB2_RESERVED_WORDS.add("INTEGRITY");
        DB2_RESERVED_WORDS.add("INTO");
        DB2_RESERVED_WORDS.add("IS");
        DB2_RESERVED_WORDS.add("ISOBID");
        DB2_RESERVED_WORDS.add("ISOLATION");
        DB2_RESERVED_WORDS.add("ITERATE");

        DB2_RESERVED_WORDS.add("JAR");
        DB2_RESERVED_WORDS.add("JAVA");
        DB2_RESERVED_WORDS.add("JOIN");

        DB2_RESERVED_WORDS.add("KEY");

        DB2_RESERVED_WORDS.add("LABEL");
        DB2_RESERVED_WORDS.add("LANGUAGE");
        DB2_RESERVED_WORDS.add("LC_CTYPE");
        DB2_RESERVED_WORDS.add("LEAVE");
        DB2_RESERVED_WORDS.add("LEFT");
        DB2_RESERVED_WORDS.add("LIKE");
        DB2_RESERVED_WORDS.add("LINKTYPE");
        DB2_RESERVED_WORDS.add("LOCAL");
        DB2_RESERVED_WORDS.add("LOCALE");
        DB2_RESERVED_WORDS.add("LOCATOR");
        DB2_RESERVED_WORDS.add("LOCATORS");
        DB2_RESERVED_WORDS.add("LOCK");
        DB2_RESERVED_WORDS.add("LOCKMAX");
        DB2_RESERVED_WORDS.add("LOCKSIZE");
        DB2_RESERVED_WORDS.add("LONG");
        DB2_RESERVED_WORDS.add("LOOP");

        DB2_RESERVED_WORDS.add("MAXVALUE");
        DB2_RESERVED_WORDS.add("MICROSECOND");
        DB2_RESERVED_WORDS.add("MICROSECONDS");
        DB2_RESERVED_WORDS.add("MINUTE");
        DB2_RESERVED_WORDS.add("MINUTES");
        DB2_RESERVED_WORDS.add("MINVALUE");
        DB2_RESERVED_WORDS.add("MODE");
        DB2_RESERVED_WORDS.add("MODIFIES");
        DB2_RESERVED_WORDS.add("MONTH");
        DB2_RESERVED_WORDS.add("MONTHS");

        DB2_RESERVED_WORDS.add("NEW");
        DB2_RESERVED_WORDS.add("NEW_TABLE");
        DB2_RESERVED_WORDS.add("NO");
        DB2_RESERVED_WORDS.add("NOCACHE");
        DB2_RESERVED_WORDS.add("NOCYCLE");
        DB2_RESERVED_WORDS.add("NODENAME");
        DB2_RESERVED_WORDS.add("NODENUMBER");
        DB2_RESERVED_WORDS.add("NOMAXVALUE");
        DB2_RESERVED_WORDS.add("NOMINVALUE");
        DB2_RESERVED_WORDS.add("NOORDER");
        DB2_RESERVED_WORDS.add("NOT");
        DB2_RESERVED_WORDS.add("NULL");
        DB2_RESERVED_WORDS.add("NULLS");
        DB2_RESERVED_WORDS.add("NUMPARTS");

        DB2_RESERVED_WORDS.add("OBID");
        DB2_RESERVED_WORDS.add("OF");
        DB2_RESERVED_WORDS.add("OLD");
        DB2_RESERVED_WORDS.add("OLD_TABLE");
        DB2_RESERVED_WORDS.add("ON");
        DB2_RESERVED_WORDS.add("OPEN");
        DB2_RESERVED_WORDS.add("OPTIMIZATION");
        DB2_RESERVED_WORDS.add("SYSPROC");
        DB2_RESERVED_WORDS.add("OPTIMIZE");
        DB2_RESERVED_WORDS.add("OPTION");
        DB2_RESERVED_WORDS.add("OR");
        DB2_RESERVED_WORDS.add("ORDER");
        DB2_RESERVED_WORDS.add("OUT");
        DB2_RESERVED_WORDS.add("OUTER");
        DB2_RESERVED_WORDS.add("OVERRIDING");

        DB2_RESERVED_WORDS.add("PACKAGE");
        DB2_RESERVED_WORDS.add("PARAMETER");
        DB2_RESERVED_WORDS.add("PART");
        DB2_RESERVED_WORDS.add("PARTITION");
        DB2_RESERVED_WORDS.add("UNIQUE");
        DB2_RESERVED_WORDS.add("PIECESIZE");
        DB2_RESERVED_WORDS.add("PLAN");
        DB2_RESERVED_WORDS.add("POSITION");
        DB2_RESERVED_WORDS.add("USER");
        DB2_RESERVED_WORDS.add("USING");
        DB2_RESERVED_WORDS.add("PRIMARY");
        DB2_RESERVED_WORDS.add("PRIQTY");
        DB2_RESERVED_WORDS.add("PRIVILEGES");
        DB2_RESERVED_WORDS.add("PROCEDURE");
        DB2_RESERVED_WORDS.add("PROGRAM");
        DB2_RESERVED_WORDS.add("PSID");

        DB2_RESERVED_WORDS.add("QUERYNO");

        DB2_RESERVED_WORDS.add("READ");
        DB2_RESERVED_WORDS.add("READS");
        DB2_RESERVED_WORDS.add("RECOVERY");
        DB2_RESERVED_WORDS.add("REFERENCES");
        DB2_RESERVED_WORDS.add("REFERENCING");
        DB2_RESERVED_WORDS.add("WLM");
        DB2_RESERVED_WORDS.add("RELEASE");
        DB2_RESERVED_WORDS.add("RENAME");
        DB2_RESERVED_WORDS.add("REPEAT");
        DB2_RESERVED_WORDS.add("RESET");
        DB2_RESERVED_WORDS.add("RESIGNAL");
        DB2_RESERVED_WORDS.add("RESTART");
        DB2_RESERVED_WORDS.add("RESTRICT");
        DB2_RESERVED_WORDS.add("RESULT");
        DB2_RESERVED_WORDS.add("RESULT_SET_LOCATOR");
        DB2_RESERVED_WORDS.add("RETURN");
        DB2_RESERVED_WORDS.add("RETURNS");
        DB2_RESERVED_WORDS.add("REVOKE");
        DB2_RESERVED_WORDS.add("RIGHT");
        DB2_RESERVED_WORDS.add("ROLLBACK");
        DB2_RESERVED_WORDS.add("ROUTINE");
        DB2_RESERVED_WORDS.add("ROW");
        DB2_RESERVED_WORDS.add("ROWS");
        DB2_RESERVED_WORDS.add("RRN");
        DB2_RESERVED_WORDS.add("RUN");

        DB2_RESERVED_WORDS.add("SAVEPOINT");
        DB2_RESERVED_WORDS.add("SCHEMA");
        DB2_RESERVED_WORDS.add("SCRATCHPAD");
        DB2_RESERVED_WORDS.add("SECOND");
        DB2_RESERVED_WORDS.add("SECONDS");
        DB2_RESERVED_WORDS.add("SECQTY");
        DB2_RESERVED_WORDS.add("SECURITY");
        DB2_RESERVED_WORDS.add("SELECT");
        DB2_RESERVED_WORDS.add("SENSITIVE");
        DB2_RESERVED_WORDS.add("SET");
        DB2_RESERVED_WORDS.add("SIGNAL");
        DB2_RESERVED_WORDS.add("SIMPLE");
        DB2_RESERVED_WORDS.add("SOME");
        DB2_RESERVED_WORDS.add("SOURCE");
        DB2_RESERVED_WORDS.add("SPECIFIC");
        DB2_RESERVED_WORDS.add("SQL");
        DB2_RESERVED_WORDS.add("SQLID");
        DB2_RESERVED_WORDS.add("STANDARD");
        DB2_RESERVED_WORDS.add("START");
        DB2_RESERVED_WORDS.add("STATIC");
        DB2_RESERVED_WORDS.add("STAY");
        DB2_RESERVED_WORDS.add("STOGROUP");
        DB2_RESERVED_WORDS.add("STORES");
        DB2_RESERVED_WORDS.add("STYLE");
        DB2_RESERVED_WORDS.add("SUBPAGES");
        DB2_RESERVED_WORDS.add("SUBSTRING");
        DB2_RESERVED_WORDS.add("SYNONYM");
        DB2_RESERVED_WORDS.add("SYSFUN");
        DB2_RESERVED_WORDS.add("SYSIBM");
        DB2_RESERVED_WORDS.add("SYSTEM");

        DB2_RESERVED_WORDS.add("TABLE");
        DB2_RESERVED_WORDS.add("TABLESPACE");
        DB2_RESERVED_WORDS.add("THEN");
        DB2_RESERVED_WORDS.add("TO");
        DB2_RESERVED_WORDS.add("TRANSACTION");
        DB2_RESERVED_WORDS.add("TRIGGER");
        DB2_RESERVED_WORDS.add("TRIM");
        DB2_RESERVED_WORDS.add("TYPE");

        DB2_RESERVED_WORDS.add("UNDO");
        DB2_RESERVED_WORDS.add("UNION");
        DB2_RESERVED_WORDS.add("UNTIL");
        DB2_RESERVED_WORDS.add("UPDATE");
        DB2_RESERVED_WORDS.add("USAGE");

        DB2_RESERVED_WORDS.add("VALIDPROC");
        DB2_RESERVED_WORDS.add("VALUES");
        DB2_RESERVED_WORDS.add("VARIABLE");
        DB2_RESERVED_WORDS.add("VARIANT");
        DB2_RESERVED_WORDS.add("VCAT");
        DB2_RESERVED_WORDS.add("VIEW");
        DB2_RESERVED_WORDS.add("VOLUMES");

        DB2_RESERVED_WORDS.add("WHEN");
        DB2_RESERVED_WORDS.add("WHERE");
        DB2_RESERVED_WORDS.add("WHILE");
        DB2_RESERVED_WORDS.add("WITH");
        DB2_RESERVED_WORDS.add("WRITE");

        DB2_RESERVED_WORDS.add("YEAR");
        DB2_RESERVED_WORDS.add("YEARS");

        // A second alphabetical run starts here and extends the list from ABSOLUTE to ZONE.
        // Because this is a list and not a set, adding a word that is already present would store
        // it twice, though contains would give the same answer.
        DB2_RESERVED_WORDS.add("ABSOLUTE");
        DB2_RESERVED_WORDS.add("ACTION");
        DB2_RESERVED_WORDS.add("ADMIN");
        DB2_RESERVED_WORDS.add("AGGREGATE");
        DB2_RESERVED_WORDS.add("ARE");
        DB2_RESERVED_WORDS.add("ARRAY");
        DB2_RESERVED_WORDS.add("ASC");
        DB2_RESERVED_WORDS.add("ASSERTION");
        DB2_RESERVED_WORDS.add("AT");

        DB2_RESERVED_WORDS.add("BIT");
        DB2_RESERVED_WORDS.add("BLOB");
        DB2_RESERVED_WORDS.add("BOOLEAN");
        DB2_RESERVED_WORDS.add("BOTH");
        DB2_RESERVED_WORDS.add("BREADTH");

        DB2_RESERVED_WORDS.add("CASCADE");
        DB2_RESERVED_WORDS.add("CATALOG");
        DB2_RESERVED_WORDS.add("CLASS");
        DB2_RESERVED_WORDS.add("CLOB");
        DB2_RESERVED_WORDS.add("COLLATE");
        DB2_RESERVED_WORDS.add("COLLATION");
        DB2_RESERVED_WORDS.add("COMPLETION");
        DB2_RESERVED_WORDS.add("CONSTRAINTS");
        DB2_RESERVED_WORDS.add("CONSTRUCTOR");
        DB2_RESERVED_WORDS.add("CORRESPONDING");
        DB2_RESERVED_WORDS.add("CUBE");
        DB2_RESERVED_WORDS.add("CURRENT_ROLE");

        DB2_RESERVED_WORDS.add("DATE");
        DB2_RESERVED_WORDS.add("DEALLOCATE");
        DB2_RESERVED_WORDS.add("DEC");
        DB2_RESERVED_WORDS.add("DECIMAL");
        DB2_RESERVED_WORDS.add("DEFERRABLE");
        DB2_RESERVED_WORDS.add("DEFERRED");
        DB2_RESERVED_WORDS.add("DEPTH");
        DB2_RESERVED_WORDS.add("DEREF");
        DB2_RESERVED_WORDS.add("DESC");
        DB2_RESERVED_WORDS.add("DESCRIBE");
        DB2_RESERVED_WORDS.add("DESTROY");
        DB2_RESERVED_WORDS.add("DESTRUCTOR");
        DB2_RESERVED_WORDS.add("DIAGNOSTICS");
        DB2_RESERVED_WORDS.add("DICTIONARY");
        DB2_RESERVED_WORDS.add("DOMAIN");

        DB2_RESERVED_WORDS.add("EQUALS");
        DB2_RESERVED_WORDS.add("EVERY");
        DB2_RESERVED_WORDS.add("EXEC");

        DB2_RESERVED_WORDS.add("FALSE");
        DB2_RESERVED_WORDS.add("FIRST");
        DB2_RESERVED_WORDS.add("FLOAT");
        DB2_RESERVED_WORDS.add("FOUND");

        DB2_RESERVED_WORDS.add("GROUPING");

        DB2_RESERVED_WORDS.add("HOST");

        DB2_RESERVED_WORDS.add("IGNORE");
        DB2_RESERVED_WORDS.add("INITIALIZE");
        DB2_RESERVED_WORDS.add("INITIALLY");
        DB2_RESERVED_WORDS.add("INPUT");
        DB2_RESERVED_WORDS.add("INT");
        DB2_RESERVED_WORDS.add("INTEGER");
        DB2_RESERVED_WORDS.add("INTERSECT");
        DB2_RESERVED_WORDS.add("INTERVAL");

        DB2_RESERVED_WORDS.add("LARGE");
        DB2_RESERVED_WORDS.add("LAST");
        DB2_RESERVED_WORDS.add("LATERAL");
        DB2_RESERVED_WORDS.add("LEADING");
        DB2_RESERVED_WORDS.add("LESS");
        DB2_RESERVED_WORDS.add("LEVEL");
        DB2_RESERVED_WORDS.add("LIMIT");
        DB2_RESERVED_WORDS.add("LOCALTIME");
        DB2_RESERVED_WORDS.add("LOCALTIMESTAMP");

        DB2_RESERVED_WORDS.add("MAP");
        DB2_RESERVED_WORDS.add("MATCH");
        DB2_RESERVED_WORDS.add("MODIFY");
        DB2_RESERVED_WORDS.add("MODULE");

        DB2_RESERVED_WORDS.add("NAMES");
        DB2_RESERVED_WORDS.add("NATIONAL");
        DB2_RESERVED_WORDS.add("NATURAL");
        DB2_RESERVED_WORDS.add("NCHAR");
        DB2_RESERVED_WORDS.add("NCLOB");
        DB2_RESERVED_WORDS.add("NEXT");
        DB2_RESERVED_WORDS.add("NONE");
        DB2_RESERVED_WORDS.add("NUMERIC");

        DB2_RESERVED_WORDS.add("OBJECT");
        DB2_RESERVED_WORDS.add("OFF");
        DB2_RESERVED_WORDS.add("ONLY");
        DB2_RESERVED_WORDS.add("OPERATION");
        DB2_RESERVED_WORDS.add("ORDINALITY");
        DB2_RESERVED_WORDS.add("OUTPUT");

        DB2_RESERVED_WORDS.add("PAD");
        DB2_RESERVED_WORDS.add("PARAMETERS");
        DB2_RESERVED_WORDS.add("PARTIAL");
        DB2_RESERVED_WORDS.add("POSTFIX");
        DB2_RESERVED_WORDS.add("PREFIX");
        DB2_RESERVED_WORDS.add("PREORDER");
        DB2_RESERVED_WORDS.add("PRESERVE");
        DB2_RESERVED_WORDS.add("PRIOR");
        DB2_RESERVED_WORDS.add("PUBLIC");

        DB2_RESERVED_WORDS.add("REAL");
        DB2_RESERVED_WORDS.add("RECURSIVE");
        DB2_RESERVED_WORDS.add("REF");
        DB2_RESERVED_WORDS.add("RELATIVE");
        DB2_RESERVED_WORDS.add("ROLE");
        DB2_RESERVED_WORDS.add("ROLLUP");

        DB2_RESERVED_WORDS.add("SCOPE");
        DB2_RESERVED_WORDS.add("SCROLL");
        DB2_RESERVED_WORDS.add("SEARCH");
        DB2_RESERVED_WORDS.add("SECTION");
        DB2_RESERVED_WORDS.add("SEQUENCE");
        DB2_RESERVED_WORDS.add("SESSION");
        DB2_RESERVED_WORDS.add("SESSION_USER");
        DB2_RESERVED_WORDS.add("SETS");
        DB2_RESERVED_WORDS.add("SIZE");
        DB2_RESERVED_WORDS.add("SMALLINT");
        DB2_RESERVED_WORDS.add("SPACE");
        DB2_RESERVED_WORDS.add("SPECIFICTYPE");
        DB2_RESERVED_WORDS.add("SQLEXCEPTION");
        DB2_RESERVED_WORDS.add("SQLSTATE");
        DB2_RESERVED_WORDS.add("SQLWARNING");
        DB2_RESERVED_WORDS.add("STATE");
        DB2_RESERVED_WORDS.add("STATEMENT");
        DB2_RESERVED_WORDS.add("STRUCTURE");
        DB2_RESERVED_WORDS.add("SYSTEM_USER");

        DB2_RESERVED_WORDS.add("TEMPORARY");
        DB2_RESERVED_WORDS.add("TERMINATE");
        DB2_RESERVED_WORDS.add("THAN");
        DB2_RESERVED_WORDS.add("TIME");
        DB2_RESERVED_WORDS.add("TIMESTAMP");
        DB2_RESERVED_WORDS.add("TIMEZONE_HOUR");
        DB2_RESERVED_WORDS.add("TIMEZONE_MINUTE");
        DB2_RESERVED_WORDS.add("TRAILING");
        DB2_RESERVED_WORDS.add("TRANSLATION");
        DB2_RESERVED_WORDS.add("TREAT");
        DB2_RESERVED_WORDS.add("TRUE");

        DB2_RESERVED_WORDS.add("UNDER");
        DB2_RESERVED_WORDS.add("UNKNOWN");
        DB2_RESERVED_WORDS.add("UNNEST");

        DB2_RESERVED_WORDS.add("VALUE");
        DB2_RESERVED_WORDS.add("VARCHAR");
        DB2_RESERVED_WORDS.add("VARYING");

        DB2_RESERVED_WORDS.add("WHENEVER");
        DB2_RESERVED_WORDS.add("WITHOUT");
        DB2_RESERVED_WORDS.add("WORK");

        // Last entry of the static block; once class initialization finishes, every entry above is
        // in the list before any method of the class can run.
        DB2_RESERVED_WORDS.add("ZONE");
    }

    /**
     * Action value for the table-check screen, compared without regard to case in doAction.
     */
    private static final String DISPLAY_CHECK_TABLES_ACTION = "jade.persistence.display.checktables";

    /**
     * Page name joined as "/" + WEB_PATH + name, which gives /jade/persistence/checkTables.jsp.
     */
    private static final String DISPLAY_CHECK_TABLES_PAGE = "checkTables.jsp";
    /** Actions */
    private static final String DISPLAY_DESCRIPTION = "jade.persistence.display.description";

    /** Pages */
    private static final String DISPLAY_DESCRIPTION_PAGE = "displayDescription.jsp";

    /**
     * Target page for the create-tables action declared on the next line; it resolves to
     * /jade/persistence/createTables.jsp.
     */
    private static final String DISPLAY_GENERATE_CREATE_TABLE_PAGE = "createTables.jsp";
    /**
     * Action value that selects createTables.jsp; any letter case of this string matches.
     */
    private static final String DISPLAY_GENERATE_CREATE_TABLES_ACTION = "jade.persistence.display.createTables";

    /**
     * Action value that selects the SQL query generation page.
     */
    private static final String DISPLAY_GENERATE_QUERIES_ACTION = "jade.persistence.display.generate";

    /**
     * Resolves to /jade/persistence/generateSqlQueries.jsp when prefixed with "/" and WEB_PATH.
     */
    private static final String DISPLAY_GENERATE_QUERIES_PAGE = "generateSqlQueries.jsp";
    /**
     * Default and fallback page: used for the models action, for jade.error, for an empty action
     * and whenever doAction throws in doGet or doPost.
     */
    private static final String DISPLAY_MODEL_PAGE = "displayModel.jsp";
    /**
     * Action value for the model display, the first string doAction tests.
     */
    private static final String DISPLAY_MODELS_ACTION = "jade.persistence.display.models";
    /**
     * Relative path with a trailing slash and no leading one; every use prepends "/", so the
     * dispatcher path is relative to the web application's context root, and the trailing slash
     * lets page names be appended directly.
     */
    private static final String WEB_PATH = "jade/persistence/";

    /**
     * Only calls super. The container creates the instance, and no per-instance state is set up
     * because all data in the class is static.
     */
    public JadeHttpPersitenceServlet() {
        super();
    }

    /**
     * Method doAction. This method purpose is to forward to destination.
     * 
     * @param request
     *            a request
     * @param response
     *            a response
     * @param action
     *            action to execute
     * @throws Exception
     *             when error occurs
     */
    protected void doAction(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {

        // Starts empty and is overwritten only by a matching branch; a non-empty action that
        // matches none of the strings below reaches the dispatcher with this empty value.
        String destination = "";

        // When JadeStringUtil judges the action empty, matching is skipped and the else branch
        // picks the model page.
        if (!JadeStringUtil.isEmpty(action)) {
            // Each test uses equalsIgnoreCase, so JADE.PERSISTENCE.DISPLAY.MODELS selects the same
            // page as the lower-case form. Branches are tried in order and the first match wins.
            if (DISPLAY_MODELS_ACTION.equalsIgnoreCase(action)) {
                // Worked example: "/" + "jade/persistence/" + "displayModel.jsp" yields
                // /jade/persistence/displayModel.jsp.
                destination = "/" + WEB_PATH + DISPLAY_MODEL_PAGE;
            } else if (DISPLAY_DESCRIPTION.equalsIgnoreCase(action)) {
                // For jade.persistence.display.description this gives
                // /jade/persistence/displayDescription.jsp.
                destination = "/" + WEB_PATH + DISPLAY_DESCRIPTION_PAGE;
            } else if (DISPLAY_GENERATE_CREATE_TABLES_ACTION.equalsIgnoreCase(action)) {
                // For jade.persistence.display.createTables, in any case, this gives
                // /jade/persistence/createTables.jsp.
                destination = "/" + WEB_PATH + DISPLAY_GENERATE_CREATE_TABLE_PAGE;
            } else if (DISPLAY_CHECK_TABLES_ACTION.equalsIgnoreCase(action)) {
                // An incoming jade.persistence.display.CheckTables still matches the lower-case
                // constant and gives /jade/persistence/checkTables.jsp.
                destination = "/" + WEB_PATH + DISPLAY_CHECK_TABLES_PAGE;
            } else if (DISPLAY_GENERATE_QUERIES_ACTION.equalsIgnoreCase(action)) {
                // For jade.persistence.display.generate this gives
                // /jade/persistence/generateSqlQueries.jsp.
                destination = "/" + WEB_PATH + DISPLAY_GENERATE_QUERIES_PAGE;
            }else if (DISPLAY_GENERATE_QUERIES_ACTION.equalsIgnoreCase(action)) {
                destination = "/" + WEB_PATH + DISPLAY_GENERATE_QUERIES_PAGE;
            } else if ("jade.error".equals(action)) {
                // Unlike the branches above, this test uses equals, so only the exact lower-case
                // string jade.error matches; it sends the request to the same model page as the
                // empty-action default.
                destination = "/" + WEB_PATH + DISPLAY_MODEL_PAGE;
            }
        } else {
            // Default route when no action is supplied.
            destination = "/" + WEB_PATH + DISPLAY_MODEL_PAGE;
        }

        // forward to the appropriate page
        getServletContext().getRequestDispatcher(destination).forward(request, response);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        // Reads the action from the jaction parameter. getParameter returns null when the
        // parameter is absent, and that value is passed to doAction unchanged.
        String action = req.getParameter("jaction");
        // The try covers everything doAction does, including its own forward, so any Exception
        // raised while routing becomes a forward to the model page.
        try {
            // doAction is protected and declared to throw Exception, which is why this call site
            // catches Exception rather than only ServletException or IOException.
            doAction(req, resp, action);
        } catch (Exception e) {
            // The caught exception is neither rethrown nor recorded, so the client receives the
            // model page instead of an error status. A ServletException or IOException from this
            // fallback forward is not caught and propagates to the container.
            getServletContext().getRequestDispatcher("/" + WEB_PATH + DISPLAY_MODEL_PAGE).forward(req, resp);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Same handling as doGet, so GET and POST requests with the same jaction value reach the
        // same page; for POST the parameter can come from the form body as well as the query
        // string.
        String action = req.getParameter("jaction");
        try {
            // Shares doAction with doGet, so a change to the routing table applies to both HTTP
            // methods at once.
            doAction(req, resp, action);
        } catch (Exception e) {
            // Fallback identical to doGet's: any Exception from doAction sends the request to
            // /jade/persistence/displayModel.jsp.
            getServletContext().getRequestDispatcher("/" + WEB_PATH + DISPLAY_MODEL_PAGE).forward(req, resp);
        }
    }
}
