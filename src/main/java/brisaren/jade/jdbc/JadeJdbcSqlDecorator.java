package brisaren.jade.jdbc;

/**
 * Used to decorate SQL statements specific to a platform and / or vendor.
 * 
 */
public interface JadeJdbcSqlDecorator {

    /**
     * Decorates a SQL statements specific to a platform and / or vendor.
     * 
     * @param sqlStatement
     *            The sql statement to decorate
     * @return The decorated statement
     */
    public String decorate(String sqlStatement);
}
