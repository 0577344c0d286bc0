/*
 * Holds one condition of a join's ON clause and renders it as an SQL fragment. When a right field
 * is set, writeSqlSelect compares the two fields' SQL names with the symbol mapped from the
 * operation, or for NULL and NOT_NULL builds a parenthesised null test on the right field alone.
 * Without a right field, the left field renders itself against a literal value, a resolved
 * variable or an empty string, in that order of preference.
 * JadeSqlJoinGroupDefinition.registerJoinAttribute creates instances and renders them through
 * writeSqlSelect.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.exception.JadePersistenceException;

public final class JadeSqlJoinAttributeDefinition extends JadeSqlJoinEntityDefinition {

    private JadeSqlFieldDefinition leftField = null;
    private JadeSqlOperationType operation = null;

    private JadeSqlFieldDefinition rightField = null;

    private String value = null;
    private String variable = null;

    protected JadeSqlJoinAttributeDefinition(final JadeSqlFieldDefinition leftField, final JadeSqlFieldDefinition rightField,
            final JadeSqlOperationType operation, final String value, final String variable) {
        this.leftField = leftField;
        this.operation = operation;
        this.rightField = rightField;
        this.value = value;
        this.variable = variable;
    }

    public JadeSqlFieldDefinition getLeftField() {
        return leftField;
    }

    public JadeSqlOperationType getOperation() {
        return operation;
    }

    public JadeSqlFieldDefinition getRightField() {
        return rightField;
    }

    public String getValue() {
        return value;
    }

    public String getVariable() {
        return variable;
    }

    @Override
    protected String writeSqlSelect() throws JadePersistenceException {

        StringBuffer sql = new StringBuffer();

        if (rightField != null) {
            // NULL and NOT_NULL never compare two fields, so they take the else branch; every
            // other operation, including a null one, builds a right-operator-left comparison.
            if (!(JadeSqlOperationType.NULL.equals(operation) || JadeSqlOperationType.NOT_NULL.equals(operation))) {
                sql.append(rightField.getSqlFieldName());
                // A null operation falls back to equality.
                if ((operation == null) || JadeSqlOperationType.EQUALS.equals(operation)) {
                    sql.append("=");
                } else if (JadeSqlOperationType.GREATER.equals(operation)) {
                    sql.append(">");
                } else if (JadeSqlOperationType.GREATER_OR_EQUALS.equals(operation)) {
                    sql.append(">=");
                } else if (JadeSqlOperationType.LESS.equals(operation)) {
                    sql.append("<");
                } else if (JadeSqlOperationType.LESS_OR_EQUALS.equals(operation)) {
                    sql.append("<=");
                } else if (JadeSqlOperationType.NOT_EQUALS.equals(operation)) {
                    sql.append("<>");
                }
                // The right field is written first, so GREATER yields rightName>leftName.
                sql.append(leftField.getSqlFieldName());
            } else {

                // For NULL the fragment reads ( r IS NULL OR r=e ) and for NOT_NULL ( r IS NOT
                // NULL AND r<>e ), where e is the right field's SQL form of an empty string, so an
                // empty column value is grouped with null.
                sql.append(" ( ");
                sql.append(rightField.getSqlFieldName());
                sql.append(" IS ");

                if (JadeSqlOperationType.NOT_NULL.equals(operation)) {
                    sql.append(" NOT ");
                }

                sql.append(" NULL ");

                if (JadeSqlOperationType.NOT_NULL.equals(operation)) {
                    sql.append(" AND ");
                    sql.append(rightField.getSqlFieldName());
                    sql.append("<>");
                } else {
                    sql.append(" OR ");
                    sql.append(rightField.getSqlFieldName());
                    sql.append("=");
                }

                sql.append(rightField.getValueInSQLFormat(""));

                sql.append(" ) ");

            }
        } else {
            // A non-empty literal value takes precedence over a variable, and the left field
            // renders it together with the operation.
            if (!JadeStringUtil.isEmpty(value)) {
                sql.append(leftField.writeSqlFieldValue(value, operation));
            } else if (!JadeStringUtil.isEmpty(variable)) {
                // A name known to JadeSqlVariablesTypes is resolved by that class; otherwise it is
                // read from the current thread context's persistent attributes, or used verbatim
                // when no context exists.
                JadeSqlVariablesTypes variableType = JadeSqlVariablesTypes.getSqlVariablesTypes(variable);
                String variableValue = null;
                if (variableType == null) {
                    if (JadeThread.currentContext() == null) {
                        variableValue = variable;
                    } else {
                        variableValue = JadeThread.currentContext().getPersistentAttribute(variable);
                    }
                } else {
                    variableValue = JadeSqlVariablesTypes.getValue(variableType);
                }

                // When the variable resolves to null nothing is appended, so this condition
                // renders as an empty string.
                if (variableValue != null) {
                    sql.append(leftField.writeSqlFieldValue(variableValue, operation));
                }
            } else {
                // With neither a value nor a variable, the left field is rendered against an empty
                // string.
                sql.append(leftField.writeSqlFieldValue("", operation));
            }
        }

        return sql.toString();

    }

}
