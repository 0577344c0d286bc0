/*
 * Drives the code administration pages of the FX servlet through a logged-in browser and reads the
 * HTML back to check what each action stored. The tests share server state. One adds a system code
 * and changes, then restores, a user code label. The others add type codes under their own groups
 * so each filtered list sees only its own rows. The last test turns development mode on by
 * initialising a fresh FXMainServlet with a hand-made configuration, and switches it back in a
 * finally block.
 */
package brisaren.fx.code.application.handler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;
import brisaren.fx.common.application.servlet.FXMainServlet;

import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.jupiter.api.Test;

/**
 * Type codes (with the selector round trip), their system codes, user codes and parameters.
 */
class FXSystemCodeActionHandlerTest {

    @Test
    void codesAndParameters() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        // chercher with selectedId opens the system code search preset to that type code, which
        // shows as the value of the forIdTypeCode field.
        String page = browser.get("/fx?userAction=fx.code.systemCode.chercher&selectedId=4010").body();
        assertTrue(page.contains("name=\"forIdTypeCode\" value=\"4010\""), page);
        page = browser.post("/fx", "userAction", "fx.code.systemCode.ajouter", "idTypeCode", "4010", "libelle", "Debug",
                "group", "FWTYPMES", "order", "5", "userCodeCode", "D", "userCodeLibelle", "Déverminage").body();
        // After the add, the answer is again the search page of type 4010, so an add returns to
        // the codes of its own type.
        assertTrue(page.contains("name=\"forIdTypeCode\" value=\"4010\""), page);
        page = browser.get("/fx?userAction=fx.code.systemCode.lister&forIdTypeCode=4010").body();
        // The new label and an existing code of the same type list together, which shows the add
        // landed under 4010.
        assertTrue(page.contains("Déverminage") && page.contains("Avertissement"), page);

        page = browser.get("/fx?userAction=fx.code.userCode.lister&forIdCodeSystem=401002").body();
        assertTrue(page.contains("Avertissement"), page);
        // The label is changed and read back, then the next post restores it. The selector check
        // below and later runs expect the label Avertissement for 401002.
        browser.post("/fx", "userAction", "fx.code.userCode.modifier", "idCodeSystem", "401002", "idLangue", "F",
                "userCode", "AV", "libelle", "Attention");
        page = browser.get("/fx?userAction=fx.code.userCode.afficher&selectedId=401002&idLangue=F").body();
        assertTrue(page.contains("value=\"Attention\""), page);
        browser.post("/fx", "userAction", "fx.code.userCode.modifier", "idCodeSystem", "401002", "idLangue", "F",
                "userCode", "AV", "libelle", "Avertissement");

        // A group prefix lists type 4010, and its row links to the system code search for that
        // type.
        page = browser.get("/fx?userAction=fx.code.typeCode.lister&forGroupLike=FWTYP").body();
        assertTrue(page.contains("fx.code.systemCode.chercher&selectedId=4010"), page);
        // selector round trip: the type code's field is chosen in the system code list
        browser.get("/fx?userAction=fx.code.typeCode.afficher&selectedId=4010");
        // The selector is named selectPays and targets the nomPays field, sent empty. The afficher
        // call just before puts the type code page in the session first.
        page = browser.post("/fx", "userAction", "fx.code.typeCode.selectionner", "selectorName", "selectPays",
                "selectedId", "4010", "nomPays", "").body();
        // The answer lists the choices, each as a choisir link carrying its row index.
        assertTrue(page.contains("fx.code.typeCode.choisir&selectedIndex=1"), page);
        page = browser.get("/fx?userAction=fx.code.typeCode.choisir&selectedIndex=1").body();
        // choisir writes the label of row 1, Avertissement, into nomPays. This is why the user
        // code label had to be restored above.
        assertTrue(page.contains("name=\"nomPays\" value=\"Avertissement\""), page);

