/*
 * Creates one execution of FXSampleProcess for the whole class, feeding it a two-line CSV file,
 * then runs its createEntitys method through the web application's AJAX action. The setup then
 * waits while the execution is still in the INIT state. The tests use the shared execution id and
 * the AJAX answer, following links from the process list to the execution's page and its entities.
 * One test builds the list view bean directly in its own context to check which date fills the
 * start column, and rolls back its changes.
 */
package brisaren.fx.vb.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.brisaren.jade.JadeTestContext;
import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.conf.JadeProcessConfManager;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessStateEnum;
import ch.brisaren.jade.process.business.models.process.ProcessStep;
import ch.brisaren.jade.process.business.models.step.SimpleStep;
import ch.brisaren.jade.process.business.vue.JadeProcessColumn;
import ch.brisaren.jade.process.businessimpl.JadeProcessImplServiceLocator;
import ch.brisaren.jade.process.sample.SampleProcessProperties;

import brisaren.framework.servlets.WebAppServer;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.context.JadeThread;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The process screens show the process engine's executions; an execution of the sample process (FXProcess.xml)
 * is created, then its population is run through the screens' AJAX action.
 */
class FXJadeProcessListAjaxListViewBeanTest {

    @TempDir
    static Path dir;
    /**
     * Set once in populate and read by the tests: the execution id and the body of the AJAX
     * answer.
     */
    private static String id;
    private static String executed;

    @BeforeAll
    static void populate() throws Exception {
        // The definition file is registered before the context opens and the process is created.
        JadeProcessConfManager.registerFile("FXProcess.xml");
        JadeTestContext.open(FXJadeProcessListAjaxListViewBeanTest.class);
        try {
            // Two semicolon-separated lines; the second one has abc in its third field.
            Path csv = Files.write(dir.resolve("screens.csv"), Arrays.asList("1;Alpha;10", "2;Beta;abc"));
            id = JadeProcessServiceLocator.getJadeProcesService().createProcess("FXSampleProcess",
                    Collections.singletonMap(SampleProcessProperties.FILE_PATH_FOR_POPULATION, csv.toString()))
                    .getSimpleExecutionProcess().getId();
            // Committed so that the execution exists for the web request that follows.
            JadeThread.commitSession();
            WebAppServer.Browser browser = new WebAppServer.Browser();
            browser.login();
            executed = browser.post("/fx", "userAction", "fx.process.jadeStepAjax.executerAJAX", "idExecutionProcess",
                    id, "keyProcess", "FXSampleProcess", "serviceMethodName", "createEntitys").body();
            // Polls up to 100 times at 100 ms intervals, about ten seconds, while the state is
            // still INIT; the loop ends without failing if the state never changes.
            for (int i = 0; (i < 100) && JadeProcessStateEnum.INIT.equals(
                    JadeProcessServiceLocator.getSimpleExecutionProcessService().read(id).getCsEtat()); i++) {
                Thread.sleep(100);
            }
        } finally {
            // Closed in finally, even when the creation or the post fails.
            JadeTestContext.close(FXJadeProcessListAjaxListViewBeanTest.class);
        }
    }

    /**
     * Returns the href of the first anchor whose text is the given text, and fails with the whole
     * page when none matches; the text is used inside the regex.
     */
    private static String link(String page, String text) {
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + text + "</a>").matcher(page);
        assertTrue(link.find(), page);
        return link.group(1);
    }

    @Test
    void processList() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        // The step search page must link to the process list action.
        assertTrue(browser.get("/fx?userAction=fx.process.jadeStep.chercher").body()
                .contains("fx.process.jadeProcessListAjax.lister"));
        String page = browser.get("/fx?userAction=fx.process.jadeProcessListAjax.lister").body();
        // The list shows its table and no message element.
        assertTrue(page.contains("<table id=\"list\">") && !page.contains("id=\"message\""), page);
    }

    @Test
    void theAjaxActionAnswersWithTheViewBean() {
        // The answer reports OK and carries a viewBean element whose content starts with aced0005.
        assertTrue(executed.contains("<msgType>OK</msgType>") && executed.contains("<viewBean>aced0005"), executed);
    }

    @Test
    void anExecutionLeadsToItsPageAndToItsOwnEntitiesWithTheirValues() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        // Follows the link labelled with the execution id from the list to the execution's page.
        String page = browser.get(link(browser.get("/fx?userAction=fx.process.jadeProcessListAjax.lister").body(),
                id)).body();
        assertTrue(page.contains("<span id=\"idExecutionProcess\">" + id + "</span>"), page);
        assertTrue(page.contains("<h1>Processus FXSampleProcess</h1>"), page);
        String entities = browser.get(link(page, "Entités")).body();
        // Splitting on the row class gives one more piece than there are rows, so subtracting 1
        // counts the rows: two, one per CSV line.
        assertEquals(2, entities.split("class=\"row\"").length - 1, entities);
        // The second CSV line, 2;Beta;abc, is shown with its fields joined by " - ".
        assertTrue(entities.contains(">2 - Beta - abc - "), entities);
    }

    @Test
    void theStartColumnShowsWhenTheCurrentStepStarted() throws Exception {
        // This test opens a context of its own, bound to the instance, and everything it writes is
        // rolled back at the end.
        JadeTestContext.open(this);
        try {
            FXJadeProcessAjaxListViewBean list = new FXJadeProcessAjaxListViewBean();
            list.getProcessStepSearch().setForNameProcess("FXSampleProcess");
            list.getProcessStepSearch().setForIdExecutionProcess(JadeProcessServiceLocator.getJadeProcesService()
                    .createProcess("FXSampleProcess", Collections.singletonMap(
                            SampleProcessProperties.FILE_PATH_FOR_POPULATION, "screens.csv"))
                    .getSimpleExecutionProcess().getId());
            list.getProcessStepSearch().setWhereKey("withCurrentStep");
            SimpleStep step = ((ProcessStep) JadeProcessServiceLocator.getProcessStepService()
                    .search(list.getProcessStepSearch()).getSearchResults()[0]).getSimpleStep();
            // Dates are millisecond strings: 86400000 is one day after the epoch and 172800000 two
            // days, so the start and the end differ and the column must show the start.
            step.setDateExecution("86400000");
            step.setDateEndExecution("172800000");
            JadeProcessImplServiceLocator.getSimpleStepService().update(step);

            list.find();
            String start = null;
            // Keeps the value of the column keyed DATE_DEBUT_EXECUTION in the first row; start
            // stays null if there is no such column.
            for (JadeProcessColumn column : list.getProcessRows().get(0).getColumns()) {
                if ("DATE_DEBUT_EXECUTION".equals(column.getColumns().getKeyEnum())) {
                    start = column.getValue();
                }
            }
            // The expected value is the start time formatted by the same JadeDateUtil method.
            assertEquals(JadeDateUtil.getFormattedDateTime(new Date(86400000L)), start);
        } finally {
            // Rolls back the process created here and the step update before the context is
            // closed.
            JadeThread.rollbackSession();
            JadeTestContext.close(this);
        }
    }
}
