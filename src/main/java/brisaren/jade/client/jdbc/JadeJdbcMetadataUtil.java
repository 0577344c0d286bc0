/*
 * Moves a database schema description between JDBC metadata, an in-memory map, XML and SQL DDL,
 * and prints a report on naming and design rules. The map is the shared form: key DB_TABLES holds
 * a SortedMap from table name to JadeJdbcTableDefinition (columns, indices, optional primary key),
 * and key DB_VIEWS holds a SortedMap of view definitions. extractSchemaDefinition and loadFromXML
 * build that map; writeSQL, writeXML, the export methods and checkSQLStandards read only its
 * DB_TABLES entry. Every member is static and no state is kept between calls, so the methods can
 * be called in any order.
 */
package brisaren.jade.client.jdbc;

import brisaren.jade.client.standards.JadeBrisarenStandardsUtil;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlException;
import brisaren.jade.client.xml.JadeXmlReader;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Classe utilitaire.
 * 
 */
public final class JadeJdbcMetadataUtil {

    /**
     * Element and attribute names used by writeXML and the parse methods, and type names that
     * writeSQL compares case-insensitively against each column's data type.
     */
    private static final String ASC = "asc"; //$NON-NLS-1$
    private static final String BIGINT = "bigint"; //$NON-NLS-1$
    private static final String BLOB = "blob"; //$NON-NLS-1$
    private static final String CHAR = "char"; //$NON-NLS-1$
    private static final String COLUMN = "column"; //$NON-NLS-1$
    private static final String COLUMNS = "columns"; //$NON-NLS-1$
    private static final String DATE = "date"; //$NON-NLS-1$
    /**
     * Public keys of the schema map, so callers can look up the tables map and the views map in a
     * result.
     */
    public static final String DB_TABLES = "TABLES"; //$NON-NLS-1$
    public static final String DB_VIEWS = "VIEWS"; //$NON-NLS-1$
    private static final String DECIMAL = "decimal"; //$NON-NLS-1$
    private static final String DECIMALS = "decimals"; //$NON-NLS-1$
    /**
     * Name of the XML attribute that carries a column's default value, read by parseColumn and
     * written by writeXML.
     */
    private static final String DEFAULT = "default";
    private static final String DESC = "desc"; //$NON-NLS-1$
    private static final String FLOAT = "float"; //$NON-NLS-1$
    private static final String INDEX = "index"; //$NON-NLS-1$
    private static final String INDICES = "indices"; //$NON-NLS-1$
    private static final String INTEGER = "integer"; //$NON-NLS-1$
    /**
     * Column labels of the result sets returned by DatabaseMetaData.getTables, getColumns,
     * getIndexInfo and getPrimaryKeys, read by extractSchemaDefinition.
     */
    private static final String META_ASC_OR_DESC = "ASC_OR_DESC"; //$NON-NLS-1$
    private static final String META_COLUMN_DEF = "COLUMN_DEF"; //$NON-NLS-1$
    private static final String META_COLUMN_NAME = "COLUMN_NAME"; //$NON-NLS-1$
    private static final String META_COLUMN_SIZE = "COLUMN_SIZE"; //$NON-NLS-1$
    private static final String META_DATA_TYPE = "DATA_TYPE"; //$NON-NLS-1$
    private static final String META_DECIMAL_DIGITS = "DECIMAL_DIGITS"; //$NON-NLS-1$
    private static final String META_INDEX_NAME = "INDEX_NAME"; //$NON-NLS-1$
    private static final String META_KEY_SEQ = "KEY_SEQ"; //$NON-NLS-1$
    private static final String META_NON_UNIQUE = "NON_UNIQUE"; //$NON-NLS-1$
    private static final String META_NULLABLE = "NULLABLE"; //$NON-NLS-1$
    private static final String META_REMARKS = "REMARKS"; //$NON-NLS-1$
    private static final String META_TABLE_NAME = "TABLE_NAME"; //$NON-NLS-1$
    private static final String META_TYPE_TABLE = "TABLE"; //$NON-NLS-1$
    private static final String META_TYPE_VIEW = "VIEW"; //$NON-NLS-1$
    private static final String NAME = "name"; //$NON-NLS-1$
    private static final String NO = "no"; //$NON-NLS-1$
    private static final String NULLABLE = "nullable"; //$NON-NLS-1$
    private static final String NUMERIC = "numeric"; //$NON-NLS-1$
    private static final String ORDER = "order"; //$NON-NLS-1$
    private static final String PRIMARYKEY = "primaryKey"; //$NON-NLS-1$
    private static final String REAL = "real"; //$NON-NLS-1$
    /**
     * The XML attribute for a table's description is "description", while META_REMARKS is the JDBC
     * label that the value comes from during extraction.
     */
    private static final String REMARKS = "description"; //$NON-NLS-1$
    private static final String SCHEMA = "schema"; //$NON-NLS-1$
    private static final String SIZE = "size"; //$NON-NLS-1$
    /**
     * One tab per nesting level of the XML that writeXML emits: tables at one tab, columns,
     * primaryKey and indices at two, their children at three, index columns at four.
     */
    private static final String TAB = "\t"; //$NON-NLS-1$
    private static final String TABLE = "table"; //$NON-NLS-1$
    private static final String TIME = "time"; //$NON-NLS-1$
    private static final String TIMESTAMP = "timestamp"; //$NON-NLS-1$

    private static final String TYPE = "type"; //$NON-NLS-1$

    /**
     * Bit flags tested by writeSQL with a bitwise AND: TYPE_ALL is 3, which is TYPE_TABLE (1) and
     * TYPE_INDEX (2) together, so 3 & 1 and 3 & 2 are both non-zero and both tables and indices
     * are written.
     */
    public static final int TYPE_ALL = 3;

    public static final int TYPE_INDEX = 2;

    public static final int TYPE_TABLE = 1;
    private static final String UNIQUE = "unique"; //$NON-NLS-1$
    private static final String VARCHAR = "varchar"; //$NON-NLS-1$
    private static final String YES = "yes"; //$NON-NLS-1$

