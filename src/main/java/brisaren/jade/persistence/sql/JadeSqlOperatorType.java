/*
 * Four logical connectors for condition groups, looked up by name. The name itself, including the
 * space in the negated forms, is the SQL text a join group inserts between its members.
 */
package brisaren.jade.persistence.sql;

public final class JadeSqlOperatorType {

    public static final JadeSqlOperatorType AND = new JadeSqlOperatorType("AND");
    public static final JadeSqlOperatorType AND_NOT = new JadeSqlOperatorType("AND NOT");
    public static final JadeSqlOperatorType OR = new JadeSqlOperatorType("OR");
    public static final JadeSqlOperatorType OR_NOT = new JadeSqlOperatorType("OR NOT");

    /**
     * Method getOperator
     * 
     * @param type
     */
    public static JadeSqlOperatorType getOperator(String type) {
        // Lookup needs the exact spelling, such as AND NOT with a single space; unknown names and
        // null give null.
        if (AND.type.equals(type)) {
            return AND;
        } else if (AND_NOT.type.equals(type)) {
            return AND_NOT;
        } else if (OR.type.equals(type)) {
            return OR;
        } else if (OR_NOT.type.equals(type)) {
            return OR_NOT;
        }
        return null;
    }

    private String type = null;

    private JadeSqlOperatorType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
