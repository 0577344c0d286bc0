/*
 * Lets a join and a condition group alike start a nested group by operator name.
 */
package brisaren.jade.persistence.sql;

public interface JadeSqlJoinGroupDefinitionRegisterGroup {

    public JadeSqlJoinGroupDefinition registerJoinGroupDefinition(String operator);
}
