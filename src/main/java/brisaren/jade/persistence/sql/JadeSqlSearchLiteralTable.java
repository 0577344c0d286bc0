/*
 * Literal fragment that writes a table reference (optional schema and prefix, table name and
 * alias) through writeSqlSelect. It does not use the model.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;

public final class JadeSqlSearchLiteralTable extends JadeAbstractSqlSearchLiteralEntity {

    private JadeSqlTableDefinition tableDefinition = null;

    public JadeSqlSearchLiteralTable(JadeSqlTableDefinition tableDefinition) {
        this.tableDefinition = tableDefinition;
    }

    @Override
    public String writeSql(JadeAbstractSearchModel model) throws JadePersistenceException {
        return tableDefinition.writeSqlSelect();
    }
}
