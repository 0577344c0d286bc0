/*
 * Checks the jdbc:jade driver against the datasource of brisaren.xml. The default URL names that
 * datasource, and connections from both JadeJdbcDriverManager and java.sql.DriverManager are
 * JadeJdbcConnection wrappers. Closing one hands it back to a pool that gives out the same
 * connection again. An unknown datasource name must fail with SQLState 08001, the standard code
 * for a connection that could not be made.
 */
package brisaren.jade.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * jdbc:jade:&lt;name&gt; connections of the datasource declared in brisaren.xml, pooled, to MariaDB.
 */
class JadeJdbcDriverTest {

    @Test
    void pooledConnectionsToMariaDb() throws Exception {
        String url = Jade.getInstance().getDefaultJdbcUrl();
        assertEquals("jdbc:jade:brisaren", url);
        Connection connection = JadeJdbcDriverManager.getInstance().getConnection(url);
        assertInstanceOf(JadeJdbcConnection.class, connection);
        // SELECT VERSION() shows the wrapper reaches a real MariaDB server, not only the pool.
        try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery("SELECT VERSION()")) {
            assertTrue(rs.next());
            assertTrue(rs.getString(1).contains("MariaDB"));
        }
        // Closed outside try-with-resources so the reference can still be compared with the next
        // connection after it has gone back to the pool.
        connection.close();

        // the pooled physical connection is handed out again
        try (Connection again = DriverManager.getConnection(url)) {
            assertInstanceOf(JadeJdbcConnection.class, again);
            // The connection handed out again must equal the one just closed.
            assertEquals(connection, again);
        }
    }

    @Test
    void unknownDatasource() {
        SQLException e = assertThrows(SQLException.class,
                () -> JadeJdbcDriverManager.getInstance().getConnection("jdbc:jade:nowhere"));
        assertEquals("08001", e.getSQLState());
    }
}
