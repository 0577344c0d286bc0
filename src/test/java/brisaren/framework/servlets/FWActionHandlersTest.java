/*
 * Drives the framework actions through the embedded web application with separate Browser clients,
 * each holding its own session. Admin actions succeed for admin, while a user made by createUser,
 * who joins the guest group, is refused with a message about the UPDATE right. The post-it test
 * adds a note, reads its id and form target from the returned page, and posts a delete with both.
 */
package brisaren.framework.servlets;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The framework.* actions.
 */
class FWActionHandlersTest {

    @Test
    void adminActionsNeedTheirRight() throws Exception {
        WebAppServer.Browser admin = new WebAppServer.Browser();
        admin.login();
        HttpResponse<String> page = admin.get("/fx?userAction=framework.admin.cache.reset");
        assertTrue(page.body().contains("Cache reset"), page.body());
        page = admin.get("/fx?userAction=framework.admin.dbversion.show");
        assertTrue(page.body().contains("<td>FRAMEWORK</td><td>1.0</td>"), page.body());

        WebAppServer.Browser guest = new WebAppServer.Browser();
        // The account is created from this browser's own session before it logs in; the name
        // differs from the other tests' users, since all tests share one running server.
        guest.createUser("guest4", "guest4");
        guest.login("guest4", "guest4");
        page = guest.get("/fx?userAction=framework.admin.cache.reset");
        assertTrue(page.body().contains("has no right [UPDATE]"), page.body());
    }

    @Test
    void cookiesHelpAndNotePages() throws Exception {
        WebAppServer.Browser admin = new WebAppServer.Browser();
        admin.login();
        assertTrue(admin.get("/fx?userAction=framework.dump.cookies").body().contains("JSESSIONID="));
        assertTrue(admin.get("/fx?userAction=framework.external.help").body().contains("id=\"message\""));
        // The note list page must load the script of the note Ajax handler.
        assertTrue(admin.get("/fx?userAction=framework.noteit.list&forSourceId=7&forTableSource=T").body()
                .contains("/dwr/interface/FWNotePAjaxHandler.js"));
    }

    @Test
    void postItAddsListsAndRemovesNotes() throws Exception {
        WebAppServer.Browser admin = new WebAppServer.Browser();
        admin.login();
        HttpResponse<String> page = admin.post("/fx", "userAction", "framework.postit.ajouter", "forTableSource",
                "TPOST", "forSourceId", "9", "description", "Rappel", "memo", "Texte du rappel");
        assertTrue(page.body().contains("<td>Rappel</td>"), page.body());
        // Keeps only the digits of the hidden noteid field; if the field is missing, replaceAll
        // leaves the whole body unchanged, and that body is sent as the id.
        String noteid = page.body().replaceAll("(?s).*name=\"noteid\" value=\"(\\d+)\".*", "$1");
        // the list's forms post where the page says
        String action = page.body().replaceAll("(?s).*<form method=\"post\" action=\"([^\"]*)\".*", "$1");

        // post puts the base URL in front of the extracted action, so this works only while the
        // page's form action is a path.
        page = admin.post(action, "userAction", "framework.postit.supprimer", "noteid", noteid, "forTableSource",
                "TPOST", "forSourceId", "9");
        assertFalse(page.body().contains("Rappel"), page.body());
    }
}
