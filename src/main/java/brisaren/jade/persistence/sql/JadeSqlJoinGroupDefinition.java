/*
 * Builds a tree of join conditions in which each group holds an ordered list of single conditions
 * and nested groups, all joined by one logical operator. Register calls append members in call
 * order, and writeSqlSelect renders them recursively in that same order inside parentheses.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.exception.JadePersistenceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class JadeSqlJoinGroupDefinition extends JadeSqlJoinEntityDefinition implements
        JadeSqlJoinGroupDefinitionRegisterGroup {

    /**
     * Raw list of JadeSqlJoinEntityDefinition items; insertion order is the order of rendering.
     */
    private Collection joinEntities = null;
    /**
     * Null when the operator name passed at creation was not recognised.
     */
    private JadeSqlOperatorType operator = null;

    protected JadeSqlJoinGroupDefinition(JadeSqlOperatorType operatorType) {
        joinEntities = new ArrayList();
        operator = operatorType;
    }

    public Collection getJoinEntities() {
        return joinEntities;
    }

    public JadeSqlOperatorType getOperator() {
        return operator;
    }

    /**
     * Method registerJoinAttribute
     * 
     * @param leftField
     * @param rightField
     * @param operation
     * @param value
     * @param variable
     */
    public void registerJoinAttribute(JadeSqlFieldDefinition leftField, JadeSqlFieldDefinition rightField,
            String operation, String value, String variable) {
        // The operation name is mapped through JadeSqlOperationType; an unknown name gives null,
        // which a field-to-field condition renders as equality.
        joinEntities.add(new JadeSqlJoinAttributeDefinition(leftField, rightField,
                JadeSqlOperationType.getOperationType(operation), value,variable));
    }

    /**
     * Method registerJoinGroupDefinition
     * 
     * @param operator
     */
    @Override
    public JadeSqlJoinGroupDefinition registerJoinGroupDefinition(String operator) {
        // The new group is added as a member and returned so the caller can fill it afterwards;
        // its content is rendered whenever this group is written.
        JadeSqlJoinGroupDefinition joinGroup = new JadeSqlJoinGroupDefinition(JadeSqlOperatorType.getOperator(operator));
        joinEntities.add(joinGroup);
        return joinGroup;
    }

    /**
     * Retourne une chaîne vide si le groupe ne contient aucune entité.
     */
    @Override
    public String writeSqlSelect() throws JadePersistenceException {
        StringBuffer sql = new StringBuffer(" ( ");
        Iterator it = joinEntities.iterator();
        // isFirst stays true only when the list is empty, and that also decides the return value.
        boolean isFirst = true;
        while (it.hasNext()) {
            if (isFirst) {
                isFirst = false;
            } else {
                // The operator goes only between members, so with OR and members a and b the
                // result is ' ( a OR b ) '.
                sql.append(' ').append(operator.getType()).append(' ');
            }
            sql.append(((JadeSqlJoinEntityDefinition) it.next()).writeSqlSelect());
        }
        sql.append(" ) ");
        return isFirst ? "" : sql.toString();
    }

}
