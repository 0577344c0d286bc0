/*
 * Builds "req" XML documents, posts them to /wsapi as a form field, and checks the status in the
 * XML answer. With the admin credentials, an add of a FWSecureRole must create a FWSROLP row with
 * the given comment. A wrong password and an unknown service class must both answer ERROR.
 */
package brisaren.jade.wsapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;
import brisaren.jade.common.Jade;
import brisaren.jade.jdbc.JadeJdbcDriverManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * The XML API at /wsapi: a "req" document reaches an entity of application PYXIS and the answer comes back in XML.
 */
class JadeWSServletTest {

    private static String call(String user, String password, String service, String action, String properties)
            throws Exception {
        // Values are concatenated without escaping, so properties goes in as a raw XML fragment
        // and the other arguments must be plain text.
        String req = "<r><user>" + user + "</user><password>" + password + "</password><service>" + service
                + "</service><action>" + action + "</action><properties>" + properties + "</properties></r>";
        return new WebAppServer.Browser().post("/wsapi", "req", req).body();
    }

    @Test
    void addsAnEntityAndRefusesBadRequests() throws Exception {
        WebAppServer.base();
        String role = "brisaren.framework.secure.FWSecureRole";
        // The properties fragment gives the role key as a property element and the comment as its
        // own element.
        String answer = call(WebAppServer.ADMIN, WebAppServer.ADMIN_PASSWORD, role, "add",
                "<property name=\"role\">wsRole</property><comment>from the XML API</comment>");
        assertTrue(answer.contains("<status>OK</status>"), answer);
        // The row is read on a separate connection, so the API must have committed it.
        try (Connection connection = JadeJdbcDriverManager.getInstance().getConnection(
                Jade.getInstance().getDefaultJdbcUrl());
                PreparedStatement stmt = connection.prepareStatement("SELECT FCOMMENT FROM FWSROLP WHERE KROLE=?")) {
            stmt.setString(1, "wsRole");
            ResultSet rs = stmt.executeQuery();
            assertTrue(rs.next());
            assertEquals("from the XML API", rs.getString(1));
            connection.commit();
        }

        answer = call(WebAppServer.ADMIN, "wrong", role, "retrieve", "<role>wsRole</role>");
        // A wrong password answers ERROR together with a message element.
        assertTrue(answer.contains("<status>ERROR</status>") && answer.contains("<message>"), answer);
        answer = call(WebAppServer.ADMIN, WebAppServer.ADMIN_PASSWORD, "brisaren.NoSuchService", "retrieve", "");
        // An unknown service name is reported through the ClassNotFoundException text in the
        // answer.
        assertTrue(answer.contains("<status>ERROR</status>") && answer.contains("ClassNotFoundException"), answer);
    }
}
