package brisaren.fx.vb.process;

import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;

import org.junit.jupiter.api.Test;

/**
 * Job 8: the process screens show the process engine's executions.
 */
class FXJadeProcessListAjaxListViewBeanTest {

    @Test
    void processList() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        assertTrue(browser.get("/fx?userAction=fx.process.jadeStep.chercher").body()
                .contains("fx.process.jadeProcessListAjax.lister"));
        String page = browser.get("/fx?userAction=fx.process.jadeProcessListAjax.lister").body();
        assertTrue(page.contains("<table id=\"list\">") && !page.contains("id=\"message\""), page);
    }
}
