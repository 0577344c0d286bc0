/*
 * Declares the connection operations a user connection must provide: creating plain, prepared and
 * callable statements, optionally with a result set type and concurrency, plus commit and
 * rollback. Any of them may throw SQLException.
 */
package brisaren.jade.jdbc;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This interface defines the methods that are required to be implemented for a user connection.
 */
public interface JadeJdbcUserConnection {

    void commit() throws SQLException;

    Statement createStatement() throws SQLException;

    /**
     * The two ints take the ResultSet TYPE_ and CONCUR_ constants, as in java.sql.Connection.
     */
    Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException;

    CallableStatement prepareCall(String sql) throws SQLException;

    CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException;

    PreparedStatement prepareStatement(String sql) throws SQLException;

    PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException;

    void rollback() throws SQLException;
}
