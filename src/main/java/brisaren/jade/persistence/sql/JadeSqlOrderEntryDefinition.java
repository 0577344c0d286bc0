/*
 * One ORDER BY item made of a field, its sort direction and a position string that fixes its place
 * among sibling entries. It renders as the field's SQL alias followed by the order keyword.
 */
package brisaren.jade.persistence.sql;

public final class JadeSqlOrderEntryDefinition extends JadeAbstractSqlDefinition implements Comparable {

    private JadeSqlFieldDefinition field = null;
    private JadeSqlOrderByTypes orderType = null;
    private String position = null;

    public JadeSqlOrderEntryDefinition(JadeSqlFieldDefinition field, JadeSqlOrderByTypes orderType, String position) {
        this.field = field;
        this.orderType = orderType;
        this.position = position;
    }

    @Override
    public int compareTo(Object o) {
        // Positions compare as strings, so the order is numeric only while all positions share the
        // same zero padding; this entry sorts before any object of another type.
        return (o instanceof JadeSqlOrderEntryDefinition) ? this.position
                .compareTo(((JadeSqlOrderEntryDefinition) o).position) : -1;
    }

    public JadeSqlFieldDefinition getField() {
        return field;
    }

    public JadeSqlOrderByTypes getOrderType() {
        return orderType;
    }

    public String getPosition() {
        return position;
    }

    public String writeSql() {
        return field.getSqlAlias() + " " + orderType.getOrder();
    }

}
