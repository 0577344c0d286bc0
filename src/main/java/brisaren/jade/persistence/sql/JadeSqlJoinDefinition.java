/*
 * Describes one joined table and renders it as the join keyword, the table fragment, ON, then the
 * condition tree. The tree is rooted at the group installed by registerJoinGroupDefinition, so
 * that method must be called before writeSqlSelect, which reads joinGroup without a null check.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.exception.JadePersistenceException;

public final class JadeSqlJoinDefinition extends JadeAbstractSqlDefinition implements
        JadeSqlJoinGroupDefinitionRegisterGroup {

    private String entityVarName = null;
    private JadeSqlJoinGroupDefinition joinGroup = null;
    private JadeSqlJoinTypes joinType = null;
    private String refClassName = null;
    private JadeSqlTableDefinition tableDefinition = null;

    protected JadeSqlJoinDefinition(final String refClassName, final String entityVarName, final JadeSqlJoinTypes joinType,
            final JadeSqlTableDefinition tableDefinition) {
        this.entityVarName = entityVarName;
        this.refClassName = refClassName;
        this.joinType = joinType;
        this.tableDefinition = tableDefinition;
    }

    public String getEntityVarName() {
        return entityVarName;
    }

    public JadeSqlJoinGroupDefinition getJoinGroup() {
        return joinGroup;
    }

    public JadeSqlJoinTypes getJoinType() {
        return joinType;
    }

    public String getRefClassName() {
        return refClassName;
    }

    public JadeSqlTableDefinition getTableDefinition() {
        return tableDefinition;
    }

    /**
     * Remplace le groupe de conditions de la jointure par un nouveau groupe.
     * 
     * @param operator
     */
    @Override
    public JadeSqlJoinGroupDefinition registerJoinGroupDefinition(String operator) {
        // Each call discards any earlier group together with its conditions; an unrecognised
        // operator name leaves the new group with a null operator.
        joinGroup = new JadeSqlJoinGroupDefinition(JadeSqlOperatorType.getOperator(operator));
        return joinGroup;
    }

    protected String writeSqlSelect() throws JadePersistenceException {
        // The join keyword already carries its own surrounding spaces, for example ' INNER JOIN ',
        // so the table fragment can follow directly.
        StringBuffer sql = new StringBuffer(joinType.getSqlValue());
        sql.append(tableDefinition.writeSqlSelect());
        sql.append(" ON ");
        // The group supplies its own parentheses, and it renders as an empty string when it holds
        // no entities.
        sql.append(joinGroup.writeSqlSelect());
        return sql.toString();
    }

}
