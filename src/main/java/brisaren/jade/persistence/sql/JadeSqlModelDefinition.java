/*
 * Generates the SQL text for one simple model's table: insert, update by primary key, delete by
 * primary key or by search criteria, and reading or writing the PSPY spy column. Each statement
 * names the schema from JadePersistenceUtil, a dot, the configured JDBC table prefix when one is
 * set, and then the registered table name. registerTableDefinition must run before the generators,
 * because it registers the table and adds the spy fields, and the flags it stores decide whether
 * spy statements are produced. Column values are rendered by the field definitions from the model
 * passed in.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.model.JadeSearchSimpleModel;
import brisaren.jade.persistence.model.JadeSimpleModel;
import brisaren.jade.persistence.util.JadePersistenceUtil;

import java.util.Iterator;

/**
 * Définition SQL d'un modèle simple jade. <br>
 * Construit les requêtes d'insertion, de mise à jour, de suppression et de lecture du champ espion.
 * 
 */
public final class JadeSqlModelDefinition extends JadeAbstractSqlModelDefinition {

    private static final String SQL_WHERE = " WHERE ";

    /**
     * Stored by registerTableDefinition and only exposed through isAlwaysIncrementPrimaryKey; no
     * statement builder here reads it.
     */
    private boolean alwaysIncrementPrimaryKey = true;
    /**
     * Name of a model this one extends; it is only stored and returned here.
     */
    private String extendedModel = null;

    /**
     * Created together with this object, filled by registerTableDefinition and exposed through
     * getSqlFromDefinition.
     */
    private JadeSqlFromDefinition fromDefinition = null;
    private boolean hasCreationSpy = false;
    /**
     * True until registerTableDefinition overrides it; while false, both spy statement builders
     * return null.
     */
    private boolean hasSpy = true;
    /**
     * Starts true and changes only through setMapFullTable.
     */
    private boolean mapFullTable = true;

    public JadeSqlModelDefinition() {
        fromDefinition = new JadeSqlFromDefinition();
    }

    public String getExtendedModel() {
        return extendedModel;
    }

    /**
     * Method getSqlDelete
     * 
     */
    public String getSqlDelete(JadeSearchSimpleModel model) throws JadePersistenceException {

        if (model == null) {
            throw new JadePersistenceException(
                    "Unable to construct sql delete request, the model passed in parameter is null!");
        }

        StringBuffer sql = new StringBuffer("DELETE FROM ");

        // Without the alias (the table name itself for a simple model): MariaDB refuses an alias in a single-table
        // DELETE.
        sql.append(JadePersistenceUtil.getDbSchema()).append('.');

        // The prefix is glued straight to the table name, so schema S, prefix P_ and table T give
        // S.P_T.
        if (!JadeStringUtil.isEmpty(Jade.getInstance().getDefaultJdbcTablePrefix())) {
            sql.append(Jade.getInstance().getDefaultJdbcTablePrefix());
        }

        sql.append(getTableDefinition().getTableName());

        // The condition text comes from the inherited writeSqlWhere, built from the search model's
        // criteria.
        String where = writeSqlWhere(model);

        // An empty criteria set is rejected instead of emitted, because a DELETE without WHERE
        // would remove every row of the table.
        if (JadeStringUtil.isEmpty(where)) {
            throw new JadePersistenceException(
                    "Unable to construct sql delete request, no criteria is defined - submit this request means delete all records of the table ("
                            + getTableDefinition().getTableName()
                            + ") and it is not allowed by JADE Framework!");
        }

        sql.append(SQL_WHERE).append(where);

        return sql.toString();

    }

    /**
     * Method getSqlDelete
     * 
     */
    public String getSqlDelete(JadeSimpleModel model) throws JadePersistenceException {

        if (model == null) {
            throw new JadePersistenceException(
                    "Unable to construct sql delete request, the model passed in parameter is null!");
        }

        StringBuffer sql = new StringBuffer("DELETE FROM ");

        sql.append(JadePersistenceUtil.getDbSchema()).append('.');

        if (!JadeStringUtil.isEmpty(Jade.getInstance().getDefaultJdbcTablePrefix())) {
            sql.append(Jade.getInstance().getDefaultJdbcTablePrefix());
        }

        sql.append(getTableDefinition().getTableName());

        // The primary key expression is the only condition, so only rows whose key matches the
        // model's key are removed.
        sql.append(SQL_WHERE).append(
                getFieldsDefinition().getPrimaryKey().writeSqlFieldValueForUpdate(model));

        return sql.toString();

    }

