/*
 * Builds a FROM clause from a base table plus an ordered list of joins: registerJoinDefinition
 * appends each join, and writeSqlSelect emits the inherited table text followed by every join's
 * text in registration order.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.exception.JadePersistenceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * POJO représentant une définition de la partie FROM d'une requête SQL.
 * 
 */
public final class JadeSqlComplexFromDefinition extends JadeSqlFromDefinition {

    private String entityVarName = null;
    /**
     * An ArrayList keeps insertion order, which is the order joins appear in the SQL;
     * getJoinDefinitions returns this same list, not a copy.
     */
    private Collection joinDefinitions = null;

    /**
     * Constructeur de JadeSqlComplexFromDefinition.
     */
    protected JadeSqlComplexFromDefinition(String entityVarName) {
        super();
        joinDefinitions = new ArrayList();
        this.entityVarName = entityVarName;
    }

    public String getEntityVarName() {
        return entityVarName;
    }

    public Collection getJoinDefinitions() {
        return joinDefinitions;
    }

    public JadeSqlJoinDefinition registerJoinDefinition(String tableName, String description, String tableAlias,
            String joinType, String refClassName, String entityVarName) {

        // The join type string is resolved through JadeSqlJoinTypes, and a new table definition is
        // built from the name, description and alias.
        JadeSqlJoinDefinition joinDef = new JadeSqlJoinDefinition(refClassName, entityVarName, JadeSqlJoinTypes
                .getJoinType(joinType), new JadeSqlTableDefinition(tableName, description, tableAlias));
        joinDefinitions.add(joinDef);
        return joinDef;
    }

    @Override
    public String writeSqlSelect() throws JadePersistenceException {
        StringBuffer sql = new StringBuffer(super.writeSqlSelect());

        // No separator is inserted between the base table text and the join fragments.
        Iterator it = joinDefinitions.iterator();
        while (it.hasNext()) {
            sql.append(((JadeSqlJoinDefinition) it.next()).writeSqlSelect());
        }

        return sql.toString();
    }

}
