/*
 * Builds a group, a role and their links as the administrator through the FX pages. It then grants
 * and changes the role's rights on an element, checking each step on a list or display page. A
 * second test posts a role group starting in the past and checks that the refusal shows the form
 * again with the date entered.
 */
package brisaren.fx.gsc.application.handler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

/**
 * Groups, roles, role groups, role users and the rights of a role on an element.
 */
class FXAttributionActionHandlerTest {

    @Test
    void groupRoleAndRights() throws Exception {
        // Start dates use today in the dd.MM.yyyy form the pages expect, because an earlier start
        // is refused, as the second test shows.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        // The group is found again by the list filtered on a prefix of its id.
        browser.post("/fx", "userAction", "fx.user.group.ajouter", "idGroup", "gTest", "description", "Groupe de test");
        assertTrue(browser.get("/fx?userAction=fx.user.group.lister&forGroupLike=gTe").body().contains("Groupe de test"));
        String page = browser.post("/fx", "userAction", "fx.gsc.role.ajouter", "idRole", "rTest", "description", "Rôle")
                .body();
        // The add answers with the role's page, so its id shows as a field value.
        assertTrue(page.contains("value=\"rTest\""), page);
        // The link runs from today to an end date far ahead, so it stays open for the whole run.
        browser.post("/fx", "userAction", "fx.gsc.roleGroup.ajouter", "idRole", "rTest", "idGroup", "gTest", "dateStart",
                today, "dateEnd", "31.12.2999");
        page = browser.get("/fx?userAction=fx.gsc.roleGroup.lister&forRoleName=rTest").body();
        assertTrue(page.contains("gTest"), page);
        // The role is also given to the administrator account through its visa.
        browser.post("/fx", "userAction", "fx.gsc.roleUser.ajouter", "idRole", "rTest", "visa", WebAppServer.ADMIN,
                "dateStart", today, "dateEnd", "31.12.2999");
        assertTrue(browser.get("/fx?userAction=fx.gsc.roleUser.lister&forRoleName=rTest").body().contains("rTest"));

        // Only the READ right is sent, so the display must show that one box checked.
        browser.post("/fx", "userAction", "fx.gsc.attribution.ajouter", "idRole", "rTest", "idElement", "fx.test",
                "rightParamREAD", "true");
        page = browser.get("/fx?userAction=fx.gsc.attribution.afficher&idRole=rTest&idElement=fx.test").body();
        assertTrue(page.contains("name=\"rightParamREAD\" value=\"true\" checked"), page);
        // modifier sends only UPDATE. The list then shows Modification without Lecture, so rights
        // left out of the form are cleared rather than kept.
        browser.post("/fx", "userAction", "fx.gsc.attribution.modifier", "idRole", "rTest", "idElement", "fx.test",
                "rightParamUPDATE", "true");
        page = browser.get("/fx?userAction=fx.gsc.attribution.lister&forRole=rTest").body();
        assertTrue(page.contains("Modification") && !page.contains("Lecture"), page);
    }

    @Test
    void startDateBeforeTodayComesBackOnTheForm() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        // The existing rFWAdmin and gFWAdmin are used with an empty end date; the start date lies
        // before today.
        String page = browser.post("/fx", "userAction", "fx.gsc.roleGroup.ajouter", "idRole", "rFWAdmin", "idGroup",
                "gFWAdmin", "dateStart", "01.01.2000", "dateEnd", "").body();
        // The message is HTML-escaped, so the less-than sign appears as &lt;, and the entered date
        // is kept in its field.
        assertTrue(page.contains("starting date &lt; today") && page.contains("value=\"01.01.2000\""), page);
    }
}
