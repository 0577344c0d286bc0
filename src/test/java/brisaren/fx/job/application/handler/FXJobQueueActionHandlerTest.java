package brisaren.fx.job.application.handler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;

import org.junit.jupiter.api.Test;

/**
 * Job 4: job and publish queues, their jobs and the test job.
 */
class FXJobQueueActionHandlerTest {

    @Test
    void queuesAndJobs() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        for (String pkg : new String[] { "job", "publish" }) {
            String page = browser.get("/fx?userAction=fx." + pkg + ".queue.lister").body();
            assertTrue(page.contains("<table id=\"list\">"), page);
            page = browser.get("/fx?userAction=fx." + pkg + ".job.lister&queueName=").body();
            assertTrue(page.contains("<table id=\"list\">"), page);
        }
    }
}
