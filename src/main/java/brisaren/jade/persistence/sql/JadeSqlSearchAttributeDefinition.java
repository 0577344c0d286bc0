/*
 * Builds one WHERE condition on a single field. Its right-hand side comes from the first source
 * that applies: a fixed value, a named variable, no operand for NULL or NOT NULL tests, and
 * otherwise the model property named by name. An empty result means the condition contributes
 * nothing, and the enclosing group then skips it.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;
import brisaren.jade.persistence.util.JadePersistenceUtil;

public final class JadeSqlSearchAttributeDefinition extends JadeSqlSearchEntityDefinition {

    private JadeSqlFieldDefinition leftField = null;
    private String name = null;
    private JadeSqlOperationType operation = null;
    private String value = null;
    private String variable = null;

    public JadeSqlSearchAttributeDefinition(JadeSqlFieldDefinition leftField, String name,
            JadeSqlOperationType operation, String value, String variable) {
        this.leftField = leftField;
        this.name = name;
        this.operation = operation;
        this.value = value;
        this.variable = variable;
    }

    public JadeSqlFieldDefinition getLeftField() {
        return leftField;
    }

    public String getName() {
        return name;
    }

    public JadeSqlOperationType getOperation() {
        return operation;
    }

    public String getValue() {
        return value;
    }

    public String getVariable() {
        return variable;
    }

    @Override
    public String writeSqlWhere(JadeAbstractSearchModel model) throws JadePersistenceException {
        StringBuffer sql = new StringBuffer();
        // A fixed value takes precedence over a variable, and both take precedence over the model
        // property.
        if (!JadeStringUtil.isEmpty(value)) {
            sql.append(leftField.writeSqlFieldValue(this.value, this.operation));
        } else if (!JadeStringUtil.isEmpty(variable)) {
            // A variable name that is not known resolves to no type, so getValue returns null and
            // null is passed as the value.
            sql.append(leftField.writeSqlFieldValue(
                    JadeSqlVariablesTypes.getValue(JadeSqlVariablesTypes.getSqlVariablesTypes(variable)),
                    this.operation));
        } else if (JadeSqlOperationType.NULL.equals(operation) || JadeSqlOperationType.NOT_NULL.equals(operation)) {
            // Null tests need no operand, so an empty string is passed.
            sql.append(leftField.writeSqlFieldValue("", this.operation));
        } else {
            Object searchValue = JadePersistenceUtil.getProperty(name, model);
            // The expression groups as (not a String and not null) or (a non-empty String). A null
            // or empty property therefore adds no condition, so a blank search criterion does not
            // filter the results.
            if (!(searchValue instanceof String) && searchValue != null
                    || (searchValue instanceof String && !JadeStringUtil.isEmpty((String) searchValue))) {
                sql.append(leftField.writeSqlFieldValue(searchValue, this.operation));
            }
        }
        return sql.toString();
    }
}
