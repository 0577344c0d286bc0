/*
 * Uses separate browser sessions, a freshly created guest and the admin, to call the /fx servlet
 * and inspect the body, the status and the Location header. The role test has the admin create
 * rTest and then delete it, and checks the role list filtered on rT after each step.
 */
package brisaren.fx.common.application.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * An FX action is checked against the user's rights, reaches its handler, and redirects after an add; the AJAX
 * action answers; export writes the list of the session (here the post-it list) as HTML.
 */
class FXMainServletTest {

    /**
     * AJAX listing of the roles matching rT, used to see rTest appear and then disappear.
     */
    private static final String ROLES_LIKE_RT = "/fx?userAction=fx.ajax.role.lister&roleLike=rT";

    @Test
    void exportWritesTheListOfTheSessionAsHtml() throws Exception {
        WebAppServer.Browser admin = new WebAppServer.Browser();
        admin.login();
        // Adds a post-it first, so that the export has an entry to write.
        admin.post("/fx", "userAction", "framework.postit.ajouter", "forTableSource", "TEXPORT", "forSourceId", "3",
                "description", "Exportée", "memo", "m");
        HttpResponse<String> page = admin.get("/fx?userAction=fx.print.templates.exporter");
        assertTrue(page.body().startsWith("<!DOCTYPE HTML"), page.body());
        assertTrue(page.body().contains("Exportée"), page.body());
    }

    @Test
    void addNeedsTheRightThenRedirectsToTheNewRole() throws Exception {
        WebAppServer.Browser guest = new WebAppServer.Browser();
        // The new guest's attempt is refused, and the body names the ADD right the guest lacks.
        guest.createUser("guest3", "guest3");
        guest.login("guest3", "guest3");
        HttpResponse<String> page = guest.post("/fx", "userAction", "fx.gsc.role.ajouter", "idRole", "rTest",
                "description", "Test");
        assertTrue(page.body().contains("has no right [ADD] for the action [fx.gsc.role.ajouter]"), page.body());

        WebAppServer.Browser admin = new WebAppServer.Browser(false);
        admin.login();
        page = admin.post("/fx", "userAction", "fx.gsc.role.ajouter", "idRole", "rTest", "description", "Test");
        // The 302 is checked on this response itself; its Location leads to the display of rTest,
        // with an empty _method.
        assertEquals(302, page.statusCode());
        assertTrue(page.headers().firstValue("Location").get()
                .endsWith("/fx?userAction=fx.gsc.role.afficher&_method=&selectedId=rTest"));
        assertTrue(admin.get(ROLES_LIKE_RT).body().contains("<option value='rTest'>rTest</option>"));

        admin.post("/fx", "userAction", "fx.gsc.role.supprimer", "selectedId", "rTest");
        page = admin.get(ROLES_LIKE_RT);
        // After the delete, the answer is still a select element, now without rTest.
        assertTrue(page.body().startsWith("<select"), page.body());
        assertFalse(page.body().contains("rTest"), page.body());
    }

    @Test
    void theTechnicalParametersNeedTheRightOfTheAction() throws Exception {
        WebAppServer.Browser guest = new WebAppServer.Browser();
        guest.createUser("guest4", "guest4");
        guest.login("guest4", "guest4");
        // _brisarenAction=garbage does not get round the right check: the guest gets the REMOVE
        // refusal for the named action.
        HttpResponse<String> page = guest.get("/fx?userAction=fx.gsc.role.supprimer&_brisarenAction=garbage");
        assertTrue(page.body().contains("has no right [REMOVE] for the action [fx.gsc.role.supprimer]"), page.body());

        WebAppServer.Browser admin = new WebAppServer.Browser();
        admin.login();
        // For the admin, the same parameter gives a page reporting "GC run successfully".
        page = admin.get("/fx?userAction=fx.gsc.role.chercher&_brisarenAction=garbage");
        assertTrue(page.body().contains("GC run successfully"), page.body());
    }
}