        // Every parameter field is posted, zeros included. The list filtered on module FX must
        // then show both the key and its designation.
        browser.post("/fx", "userAction", "fx.code.param.ajouter", "module", "FX", "idCle", "P_TEST", "idCodeSystem",
                "10000000", "idActeur", "0", "dateDebutValidite", "01.01.2020", "plageValeurDebut", "0",
                "plageValeurFin", "0", "valeurAlpha", "abc", "valeurNumerique", "0", "unite", "0", "designation", "Essai");
        page = browser.get("/fx?userAction=fx.code.param.lister&forModule=FX").body();
        assertTrue(page.contains("P_TEST") && page.contains("Essai"), page);
    }

    @Test
    void newTypeCodeIsListedAndItsSystemCodeTakesAnotherId() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        String page = browser.post("/fx", "userAction", "fx.code.typeCode.ajouter", "group", "FXTEST", "libelle",
                "Essai", "userCodeCode", "E", "userCodeLibelle", "Type essai").body();
        // The new type's id is not known in advance, so it is read from the answer page. (?s) lets
        // the pattern span line ends. If the field is absent, replaceAll returns the whole page
        // unchanged, and the later checks fail.
        String id = page.replaceAll("(?s).*name=\"forIdTypeCode\" value=\"(\\d+)\".*", "$1");
        page = browser.get("/fx?userAction=fx.code.typeCode.lister&forGroupLike=FXTEST").body();
        // The closing quote after the id stops a longer id with the same leading digits from
        // matching.
        assertTrue(page.contains("fx.code.systemCode.chercher&selectedId=" + id + "\""), page);
        // The system code is added under the new type. The list filtered on that type id must then
        // show its user code label.
        browser.post("/fx", "userAction", "fx.code.systemCode.ajouter", "idTypeCode", id, "libelle", "Un", "group",
                "FXTEST", "order", "1", "userCodeCode", "U", "userCodeLibelle", "Code essai");
        page = browser.get("/fx?userAction=fx.code.systemCode.lister&forIdTypeCode=" + id).body();
        assertTrue(page.contains("Code essai"), page);
    }

    @Test
    void searchPageShowsNoEarlierError() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        // Outside development mode, deleting type 4010 is refused with an "is not Allowed"
        // message.
        String page = browser.get("/fx?userAction=fx.code.typeCode.supprimer&selectedId=4010").body();
        assertTrue(page.contains("is not Allowed"), page);
        page = browser.get("/fx?userAction=fx.code.systemCode.chercher&selectedId=4010").body();
        // The next page must carry no message element, so the refusal does not carry over to later
        // pages of the session.
        assertFalse(page.contains("id=\"message\""), page);
    }

    /** The servlet's configuration: the init-param dev.mode of web.xml, off as shipped. */
    private static ServletConfig devMode(String value) {
        // Only dev.mode is answered and any other name gives null. There is no servlet context, so
        // init must not need one.
        return new ServletConfig() {
            public String getServletName() {
                return "fx";
            }

            public ServletContext getServletContext() {
                return null;
            }

            public String getInitParameter(String name) {
                return "dev.mode".equals(name) ? value : null;
            }

            public Enumeration<String> getInitParameterNames() {
                // The names listed are limited to the one parameter that getInitParameter answers.
                return Collections.enumeration(Collections.singleton("dev.mode"));
            }
        };
    }

    @Test
    void typeCodeIsDeletedInDevModeOnly() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        // A group of its own, FXDEV, keeps this type code apart from the types the other tests
        // list.
        String page = browser.post("/fx", "userAction", "fx.code.typeCode.ajouter", "group", "FXDEV", "libelle",
                "Essai", "userCodeCode", "D", "userCodeLibelle", "Type dev").body();
        String id = page.replaceAll("(?s).*name=\"forIdTypeCode\" value=\"(\\d+)\".*", "$1");
        try {
            // The browser talks to a different servlet instance, so the test relies on init of a
            // fresh one changing a setting that the running server reads.
            new FXMainServlet().init(devMode("true"));
            browser.get("/fx?userAction=fx.code.typeCode.supprimer&selectedId=" + id);
        } finally {
            // Runs in finally, so a failed deletion still leaves development mode off for the
            // tests that expect deletion to be refused.
            new FXMainServlet().init(devMode("false"));
        }
        page = browser.get("/fx?userAction=fx.code.typeCode.lister&forGroupLike=FXDEV").body();
        // The type's link is gone from its group's list, which proves the deletion took effect.
        assertFalse(page.contains("fx.code.systemCode.chercher&selectedId=" + id + "\""), page);
    }
}
