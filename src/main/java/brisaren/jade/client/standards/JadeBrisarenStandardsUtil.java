/*
 * Checks JDBC column, index and table definitions against naming and typing rules, returning null
 * when a definition passes or a message for the first rule it fails. Each kind of definition has
 * two checks: a standards check that reports nulls with the ERROR prefix and hard rule breaks with
 * VIOLATION, and a best-practice check that returns null on a null argument and reports with
 * BEST_PRACTISE. Rules are tested in a fixed order and each method returns on the first hit, so a
 * call reports at most one problem. Both table checks look up primary-key fields among the table's
 * columns by name, ignoring case.
 */
package brisaren.jade.client.standards;

import brisaren.jade.client.jdbc.JadeJdbcColumnDefinition;
import brisaren.jade.client.jdbc.JadeJdbcIndexDefinition;
import brisaren.jade.client.jdbc.JadeJdbcIndexFieldDefinition;
import brisaren.jade.client.jdbc.JadeJdbcTableDefinition;
import brisaren.jade.client.jdbc.JadeJdbcUtil;
import brisaren.jade.client.util.JadeStringUtil;

import java.util.Iterator;

/**
 * La class JadeBrisarenStandardsUtil centralise les différents contrôles basés sur les standards de développement.
 */
public final class JadeBrisarenStandardsUtil {
    private static final String BEST_PRACTISE = "BEST_PRACTISE - ";
    private static final String ERROR = "ERROR: ";
    public static final String SUBSET_ACCENT_LOWER = "àâäãéèêëìîïòôöùûüÿ";
    /**
     * Built from the lowercase set with toUpperCase, so both sets stay in step if the lowercase
     * list changes.
     */
    public static final String SUBSET_ACCENT_UPPER = "àâäãéèêëìîïòôöùûüÿ".toUpperCase();
    public static final String SUBSET_DIGITS = "1234567890";
    public static final String SUBSET_LETTERS_LOWER = "abcdefghijklmnopqrstuvwxyz";
    public static final String SUBSET_LETTERS_UPPER = "abcdefghijklmnopqrstuvwxyz".toUpperCase();
    private static final String VIOLATION = "VIOLATION - ";

    /**
     * Cette méthode vérifie si la colonne est conforme aux standards.
     * 
     * @param column
     *            JadeJdbcColumnDefinition - Colonne à vérifier.
     * @return null si conforme, sinon une chaine décrivant l'anomalie.
     */
    public static String checkSQLColumn(JadeJdbcColumnDefinition column) {
        // A null column is an error here, whereas checkSQLColumnBP quietly accepts it and returns
        // null.
        if (column == null) {
            return ERROR + "la colonne est NULL";
        }

        if (column.getName() == null) {
            return ERROR + "le nom de colonne est NULL";
        }

        // Runs before the type rules, so a keyword-named column is reported as a keyword problem
        // even if its type would also break a rule.
        if (JadeJdbcUtil.isSqlKeyword(column.getName())) {
            return VIOLATION + "le nom de colonne ne doit pas être un mot réservé SQL";
        }

        // By Java precedence the test reads (not CHAR and not VARCHAR) or size not 24: CHAR(24)
        // and VARCHAR(24) pass, while CHAR(20) or DECIMAL(24) are reported.
        if (column.getName().equalsIgnoreCase("PSPY")) {
            if (!(column.getDataType().equalsIgnoreCase("CHAR"))
                    && !(column.getDataType().equalsIgnoreCase("VARCHAR")) || !(column.getSize() == 24)) {
                return VIOLATION + "le champ PSPY doit être définit en CHAR(24) ou VARCHAR(24)";
            }
        }

        // The limit is inclusive: CHAR(254) passes, CHAR(255) is reported.
        if (column.getDataType().equalsIgnoreCase("CHAR")) {
            if (column.getSize() > 254) {
                return VIOLATION + "les colonnes de plus de 254 caractères doivent être déclarées comme VARCHAR";
            }
        }

        return null;
    }

