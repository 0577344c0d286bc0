package brisaren.jade.persistence.util;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;

/**
 * <H1>Description :</H1>
 * <p>
 * Provides a way to select or update increment in order to get unique identifiant in the database.
 * </p>
 * 
 * <H1>Informations complémentaires :</H1>
 * <p>
 * The table used to get unique identifant within the base is named JADEINCR.
 * </p>
 * 
 * @see Jade
 */
public final class JadeSqlIncrementProvider {

    /**
     * nom du champ définit comme PK.
     */
    public static final String PK_FIELD = "TBNAME";

    /** nom du champs definissant la valeur d'incrément courrante */
    public static final String INCR_FIELD = "INCVAL";

    /** nom de la table d'incrément */
    public static final String INCR_TABLE_NAME = "JADEINCR";

    /**
     * 
     * 
     * <p>
     * Contenu type : <code>
     * SELECT * FROM <schema>.JADEINCR WHERE TBNAME='<tableOrIdentifiantName>'
     * </code>
     * </p>
     * <p>
     * 
     * @param tableOrIdentifiantName
     *            the table name or the identifiant used as unique identifant.
     * 
     * @return the template SQL.
     */
    public static String getSqlSelect(String tableOrIdentifiantName) {
        // The schema and the table prefix are each added only when not empty. For example, schema
        // "S" with prefix "P_" gives S.P_JADEINCR, and with both empty the name is plain JADEINCR.
        // The same naming rule is repeated in every method of this class.
        StringBuffer sql = new StringBuffer("SELECT * FROM ");
        // the schema
        if (!JadeStringUtil.isEmpty(JadePersistenceUtil.getDbSchema())) {
            sql.append(JadePersistenceUtil.getDbSchema()).append('.');
        }
        // the potential prefix for the increment table
        if (!JadeStringUtil.isEmpty(Jade.getInstance().getDefaultJdbcTablePrefix())) {
            sql.append(Jade.getInstance().getDefaultJdbcTablePrefix());
        }

        sql.append(INCR_TABLE_NAME);
        sql.append(" WHERE ");
        sql.append(PK_FIELD);
        // The name is written between single quotes in the text, not bound as a parameter.
        sql.append("='").append(tableOrIdentifiantName).append('\'');
        return sql.toString();
    }

    /**
     * 
     * 
     * <p>
     * Contenu type (insertion) : <code>
     *  INSERT INTO <schema>.JADEINCR ( TBNAME, INCVAL, PSPY ) VALUES ( '<?>', ?, '<?>' )
     * </code>
     * <p>
     * </p>
     * Contenu type (mise à jour) : <code>
     *  UPDATE <schema>.JADEINCR SET INCVAL=?, PSPY='<?>' WHERE TBNAME='<?>'
     * </code>
     * <p>
     * 
     * @param tableOrIdentifiantName
     *            the table name or the identifiant used as unique identifant.
     * @param incrementValue
     *            the latest value of increment.
     * @param exists
     *            true for update, false for insert.
     * @return the template SQL.
     */
    public static String getSqlSave(String tableOrIdentifiantName, String incrementValue, boolean exists) {
        // exists true builds an UPDATE of the row for this name. False builds an INSERT creating
        // it, with the same three columns.
        StringBuffer sql = new StringBuffer();
        if (exists) {
            sql.append("UPDATE ");
            if (!JadeStringUtil.isEmpty(JadePersistenceUtil.getDbSchema())) {
                sql.append(JadePersistenceUtil.getDbSchema()).append('.');
            }
            // the potential prefix for the increment table
            if (!JadeStringUtil.isEmpty(Jade.getInstance().getDefaultJdbcTablePrefix())) {
                sql.append(Jade.getInstance().getDefaultJdbcTablePrefix());
            }

            sql.append(INCR_TABLE_NAME);
            sql.append(" SET ");
            sql.append(INCR_FIELD);
            sql.append('=');
            // incrementValue is written without quotes, so it must already be the text of a
            // number. For example, "15" gives INCVAL=15.
            sql.append(incrementValue);
            sql.append(", ");

            sql.append("PSPY");
            sql.append("='");
            // Every save writes a fresh spy value together with the new increment.
            sql.append(JadePersistenceUtil.newSpy());
            sql.append('\'');
            sql.append(" WHERE ");
            sql.append(PK_FIELD);
            sql.append("='");
            sql.append(tableOrIdentifiantName);
            sql.append('\'');
        }
        // insert
        else {
            sql.append("INSERT INTO ");
            // the schema
            if (!JadeStringUtil.isEmpty(JadePersistenceUtil.getDbSchema())) {
                sql.append(JadePersistenceUtil.getDbSchema()).append('.');
            }

            // the potential prefix for the increment table
            if (!JadeStringUtil.isEmpty(Jade.getInstance().getDefaultJdbcTablePrefix())) {
                sql.append(Jade.getInstance().getDefaultJdbcTablePrefix());
            }
            sql.append(INCR_TABLE_NAME);
            sql.append("( ");
            sql.append(PK_FIELD);
            sql.append(", ");
            sql.append(INCR_FIELD);

            sql.append(", ");
            sql.append("PSPY");
            sql.append(" ) VALUES ( ");
            sql.append("'").append(tableOrIdentifiantName).append("', ");
            // Unquoted here too, matching the UPDATE branch.
            sql.append(incrementValue);
            sql.append(", '");
            sql.append(JadePersistenceUtil.newSpy());
            sql.append("' ) ");
        }
        return sql.toString();
    }

    /**
     * 
     * 
     * <p>
     * Contenu type : <code>
     * UPDATE <schema>.JADEINCR SET PSPY='<psyp value>' WHERE TBNAME='<?>'
     * </code>
     * </p>
     * <p>
     * 
     * @param tableOrIdentifiantName
     *            the table name or the identifiant used as unique identifant.
     * 
     * @return the template SQL.
     */
    public static String getSqlUpdateSpy(String tableOrIdentifiantName) {
        // Changes only PSPY and leaves INCVAL untouched, so the row gets a new spy value without a
        // new increment.
        StringBuffer sql = new StringBuffer("UPDATE ");
        if (!JadeStringUtil.isEmpty(JadePersistenceUtil.getDbSchema())) {
            sql.append(JadePersistenceUtil.getDbSchema()).append('.');
        }
        // the potential prefix for the increment table
        if (!JadeStringUtil.isEmpty(Jade.getInstance().getDefaultJdbcTablePrefix())) {
            sql.append(Jade.getInstance().getDefaultJdbcTablePrefix());
        }

        sql.append(INCR_TABLE_NAME);
        sql.append(" SET ");
        sql.append("PSPY");
        sql.append("='").append(JadePersistenceUtil.newSpy());
        sql.append("' WHERE ");
        sql.append(PK_FIELD);
        sql.append("='").append(tableOrIdentifiantName).append('\'');
        return sql.toString();
    }

    /**
     * Avoid instanciation
     */
    private JadeSqlIncrementProvider() {
    }
}
