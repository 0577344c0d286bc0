/*
 * Model definition whose FROM part is a join-capable definition; registerFromDefinition must be
 * called before registering joins or tables, because both delegate to it.
 */
package brisaren.jade.persistence.sql;

public final class JadeSqlComplexModelDefinition extends JadeAbstractSqlModelDefinition {

    /**
     * Stays null until registerFromDefinition runs; calling that again replaces the previous
     * definition along with its joins.
     */
    private JadeSqlComplexFromDefinition fromDefinition = null;

    @Override
    public JadeSqlFromDefinition getSqlFromDefinition() {
        return fromDefinition;
    }

    public JadeSqlComplexFromDefinition registerFromDefinition(String entityVarName) {
        this.fromDefinition = new JadeSqlComplexFromDefinition(entityVarName);
        return fromDefinition;
    }

    public JadeSqlJoinDefinition registerJoinDefinition(String tableName, String description, String tableAlias,
            String joinType, String refClassName, String entityVarName) {
        return fromDefinition.registerJoinDefinition(tableName, description, tableAlias, joinType, refClassName,
                entityVarName);
    }

    public JadeSqlTableDefinition registerTableDefinition(String tableName, String description, String sqlAlias,
            String refClassName) {
        return fromDefinition.registerTableDefinition(tableName, description, sqlAlias, refClassName);
    }

}
