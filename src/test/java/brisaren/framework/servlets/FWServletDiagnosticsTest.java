/*
 * Sends the diagnostic query parameters to /fx on a logged-in session and checks each answer.
 * These are the session attribute report, a named statistics timer started and stopped with the
 * same info key, and the serialization report of the session attributes.
 */
package brisaren.framework.servlets;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The diagnostic parameters answer before any action.
 */
class FWServletDiagnosticsTest {

    @Test
    void diagnosticParametersAnswer() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        HttpResponse<String> page = browser.get("/fx?_brisarenAttribute=objSession");
        assertTrue(page.body().contains("Session is connected (userId=admin)"), page.body());

        page = browser.get("/fx?_brisarenStat=start&info=t1");
        assertTrue(page.body().contains("JadeStatistics (t1) started at"), page.body());
        page = browser.get("/fx?_brisarenStat=stop&info=t1");
        assertTrue(page.body().contains("JadeStatistics (t1) stopped at"), page.body());

        page = browser.get("/fx?_brisarenSerial=yes");
        assertTrue(page.body().contains("BRISAREN Serialization Report:"), page.body());
        assertTrue(page.body().contains("ATTRIBUTE <objUserMenu> SERIALIZABLE"), page.body());
    }
}
