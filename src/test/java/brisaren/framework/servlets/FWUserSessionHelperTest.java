/*
 * Covers the user actions of the web application through Browser clients: creating a user,
 * changing its password, refusing a second creation, mailing a forgotten password and listing
 * applications. The password change is tried three times on the same session: with new passwords
 * that differ, then with a wrong current password, then with valid input. The logins that follow
 * each use a new Browser, so no session carries over. Password recovery is checked against a
 * GreenMail SMTP server started for that test alone and stopped in finally.
 */
package brisaren.framework.servlets;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.http.HttpResponse;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

/**
 * Create user, change password, choose application.
 */
class FWUserSessionHelperTest {

    @Test
    void createdUserChangesPasswordAndLogsInWithTheNewOne() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        HttpResponse<String> page = browser.createUser("pwuser", "first1");
        assertTrue(page.body().contains("Utilisateur 'pwuser' créé"), page.body());

        // newPassword2 differs from newPassword, so the change is refused.
        page = browser.post("/fx", "userAction", "framework.admin.changePassword", "user", "pwuser", "password",
                "first1", "newPassword", "second2", "newPassword2", "other");
        assertTrue(page.body().contains("ERROR New passwords are different."), page.body());

        page = browser.post("/fx", "userAction", "framework.admin.changePassword", "user", "pwuser", "password",
                "wrong", "newPassword", "second2", "newPassword2", "second2");
        assertTrue(page.body().contains("ERROR User account password is invalid."), page.body());

        page = browser.post("/fx", "userAction", "framework.admin.changePassword", "user", "pwuser", "password",
                "first1", "newPassword", "second2", "newPassword2", "second2");
        assertTrue(page.body().contains("FX - Administration"), page.body());

        // After the change, the old password no longer works and the new one does, each tried on a
        // new session.
        page = new WebAppServer.Browser().login("pwuser", "first1");
        assertTrue(page.body().contains("ERROR User account password is invalid."), page.body());
        page = new WebAppServer.Browser().login("pwuser", "second2");
        assertTrue(page.body().contains("<span id=\"userId\">pwuser</span>"), page.body());
    }

    @Test
    void existingUserIsNotCreatedTwice() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        // The second creation, with another password, must fail, and the later login with pw1
        // shows that the first account was left unchanged.
        browser.createUser("twice", "pw1");
        HttpResponse<String> page = browser.createUser("twice", "pw2");
        assertTrue(page.body().contains("L'utilisateur 'twice' existe déjà"), page.body());
        assertTrue(new WebAppServer.Browser().login("twice", "pw1").body().contains("FX - Administration"));
    }

    @Test
    void recoveredPasswordIsMailedToTheUser() throws Exception {
        // The application must send its mail to this port for the message to be received here.
        GreenMail smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            WebAppServer.Browser browser = new WebAppServer.Browser();
            browser.createUser("forgetful", "secret9");
            HttpResponse<String> page = browser.post("/fx", "userAction", "recoverpwd", "user", "forgetful",
                    "language", "fr");
            assertTrue(page.body().contains("Message envoyé."), page.body());
            MimeMessage[] received = smtp.getReceivedMessages();
            // Exactly one message, sent to the address that createUser built from the user name.
            assertTrue(received.length == 1 && "forgetful@brisaren.test".equals(received[0].getAllRecipients()[0]
                    .toString()));
            assertTrue(GreenMailUtil.getBody(received[0]).contains("Votre mot de passe: secret9"));

            // An unknown user name is answered on the page itself.
            page = browser.post("/fx", "userAction", "recoverpwd", "user", "nobody", "language", "fr");
            assertTrue(page.body().contains("L'utilisateur 'nobody' n'existe pas."), page.body());
        } finally {
            smtp.stop();
        }
    }

    @Test
    void chooseAppListsTheApplications() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        HttpResponse<String> page = browser.get("/fx?userAction=chooseApp");
        assertTrue(page.body().contains("id=\"app-fx\""), page.body());
    }
}
