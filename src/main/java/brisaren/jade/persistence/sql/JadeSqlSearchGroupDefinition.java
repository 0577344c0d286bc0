/*
 * Builds a parenthesised group of WHERE conditions joined by a single operator. The register
 * methods append children (literal instructions, attribute conditions and nested groups) in call
 * order and return each one so the caller can configure it. writeSqlWhere renders the children
 * recursively and skips empty fragments, so the operator appears only between fragments that have
 * content.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class JadeSqlSearchGroupDefinition extends JadeSqlSearchEntityDefinition implements
        JadeSqlWhereDefinitionRegisterGroup {

    private JadeSqlOperatorType operator = null;
    private Collection searchEntities = null;

    public JadeSqlSearchGroupDefinition(JadeSqlOperatorType operator) {
        super();
        this.operator = operator;
        searchEntities = new ArrayList();
    }

    public JadeSqlOperatorType getOperator() {
        return operator;
    }

    /**
     * Returns the live list, so changes made through it change what gets rendered.
     */
    public Collection getSearchEntries() {
        return searchEntities;
    }

    public JadeSqlSearchLiteralInstruction registerLiteralInstruction() {
        JadeSqlSearchLiteralInstruction literalInstruction = new JadeSqlSearchLiteralInstruction();
        searchEntities.add(literalInstruction);
        return literalInstruction;
    }

    public JadeSqlSearchAttributeDefinition registerSearchAttribute(String attributeName,
            JadeSqlFieldDefinition leftField, String operationType, String variable, String value) {
        // The operation name is resolved to its type here, when the attribute is registered,
        // rather than at render time.
        JadeSqlSearchAttributeDefinition searchAttribute = new JadeSqlSearchAttributeDefinition(leftField,
                attributeName, JadeSqlOperationType.getOperationType(operationType), value, variable);
        searchEntities.add(searchAttribute);
        return searchAttribute;
    }

    @Override
    public JadeSqlSearchGroupDefinition registerSearchGroup(String operator) {
        // The nested group is added as a child and returned, so further conditions can be
        // registered into it.
        JadeSqlSearchGroupDefinition searchGroup = new JadeSqlSearchGroupDefinition(
                JadeSqlOperatorType.getOperator(operator));
        searchEntities.add(searchGroup);
        return searchGroup;
    }

    @Override
    public String writeSqlWhere(JadeAbstractSearchModel model) throws JadePersistenceException {
        StringBuffer sql = new StringBuffer(" ( ");
        Iterator it = searchEntities.iterator();
        // Stays true until some child produces text, which makes it both the separator guard and
        // the empty-group test.
        boolean isFirst = true;
        while (it.hasNext()) {
            JadeSqlSearchEntityDefinition entry = (JadeSqlSearchEntityDefinition) it.next();
            String subWhere = entry.writeSqlWhere(model);
            if (!JadeStringUtil.isEmpty(subWhere)) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    // With operator type X and children rendering "a", "" and "b", the result is "
                    // ( a X b ) ".
                    sql.append(' ').append(operator.getType()).append(' ');
                }
                sql.append(subWhere);
            }
        }
        sql.append(" ) ");
        // With no children, or only empty ones, the group returns "" instead of empty parentheses,
        // so a parent group drops it in turn.
        return isFirst ? "" : sql.toString();
    }

}
