/*
 * Points the advanced-right user entity and its manager at a throwaway table, FWSARUPT, by setting
 * application properties, and checks that filtering by user returns only that user's right. The
 * table is created and seeded before the names are switched. In finally the names are set back to
 * their defaults and re-read, then the properties are removed and the table dropped, so later code
 * sees the usual names again.
 */
package brisaren.framework.secure.user;

import static org.junit.jupiter.api.Assertions.assertEquals;

import brisaren.globall.db.BSession;
import brisaren.jade.common.Jade;
import brisaren.jade.jdbc.JadeJdbcDriverManager;
import brisaren.jade.properties.JadePropertiesService;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * Advanced rights of users searched in a table whose names come from the application properties.
 */
class FWSecureAdvRightUsersTest {

    /**
     * Each row holds a property key suffix, the default value (column 1) and the test value
     * (column 2); the empty suffix names the table, and the other two name the right column and
     * the user column.
     */
    private static final String[][] NAMES = { { "", "FWSARUP", "FWSARUPT" }, { ".advright", "KADVRIGHT", "ADVR" },
            { ".user", "KUSER", "USR" } };

    /**
     * Runs one SQL statement on its own connection to the default JDBC URL; the connection and
     * statement are closed by try-with-resources.
     */
    private static void execute(String sql) throws Exception {
        try (Connection connection = JadeJdbcDriverManager.getInstance().getConnection(
                Jade.getInstance().getDefaultJdbcUrl()); Statement stmt = connection.createStatement()) {
            stmt.execute(sql);
            // Commits only when auto-commit is off, so the DDL and rows are committed before the
            // session's search reads them.
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
        }
    }

    /** Sets the names (column 1 defaults, 2 the test table's) and lets the entity and the manager read them. */
    private static void useNames(BSession session, int column) throws Exception {
        for (String[] name : NAMES) {
            JadePropertiesService.getInstance().setProperty("framework.table.secure.advrightuser" + name[0],
                    name[column]);
        }
        new FWSecureAdvRightUser().setSession(session);
        new FWSecureAdvRightUsers().setSession(session);
    }

    @Test
    void filteredSearchUsesTheConfiguredColumns() throws Exception {
        BSession session = new BSession("FRAMEWORK");
        session._connectAnonymous();
        // PSPY is nullable, so the inserts below can leave it out.
        execute("CREATE TABLE FWSARUPT (ADVR VARCHAR(40) NOT NULL, USR VARCHAR(40) NOT NULL, PSPY VARCHAR(30))");
        try {
            execute("INSERT INTO FWSARUPT (ADVR, USR) VALUES ('R1', 'u1'), ('R2', 'u2')");
            // The names must be switched before the manager is built, so its search reads FWSARUPT
            // with columns ADVR and USR.
            useNames(session, 2);
            FWSecureAdvRightUsers manager = new FWSecureAdvRightUsers();
            manager.setSession(session);
            manager.setForUser("u2");
            manager.find();
            // Of the rows R1/u1 and R2/u2, only R2/u2 matches user u2.
            assertEquals(1, manager.size());
            assertEquals("R2", ((FWSecureAdvRightUser) manager.getEntity(0)).getAdvRight());
        } finally {
            // The defaults are set and re-read by a new entity and manager first, and only then
            // are the properties removed.
            useNames(session, 1);
            for (String[] name : NAMES) {
                JadePropertiesService.getInstance().removeProperty("framework.table.secure.advrightuser" + name[0]);
            }
            // Dropped last, and even when an assertion above failed.
            execute("DROP TABLE FWSARUPT");
        }
    }
}
