/*
 * Holds a table's name, description and SQL alias, and renders them as a qualified table reference
 * followed by the alias.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.persistence.util.JadePersistenceUtil;

public final class JadeSqlTableDefinition extends JadeAbstractSqlDefinition {

    private String description = null;
    private String sqlAlias = null;
    private String tableName = null;

    protected JadeSqlTableDefinition(String tableName, String description) {
        this.tableName = tableName;
        this.description = description;
        // The default alias is the upper-cased table name, so "person" gets the alias "PERSON".
        this.sqlAlias = tableName.toUpperCase();
    }

    protected JadeSqlTableDefinition(String tableName, String description, String sqlAlias) {
        this(tableName, description);
        // An explicit alias replaces the default and is also upper-cased.
        this.sqlAlias = sqlAlias.toUpperCase();
    }

    public String getDescription() {
        return description;
    }

    public String getSqlAlias() {
        return sqlAlias;
    }

    public String getTableName() {
        return tableName;
    }

    public String writeSqlSelect() {
        StringBuffer sql = new StringBuffer();
        // The schema and prefix are each added only when non-empty: schema "S", prefix "P_", table
        // "person" and alias "PER" give "S.P_person PER".
        if (!JadeStringUtil.isEmpty(JadePersistenceUtil.getDbSchema())) {
            sql.append(JadePersistenceUtil.getDbSchema()).append(".");
        }
        // ajout du prefix des tables
        if (!JadeStringUtil.isEmpty(Jade.getInstance().getDefaultJdbcTablePrefix())) {
            sql.append(Jade.getInstance().getDefaultJdbcTablePrefix());
        }
        sql.append(getTableName()).append(" ").append(sqlAlias);

        return sql.toString();
    }

}
