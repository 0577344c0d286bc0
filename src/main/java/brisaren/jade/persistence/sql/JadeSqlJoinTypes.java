/*
 * Closed set of three join kinds, looked up by name and mapped to the SQL keyword placed before
 * the joined table.
 */
package brisaren.jade.persistence.sql;

public final class JadeSqlJoinTypes {

    public static final JadeSqlJoinTypes INNER_TYPE = new JadeSqlJoinTypes("INNER");
    public static final JadeSqlJoinTypes LEFT_OUTER_TYPE = new JadeSqlJoinTypes("LEFT_OUTER");
    public static final JadeSqlJoinTypes RIGHT_OUTER_TYPE = new JadeSqlJoinTypes("RIGHT_OUTER");

    /**
     * Method getJoinType
     * 
     * @param type
     */
    public static JadeSqlJoinTypes getJoinType(String type) {
        // Matching is exact and case-sensitive; any other name, including null, returns null.
        if (INNER_TYPE.type.equals(type)) {
            return INNER_TYPE;
        } else if (LEFT_OUTER_TYPE.type.equals(type)) {
            return LEFT_OUTER_TYPE;
        } else if (RIGHT_OUTER_TYPE.type.equals(type)) {
            return RIGHT_OUTER_TYPE;
        }

        return null;
    }

    private String type = null;

    /**
     * Being private, this constructor leaves the three constants as the only instances.
     */
    private JadeSqlJoinTypes(String type) {
        this.type = type;
    }

    public String getSqlValue() {
        // Each keyword has a leading and a trailing space so it can be concatenated between table
        // fragments without extra separators.
        if (INNER_TYPE.type.equals(type)) {
            return " INNER JOIN ";
        } else if (LEFT_OUTER_TYPE.type.equals(type)) {
            return " LEFT OUTER JOIN ";
        } else if (RIGHT_OUTER_TYPE.type.equals(type)) {
            return " RIGHT OUTER JOIN ";
        }
        return null;
    }

    public String getType() {
        return type;
    }
}
