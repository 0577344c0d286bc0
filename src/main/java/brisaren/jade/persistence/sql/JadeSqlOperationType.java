/*
 * Closed set of twelve comparison operations for SQL conditions, looked up by name. Equality and
 * hashing both use the name, so any instance with the same name matches a constant. The join
 * attribute compares its operation with equals against these constants to choose the SQL symbol.
 */
package brisaren.jade.persistence.sql;

public final class JadeSqlOperationType {

    public static final JadeSqlOperationType EQUALS = new JadeSqlOperationType("EQUALS");
    public static final JadeSqlOperationType GREATER = new JadeSqlOperationType("GREATER");
    public static final JadeSqlOperationType GREATER_OR_EQUALS = new JadeSqlOperationType("GREATER_OR_EQUALS");
    public static final JadeSqlOperationType IN = new JadeSqlOperationType("IN");
    public static final JadeSqlOperationType LESS = new JadeSqlOperationType("LESS");
    public static final JadeSqlOperationType LESS_OR_EQUALS = new JadeSqlOperationType("LESS_OR_EQUALS");
    public static final JadeSqlOperationType LIKE = new JadeSqlOperationType("LIKE");
    public static final JadeSqlOperationType NOT_EQUALS = new JadeSqlOperationType("NOT_EQUALS");
    public static final JadeSqlOperationType NOT_IN = new JadeSqlOperationType("NOT_IN");
    public static final JadeSqlOperationType NOT_LIKE = new JadeSqlOperationType("NOT_LIKE");
    public static final JadeSqlOperationType NOT_NULL = new JadeSqlOperationType("NOT_NULL");
    public static final JadeSqlOperationType NULL = new JadeSqlOperationType("NULL");

    /**
     * Method getOperationType
     * 
     * @param type
     */
    public static JadeSqlOperationType getOperationType(String type) {
        // Exact, case-sensitive match over all twelve names; any other name, including null,
        // returns null, which a field-to-field join condition treats as equality.
        if (EQUALS.type.equals(type)) {
            return EQUALS;
        } else if (GREATER.type.equals(type)) {
            return GREATER;
        } else if (GREATER_OR_EQUALS.type.equals(type)) {
            return GREATER_OR_EQUALS;
        } else if (LESS.type.equals(type)) {
            return LESS;
        } else if (LESS_OR_EQUALS.type.equals(type)) {
            return LESS_OR_EQUALS;
        } else if (LIKE.type.equals(type)) {
            return LIKE;
        } else if (NOT_EQUALS.type.equals(type)) {
            return NOT_EQUALS;
        } else if (NOT_NULL.type.equals(type)) {
            return NOT_NULL;
        } else if (NULL.type.equals(type)) {
            return NULL;
        } else if (IN.type.equals(type)) {
            return IN;
        } else if (NOT_IN.type.equals(type)) {
            return NOT_IN;
        } else if (NOT_LIKE.type.equals(type)) {
            return NOT_LIKE;
        }
        return null;
    }

    private String type = null;

    /**
     * Being private, this constructor leaves the twelve constants as the only instances.
     */
    private JadeSqlOperationType(String type) {
        this.type = type;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (obj instanceof JadeSqlOperationType) {
            // Comparing by name keeps equals consistent with hashCode, which hashes the same name.
            return ((JadeSqlOperationType) obj).type.equals(type);
        } else {
            return false;
        }
    }

    public String getType() {
        return type;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return getType().hashCode();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Returns the raw name, such as NOT_EQUALS, not an SQL symbol.
        return type;
    }

}
