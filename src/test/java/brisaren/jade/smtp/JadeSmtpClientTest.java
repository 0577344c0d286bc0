/*
 * Sends mail through JadeSmtpClient to a GreenMail SMTP server on the host and port the runtime's
 * mail settings point at, then inspects what arrived. Mail to the authorized domain is delivered
 * and other recipients are only listed in its body. Mail with no authorized recipient goes to the
 * administrator, and a failed send goes to the administrator alone under an UNDELIVERED subject.
 * Mailboxes are emptied before each test, so every count refers to that test alone.
 */
package brisaren.jade.smtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Mail through the service bus's smtp adapter to a GreenMail server on 127.0.0.1:3025 (brisaren.xml), with the domain
 * rule "@brisaren.test".
 */
class JadeSmtpClientTest {

    /**
     * One server for the whole class, started in startServer and stopped in stopServer.
     */
    private static GreenMail server;

    @BeforeAll
    static void startServer() {
        ServerSetup setup = new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
        // Up to 30000 ms are allowed for the server to start listening.
        setup.setServerStartupTimeout(30000);
        server = new GreenMail(setup);
        server.start();
        // The runtime singleton is obtained once, before any test sends mail.
        Jade.getInstance();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void emptyMailboxes() throws Exception {
        server.purgeEmailFromAllMailboxes();
    }

    @Test
    void sendsToTheAuthorizedDomainOnlyAndListsTheOthers() throws Exception {
        JadeSmtpClient.getInstance().sendMail(new String[] { "anna@brisaren.test", "eve@elsewhere.org" }, "Rapport",
                "Bonjour", null);

        // Waits up to 5000 ms for one message.
        assertTrue(server.waitForIncomingEmail(5000, 1));
        MimeMessage[] received = server.getReceivedMessages();
        // Only one message arrives: eve's address is outside the domain and appears in the body of
        // anna's mail instead.
        assertEquals(1, received.length);
        assertEquals("Rapport", received[0].getSubject());
        assertEquals("anna@brisaren.test", received[0].getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(received[0]).contains("eve@elsewhere.org"));
    }

    @Test
    void sendsAMailWithNoAuthorizedRecipientToTheAdministrator() throws Exception {
        JadeSmtpClient.getInstance().sendMail("eve@elsewhere.org", "Alerte", "Bonjour", null);

        assertTrue(server.waitForIncomingEmail(5000, 1));
        // With no authorized recipient, the administrator becomes the recipient.
        assertEquals("admin@brisaren.test", server.getReceivedMessages()[0].getAllRecipients()[0].toString());
    }

    @Test
    void anUndeliveredMailGoesToTheAdministratorOnly() throws Exception {
        // the mistyped TO address fails the send, which is then redirected to the administrator
        JadeSmtpClient.getInstance().sendMail(null, "anna smith@brisaren.test", new String[] { "bob@brisaren.test" },
                null, "Rapport", "Bonjour", null);

        assertTrue(server.waitForIncomingEmail(5000, 1));
        MimeMessage[] received = server.getReceivedMessages();
        assertTrue(received[0].getSubject().startsWith("UNDELIVERED MESSAGE"), received[0].getSubject());
        assertEquals(1, received[0].getAllRecipients().length);
        assertEquals("admin@brisaren.test", received[0].getAllRecipients()[0].toString());
    }
}
