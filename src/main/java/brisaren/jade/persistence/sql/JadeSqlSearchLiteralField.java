/*
 * Literal fragment that writes a field's SQL field name as it stands and ignores the search model.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.persistence.model.JadeAbstractSearchModel;

public final class JadeSqlSearchLiteralField extends JadeAbstractSqlSearchLiteralEntity {

    private JadeSqlFieldDefinition fieldDefinition = null;

    public JadeSqlSearchLiteralField(JadeSqlFieldDefinition fieldDefinition) {
        this.fieldDefinition = fieldDefinition;
    }

    @Override
    public String writeSql(JadeAbstractSearchModel model) {
        return fieldDefinition.getSqlFieldName();
    }
}
