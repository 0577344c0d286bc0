package brisaren.jade.persistence.sql;

/**
 * False is stored as "2", so a stored "0" matches neither constant.
 */
public interface JadeSqlConstantes {
    /**
     * Valeur en base de donnée représentant une valeur Boolean FALSE.
     */
    public static final String DB_BOOLEAN_FALSE = "2";
    /**
     * Valeur en base de donnée représentant une valeur Boolean TRUE.
     */
    public static final String DB_BOOLEAN_TRUE = "1";
}
