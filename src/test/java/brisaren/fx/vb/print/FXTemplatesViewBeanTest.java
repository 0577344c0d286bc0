/*
 * Adds a print template and a tag through the screens, requesting each add form before posting it,
 * then checks that each appears in its list. The template list is filtered with likeLabel=Let, and
 * the check is on the template's description.
 */
package brisaren.fx.vb.print;

import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;

import org.junit.jupiter.api.Test;

/**
 * Print templates and tags.
 */
class FXTemplatesViewBeanTest {

    @Test
    void templatesAndTags() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        // The add form is opened in the same session as the post that follows it.
        browser.get("/fx?userAction=fx.print.templates.afficher&_method=add");
        browser.post("/fx", "userAction", "fx.print.templates.ajouter", "template.templateSimple.name", "Lettre",
                "template.templateSimple.description", "Lettre type");
        String page = browser.get("/fx?userAction=fx.print.templates.lister&likeLabel=Let").body();
        assertTrue(page.contains("Lettre type"), page);
        browser.get("/fx?userAction=fx.print.tags.afficher&_method=add");
        browser.post("/fx", "userAction", "fx.print.tags.ajouter", "label", "urgent");
        page = browser.get("/fx?userAction=fx.print.tags.lister").body();
        assertTrue(page.contains("urgent"), page);
    }
}
