/*
 * Walks one Browser through the login cycle: the anonymous /fx request shows the login form, and a
 * wrong password is refused. The admin login shows the FX home with a role search entry in its
 * menu, and quit returns to the form. Asking for homePage after quit shows the form again, so the
 * session no longer holds the login.
 */
package brisaren.framework.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The login page, a refused password, the FX home page with its menu, logout.
 */
class FWServletLoginTest {

    @Test
    void loginShowsHomeWithMenuAndLogoutEndsSession() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        HttpResponse<String> page = browser.get("/fx");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("name=\"login\""), page.body());

        page = browser.post("/fx", "user", WebAppServer.ADMIN, "password", "wrong");
        assertTrue(page.body().contains("ERROR User account password is invalid."), page.body());

        page = browser.login();
        assertTrue(page.body().contains("FX - Administration"), page.body());
        assertTrue(page.body().contains("userAction=fx.gsc.role.chercher"), page.body());

        page = browser.get("/fx?userAction=quit");
        assertTrue(page.body().contains("name=\"login\""), page.body());
        page = browser.get("/fx?userAction=homePage");
        assertTrue(page.body().contains("name=\"login\""), page.body());
    }

    @Test
    void unknownUserIsRefused() throws Exception {
        // A new client with no session; for an unknown user the message names the identifier, not
        // the password.
        HttpResponse<String> page = new WebAppServer.Browser().post("/fx", "user", "nobody", "password", "x");
        assertTrue(page.body().contains("ERROR User account identifier is invalid."), page.body());
    }
}
