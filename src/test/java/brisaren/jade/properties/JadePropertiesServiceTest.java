/*
 * Starts the runtime once for the class and checks that application properties are stored in
 * JADEPROP and that journal entries land in JADEJRN, counting rows with direct SQL instead of
 * trusting the services' own reads.
 */
package brisaren.jade.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;
import brisaren.jade.jdbc.JadeJdbcDriverManager;
import brisaren.jade.journal.JadeJournal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Application properties kept in JADEPROP (application.properties.in.db), and the journal JADEJRN.
 */
class JadePropertiesServiceTest {

    @BeforeAll
    static void startRuntime() {
        Jade.getInstance();
    }

    /**
     * Opens its own connection to the default JDBC URL for each call, binds the single string
     * parameter and returns the first column of the first row, here a COUNT(*).
     */
    private static int count(String sql, String value) throws Exception {
        try (Connection connection = JadeJdbcDriverManager.getInstance().getConnection(
                Jade.getInstance().getDefaultJdbcUrl()); PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, value);
            try (ResultSet rs = stmt.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    @Test
    void propertiesInTheDatabase() throws Exception {
        assertTrue(Jade.getInstance().isApplicationPropertiesInDb());
        JadePropertiesService service = JadePropertiesService.getInstance();
        service.setProperty("test.colour", "blue");
        // The second set replaces the first, so reloading from the database yields green and
        // exactly one row holds that value.
        service.setProperty("test.colour", "green");
        // loadProperties rereads the table, so the value checked comes from the database.
        service.loadProperties();
        assertEquals("green", service.getProperty("test.colour"));
        assertEquals(1, count("SELECT COUNT(*) FROM JADEPROP WHERE PROPVAL=?", "green"));

        service.removeProperty("test.colour");
        service.loadProperties();
        // After removal and a reload the key is gone and getProperty returns null.
        assertNull(service.getProperty("test.colour"));
    }

    @Test
    void journal() throws Exception {
        // The random suffix makes the message unique, so a count of one can come only from this
        // write.
        String message = "journal " + UUID.randomUUID();
        JadeJournal.write(message);
        assertEquals(1, count("SELECT COUNT(*) FROM JADEJRN WHERE MSG=?", message));
    }
}
