/*
 * Drives the widget action through the FX servlet as a logged-in user and checks the JSON text
 * returned for three calls. The first is a manager search, the second a service method called by
 * name with parameters, and the third names a class that cannot be loaded. Each call goes through
 * one helper that puts the action and empty criteria fields in front of the caller's pairs.
 */
package brisaren.framework.servlets.widget;

import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;

import org.junit.jupiter.api.Test;

/**
 * Widget calls (widget.action.jade.download) on the FX servlet, answered in JSON.
 */
class FWJadeWidgetActionHandlerTest {

    private static String widget(WebAppServer.Browser browser, String... nameValues) throws Exception {
        // Six slots hold the fixed action and the two empty criteria pairs, and the caller's pairs
        // follow, so four extra values give an array of ten.
        String[] all = new String[nameValues.length + 6];
        System.arraycopy(new String[] { "userAction", "widget.action.jade.download", "criterias", "",
                "cstCriterias", "" }, 0, all, 0, 6);
        System.arraycopy(nameValues, 0, all, 6, nameValues.length);
        return browser.post("/fx", all).body();
    }

    @Test
    void managerSearchAndServiceCallAnswerInJson() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        // The form now carries criterias twice: empty from the helper, then forIdGroupe here. The
        // expected idCode shows the search still finds the code.
        String found = widget(browser, "managerClassName", "brisaren.globall.parameters.FWParametersSystemCodeManager",
                "criterias", "forIdGroupe", "searchText", "FWTYPMES", "modelReturnVariables", "idCode");
        assertTrue(found.contains("{\"idCode\":\"401003\"}"), found);

        // MultiSelectHandler's tree of a system code family, through the service reflection with parameters
        String tree = widget(browser, "serviceClassName", "brisaren.jade.json.MultiSelectHandler",
                "serviceMethodName", "createMotifsWithSousMotifs", "parametres", "FWTYPMES");
        // The escaped quotes show that the tree comes back as a JSON string nested inside the JSON
        // answer.
        assertTrue(tree.contains("\\\"libelle\\\":\\\"Erreur\\\""), tree);

        // An unloadable manager class is not thrown to the test but answered as an error text in
        // the body.
        String error = widget(browser, "managerClassName", "brisaren.Missing");
        assertTrue(error.contains("is not in the ClassPath"), error);
    }
}