    /**
     * Cette méthode vérifie si la colonne est conforme aux bonnes pratiques.
     * 
     * @param column
     *            JadeJdbcColumnDefinition - Colonne à vérifier.
     * @return null si conforme, sinon une chaine décrivant l'anomalie.
     */
    public static String checkSQLColumnBP(JadeJdbcColumnDefinition column) {
        if (column == null) {
            return null;
        }

        if (column.getName() == null) {
            return null;
        }

        // Names of 9 or more characters are reported; together with the next rule, lengths 2 to 8
        // pass.
        if (column.getName().length() > 8) {
            return BEST_PRACTISE + "le nom de colonne ne devrait pas dépasser 6 caractères";
        }

        if (column.getName().length() < 2) {
            return BEST_PRACTISE + "le nom de colonne devrait avoir au moins 2 caractères";
        }

        // A non-negative result means some character of the name lies outside the lowercase
        // letters and digits handed in, so names with underscores or accents are reported here.
        if (JadeStringUtil.indexOfAnyBut(column.getName(), SUBSET_LETTERS_LOWER + SUBSET_DIGITS, true) >= 0) {
            return BEST_PRACTISE + "le nom de colonne ne devrait contenir que des lettres ou des chiffres";
        }

        // Case is checked on its own after the character set: "Ab12" fails here, while digits are
        // unchanged by toUpperCase and never trigger it.
        if (!column.getName().equals(column.getName().toUpperCase())) {
            return BEST_PRACTISE + "le nom de colonne devrait être en majuscules";
        }

        // Only the exact size 256 is flagged; VARCHAR(255) or VARCHAR(300) pass this rule.
        if (column.getDataType().equalsIgnoreCase("VARCHAR")) {
            if (column.getSize() == 256) {
                return BEST_PRACTISE + "définir les colonnes en VARCHAR(255) plutôt que VARCHAR(256)";
            }
        }

        return null;
    }

    /**
     * Cette méthode vérifie si l'index est conforme aux standards.
     * 
     * @param index
     *            JadeJdbcIndexDefinition - Index à vérifier.
     * @return null si conforme, sinon une chaine décrivant l'anomalie.
     */
    public static String checkSQLIndex(JadeJdbcIndexDefinition index) {
        if (index == null) {
            return ERROR + "l'index est NULL";
        }

        if (index.getName() == null) {
            return ERROR + "le nom d'index est NULL";
        }

        // The standards check for an index covers only null values and SQL keywords; naming style
        // is left to checkSQLIndexBP.
        if (JadeJdbcUtil.isSqlKeyword(index.getName())) {
            return VIOLATION + "le nom d'index ne doit pas être un mot réservé SQL";
        }

        return null;
    }

    /**
     * Cette méthode vérifie si l'index est conforme aux bonnes pratiques.
     * 
     * @param index
     *            JadeJdbcIndexDefinition - Index à vérifier.
     * @return null si conforme, sinon une chaine décrivant l'anomalie.
     */
    public static String checkSQLIndexBP(JadeJdbcIndexDefinition index) {
        if (index == null) {
            return null;
        }

        // Unlike checkSQLColumnBP there is no guard for a null name, so the index name must be set
        // before this call.
        if (index.getName().length() > 8) {
            return BEST_PRACTISE + "le nom d'index ne devrait pas dépasser 8 caractères";
        }

        if (index.getName().length() < 2) {
            return BEST_PRACTISE + "le nom d'index devrait avoir au moins 2 caractères";
        }

        if (JadeStringUtil.indexOfAnyBut(index.getName(), SUBSET_LETTERS_LOWER + SUBSET_DIGITS, true) >= 0) {
            return BEST_PRACTISE + "le nom d'index ne devrait contenir que des lettres ou des chiffres";
        }

        if (!index.getName().equals(index.getName().toUpperCase())) {
            return BEST_PRACTISE + "le nom d'index devrait être en majuscules";
        }

        // The two-character substring cannot go out of range because the length rule above has
        // already rejected names shorter than 2: "AB12" passes, "1ABC" is reported.
        if ((JadeStringUtil.indexOfAnyBut(index.getName().substring(0, 2), SUBSET_LETTERS_LOWER, true) >= 0)) {
            return BEST_PRACTISE + "le nom d'index devrait commencer par deux lettres";
        }

        return null;
    }

