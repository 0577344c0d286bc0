/*
 * Creates a search group from an operator name, for use by both the WHERE root and search groups.
 */
package brisaren.jade.persistence.sql;

public interface JadeSqlWhereDefinitionRegisterGroup {

    public JadeSqlSearchGroupDefinition registerSearchGroup(String operator);
}
