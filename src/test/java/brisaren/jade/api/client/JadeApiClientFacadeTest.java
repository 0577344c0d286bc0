/*
 * Logs a database user in through JadeApiClientFacade, calls the echo API through the client stub,
 * and checks the thread context before and after. It also checks that business errors and refused
 * logins reach the caller as exceptions without leaving a context on the thread.
 */
package brisaren.jade.api.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.context.JadeThread;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.jdbc.JadeJdbcDriverManager;
import brisaren.jade.service.exception.JadeServiceActivatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The remote API: JadeApiClientFacade opens a session, calls the server side implementation through JadeApiTarget
 * and closes the session.
 */
class JadeApiClientFacadeTest {

    /** A user of the FX directory (FWSUSRP) with a BRISAREN_Encrypter password. */
    @BeforeAll
    static void user() throws Exception {
        // Obtained before the driver manager is asked for a connection, so the Jade instance
        // exists first.
        Jade.getInstance();
        try (Connection connection = JadeJdbcDriverManager.getInstance().getConnection(
                Jade.getInstance().getDefaultJdbcUrl());
                PreparedStatement stmt = connection.prepareStatement("REPLACE INTO FWSUSRP (KUSER, FPASSWORD, "
                        + "FENABLED, FLANGUAGE, FFIRSTNAME, FLASTNAME, FCRYPT) VALUES (?, ?, 'Y', 'de', 'Api', 'Test', ?)")) {
            stmt.setString(1, "apitest");
            // Stored encrypted with the Brisaren encrypter and named in FCRYPT, while openSession
            // is given the plain password.
            stmt.setString(2, JadeDefaultEncrypters.getBrisarenEncrypter().encrypt("secret"));
            stmt.setString(3, JadeDefaultEncrypters.BRISAREN_ENCRYPTER);
            stmt.executeUpdate();
            connection.commit();
        }
    }

    @Test
    void openCallClose() throws Exception {
        JadeApiClientFacade.openSession(this, "apitest", "secret", "FX");
        // The session puts the user and its FLANGUAGE value 'de' on the current thread.
        assertEquals("apitest", JadeThread.currentUserId());
        assertEquals("de", JadeThread.currentLanguage());
        // The server side uppercases the text.
        assertEquals("BONJOUR", new EchoImpl().echo("bonjour"));
        JadeApiClientFacade.closeSession();
        // Closing the session removes the thread context entirely.
        assertNull(JadeThread.currentContext());
    }

    @Test
    void businessErrorAndRefusedSession() {
        // An empty text makes the server throw JadeBusinessError, which reaches the caller with
        // its own type.
        assertThrows(JadeBusinessError.class, () -> new EchoImpl().echo(""));
        assertThrows(JadeServiceActivatorException.class,
                () -> JadeApiClientFacade.openSession(this, "apitest", "wrong", "FX"));
        assertNull(JadeThread.currentContext());
    }
}
