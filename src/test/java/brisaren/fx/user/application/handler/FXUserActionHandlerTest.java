/*
 * Drives the user screens through one logged-in browser. A user is added, then found by visa to
 * read its generated id, then updated. It is then given a group membership and a detail row
 * through their own actions. Those links are what make the later delete request answer with a
 * refusal, so the order add, link, delete matters. The password page is checked last in the same
 * session.
 */
package brisaren.fx.user.application.handler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

/**
 * Users (search, list, show, add, update, delete), password page, user details and user groups.
 */
class FXUserActionHandlerTest {

    @Test
    void userLifeCycle() throws Exception {
        // Formatted as day.month.year for the dateStart field of the group membership, so the
        // membership starts today.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        assertTrue(browser.get("/fx?userAction=fx.user.user.chercher").body().contains("fx.user.user.lister"));
        String page = browser.post("/fx", "userAction", "fx.user.user.ajouter", "_method", "add", "visa", "uTest",
                "lastname", "Test", "firstname", "Ursula", "email", "u@localhost", "language", "fr", "password", "pw1",
                "confirmPassword", "pw1").body();
        assertTrue(page.contains("value=\"Ursula\""), page);
        String list = browser.get("/fx?userAction=fx.user.user.lister&forVisa=uTest").body();
        // The id is cut from the first selectedId= in the list filtered on the new visa, up to the
        // next quote; 11 is the length of "selectedId=", so a link ending selectedId=42" yields
        // 42.
        String idUser = list.substring(list.indexOf("selectedId=") + 11, list.indexOf('"', list.indexOf("selectedId=")));
        // The update repeats the visa as oldVisa and sends empty password fields; only the new
        // lastname is checked in the returned form.
        page = browser.post("/fx", "userAction", "fx.user.user.modifier", "idUser", idUser, "oldVisa", "uTest", "visa",
                "uTest", "lastname", "Changed", "firstname", "Ursula", "email", "u@localhost", "language", "fr",
                "password", "", "confirmPassword", "").body();
        assertTrue(page.contains("value=\"Changed\""), page);

        browser.post("/fx", "userAction", "fx.user.userGroup.ajouter", "visa", "uTest", "idGroup", "gFWAdmin", "dateStart",
                today, "dateEnd", "");
        assertTrue(browser.get("/fx?userAction=fx.user.userGroup.lister&forVisaLike=uTest").body().contains("gFWAdmin"));
        browser.post("/fx", "userAction", "fx.user.userDetail.ajouter", "idUser", idUser, "key", "LastLogin", "value",
                "01.01.2026");
        assertTrue(browser.get("/fx?userAction=fx.user.userDetail.lister&forIdUser=" + idUser).body()
                .contains("01.01.2026"));

        // a user linked to groups stays
        page = browser.get("/fx?userAction=fx.user.user.supprimer&selectedId=" + idUser).body();
        assertTrue(page.contains("il ne peut plus être supprimé"), page);
        // The refused delete leaves the user in the list filtered on its visa.
        assertTrue(browser.get("/fx?userAction=fx.user.user.lister&forVisa=uTest").body().contains("uTest"));

        page = browser.get("/fx?userAction=fx.user.user.showpasswordupdate").body();
        assertTrue(page.contains("fx.user.user.dopasswordupdate"), page);
    }
}