    @Override
    public JadeSqlFromDefinition getSqlFromDefinition() {
        return fromDefinition;
    }

    /**
     * Method getSqlInsert
     * 
     */
    public String getSqlInsert(JadeSimpleModel model) throws JadePersistenceException {

        if (model == null) {
            throw new JadePersistenceException(
                    "Unable to construct sql insert request, the model passed in parameter is null!");
        }

        StringBuffer sql = new StringBuffer("INSERT INTO ");

        sql.append(JadePersistenceUtil.getDbSchema());
        sql.append('.');

        if (!JadeStringUtil.isEmpty(Jade.getInstance().getDefaultJdbcTablePrefix())) {
            sql.append(Jade.getInstance().getDefaultJdbcTablePrefix());
        }

        sql.append(getTableDefinition().getTableName());

        StringBuffer fields = new StringBuffer("(");
        StringBuffer values = new StringBuffer("(");

        // The primary key always comes first, ahead of the registered fields, and the column and
        // value lists grow in lockstep so the n-th value belongs to the n-th column.
        fields.append(getFieldsDefinition().getPrimaryKey().getSqlColumnName());
        values.append(getFieldsDefinition().getPrimaryKey().getValueInSQLFormat(model));

        Iterator it = getFieldsDefinition().getFieldDefinitions();

        while (it.hasNext()) {

            JadeSqlFieldDefinition fieldDefinition = (JadeSqlFieldDefinition) it.next();

            fields.append(", ").append(fieldDefinition.getSqlColumnName());
            values.append(", ").append(fieldDefinition.getValueInSQLFormat(model));

        }

        fields.append(')');
        values.append(')');

        sql.append(fields).append(" VALUES ").append(values);

        return sql.toString();

    }

    /**
     * Method getSqlSelectSpy
     * 
     */
    public String getSqlSelectSpy(JadeSimpleModel model) throws JadePersistenceException {

        if (model == null) {
            throw new JadePersistenceException(
                    "Unable to construct sql select spy request, the model passed in parameter is null!");
        }

        // Without a spy column there is nothing to read, so null is returned instead of SQL and
        // callers must handle that case.
        if (hasSpy) {
            StringBuffer sql = new StringBuffer("SELECT ");

            sql.append("PSPY");
            sql.append(" FROM ");

            sql.append(JadePersistenceUtil.getDbSchema()).append('.');

            if (!JadeStringUtil.isEmpty(Jade.getInstance().getDefaultJdbcTablePrefix())) {
                sql.append(Jade.getInstance().getDefaultJdbcTablePrefix());
            }

            sql.append(getTableDefinition().getTableName());

            sql.append(SQL_WHERE);
            // The primary key writer produces the key condition from the model's key value.
            sql.append(getFieldsDefinition().getPrimaryKey().writeSqlFieldValueForUpdate(model));

            return sql.toString();
        }

        return null;

    }

    /**
     * Method getSqlUpdate
     * 
     */
    public String getSqlUpdate(JadeSimpleModel model) throws JadePersistenceException {

        if (model == null) {
            throw new JadePersistenceException(
                    "Unable to construct sql update request, the model passed in parameter is null!");
        }

        StringBuffer sql = new StringBuffer("UPDATE ");

        sql.append(JadePersistenceUtil.getDbSchema()).append('.');

        if (!JadeStringUtil.isEmpty(Jade.getInstance().getDefaultJdbcTablePrefix())) {
            sql.append(Jade.getInstance().getDefaultJdbcTablePrefix());
        }

        sql.append(getTableDefinition().getTableName());

        sql.append(" SET ");

        // The key column is written first, assigned its current value, so each following field can
        // be prefixed with ', ' without a leading comma.
        sql.append(getPrimaryKey().writeSqlFieldValueForUpdate(model));

        Iterator it = getFieldsDefinition().getFieldDefinitions();

        while (it.hasNext()) {
            sql.append(", ").append(((JadeSqlFieldDefinition) it.next()).writeSqlFieldValueForUpdate(model));
        }

        // The same key expression then serves as the WHERE condition, so the update targets the
        // row with the model's key.
        sql.append(SQL_WHERE);

        sql.append(getFieldsDefinition().getPrimaryKey().writeSqlFieldValueForUpdate(model));

        return sql.toString();

    }