    /**
     * Cette méthode vérifie si la table est conforme aux standards.
     * 
     * @param table
     *            JadeJdbcTableDefinition - Table à vérifier.
     * @return null si conforme, sinon une chaine décrivant l'anomalie.
     */
    public static String checkSQLTable(JadeJdbcTableDefinition table) {
        if (table == null) {
            return ERROR + "la table est NULL";
        }

        if (table.getName() == null) {
            return ERROR + "le nom de table est NULL";
        }

        if (JadeJdbcUtil.isSqlKeyword(table.getName())) {
            return VIOLATION + "le nom de table ne doit pas être un mot réservé SQL";
        }

        // Each primary-key field is compared with every column by name ignoring case; key fields
        // naming no column are skipped, and the first nullable match ends the check. The message
        // embeds the column object itself, so its wording follows that object's toString.
        if (table.getPrimaryKey() != null) {
            for (Iterator iter = table.getPrimaryKey().getFields().iterator(); iter.hasNext();) {
                JadeJdbcIndexFieldDefinition field = (JadeJdbcIndexFieldDefinition) iter.next();
                JadeJdbcColumnDefinition column = null;

                for (int i = 0; i < table.getColumns().size(); i++) {
                    column = (JadeJdbcColumnDefinition) table.getColumns().get(i);

                    if (column.getName().equalsIgnoreCase(field.getColumnName())) {
                        if (column.isNullable()) {
                            return VIOLATION + "la colonne " + column
                                    + " faisant partie de la clé primaire doit être NOT NULL";
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Cette méthode vérifie si la table est conforme aux bonnes pratiques.
     * 
     * @param table
     *            JadeJdbcTableDefinition - Table à vérifier.
     * @return null si conforme, sinon une chaine décrivant l'anomalie.
     */
    public static String checkSQLTableBP(JadeJdbcTableDefinition table) {

        if (table == null) {
            return null;
        }

        // As for indexes, the table name must be non-null, since there is no null guard before its
        // length is read.
        if (table.getName().length() > 8) {
            return BEST_PRACTISE + "le nom de table ne devrait pas dépasser 8 caractères";
        }

        if (table.getName().length() < 2) {
            return BEST_PRACTISE + "le nom de table devrait avoir au moins 2 caractères";
        }

        if ((JadeStringUtil.indexOfAnyBut(table.getName(), SUBSET_LETTERS_LOWER + SUBSET_DIGITS, true) >= 0)) {
            return BEST_PRACTISE + "le nom de table ne devrait contenir que des lettres ou des chiffres";
        }

        if (!table.getName().equals(table.getName().toUpperCase())) {
            return BEST_PRACTISE + "le nom de table devrait être en majuscules";
        }

        // Safe substring for the same reason as for indexes: names under 2 characters were
        // rejected just above.
        if ((JadeStringUtil.indexOfAnyBut(table.getName().substring(0, 2), SUBSET_LETTERS_LOWER, true) >= 0)) {
            return BEST_PRACTISE + "le nom de table devrait commencer par deux lettres";
        }

        // A null key and a key with no fields are treated alike.
        if (table.getPrimaryKey() == null || table.getPrimaryKey().getFields().size() == 0) {
            return BEST_PRACTISE + "la table devrait avoir une clé primaire";
        }

        // After the previous rule the key here always exists and has at least one field, so the
        // size tests below choose between a composite key and a single column.
        if (table.getPrimaryKey() != null) {
            if (table.getPrimaryKey().getFields().size() > 1) {
                return (BEST_PRACTISE + "la clé primaire devrait être formée d'une seule colonne");
            }

            // A single-column key must map to a DECIMAL or NUMERIC column: a key on an INTEGER or
            // CHAR column is reported, and a key naming no column passes.
            if (table.getPrimaryKey().getFields().size() == 1) {
                JadeJdbcIndexFieldDefinition field = (JadeJdbcIndexFieldDefinition) table.getPrimaryKey().getFields()
                        .get(0);
                JadeJdbcColumnDefinition column = null;

                for (int i = 0; i < table.getColumns().size(); i++) {
                    column = (JadeJdbcColumnDefinition) table.getColumns().get(i);

                    if (column.getName().equalsIgnoreCase(field.getColumnName())) {
                        if (!column.getDataType().equalsIgnoreCase("DECIMAL")
                                && !column.getDataType().equalsIgnoreCase("NUMERIC")) {
                            return (BEST_PRACTISE + "la colonne " + column
                                    + " composant la clé primaire devrait être numérique");
                        }
                    }
                }
            }
        }

        // Reached only when every rule passed, including a single numeric primary-key column.
        return null;
    }

    /*
     * constructeur privé: classe tout en static
     */
    private JadeBrisarenStandardsUtil() {
    }
}
