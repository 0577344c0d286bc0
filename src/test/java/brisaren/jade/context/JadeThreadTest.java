/*
 * Exercises the per-thread context that JadeThreadActivator binds. A context carrying a user id
 * and a language is started with or without a JDBC connection, read back through JadeThread's
 * static accessors, and stopped by the object that started it. Rows written into JADEPROP through
 * the thread's connection are checked afterwards on a separate pooled connection, so they are
 * visible only once stop has committed them. Every test ends with closeSession so that no context
 * stays bound to the thread for the next test.
 */
package brisaren.jade.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.context.exception.JadeContextMissingError;
import brisaren.jade.context.exception.JadeNoBusinessLogSessionError;
import brisaren.jade.context.exception.JadeNoJdbcConnectionException;
import brisaren.jade.jdbc.JadeJdbcDriverManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The thread context: JDBC connection from the pool, user, language and business log; stop commits, or rolls back
 * once an error is logged.
 */
class JadeThreadTest {

    /**
     * The language "de" differs from the "fr" that JadeThread reports when no context is bound, so
     * the tests can tell the two cases apart.
     */
    private static JadeContext user(String userId) {
        JadeContextImplementation context = new JadeContextImplementation();
        context.setUserId(userId);
        context.setLanguage("de");
        return context;
    }

    /**
     * Uses its own connection outside the thread context, so it sees only committed rows; the
     * result is true when at least one row has the name.
     */
    private static boolean propertyExists(String name) throws Exception {
        try (Connection connection = JadeJdbcDriverManager.getInstance().getConnection("jdbc:jade:brisaren");
                PreparedStatement stmt = connection.prepareStatement("SELECT PROPVAL FROM JADEPROP WHERE PROPNAME=?")) {
            stmt.setString(1, name);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next();
            }
        }
    }

    /**
     * Writes through the thread's connection, so the row joins the context's open transaction;
     * this needs a context started with JDBC.
     */
    private static void insertProperty(String name) throws Exception {
        try (PreparedStatement stmt = JadeThread.currentJdbcConnection().prepareStatement(
                "INSERT INTO JADEPROP (PROPNAME, PROPVAL) VALUES (?, ?)")) {
            stmt.setString(1, name);
            stmt.setString(2, "x");
            stmt.executeUpdate();
        }
    }

    /**
     * Runs even when a test fails midway, leaving the thread unbound for the next test.
     */
    @AfterEach
    void unbind() {
        JadeThread.closeSession();
    }

    @Test
    void jdbcContextCommitsOnStop() throws Exception {
        JadeThreadActivator.startUsingJdbcContext(this, user("alice"));
        assertEquals("alice", JadeThread.currentUserId());
        assertEquals("de", JadeThread.currentLanguage());
        assertNotNull(JadeThread.currentLogSession());
        // The random suffix keeps the names unique across runs, since committed rows stay in the
        // table.
        String name = "thread.commit." + UUID.randomUUID();
        insertProperty(name);

        // The owner gets a non-null result, the transaction is committed and the thread is left
        // with no context.
        assertNotNull(JadeThreadActivator.stopUsingContext(this));
        assertNull(JadeThread.currentContext());
        assertTrue(propertyExists(name));
    }

    @Test
    void loggedErrorRollsBackOnStop() throws Exception {
        JadeThreadActivator.startUsingJdbcContext(this, user("bob"));
        String name = "thread.rollback." + UUID.randomUUID();
        insertProperty(name);
        // An error message at level 3 in the business log turns the stop into a rollback, so the
        // inserted row must not be found afterwards.
        JadeThread.logError(getClass().getName(), "some.error");
        assertTrue(JadeThread.logHasMessagesFromLevel(3));

        JadeThreadActivator.stopUsingContext(this);
        assertFalse(propertyExists(name));
    }

    @Test
    void onlyTheOwnerStopsTheContext() throws Exception {
        JadeThreadActivator.startUsingContext(this, user("carol"));
        // Any object other than the starter is not the owner: stop returns null and the context
        // stays bound.
        assertNull(JadeThreadActivator.stopUsingContext(new Object()));
        assertEquals("carol", JadeThread.currentUserId());
        // without a JDBC connection there is no transaction to commit
        assertThrows(JadeNoJdbcConnectionException.class, JadeThread::commitSession);
    }

    @Test
    void noContext() {
        // With nothing bound, reads fall back to null, "fr" and false, but logging and storing a
        // temporary object throw instead of being ignored.
        assertNull(JadeThread.currentJdbcConnection());
        assertEquals("fr", JadeThread.currentLanguage());
        assertFalse(JadeThread.logHasMessagesOfLevel(3));
        assertThrows(JadeNoBusinessLogSessionError.class, () -> JadeThread.logError("src", "msg"));
        assertThrows(JadeContextMissingError.class, () -> JadeThread.storeTemporaryObject("k", "v"));
    }
}