    /**
     * Method getSqlUpdateSpy
     * 
     */
    public String getSqlUpdateSpy(JadeSimpleModel model) throws JadePersistenceException {

        if (model == null) {
            throw new JadePersistenceException(
                    "Unable to construct sql update spy request, the model passed in parameter is null!");
        }

        // Same flag as getSqlSelectSpy, so a table without a spy column yields null here too.
        if (this.isHasSpy()) {
            StringBuffer sql = new StringBuffer("UPDATE ");

            sql.append(JadePersistenceUtil.getDbSchema()).append('.');

            if (!JadeStringUtil.isEmpty(Jade.getInstance().getDefaultJdbcTablePrefix())) {
                sql.append(Jade.getInstance().getDefaultJdbcTablePrefix());
            }

            sql.append(getTableDefinition().getTableName());

            sql.append(" SET ");

            // The spy value is quoted by hand with each single quote doubled, so a'b is written as
            // 'a''b'.
            sql.append("PSPY").append("='").append(String.valueOf(model.getSpy()).replace("'", "''")).append('\'');

            sql.append(SQL_WHERE);

            sql.append(getFieldsDefinition().getPrimaryKey().writeSqlFieldValueForUpdate(model));

            return sql.toString();
        }

        return null;

    }

    public boolean isAlwaysIncrementPrimaryKey() {
        return alwaysIncrementPrimaryKey;
    }

    public boolean isHasCreationSpy() {
        return hasCreationSpy;
    }

    public boolean isHasSpy() {
        return hasSpy;
    }

    public boolean isMapFullTable() {
        return mapFullTable;
    }

    /**
     * Method registerTableDefinition
     * 
     */
    public void registerTableDefinition(String name, String description, boolean hasSpy, boolean hasCreationSpy,
            boolean alwaysIncrementPrimaryKey, String refClassName, Boolean selectField) {

        fromDefinition.registerTableDefinition(name, description, refClassName);

        // Each call replaces all three flags, so the last registration decides which spy
        // statements are produced.
        this.hasCreationSpy = hasCreationSpy;
        this.hasSpy = hasSpy;
        this.alwaysIncrementPrimaryKey = alwaysIncrementPrimaryKey;

        // Adds the spy field mapped to PSPY, the column both spy statements read and write, as a
        // 24-character VARCHAR; selectField is passed through unchanged.
        if (hasSpy) {
            getFieldsDefinition().registerFieldDefinition(
                    "spy",
                    "PSPY",
                    "STRING",
                    getTableDefinition(),

                    "spy - Champ espion, défini quand et qui a effectué la dernière modification de l'entité",
                    "VARCHAR(24)", selectField, Boolean.TRUE);
        }

        // The creation spy maps to CSPY; no statement built in this class addresses that column by
        // name.
        if (hasCreationSpy) {
            getFieldsDefinition().registerFieldDefinition(
                    "creationSpy",
                    "CSPY",
                    "STRING",
                    getTableDefinition(),

                    "spy - Champ espion, défini quand et qui a créé l'entité",
                    "VARCHAR(24)",
                    selectField,
                    Boolean.TRUE);
        }

    }

    /**
     * Setter
     * 
     * @param extendedModel
     */
    public void setExtendedModel(String extendedModel) {
        this.extendedModel = extendedModel;
    }

    /**
     * Setter
     * 
     * @param isRootModel
     */
    public void setMapFullTable(boolean isRootModel) {
        // Despite the parameter name, this sets mapFullTable.
        mapFullTable = isRootModel;
    }

}
