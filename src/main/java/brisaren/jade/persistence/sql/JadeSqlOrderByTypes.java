/*
 * Ascending and descending sort directions, looked up by name; the stored name is the SQL keyword
 * itself.
 */
package brisaren.jade.persistence.sql;

public final class JadeSqlOrderByTypes {

    public static final JadeSqlOrderByTypes ASC = new JadeSqlOrderByTypes("ASC");
    public static final JadeSqlOrderByTypes DESC = new JadeSqlOrderByTypes("DESC");

    /**
     * Method getOrder
     * 
     * @param order
     */
    public static JadeSqlOrderByTypes getOrder(String order) {
        // Exact, case-sensitive match, so anything else, including null or lowercase asc, returns
        // null.
        if (DESC.order.equals(order)) {
            return DESC;
        } else if (ASC.order.equals(order)) {
            return ASC;
        }
        return null;
    }

    private String order = null;

    private JadeSqlOrderByTypes(String order) {
        this.order = order;
    }

    public String getOrder() {
        return order;
    }
}