    /**
     * Contrôle les standards brisaren en matière de modèle SQL, et affiche les standards non respectés. Si out est <code>
     * null</code> alors la sortie utilisée sera <code>System.out</code>
     */
    public static void checkSQLStandards(Map schemaDefinition, PrintStream out) {
        // A null stream falls back to standard output, so the report is always printed somewhere.
        if (out == null) {
            out = System.out;
        }

        // The map must contain DB_TABLES with JadeJdbcTableDefinition values; a map without it
        // fails at tables.keySet() with a NullPointerException.
        Map tables = (Map) schemaDefinition.get(DB_TABLES);
        // Violations and best-practice findings are counted apart per level (table, column,
        // index), plus how many tables had at least one violation and how many had no finding at
        // all.
        int countTables = 0;
        int countTablesOK = 0;
        int countTablesViolations = 0;
        int countTablesWithViolations = 0;
        int countTablesBP = 0;
        int countColumns = 0;
        int countColumnsViolations = 0;
        int countColumnsBP = 0;
        int countIndices = 0;
        int countIndicesViolations = 0;
        int countIndicesBP = 0;

        out.println("----------------------------------------"); //$NON-NLS-1$
        out.println("CHECK BRISAREN SQL STANDARDS"); //$NON-NLS-1$
        out.println("----------------------------------------"); //$NON-NLS-1$
        // The header shows the run date and time, printed again in the summary so the start and
        // end of a long run can be compared.
        out.println("DATE: " + JadeDateUtil.getBrisarenFormattedDate(new Date()) + " - " + JadeDateUtil.getFormattedTime(new Date())); //$NON-NLS-1$ //$NON-NLS-2$
        out.println("----------------------------------------"); //$NON-NLS-1$

        // table
        Object[] keys = tables.keySet().toArray();
        // Sorting the keys fixes the report order whatever the map's own order; the keys are cast
        // to String, so they must be mutually comparable table names.
        Arrays.sort(keys);

        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            JadeJdbcTableDefinition table = (JadeJdbcTableDefinition) tables.get(key);
            String s;
            countTables++;
            // Per-table flags collect findings from the table, its columns and its indices, so
            // each table lands in exactly one summary group.
            boolean tableHasViolation = false;
            boolean tableHasBP = false;

            out.println(table.getName() + ":"); //$NON-NLS-1$

            // check sql table
            s = JadeBrisarenStandardsUtil.checkSQLTable(table);
            // A non-null string from a check method is a finding and its text is printed; null
            // means the rule passed.
            if (s != null) {
                out.println("\t" + s); //$NON-NLS-1$
                countTablesViolations++;
                tableHasViolation = true;
            }

            // check sql table BP
            s = JadeBrisarenStandardsUtil.checkSQLTableBP(table);
            if (s != null) {
                out.println("\t" + s); //$NON-NLS-1$
                countTablesBP++;
                tableHasBP = true;
            }

            // check sql columns
            Iterator iter;
            // Each column is checked for both hard violations and best practices; a column finding
            // also marks its table, so one bad column makes the whole table count as having
            // violations.
            iter = table.getColumns().iterator();
            while (iter.hasNext()) {
                JadeJdbcColumnDefinition column = (JadeJdbcColumnDefinition) iter.next();
                countColumns++;

                // check sql column
                s = JadeBrisarenStandardsUtil.checkSQLColumn(column);
                if (s != null) {
                    out.println("\t\t" + column.getName() + " - " + s); //$NON-NLS-1$ //$NON-NLS-2$
                    countColumnsViolations++;
                    tableHasViolation = true;
                }

                // check sql column BP
                s = JadeBrisarenStandardsUtil.checkSQLColumnBP(column);
                if (s != null) {
                    out.println("\t\t" + column.getName() + " - " + s); //$NON-NLS-1$ //$NON-NLS-2$
                    countColumnsBP++;
                    tableHasBP = true;
                }
            }

            // check sql indices
            iter = table.getIndices().iterator();
            // Index findings are printed with one tab, between the table line and its two-tab
            // column lines, prefixed by the index name.
            while (iter.hasNext()) {
                JadeJdbcIndexDefinition index = (JadeJdbcIndexDefinition) iter.next();
                countIndices++;

                // check sql index
                s = JadeBrisarenStandardsUtil.checkSQLIndex(index);
                if (s != null) {
                    out.println("\t" + index.getName() + " - " + s); //$NON-NLS-1$ //$NON-NLS-2$
                    countIndicesViolations++;
                    tableHasViolation = true;
                }

                // check sql index BP
                s = JadeBrisarenStandardsUtil.checkSQLIndexBP(index);
                if (s != null) {
                    out.println("\t" + index.getName() + " - " + s); //$NON-NLS-1$ //$NON-NLS-2$
                    countIndicesBP++;
                    tableHasBP = true;
                }
            }

            // A table with both violations and best-practice findings is counted only among tables
            // with violations; countTablesOK needs neither kind of finding.
            if (tableHasViolation) {
                countTablesWithViolations++;
            }

            if ((!tableHasViolation) && (!tableHasBP)) {
                countTablesOK++;
            }
        }

        // récapitulatif
        out.println("----------------------------------------"); //$NON-NLS-1$
        out.println("RESUME:"); //$NON-NLS-1$
        out.println("----------------------------------------"); //$NON-NLS-1$
        out.println("DATE: " + JadeDateUtil.getBrisarenFormattedDate(new Date()) + " - " + JadeDateUtil.getFormattedTime(new Date())); //$NON-NLS-1$ //$NON-NLS-2$
        out.println("----------------------------------------"); //$NON-NLS-1$

