/*
 * Root of a WHERE clause that holds one top-level search group. Calling registerSearchGroup again
 * replaces the group instead of adding another, so only the last one is rendered. Without a group,
 * writeSqlWhere returns an empty string.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;

public final class JadeSqlWhereDefinition extends JadeAbstractSqlDefinition implements
        JadeSqlWhereDefinitionRegisterGroup {

    private JadeSqlSearchGroupDefinition searchGroupe = null;

    public JadeSqlSearchGroupDefinition getSearchGroupe() {
        return searchGroupe;
    }

    @Override
    public JadeSqlSearchGroupDefinition registerSearchGroup(String operator) {
        searchGroupe = new JadeSqlSearchGroupDefinition(JadeSqlOperatorType.getOperator(operator));
        return searchGroupe;
    }

    protected String writeSqlWhere(JadeAbstractSearchModel model) throws JadePersistenceException {
        return searchGroupe != null ? searchGroupe.writeSqlWhere(model) : "";
    }

}
