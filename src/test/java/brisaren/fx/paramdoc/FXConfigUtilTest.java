/*
 * Posts to the document parameter actions of the FX servlet and checks their plain answers, which
 * start with OK- or KO- followed by the text or a message. A group's configuration and its
 * structure are saved and loaded separately. The test checks that saving one leaves the other as
 * it was. A second test sends text that each action must refuse.
 */
package brisaren.fx.paramdoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;

import org.junit.jupiter.api.Test;

/**
 * The document parameter page, a group's configuration and structure saved and loaded back.
 */
class FXConfigUtilTest {

    @Test
    void configurationAndStructureRoundTrip() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        String page = browser.get("/fx?userAction=fx.paramdoc.main.afficher").body();
        assertTrue(page.contains("[MASTER]"), page);
        // G1 is added first, then its configuration and structure are saved under it.
        assertTrue(call(browser, "addConfig", "label", "G1").startsWith("OK-"));

        assertEquals("OK-La configuration du groupe G1 a été sauvée.",
                call(browser, "saveConfig", "label", "G1", "configText", "[G1]\narchive1=true\nprinter=LPT1\n"));
        // The text loads back exactly, including the final line end.
        assertEquals("OK-[G1]\narchive1=true\nprinter=LPT1\n", call(browser, "loadConfig", "label", "G1"));
        String structure = "tray=@documentTypeNumber(1,4)\n 1000-4999=T1\n 5000-9999=T2\n";
        assertTrue(call(browser, "saveConfigStructure", "label", "G1", "configText", structure).startsWith("OK-"));
        // The structure text, with its indented range lines, also comes back word for word.
        assertEquals("OK-" + structure, call(browser, "loadConfigStructure", "label", "G1"));
        // the configuration keeps its own parameters when the structure is saved, and the other way round
        assertEquals("OK-[G1]\narchive1=true\nprinter=LPT1\n", call(browser, "loadConfig", "label", "G1"));
        call(browser, "saveConfig", "label", "G1", "configText", "[G1]\nprinter=LPT2");
        assertEquals("OK-" + structure, call(browser, "loadConfigStructure", "label", "G1"));
        // The text was sent without a final line end but loads back with one, so stored text ends
        // every line.
        assertEquals("OK-[G1]\nprinter=LPT2\n", call(browser, "loadConfig", "label", "G1"));
    }

    @Test
    void badTextIsRefused() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        // A MASTER text with no section header is refused.
        assertTrue(call(browser, "saveConfig", "label", "MASTER", "configText", "archive1=true").startsWith("KO-"));
        // A section header that differs from the group label is refused.
        assertTrue(call(browser, "saveConfig", "label", "X", "configText", "[NOPE]\na=b").startsWith("KO-"));
        assertTrue(call(browser, "saveConfigStructure", "label", "MASTER", "configText", "a=b").startsWith("KO-"));
        // Loading a group that was never added fails.
        assertTrue(call(browser, "loadConfig", "label", "NOPE").startsWith("KO-"));
        // Format info for document 999 fails as well.
        assertTrue(call(browser, "saveFormatInfo", "idDoc", "999", "isXml", "true", "isFormated", "false")
                .startsWith("KO-"));
    }

    private static String call(WebAppServer.Browser browser, String action, String... params) throws Exception {
        // Two slots hold the action pair and the caller's name-value pairs follow. The action name
        // gets the prefix fx.paramdoc.main.
        String[] form = new String[params.length + 2];
        form[0] = "userAction";
        form[1] = "fx.paramdoc.main." + action;
        System.arraycopy(params, 0, form, 2, params.length);
        return browser.post("/fx", form).body();
    }
}