        // The rule list is fixed text printed after the findings and is not built from the checks
        // run above.
        out.println("LISTE DES REGLES CONTROLLEES:"); //$NON-NLS-1$
        out.println("----------------------------------------"); //$NON-NLS-1$
        out.println("TABLE:"); //$NON-NLS-1$
        out.println("- [VIOLATION] le nom de table ne doit pas être un mot réservé SQL"); //$NON-NLS-1$
        out.println("- [VIOLATION] une colonne faisant partie de la clé primaire doit être NOT NULL"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] le nom de table ne devrait pas dépasser 8 caractères"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] le nom de table devrait avoir au moins 2 caractères"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] le nom de table ne devrait contenir que des lettres ou des chiffres"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] le nom de table devrait être en majuscules"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] le nom de table devrait commencer par deux lettres"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] la table devrait avoir une clé primaire"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] la clé primaire devrait être formée d'une seule colonne"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] une colonne composant la clé primaire devrait être numérique"); //$NON-NLS-1$
        out.println("INDEX:"); //$NON-NLS-1$
        out.println("- [VIOLATION] le nom d'index ne devrait pas être un mot réservé SQL"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] le nom d'index ne devrait pas dépasser 8 caractères"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] le nom d'index devrait avoir au moins 2 caractères"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] le nom d'index ne devrait contenir que des lettres ou des chiffres"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] le nom d'index devrait être en majuscules"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] le nom d'index devrait commencer par deux lettres"); //$NON-NLS-1$
        out.println("COLONNE:"); //$NON-NLS-1$
        out.println("- [VIOLATION] le nom de colonne ne doit pas être un nom réservé SQL"); //$NON-NLS-1$
        out.println("- [VIOLATION] le champ PSPY doit être définit en CHAR(24) ou VARCHAR(24)"); //$NON-NLS-1$
        out.println("- [VIOLATION] les colonnes de plus de 254 caractères doivent être déclarées comme VARCHAR"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] le nom de colonne ne devrait pas dépasser 6 caractères"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] le nom de colonne devrait avoir au moins 2 caractères"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] le nom de colonne ne devrait contenir que des lettres ou des chiffres"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] le nom de colonne devrait être en majuscules"); //$NON-NLS-1$
        out.println("- [BEST_PRACTICE] définir les colonnes en VARCHAR(255) plutôt que VARCHAR(256)"); //$NON-NLS-1$
        out.println("----------------------------------------"); //$NON-NLS-1$

        out.println("VIOLATIONS:"); //$NON-NLS-1$
        // Percentages use integer division through percent, so 1 violation over 3 tables prints
        // 33%, and zero tables prints 0% instead of dividing by zero.
        out.println("- " + countTablesViolations + " violations au niveau TABLE pour " + countTables + " tables (" + percent(countTablesViolations, countTables) + "%)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        out.println("- " + countColumnsViolations + " violations au niveau COLONNE pour " + countColumns + " colonnes (" + percent(countColumnsViolations, countColumns) + "%)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        out.println("- " + countIndicesViolations + " violations au niveau INDEX pour " + countIndices + " index (" + percent(countIndicesViolations, countIndices) + "%)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        out.println("----------------------------------------"); //$NON-NLS-1$
        out.println("BEST PRACTICES:"); //$NON-NLS-1$
        out.println("- " + countTablesBP + " best practices conseillées au niveau TABLE pour " + countTables + " tables (" + percent(countTablesBP, countTables) + "%)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        out.println("- " + countColumnsBP + " best practices conseillées au niveau COLONNE pour " + countColumns + " colonnes (" + percent(countColumnsBP, countColumns) + "%)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        out.println("- " + countIndicesBP + " best practices conseillées au niveau INDEX pour " + countIndices + " index (" + percent(countIndicesBP, countIndices) + "%)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        out.println("----------------------------------------"); //$NON-NLS-1$
        out.println("- " + countTables + " tables analysées"); //$NON-NLS-1$ //$NON-NLS-2$
        out.println("- " + countTablesWithViolations + " tables (" + percent(countTablesWithViolations, countTables) + "%) ne respectent pas les standards"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Tables that have best-practice findings but no violation are what remains after removing
        // OK tables and tables with violations; for example 10 tables, 5 OK and 3 with violations
        // leave 2 here.
        out.println("- " + (countTables - countTablesOK - countTablesWithViolations) + " tables (" + percent(countTables - countTablesOK - countTablesWithViolations, countTables) + "%) respectent les standards mais pas les best practices"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        out.println("- " + countTablesOK + " tables (" + percent(countTablesOK, countTables) + "%) des tables respectent les standards et les best practices"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Exporte un modèle de base de données sous forme SQL vers un fichier. Renvoie le chemin du fichier de sortie.
     * 
     * @exception JadeJdbcException
     *                si erreur de logique (type inconnu)
     * @exception IOException
     *                si erreur d'IO
     */
    public static String exportSQL(String filename, Map schemaDefinition, String destinationSchema, String type)
            throws JadeJdbcException, IOException {
        // A missing file name fails at once, before the type is checked or any file is touched.
        if (filename == null) {
            throw new NullPointerException("NO FILENAME"); //$NON-NLS-1$
        }

        // The type text is matched case-insensitively: blank or "all" gives TYPE_ALL, "table"
        // gives TYPE_TABLE and "index" gives TYPE_INDEX, so "Index" and "INDEX" both select
        // indices only.
        int exportedType = JadeJdbcMetadataUtil.TYPE_ALL;
        // convertir en code de type
        if (JadeStringUtil.isBlank(type) || type.equalsIgnoreCase("all")) { //$NON-NLS-1$
            exportedType = JadeJdbcMetadataUtil.TYPE_ALL;
        } else if (type.equalsIgnoreCase("table")) { //$NON-NLS-1$
            exportedType = JadeJdbcMetadataUtil.TYPE_TABLE;
        } else if (type.equalsIgnoreCase("index")) { //$NON-NLS-1$
            exportedType = JadeJdbcMetadataUtil.TYPE_INDEX;
        } else {
            // An unknown type is rejected before the file is opened, so an existing file of that
            // name is left unchanged.
            throw new JadeJdbcException("Type should be ALL, TABLE or INDEX"); //$NON-NLS-1$
        }

        File sqlFile = new File(filename);
        FileOutputStream sqlFileOutputStream = null;
        PrintStream sqlPrintStream = null;
        try {
            // Opening a FileOutputStream on an existing path truncates it, so a call that gets
            // this far replaces the previous content.
            sqlFileOutputStream = new FileOutputStream(sqlFile);
            sqlPrintStream = new PrintStream(sqlFileOutputStream);
            // PrintStream does not throw IOException on writes, so the declared IOException can
            // come from opening or closing the file rather than from writing the SQL.
            writeSQL(sqlPrintStream, schemaDefinition, destinationSchema, exportedType);
        } finally {
            // The PrintStream is closed before the underlying stream it wraps; both are closed
            // even when writeSQL throws.
            if (sqlPrintStream != null) {
                sqlPrintStream.close();
            }
            if (sqlFileOutputStream != null) {
                sqlFileOutputStream.close();
            }
        }
        // The absolute path is returned so a caller that passed a relative name learns where the
        // file was written.
        return sqlFile.getAbsolutePath();
    }

    /**
     * Exporte un modèle de base de données sous forme XML vers un fichier. Renvoie le chemin du fichier de sortie.
     */
    public static String exportXML(String filename, Map schemaDefinition) throws IOException {
        if (filename == null) {
            throw new NullPointerException("NO FILENAME"); //$NON-NLS-1$
        }

        // Same open, write and close sequence as exportSQL, but with no type selection: writeXML
        // always writes every table with its columns, primary key and indices.
        File xmlFile = new File(filename);
        FileOutputStream xmlFileOutputStream = null;
        PrintStream xmlPrintStream = null;
        try {
            xmlFileOutputStream = new FileOutputStream(xmlFile);
            xmlPrintStream = new PrintStream(xmlFileOutputStream);
            writeXML(xmlPrintStream, schemaDefinition);
        } finally {
            if (xmlPrintStream != null) {
                xmlPrintStream.close();
            }
            if (xmlFileOutputStream != null) {
                xmlFileOutputStream.close();
            }
        }
        return xmlFile.getAbsolutePath();
    }

    /**
     * Extrait la définition d'un schéma de base de donnée existant. Les données sont extraites via l'API JDBC avec la
     * connection passée en paramètre, en utilisant le schema donné (peut être null). La définition extraite est stockée
     * sous forme d'objet en mémoire.
     * <p>
     * La map renvoyée contient les deux entrées suivantes:
     * <ul>
     * <li>DB_TABLES: une SortedMapContenant les définitions de tables</li>
     * <li>DB_VIEWS: une SortedMap contenant les définitions des vews</li>
     * </ul>
     * <p>
     * La SortedMap des tables est triée sur le nom de la table. La SortedMap des vues est triée sur le nom de vue.
     * 
     * @exception SQLException
     *                si erreur JDBC ou SQL
     */
    public static Map extractSchemaDefinition(Connection connection, String schema) throws SQLException {
        // The connection is required; it is used but not closed here, so the caller keeps
        // ownership of it.
        if (connection == null) {
            throw new NullPointerException("NO CONNECTION"); //$NON-NLS-1$
        }

        // The result map starts with the tables map; the views map is added only after all tables
        // are processed.
        Map schemaDefinition = new HashMap();
        SortedMap tables = new TreeMap();
        schemaDefinition.put(DB_TABLES, tables);

        //
        // Tables
        //

        DatabaseMetaData meta = connection.getMetaData();
        ResultSet rsTables = null;

        try {
            // Catalog null and pattern "%" request every table name in the given schema; passing
            // null as schema leaves the schema out of the search.
            rsTables = meta.getTables(null, schema, "%", new String[] { "TABLE" }); //$NON-NLS-1$ //$NON-NLS-2$
            while (rsTables.next()) {
                String tableName = rsTables.getString(META_TABLE_NAME);
                // special tables names ?
                if (tableName.startsWith("BIN$")) { //$NON-NLS-1$
                    continue;
                }
                // table OK
                String remarks = rsTables.getString(META_REMARKS);

                // get table's info
                JadeJdbcTableDefinition table = new JadeJdbcTableDefinition();
                // name
                table.setName(tableName);
                // description
                table.setDescription(remarks);
                // Tables are keyed by name in a TreeMap, so iteration follows name order; a second
                // table with the same name replaces the first.
                tables.put(table.getName(), table);

                // Each table name is printed to standard output as progress during extraction.
                System.out.println(table.getName());

                //
                // colonnes de la table
                //

                ResultSet rsColumns = null;
                try {
                    // The table name is passed as the name pattern of getColumns, with "%" to
                    // match every column of that table.
                    rsColumns = meta.getColumns(null, schema, tableName, "%"); //$NON-NLS-1$
                    while (rsColumns.next()) {
                        String columnName = rsColumns.getString(META_COLUMN_NAME);
                        int dataType = rsColumns.getInt(META_DATA_TYPE);
                        int columnSize = rsColumns.getInt(META_COLUMN_SIZE);
                        // JDBC getInt returns 0 when DECIMAL_DIGITS is SQL NULL, which is why the
                        // value is kept only for types that JadeJdbcUtil says carry decimals.
                        int decimalDigits = rsColumns.getInt(META_DECIMAL_DIGITS);
                        int nullable = rsColumns.getInt(META_NULLABLE);
                        // valeur par défaut
                        String columnDef = rsColumns.getString(META_COLUMN_DEF);

                        JadeJdbcColumnDefinition column = new JadeJdbcColumnDefinition();

                        // définition de base
                        column.setName(columnName);
                        // type sql
                        column.setDataType(JadeJdbcUtil.getSqlTypeString(dataType));
                        // taille
                        column.setSize(columnSize);
                        // déc. positions
                        if (JadeJdbcUtil.hasDecimalDigits(dataType)) {
                            // A decimal count of -1 marks "not applicable": writeSQL then prints
                            // DECIMAL(20) instead of DECIMAL(20,0), and writeXML omits the
                            // decimals attribute.
                            column.setDecimalDigits(decimalDigits);
                        } else {
                            // ne rien tenir compte de la donnée
                            column.setDecimalDigits(-1);
                        }
                        // null autorisé
                        if (nullable == 0) {
                            column.setNullable(false);
                        } else {
                            column.setNullable(true);
                        }
                        // valeur par défaut
                        column.setDefaultValue(columnDef);

                        // ajouter la colonne
                        table.getColumns().add(column);
                    }
                } finally {
                    if (rsColumns != null) {
                        try {
                            rsColumns.close();
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(JadeJdbcMetadataUtil.class,
                                    "extractSchemaDefinition(Connection, String)", e);
                        }
                    }
                }

                //
                // index de la table
                //

                ResultSet rsIndices = null;
                try {
                    // Arguments unique=false and approximate=false ask for all indices, unique or
                    // not, with exact statistics.
                    rsIndices = meta.getIndexInfo(null, schema, tableName, false, false);
                    // Rows for one index come in one after another, one row per indexed column, so
                    // the last seen name and index decide whether a row opens a new index or
                    // extends the current one.
                    String lastIndexName = null;
                    JadeJdbcIndexDefinition index = null;
                    while (rsIndices.next()) {
                        boolean nonUnique = rsIndices.getBoolean(META_NON_UNIQUE);
                        String indexName = rsIndices.getString(META_INDEX_NAME);
                        String indexColumnName = rsIndices.getString(META_COLUMN_NAME);
                        // asc ou desc
                        String ascOrDesc = rsIndices.getString(META_ASC_OR_DESC);

                        // ignorer l'index portant le nom de la table
                        if ((indexName != null) && (!indexName.equalsIgnoreCase(table.getName()))) {
                            // nouvel index
                            if ((lastIndexName == null) || (!indexName.equalsIgnoreCase(lastIndexName))) {
                                index = new JadeJdbcIndexDefinition();
                                index.setName(indexName);
                                index.setTableName(table.getName());
                                // Uniqueness is taken from the first row of each index, the row
                                // that creates it.
                                index.setUnique(!nonUnique);
                                // ajouter l'index
                                table.getIndices().add(index);
                                // nouveau last index name
                                lastIndexName = indexName;
                            }

                            // ajouter le champ
                            if ((indexColumnName != null) && (index != null)) {
                                JadeJdbcIndexFieldDefinition field = new JadeJdbcIndexFieldDefinition();
                                field.setColumnName(indexColumnName);
                                field.setAscending(JadeJdbcUtil.isAscending(ascOrDesc));

                                // ajouter le champ à l'index
                                index.getFields().add(field);
                            }
                        }
                    }
                } finally {
                    if (rsIndices != null) {
                        try {
                            rsIndices.close();
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(JadeJdbcMetadataUtil.class,
                                    "extractSchemaDefinition(Connection, String)", e);
                        }
                    }
                }

                //
                // clé primaire
                //

                ResultSet rsPrimaryKey = null;
                try {
                    rsPrimaryKey = meta.getPrimaryKeys(null, schema, tableName);
                    JadeJdbcIndexDefinition primaryKey = new JadeJdbcIndexDefinition();
                    // pour le tri
                    SortedMap columns = new TreeMap();
                    while (rsPrimaryKey.next()) {
                        String pkColumnName = rsPrimaryKey.getString(META_COLUMN_NAME);
                        // position dans la clé, sert au tri
                        short keySeq = rsPrimaryKey.getShort(META_KEY_SEQ);

                        // ajouter le champ à la clé primaire
                        JadeJdbcIndexFieldDefinition field = new JadeJdbcIndexFieldDefinition();
                        field.setColumnName(pkColumnName);
                        columns.put(keySeq, field);
                    }
                    // ajouter les fields à la pk
                    Iterator iter = columns.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        JadeJdbcIndexFieldDefinition field = (JadeJdbcIndexFieldDefinition) entry.getValue();
                        primaryKey.getFields().add(field);
                    }

                    // clé primaire
                    if (primaryKey.getFields().size() > 0) {
                        table.setPrimaryKey(primaryKey);
                    }

                    // The map is local and discarded after this step; clearing it leaves the
                    // fields already moved into the primary key unchanged.
                    columns.clear();
                } finally {
                    if (rsPrimaryKey != null) {
                        try {
                            rsPrimaryKey.close();
                        } catch (Exception e) {
                            // A failure to close the primary key result set is only logged as a
                            // warning, so it does not hide an exception thrown while reading.
                            JadeLogger.warn(JadeJdbcMetadataUtil.class, e);
                        }
                    }
                }
            }
        } finally {
            // The tables result set is closed after every table has been processed, including its
            // columns, indices and primary key, so the nested metadata calls run while it is still
            // open.
            if (rsTables != null) {
                try {
                    rsTables.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeJdbcMetadataUtil.class,
                            "extractSchemaDefinition(Connection, String)", e);
                }
            }
        }

        //
        // Views
        //

        SortedMap views = new TreeMap();
        // The views map is registered before querying, so DB_VIEWS is present in the result even
        // when no view exists.
        schemaDefinition.put(DB_VIEWS, views);

        ResultSet rsViews = null;
        try {
            // Views are read with a second getTables call restricted to type VIEW, using the same
            // metadata object and schema as the tables.
            rsViews = meta.getTables(null, schema, "%", new String[] { "VIEW" }); //$NON-NLS-1$ //$NON-NLS-2$
            while (rsViews.next()) {
                String viewName = rsViews.getString(META_TABLE_NAME);
                String remarks = rsViews.getString(META_REMARKS);

                JadeJdbcViewDefinition view = new JadeJdbcViewDefinition();
                // name
                view.setName(viewName);
                // description
                view.setDescription(remarks);
                views.put(view.getName(), view);

                //
                // références au niveau des colonnes
                //

                ResultSet rsColumns = null;
                try {
                    rsColumns = meta.getColumns(null, schema, viewName, "%"); //$NON-NLS-1$
                    while (rsColumns.next()) {
                        // Each column of the view becomes a reference holding the TABLE_NAME and
                        // COLUMN_NAME reported for that row by getColumns.
                        String columnTableName = rsColumns.getString(META_TABLE_NAME);
                        String columnName = rsColumns.getString(META_COLUMN_NAME);

                        JadeJdbcColumnRefDefinition columnRef = new JadeJdbcColumnRefDefinition();

                        // définition
                        columnRef.setTableName(columnTableName);
                        columnRef.setColumnName(columnName);

                        // ajouter la référence
                        view.getColumnRefs().add(columnRef);
                    }
                } finally {
                    if (rsColumns != null) {
                        try {
                            rsColumns.close();
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(JadeJdbcMetadataUtil.class,
                                    "extractSchemaDefinition(Connection, String)", e);
                        }
                    }
                }

                // Each view is reported on standard output after its column references are
                // collected.
                System.out.println("VIEW " + viewName + " not processed"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } finally {
            if (rsViews != null) {
                try {
                    rsViews.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeJdbcMetadataUtil.class,
                            "extractSchemaDefinition(Connection, String)", e);
                }
            }
        }

        // The returned map always holds both DB_TABLES and DB_VIEWS when no exception is thrown.
        return schemaDefinition;
    }

    /**
     * Extrait la définition d'un schéma de base de donnée existant. Les données sont extraites via l'API JDBC, en
     * utilisant le schéma donné (peut être null). La définition extraite est stockée sous forme d'objet en mémoire.
     * <p>
     * Cette méthode utilise les paramètres de connection, et instancie le driver JDBC dynamiquement.
     * <p>
     * La map renvoyée contient les deux entrées suivantes:
     * <ul>
     * <li>DB_TABLES: une SortedMap contenant les définitions de tables</li>
     * <li>DB_VIEWS: une SortedMap contenant les définitions des vews</li>
     * </ul>
     * <p>
     * La SortedMap des tables est triée sur le nom de la table. La SortedMap des vues est triée sur le nom de vue.
     * 
     * @exception SQLException
     *                si erreur JDBC ou SQL
     * @exception ClassNotFoundException
     *                si le driver JDBC ne peut être chargé
     * @exception IllegalAccessException
     *                si erreur au niveau du driver JDBC
     * @exception InstantiationException
     *                si erreur au niveau du driver JDBC
     */
    public static Map extractSchemaDefinition(String driverClassName, String jdbcUrl, String jdbcUser,
            String jdbcPassword, String schema) throws InstantiationException, IllegalAccessException,
            ClassNotFoundException, SQLException {
        // charger le driver
        Class.forName(driverClassName).newInstance();

        // ouvrir la connection
        Connection connection = DriverManager.getConnection(jdbcUrl, jdbcUser, jdbcPassword);

        // The connection opened here belongs to this method and is closed in the finally block,
        // whether the extraction returns or throws.
        try {
            // extraire
            return extractSchemaDefinition(connection, schema);
        } finally {
            try {
                // A close failure is caught and handed to JadeCodingUtil.catchException, so it is
                // not thrown from the finally block.
                connection.close();
            } catch (Exception e) {
                JadeCodingUtil.catchException(JadeJdbcMetadataUtil.class,
                        "extractSchemaDefinition(String, String, String, String, String)", e);
            }
        }
    }

    /**
     * Charge une schema definition (map) depuis un fichier xml donné en paramètre (filename).
     * 
     * @exception JadeXmlException
     *                si erreur de parsing
     */
    public static Map loadFromXML(String filename) throws JadeXmlException, JadeXmlReaderException {
        // Parsing and building the map happen in two steps: JadeXmlReader turns the file into a
        // DOM document, then parseXML walks it; XML loading fills no views, so DB_VIEWS is always
        // empty here.
        return parseXML(JadeXmlReader.parseFile(filename));
    }

    /**
     * Builds one column from the attributes of a column element; callers reach it only for element
     * nodes named "column".
     */
    private static JadeJdbcColumnDefinition parseColumn(Node node) throws JadeXmlException {
        if (node == null) {
            throw new JadeXmlException("NODE IS NULL"); //$NON-NLS-1$
        }

        // The cast holds because callers pass only ELEMENT_NODE children.
        Element element = (Element) node;

        // The second arguments, -1 for decimals and true for nullable, line up with writeXML,
        // which omits decimals below zero and leaves out nullable for nullable columns.
        JadeJdbcColumnDefinition column = new JadeJdbcColumnDefinition();
        // nom colonne
        column.setName(element.getAttribute(NAME));
        // type
        column.setDataType(element.getAttribute(TYPE));
        // taille
        column.setSize(JadeStringUtil.parseInt(element.getAttribute(SIZE), 0));
        // décimales
        column.setDecimalDigits(JadeStringUtil.parseInt(element.getAttribute(DECIMALS), -1));
        // null
        column.setNullable(JadeStringUtil.parseBoolean(element.getAttribute(NULLABLE), true));
        // valeur par défaut
        String defaultValue = element.getAttribute(DEFAULT);
        // A blank default attribute leaves the column with no default value, so writeSQL prints no
        // DEFAULT clause for it.
        if (!JadeStringUtil.isBlank(defaultValue)) {
            column.setDefaultValue(defaultValue);
        }

        return column;
    }

    /**
     * Reads the children of a columns element, where column elements and a primaryKey element may
     * appear in any order.
     */
    private static void parseColumns(JadeJdbcTableDefinition table, Node node) throws JadeXmlException {
        if (node == null) {
            throw new JadeXmlException("NODE IS NULL"); //$NON-NLS-1$
        }

        // Only element children are used, so whitespace text and comments between elements are
        // skipped.
        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node childNode = childs.item(i);
            if (childNode == null) {
                continue;
            }
            if (childNode.getNodeType() != Node.ELEMENT_NODE) {
                // on ignore les elements comme les commentaires ...
                continue;
            }
            if (childNode.getNodeName().charAt(0) == '#') {
                // on ignore les noeuds texte
                continue;
            }
            String childNodeName = childNode.getNodeName();
            if (childNodeName == null) {
                continue;
            }

            // Element names are matched case-insensitively, so "Column" and "COLUMN" are both read
            // as columns; other element names are ignored.
            if (childNodeName.equalsIgnoreCase(COLUMN)) {
                table.getColumns().add(parseColumn(childNode));
            } else if (childNodeName.equalsIgnoreCase(PRIMARYKEY)) {
                // The primary key is parsed like an index, so its columns can carry an order
                // attribute; if several primaryKey elements appear, the last one is kept.
                table.setPrimaryKey(parseIndex(table.getName(), childNode));
            }
        }
    }

    /**
     * Builds an index, or a primary key, from an element whose column children list the indexed
     * columns in document order.
     */
    private static JadeJdbcIndexDefinition parseIndex(String tableName, Node node) throws JadeXmlException {
        if (node == null) {
            throw new JadeXmlException("NODE IS NULL"); //$NON-NLS-1$
        }

        Element element = (Element) node;

        JadeJdbcIndexDefinition index = new JadeJdbcIndexDefinition();
        // table name
        index.setTableName(tableName);
        // nom colonne
        index.setName(element.getAttribute(NAME));
        // unique
        index.setUnique(JadeStringUtil.parseBoolean(element.getAttribute(UNIQUE), false));

        // The order of column children is kept as the order of the index fields, which writeSQL
        // later prints in the same order.
        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node childNode = childs.item(i);
            if (childNode == null) {
                continue;
            }
            if (childNode.getNodeType() != Node.ELEMENT_NODE) {
                // on ignore les elements comme les commentaires ...
                continue;
            }
            if (childNode.getNodeName().charAt(0) == '#') {
                // on ignore les noeuds texte
                continue;
            }
            String childNodeName = childNode.getNodeName();
            // Only children named "column", ignoring case, become fields; any other element is
            // ignored.
            if ((childNodeName != null) && (childNodeName.equalsIgnoreCase(COLUMN))) {
                // get field
                Element childElement = (Element) childNode;

                JadeJdbcIndexFieldDefinition field = new JadeJdbcIndexFieldDefinition();

                // nom colonne
                field.setColumnName(childElement.getAttribute(NAME));
                // Only "desc", ignoring case, gives a descending field; any other value, including
                // a missing order attribute, gives ascending, matching primary key columns that
                // writeXML writes without an order.
                String order = childElement.getAttribute(ORDER);
                if ((order != null) && order.equalsIgnoreCase(DESC)) {
                    field.setAscending(false);
                } else {
                    // si inconnu, on fera comme si c'était ASC
                    field.setAscending(true);
                }

                // add field to index
                index.getFields().add(field);
            }
        }

        return index;
    }

    /**
     * Adds one index per "index" child of an indices element, each tied to the table name passed
     * on to parseIndex.
     */
    private static void parseIndices(JadeJdbcTableDefinition table, Node node) throws JadeXmlException {
        if (node == null) {
            throw new JadeXmlException("NODE IS NULL"); //$NON-NLS-1$
        }

        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node childNode = childs.item(i);
            if (childNode == null) {
                continue;
            }
            if (childNode.getNodeType() != Node.ELEMENT_NODE) {
                // on ignore les elements comme les commentaires ...
                continue;
            }
            if (childNode.getNodeName().charAt(0) == '#') {
                // on ignore les noeuds texte
                continue;
            }
            String childNodeName = childNode.getNodeName();
            // Indices are appended in document order, so the SQL export writes them in that order.
            if ((childNodeName != null) && (childNodeName.equalsIgnoreCase(INDEX))) {
                table.getIndices().add(parseIndex(table.getName(), childNode));
            }
        }
    }

    /**
     * Builds a table from a table element: name and optional description from attributes, then
     * columns and indices from the columns and indices children.
     */
    private static JadeJdbcTableDefinition parseTableDefinition(Node node) throws JadeXmlException {
        if (node == null) {
            throw new JadeXmlException("NODE IS NULL"); //$NON-NLS-1$
        }

        // The cast holds because parseXML passes only ELEMENT_NODE children.
        Element element = (Element) node;

        JadeJdbcTableDefinition table = new JadeJdbcTableDefinition();
        // name
        table.setName(element.getAttribute(NAME));
        // description
        String tableDescription = element.getAttribute(REMARKS);
        // A blank description is not stored, so writeXML later omits the attribute for that table.
        if (!JadeStringUtil.isBlank(tableDescription)) {
            table.setDescription(tableDescription);
        }

        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node childNode = childs.item(i);
            if (childNode == null) {
                continue;
            }
            if (childNode.getNodeType() != Node.ELEMENT_NODE) {
                // on ignore les elements comme les commentaires ...
                continue;
            }
            if (childNode.getNodeName().charAt(0) == '#') {
                // on ignore les noeuds texte
                continue;
            }
            String childNodeName = childNode.getNodeName();
            if (childNodeName == null) {
                continue;
            }

            // The primary key is not a direct child of the table element; it is read inside the
            // columns element by parseColumns.
            if (childNodeName.equalsIgnoreCase(COLUMNS)) {
                parseColumns(table, childNode);
            } else if (childNodeName.equalsIgnoreCase(INDICES)) {
                parseIndices(table, childNode);
            }
        }

        return table;
    }

    /**
     * Builds the same two-entry map as extractSchemaDefinition; only tables are filled and the
     * views map stays empty.
     */
    private static Map parseXML(Document document) throws JadeXmlException {
        Map schemaDefinition = new HashMap();
        SortedMap tables = new TreeMap();
        schemaDefinition.put(DB_TABLES, tables);
        SortedMap views = new TreeMap();
        schemaDefinition.put(DB_VIEWS, views);

        // The document's direct children are the root element plus any top-level comments or
        // processing instructions, which the switch ignores.
        NodeList childs = document.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node node = childs.item(i);
            if (node == null) {
                continue;
            }
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE: {
                    String nodeName = node.getNodeName();
                    if (nodeName == null) {
                        break;
                    }
                    // The root must be named "schema", ignoring case; any other root element stops
                    // parsing with a JadeXmlException.
                    if (nodeName.equalsIgnoreCase(SCHEMA)) {
                        // schema
                        for (int j = 0; j < node.getChildNodes().getLength(); j++) {
                            Node childNode = node.getChildNodes().item(j);
                            if ((childNode != null) && (childNode.getNodeType() == Node.ELEMENT_NODE)) {
                                String childNodeName = childNode.getNodeName();
                                // Table elements are matched with equals, so unlike other element
                                // names here the case must be exactly "table"; other children of
                                // the root are ignored.
                                if ((childNodeName != null) && (childNodeName.equals(TABLE))) {
                                    JadeJdbcTableDefinition table = parseTableDefinition(childNode);
                                    if (table != null) {
                                        // Tables go into a TreeMap keyed by name, so a later table
                                        // with the same name replaces an earlier one.
                                        tables.put(table.getName(), table);
                                    }
                                }
                            }
                        }
                    } else {
                        // problem
                        throw new JadeXmlException("Unexpected root node: " + nodeName); //$NON-NLS-1$
                    }
                }
                    // The break ends the element case; the grouped labels below fall through to
                    // default and are ignored.
                    break;
                case Node.TEXT_NODE: // fall through
                case Node.CDATA_SECTION_NODE: // fall through
                case Node.PROCESSING_INSTRUCTION_NODE: // fall through
                case Node.COMMENT_NODE: // fall through

                default:
                    break; // ignorer ces éléments
            }
        }

        return schemaDefinition;
    }

    /**
     * Ecrit le schéma en SQL standard dans le stream donné. Les données sont extraites de l'objet donné en paramètre. Le
     * destinationSchema est utilisé comme préfixe pour les noms de tables et d'index (aucun préfixe si null). Le type
     * détermine si on exporte les tables, les index ou tout les deux.
     * <p>
     * Le trigger 'VIEWS' n'est pas encore pris en compte.
     */
    public static void writeSQL(PrintStream sqlOut, Map schemaDefinition, String destinationSchema, int type) {
        // Tables are written in the iteration order of the given map, which is name order when the
        // map comes from this class.
        Map tables = (Map) schemaDefinition.get(DB_TABLES);

        Iterator iter = tables.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            JadeJdbcTableDefinition table = (JadeJdbcTableDefinition) entry.getValue();

            // With TYPE_INDEX alone this block is skipped, so only CREATE INDEX statements are
            // written.
            if ((type & JadeJdbcMetadataUtil.TYPE_TABLE) != 0) {
                /*-
                    CREATE TABLE CPTEST.TEST( 
                        TESIDTEST NUMERIC(20,0) NOT NULL, 
                        TESCOLTES VARCHAR(10), 
                        PRIMARY KEY(TESIDTEST) 
                    ); 
                 */
                sqlOut.print("CREATE TABLE " + (destinationSchema != null ? destinationSchema + '.' : "")); //$NON-NLS-1$ //$NON-NLS-2$

                // A table name that JadeJdbcUtil reports as an SQL keyword is wrapped in double
                // quotes; the schema prefix before it is never quoted.
                boolean tableNameIsSqlKeyword = JadeJdbcUtil.isSqlKeyword(table.getName());
                if (tableNameIsSqlKeyword) {
                    sqlOut.print('\"');
                }
                sqlOut.print(table.getName());
                if (tableNameIsSqlKeyword) {
                    sqlOut.print('\"');
                }
                // The parenthesis stays on the CREATE TABLE line and each column starts on its own
                // line indented by two spaces.
                sqlOut.print('(');

                boolean firstColumn = true;
                Iterator columnIterator = table.getColumns().iterator();
                while (columnIterator.hasNext()) {
                    JadeJdbcColumnDefinition column = (JadeJdbcColumnDefinition) columnIterator.next();

                    // The comma is printed before every column except the first, so no trailing
                    // comma is left before the primary key or closing parenthesis.
                    if (!firstColumn) {
                        sqlOut.print(',');
                    }
                    firstColumn = false;

                    sqlOut.println();
                    sqlOut.print("  "); //$NON-NLS-1$
                    boolean columnNamesSqlKeyword = JadeJdbcUtil.isSqlKeyword(column.getName());
                    if (columnNamesSqlKeyword) {
                        sqlOut.print('"');
                    }
                    sqlOut.print(column.getName());
                    if (columnNamesSqlKeyword) {
                        sqlOut.print('"');
                    }
                    sqlOut.print(' '); // separator

                    // DECIMAL and NUMERIC print size and decimals: size 20 with 0 decimals gives
                    // DECIMAL(20,0), while decimals of -1 give DECIMAL(20); the type keeps the
                    // case stored in the column.
                    if (column.getDataType().equalsIgnoreCase(JadeJdbcMetadataUtil.DECIMAL)) {
                        sqlOut.print(column.getDataType()
                                + '('
                                + column.getSize()
                                + ((column.getDecimalDigits() < 0) ? "" : ("," + column.getDecimalDigits())) + ')'); //$NON-NLS-1$ //$NON-NLS-2$
                    } else if (column.getDataType().equalsIgnoreCase(JadeJdbcMetadataUtil.NUMERIC)) {
                        sqlOut.print(column.getDataType()
                                + '('
                                + column.getSize()
                                + ((column.getDecimalDigits() < 0) ? "" : ("," + column.getDecimalDigits())) + ')'); //$NON-NLS-1$ //$NON-NLS-2$
                    } else if (column.getDataType().equalsIgnoreCase(JadeJdbcMetadataUtil.INTEGER)) {
                        // Integer, floating and date-time types are printed without a size.
                        sqlOut.print(column.getDataType());
                    } else if (column.getDataType().equalsIgnoreCase(JadeJdbcMetadataUtil.BIGINT)) {
                        sqlOut.print(column.getDataType());
                    } else if (column.getDataType().equalsIgnoreCase(JadeJdbcMetadataUtil.FLOAT)) {
                        sqlOut.print(column.getDataType());
                    } else if (column.getDataType().equalsIgnoreCase(JadeJdbcMetadataUtil.REAL)) {
                        sqlOut.print(column.getDataType());
                    } else if (column.getDataType().equalsIgnoreCase(JadeJdbcMetadataUtil.TIME)) {
                        sqlOut.print(column.getDataType());
                    } else if (column.getDataType().equalsIgnoreCase(JadeJdbcMetadataUtil.DATE)) {
                        sqlOut.print(column.getDataType());
                    } else if (column.getDataType().equalsIgnoreCase(JadeJdbcMetadataUtil.TIMESTAMP)) {
                        sqlOut.print(column.getDataType());
                    } else if (column.getDataType().equalsIgnoreCase(JadeJdbcMetadataUtil.CHAR)) {
                        // transtyper les chars de plus de 128 caractères en VARCHAR
                        if (column.getSize() > 128) {
                            // A CHAR wider than 128 is written as VARCHAR with the same size: CHAR
                            // of size 200 gives VARCHAR(200), while size 10 stays CHAR(10).
                            sqlOut.print(JadeJdbcMetadataUtil.VARCHAR.toUpperCase() + '(' + column.getSize() + ')');
                        } else {
                            sqlOut.print(column.getDataType() + '(' + column.getSize() + ')');
                        }
                    } else if (column.getDataType().equalsIgnoreCase(JadeJdbcMetadataUtil.VARCHAR)) {
                        sqlOut.print(column.getDataType() + '(' + column.getSize() + ')');
                    } else if (column.getDataType().equalsIgnoreCase(JadeJdbcMetadataUtil.BLOB)) {
                        // A type that matches none of the branches adds no type text, and the line
                        // goes straight on to the constraints.
                        sqlOut.print(column.getDataType() + '(' + column.getSize() + ')');
                    }

                    // NOT NULL and DEFAULT follow the type; the default value is printed as
                    // stored, without quoting, so it must already be a valid SQL literal.
                    sqlOut.print(column.isNullable() ? "" : " NOT NULL"); //$NON-NLS-1$ //$NON-NLS-2$
                    sqlOut.print(column.getDefaultValue() != null ? (" DEFAULT " + column.getDefaultValue()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
                }

                // pk ?
                if (table.getPrimaryKey() != null) {
                    // ,
                    sqlOut.print(',');
                    // \n
                    sqlOut.println();
                    // The primary key is added as a last element of the table definition after a
                    // comma; its column names are printed without keyword quoting.
                    sqlOut.print(" PRIMARY KEY ("); //$NON-NLS-1$
                    // trailer
                    boolean firstField = true;
                    Iterator fieldsIterator = table.getPrimaryKey().getFields().iterator();
                    while (fieldsIterator.hasNext()) {
                        JadeJdbcIndexFieldDefinition field = (JadeJdbcIndexFieldDefinition) fieldsIterator.next();
                        // A descending primary key field gets " DESC" after its name, and fields
                        // after the first are separated by ", ".
                        sqlOut.print((firstField ? "" : ", ") + field.getColumnName() //$NON-NLS-1$ //$NON-NLS-2$
                                + (field.isAscending() ? "" : " DESC")); //$NON-NLS-1$ //$NON-NLS-2$
                        firstField = false;
                    }
                    sqlOut.print(')');
                }

                // fin de la définition, type sql standard
                sqlOut.println(");"); //$NON-NLS-1$
            }

            // Indices are written after their table's CREATE TABLE, so with TYPE_ALL each table is
            // followed by its own indices.
            if ((type & JadeJdbcMetadataUtil.TYPE_INDEX) != 0) {
                // index
                Iterator indicesIterator = table.getIndices().iterator();
                while (indicesIterator.hasNext()) {
                    JadeJdbcIndexDefinition index = (JadeJdbcIndexDefinition) indicesIterator.next();

                    /*-
                        CREATE INDEX CPTEST.TEST00 ON CPTEST.TEST (APRANODOSS);
                     */
                    sqlOut.print("CREATE " + (index.isUnique() ? "UNIQUE " : "") + "INDEX " + (destinationSchema != null ? destinationSchema + '.' : "")); //$NON-NLS-1$ //$NON-NLS-2$

                    // Index names, table names and index column names each get the same keyword
                    // quoting as table names.
                    boolean indexNameIsSqlKeyword = JadeJdbcUtil.isSqlKeyword(index.getName());
                    if (indexNameIsSqlKeyword) {
                        sqlOut.print('\"');
                    }
                    sqlOut.print(index.getName());
                    if (indexNameIsSqlKeyword) {
                        sqlOut.print('\"');
                    }
                    // The schema prefix is repeated before the table name, so index and table land
                    // in the same destination schema.
                    sqlOut.print(" ON " + (destinationSchema != null ? destinationSchema + '.' : "")); //$NON-NLS-1$ //$NON-NLS-2$

                    boolean tableNameIsSqlKeyword = JadeJdbcUtil.isSqlKeyword(index.getTableName());
                    if (tableNameIsSqlKeyword) {
                        sqlOut.print('\"');
                    }
                    sqlOut.print(index.getTableName());
                    if (tableNameIsSqlKeyword) {
                        sqlOut.print('\"');
                    }
                    sqlOut.print(" ("); //$NON-NLS-1$
                    // trailer
                    boolean firstField = true;
                    Iterator fieldsIterator = index.getFields().iterator();
                    while (fieldsIterator.hasNext()) {
                        JadeJdbcIndexFieldDefinition field = (JadeJdbcIndexFieldDefinition) fieldsIterator.next();
                        sqlOut.print((firstField ? "" : ", ")); //$NON-NLS-1$ //$NON-NLS-2$

                        boolean columnNameIsSqlKeyword = JadeJdbcUtil.isSqlKeyword(field.getColumnName());
                        if (columnNameIsSqlKeyword) {
                            sqlOut.print('\"');
                        }
                        sqlOut.print(field.getColumnName());
                        if (columnNameIsSqlKeyword) {
                            sqlOut.print('\"');
                        }

                        // Only descending fields are marked; ascending is the SQL default and is
                        // left out.
                        sqlOut.print(field.isAscending() ? "" : " DESC"); //$NON-NLS-1$ //$NON-NLS-2$
                        firstField = false;
                    }

                    // fin de la définition, type sql standard
                    sqlOut.println(");"); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Ecrit le schéma en XML dans le stream donné. Les données sont extraites de l'objet donné en paramètre.
     * <p>
     * Le trigger 'VIEWS' n'est pas encore pris en compte.
     */
    public static void writeXML(PrintStream xmlOut, Map schemaDefinition) {
        // Like writeSQL, only the tables map is read; views are not written.
        Map tables = (Map) schemaDefinition.get(DB_TABLES);

        // The declaration is written as fixed text, whatever encoding the PrintStream uses.
        xmlOut.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"); //$NON-NLS-1$
        // The schema root is opened here and closed after the last table, and each table is nested
        // inside it as in the sample below.
        xmlOut.println(JadeXmlUtil.node(JadeJdbcMetadataUtil.SCHEMA));

        Iterator iter = tables.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            JadeJdbcTableDefinition table = (JadeJdbcTableDefinition) entry.getValue();

            // <table>
            /*-
                <table name="TEST"> 
                    <columns> 
                        <column name="TESIDTEST" type="NUMERIC" size="20" decimals="0" nullable="no" /> 
                        <column name="TESCOLTES" type="VARCHAR" size="10" /> 
                    </columns> 
                    <primaryKey> 
                        <column name="TESIDTEST" /> 
                    </primaryKey> 
                    <indices> 
                        <index name="TEST01" unique="no"> 
                            <column name="TESCOLTES" order="asc" /> 
                        </index> 
                    </indices> 
                </table> 
             */
            xmlOut.print(JadeJdbcMetadataUtil.TAB + JadeXmlUtil.openNode(JadeJdbcMetadataUtil.TABLE));
            // The name is always written, and the description only when present, so
            // parseTableDefinition reads it back as absent.
            xmlOut.print(JadeXmlUtil.attribute(JadeJdbcMetadataUtil.NAME, table.getName()));
            if (table.getDescription() != null) {
                xmlOut.print(JadeXmlUtil.attribute(JadeJdbcMetadataUtil.REMARKS, table.getDescription()));
            }
            // close() ends the opening tag of an element with children, while closeNode() ends an
            // empty element such as a column, going by the sample layout.
            xmlOut.println(JadeXmlUtil.close());
            // <columns>
            xmlOut.println(JadeJdbcMetadataUtil.TAB + JadeJdbcMetadataUtil.TAB
                    + JadeXmlUtil.node(JadeJdbcMetadataUtil.COLUMNS));
            // colonnes
            Iterator columnIterator = table.getColumns().iterator();
            while (columnIterator.hasNext()) {
                JadeJdbcColumnDefinition column = (JadeJdbcColumnDefinition) columnIterator.next();
                xmlOut.print(JadeJdbcMetadataUtil.TAB + JadeJdbcMetadataUtil.TAB + JadeJdbcMetadataUtil.TAB
                        + JadeXmlUtil.openNode(JadeJdbcMetadataUtil.COLUMN));
                xmlOut.print(JadeXmlUtil.attribute(JadeJdbcMetadataUtil.NAME, column.getName()));
                xmlOut.print(JadeXmlUtil.attribute(JadeJdbcMetadataUtil.TYPE, column.getDataType()));
                xmlOut.print(JadeXmlUtil.attribute(JadeJdbcMetadataUtil.SIZE, column.getSize()));
                // Decimals below zero mean "not applicable" and are left out; parseColumn reads a
                // missing attribute back as -1.
                if (column.getDecimalDigits() >= 0) {
                    xmlOut.print(JadeXmlUtil.attribute(JadeJdbcMetadataUtil.DECIMALS, column.getDecimalDigits()));
                }
                // The attribute is written only for non-nullable columns, so it appears only as
                // "no"; a missing attribute is read back as nullable by parseColumn.
                if (!column.isNullable()) { // attribut absent si nullable
                    xmlOut.print(JadeXmlUtil.attribute(JadeJdbcMetadataUtil.NULLABLE, column.isNullable() ? JadeJdbcMetadataUtil.YES
                            : JadeJdbcMetadataUtil.NO));
                }
                // A null default value is left out, while parseColumn also drops a blank one when
                // reading it back.
                if (column.getDefaultValue() != null) {
                    xmlOut.print(JadeXmlUtil.attribute(JadeJdbcMetadataUtil.DEFAULT, column.getDefaultValue()));
                }
                xmlOut.println(JadeXmlUtil.closeNode());
            }
            // </columns>
            xmlOut.println(JadeJdbcMetadataUtil.TAB + JadeJdbcMetadataUtil.TAB
                    + JadeXmlUtil.closeNode(JadeJdbcMetadataUtil.COLUMNS));
            // <primaryKey>
            if (table.getPrimaryKey() != null) {
                // The primaryKey element is written only when the table has one, and its column
                // entries carry no order attribute, which parseIndex reads as ascending.
                xmlOut.println(JadeJdbcMetadataUtil.TAB + JadeJdbcMetadataUtil.TAB
                        + JadeXmlUtil.node(JadeJdbcMetadataUtil.PRIMARYKEY));
                Iterator fieldsIterator = table.getPrimaryKey().getFields().iterator();
                while (fieldsIterator.hasNext()) {
                    JadeJdbcIndexFieldDefinition field = (JadeJdbcIndexFieldDefinition) fieldsIterator.next();
                    xmlOut.print(JadeJdbcMetadataUtil.TAB + JadeJdbcMetadataUtil.TAB + JadeJdbcMetadataUtil.TAB
                            + JadeXmlUtil.openNode(JadeJdbcMetadataUtil.COLUMN));
                    xmlOut.print(JadeXmlUtil.attribute(JadeJdbcMetadataUtil.NAME, field.getColumnName()));
                    xmlOut.println(JadeXmlUtil.closeNode());
                }
                // </primaryKey>
                xmlOut.println(JadeJdbcMetadataUtil.TAB + JadeJdbcMetadataUtil.TAB
                        + JadeXmlUtil.closeNode(JadeJdbcMetadataUtil.PRIMARYKEY));
            }
            // <indices>
            xmlOut.println(JadeJdbcMetadataUtil.TAB + JadeJdbcMetadataUtil.TAB
                    + JadeXmlUtil.node(JadeJdbcMetadataUtil.INDICES));
            // index
            Iterator indicesIterator = table.getIndices().iterator();
            while (indicesIterator.hasNext()) {
                JadeJdbcIndexDefinition index = (JadeJdbcIndexDefinition) indicesIterator.next();
                xmlOut.print(JadeJdbcMetadataUtil.TAB + JadeJdbcMetadataUtil.TAB + JadeJdbcMetadataUtil.TAB
                        + JadeXmlUtil.openNode(JadeJdbcMetadataUtil.INDEX));
                xmlOut.print(JadeXmlUtil.attribute(JadeJdbcMetadataUtil.NAME, index.getName()));
                // Index uniqueness is written as yes or no, the form parseIndex reads back with
                // parseBoolean.
                xmlOut.print(JadeXmlUtil.attribute(JadeJdbcMetadataUtil.UNIQUE, index.isUnique() ? JadeJdbcMetadataUtil.YES
                        : JadeJdbcMetadataUtil.NO));
                xmlOut.println(JadeXmlUtil.close());
                // champs
                Iterator fieldsIterator = index.getFields().iterator();
                while (fieldsIterator.hasNext()) {
                    JadeJdbcIndexFieldDefinition field = (JadeJdbcIndexFieldDefinition) fieldsIterator.next();
                    xmlOut.print(JadeJdbcMetadataUtil.TAB + JadeJdbcMetadataUtil.TAB + JadeJdbcMetadataUtil.TAB
                            + JadeJdbcMetadataUtil.TAB + JadeXmlUtil.openNode(JadeJdbcMetadataUtil.COLUMN));
                    xmlOut.print(JadeXmlUtil.attribute(JadeJdbcMetadataUtil.NAME, field.getColumnName()));
                    // Each index field records its order as asc or desc; parseIndex treats only
                    // desc as descending.
                    xmlOut.print(JadeXmlUtil.attribute(JadeJdbcMetadataUtil.ORDER, field.isAscending() ? JadeJdbcMetadataUtil.ASC
                            : JadeJdbcMetadataUtil.DESC));
                    xmlOut.println(JadeXmlUtil.closeNode());
                }
                // </index>
                xmlOut.println(JadeJdbcMetadataUtil.TAB + JadeJdbcMetadataUtil.TAB + JadeJdbcMetadataUtil.TAB
                        + JadeXmlUtil.closeNode(JadeJdbcMetadataUtil.INDEX));
            }
            // </indices>
            xmlOut.println(JadeJdbcMetadataUtil.TAB + JadeJdbcMetadataUtil.TAB
                    + JadeXmlUtil.closeNode(JadeJdbcMetadataUtil.INDICES));
            // </table>
            xmlOut.println(JadeJdbcMetadataUtil.TAB + JadeXmlUtil.closeNode(JadeJdbcMetadataUtil.TABLE));
        }

        // </schema>
        xmlOut.println(JadeXmlUtil.closeNode(JadeJdbcMetadataUtil.SCHEMA));
    }

    /**
     * Integer percentage rounded down: percent(2, 3) is 200 / 3 = 66; a zero total returns 0
     * instead of throwing ArithmeticException.
     */
    private static int percent(int count, int total) {
        return total == 0 ? 0 : count * 100 / total;
    }

    /**
     * The private constructor keeps the class from being instantiated; every method and field here
     * is static.
     */
    private JadeJdbcMetadataUtil() {
        super();
    }

}
