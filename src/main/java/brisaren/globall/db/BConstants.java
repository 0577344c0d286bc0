package brisaren.globall.db;

/**
 * Constantes de base du framework
 * 
 */
public final class BConstants {

    /** Valeur string du boolean stocké en base lorsque vrai */
    public static final String DB_BOOLEAN_TRUE = "1";

    /** Valeur string du boolean stocké en base lorsque vrai avec délimiteurs */
    public static final String DB_BOOLEAN_TRUE_DELIMITED = "'1'";

    /** Valeur string du boolean stocké en base lorsque faux */
    public static final String DB_BOOLEAN_FALSE = "2";

    /** Valeur string du boolean stocké en base lorsque faux avec délimiteurs */
    public static final String DB_BOOLEAN_FALSE_DELIMITED = "'2'";

    /** Valeur char du boolean stocké en base lorsque vrai */
    public static final Character DB_BOOLEAN_CHAR_TRUE = '1';

    /** Valeur char du boolean stocké en base lorsque faux */
    public static final Character DB_BOOLEAN_CHAR_FALSE = '2';

    /** Type (d'interprétation) des boolean en base: caractères '1' et '2' */
    public static final int DB_TYPE_BOOLEAN_CHAR = 0;

    /** Type (d'interprétation) des boolean en base: numérique 1 et 2 */
    public static final int DB_TYPE_BOOLEAN_NUMERIC = 1;

    /** Type (d'interprétation) des boolean en base: strings '1' et '2' */
    public static final int DB_TYPE_BOOLEAN_STRING = 2;

    /** Valeur du boolean true transmis aux GUI */
    public static final String GUI_BOOLEAN_TRUE = "true";

    /** Valeur du boolean false transmis aux GUI */
    public static final String GUI_BOOLEAN_FALSE = "false";

    /** Code ISO de langue par défaut */
    public static final String DB_LANGUEISO_DEFAULT = "FR";

    /** Code de langue français */
    public static final String DB_LANGUE_FR = "F";

    /** Code de langue par défaut */
    public static final String DB_LANGUE_DEFAULT = "F";

    /** Code ISO de langue français */
    public static final String DB_LANGUEISO_FR = "FR";

    /**
     * Constructeur privé, classe non instanciable
     */
    private BConstants() {

    }
}
