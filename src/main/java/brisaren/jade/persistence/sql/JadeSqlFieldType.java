/*
 * Defines the fixed set of field types as constants built by a private constructor, so no other
 * instances exist. Because equals is not overridden, the equals comparisons made elsewhere reduce
 * to identity with these objects. Each type carries its name, a default column data type used when
 * a field is registered without one, and the java.sql.Types codes a column may have for it.
 * getJadeColumnType maps a type name back to its constant.
 */
package brisaren.jade.persistence.sql;

import java.sql.Types;

/**
 * Classes définissant les différentes type de champ SQL (Numeric, String, ...).
 */
public final class JadeSqlFieldType {
    /**
     * Champ de type Amount
     */
    public static final JadeSqlFieldType AMOUNT = new JadeSqlFieldType("AMOUNT", "NUMERIC(15,2)", new int[] {
            Types.DECIMAL, Types.DOUBLE, Types.FLOAT, Types.INTEGER, Types.NUMERIC, Types.SMALLINT });

    /**
     * Champ de type BLOB. Ce type est nécessaire pour déclarer les blob et avoir une information d'héritage.
     */
    public static final JadeSqlFieldType BLOB = new JadeSqlFieldType("BLOB", "", new int[] {});

    /**
     * Champ de type boolean.
     */
    public static final JadeSqlFieldType BOOLEAN = new JadeSqlFieldType("BOOLEAN", "NUMERIC(1,0)", new int[] {
            Types.DECIMAL, Types.DOUBLE, Types.FLOAT, Types.INTEGER, Types.NUMERIC, Types.SMALLINT });

    /**
     * Champ de type Date
     */
    public static final JadeSqlFieldType DATE = new JadeSqlFieldType("DATE", "NUMERIC(8,0)", new int[] {
            Types.DECIMAL, Types.DOUBLE, Types.FLOAT, Types.INTEGER, Types.NUMERIC, Types.SMALLINT });

    /**
     * Champ de type Enum java.
     */
    public static final JadeSqlFieldType ENUM = new JadeSqlFieldType("ENUM", "VARCHAR(255)", new int[] { Types.CHAR,
            Types.VARCHAR });

    /**
     * Champ de type Date (Mois de l'année)
     */
    public static final JadeSqlFieldType MONTH_YEAR = new JadeSqlFieldType("MONTH_YEAR", "NUMERIC(6,0)", new int[] {
            Types.DECIMAL, Types.DOUBLE, Types.FLOAT, Types.INTEGER, Types.NUMERIC, Types.SMALLINT });

    /**
     * Champ de type numérique.
     */
    public static final JadeSqlFieldType NUMERIC = new JadeSqlFieldType("NUMERIC", "NUMERIC(15,0)", new int[] {
            Types.DECIMAL, Types.DOUBLE, Types.FLOAT, Types.INTEGER, Types.NUMERIC, Types.SMALLINT });

    /**
     * Champ de type Chaine de caractères.
     */
    public static final JadeSqlFieldType STRING = new JadeSqlFieldType("STRING", "VARCHAR(255)", new int[] {
            Types.CHAR, Types.VARCHAR });

    /**
     * Champ de type Time
     */
    public static final JadeSqlFieldType TIME = new JadeSqlFieldType("TIME", "NUMERIC(6,0)", new int[] {
            Types.DECIMAL, Types.DOUBLE, Types.FLOAT, Types.INTEGER, Types.NUMERIC, Types.SMALLINT });

    /**
     * Retourne une instance du champ (type).<br>
     * Retourne <code>null</code> si le type n'existe pas.
     * 
     * @return brisaren.jade.persistence.sql.JadeSqlFieldType un champ SQL.
     * @param theType
     *            java.lang.String un nom de type de champ SQL.
     */
    public static JadeSqlFieldType getJadeColumnType(String theType) {
        // Matches the exact, case-sensitive name. BLOB is not in the chain, so "BLOB", null and
        // any unknown name return null.
        if (BOOLEAN.type.equals(theType)) {
            return BOOLEAN;
        } else if (DATE.type.equals(theType)) {
            return DATE;
        } else if (NUMERIC.type.equals(theType)) {
            return NUMERIC;
        } else if (STRING.type.equals(theType)) {
            return STRING;
        } else if (ENUM.type.equals(theType)) {
            return ENUM;
        } else if (TIME.type.equals(theType)) {
            return TIME;
        } else if (MONTH_YEAR.type.equals(theType)) {
            return MONTH_YEAR;
        } else if (AMOUNT.type.equals(theType)) {
            return AMOUNT;
        }

        return null;
    }

    /**
     * Défini le datatype à utilisée par défaut pour ce fieldtype.
     */
    private String defaultDataType = null;

    /**
     * Valeur du type du champ SQL
     */
    private String type = null;

    /**
     * Tableau des types JAVA-SQL (les types de Types) valide pour le champ SQL.
     */
    private int[] validSqlJavaTypes = null;

    /**
     * Création d'un nouveau type de champ SQL.<br>
     * Ce constructeur est privé, les types de champ sont ceux définis dans
     * cette classe.
     * 
     * @param type
     *            java.lang.String nom du type de champ définit par le framework
     * @param defaultDataType
     *            java.lang.String nom du type predefinit a utilisé par défaut
     *            comme valeur SQL sur une base de données
     * @param theValidSqlJavaTypes
     *            int[] tableau de int(java.sql.Types) valide pour
     *            ce champ
     */
    private JadeSqlFieldType(String type, String defaultDataType, int[] theValidSqlJavaTypes) {
        this.type = type;
        this.defaultDataType = defaultDataType;
        // The array is cloned, so later changes to the caller's array do not affect this type.
        validSqlJavaTypes = theValidSqlJavaTypes.clone();
    }

    /**
     * Retourne la valeur du type de données par défaut de ce type de champ
     * 
     * @return
     */
    public String getDefaultDataType() {
        return defaultDataType;
    }

    /**
     * Retourne la valeur de type.
     * 
     * @return java.lang.String
     */
    public String getType() {
        return type;
    }

    /**
     * Retourne <code>true</code> si le type passé en paramètre est valide par
     * rapport à la liste standard.
     * 
     * @param type
     *            int type java-sql (java.sql.Types) associé à une valeur.
     */
    public boolean isValidJavaSqlType(int type) {
        boolean valid = false;
        // A linear scan that stops at the first match. For example, Types.VARCHAR is valid for
        // STRING and ENUM but not for NUMERIC, and BLOB's empty array accepts no code.
        for (int i = 0; (i < validSqlJavaTypes.length) && !valid; i++) {
            valid = validSqlJavaTypes[i] == type;
        }
        return valid;
    }

    /**
     * Retourne une version String de champ SQL.
     * 
     * @return Le nom de la classe et son type.
     */
    @Override
    public String toString() {
        // Returns the class name followed by the type name, for example "... JadeSqlFieldType -
        // DATE"; this is the text that appears in the field definition's error messages.
        return getClass().getName() + " - " + type;
    }
}
