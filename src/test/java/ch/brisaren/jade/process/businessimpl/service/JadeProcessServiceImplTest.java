/*
 * Runs the sample process of FXProcess.xml end to end, from a population read from a CSV file with
 * lines "id;name;value" to its final state. create registers an execution for a file and commits
 * it. start hands a job to the job server, either a population job or the next step. run waits for
 * that job to finish. state and entities read back the execution and its entities. The calls must
 * follow create, then a population run, then step runs with validations between them. Each test
 * writes its own file name, because a file path can be taken by only one execution.
 */
package ch.brisaren.jade.process.businessimpl.service;

import static org.junit.jupiter.api.Assertions.*;

import ch.brisaren.jade.JadeTestContext;
import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.conf.JadeProcessConfManager;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessEntityStateEnum;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessStateEnum;
import ch.brisaren.jade.process.business.models.entity.SimpleEntity;
import ch.brisaren.jade.process.business.models.entity.SimpleEntitySearch;
import ch.brisaren.jade.process.business.models.jobProcess.JadeProcessExecutJob;
import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfos;
import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfosSearch;
import ch.brisaren.jade.process.business.service.JadeProcessService;
import ch.brisaren.jade.process.businessimpl.JadeProcessImplServiceLocator;
import ch.brisaren.jade.process.businessimpl.models.JadeProcessExecut;
import ch.brisaren.jade.process.sample.SampleProcessProperties;
import ch.brisaren.jade.process.utils.JadeProcessCommonUtils;

import brisaren.jade.common.Jade;
import brisaren.jade.context.JadeThread;
import brisaren.jade.job.client.JadeJobServerFacade;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.persistence.model.JadeAbstractModel;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sample process of FXProcess.xml: a CSV population, two steps that put entities whose value is not an integer in
 * error. Each job is started as JadeProcessHelper starts it, on the job server.
 */
class JadeProcessServiceImplTest {

    /**
     * The process key declared in FXProcess.xml; key starts from it and the manual-step tests
     * replace it.
     */
    private static final String KEY = "FXSampleProcess";

    @TempDir
    static Path dir;

    private JadeProcessService service;

    /**
     * An instance field, so it goes back to KEY for each test under JUnit's default of one
     * instance per test method.
     */
    private String key = KEY;

    @BeforeAll
    static void register() {
        // Registered once for the class; the manual-step tests register a second file on top of
        // it.
        JadeProcessConfManager.registerFile("FXProcess.xml");
    }

    @BeforeEach
    void open() throws Exception {
        // The test context is opened before the locator lookup, which needs it.
        JadeTestContext.open(this);
        service = JadeProcessServiceLocator.getJadeProcesService();
    }

    @AfterEach
    void close() {
        // Clears the thread's messages so the next test's log assertions, such as
        // logMessagesOfLevel(3), see only its own messages.
        JadeThread.logClear();
        JadeTestContext.close(this);
    }

    private String create(String file, String... lines) throws Exception {
        Path csv = dir.resolve(file);
        Files.write(csv, Arrays.asList(lines));
        Map<SampleProcessProperties, String> properties = new HashMap<SampleProcessProperties, String>();
        properties.put(SampleProcessProperties.FILE_PATH_FOR_POPULATION, csv.toString());
        // The execution reads the population from the file at this path; createProcess returns
        // null when it refuses the file, as aFileIsTakenByOneProcessOnly shows.
        JadeProcessExecut execut = service.createProcess(key, properties);
        // Committed at once so the job server, which runs the job outside this session, can read
        // the new execution.
        JadeThread.commitSession();
        return execut == null ? null : execut.getSimpleExecutionProcess().getId();
    }

    /** Starts the job as JadeProcessHelper does: startJadeProcess hands it to the job server. */
    private String start(String id, boolean population) throws Exception {
        JadeProcessExecutJob job = new JadeProcessExecutJob();
        job.setKeyProcess(key);
        job.setIdExecutionProcess(id);
        // true asks for the population to be built from the CSV; false runs the execution's next
        // step.
        job.setCreateEntitys(population);
        return JadeProcessServiceLocator.getJadeProcessCommonService().startJadeProcess(job, false).getUID();
    }

    /** Starts the job and waits for its end on the job server. */
    private void run(String id, boolean population) throws Exception {
        String uid = start(id, population);
        JadeJobInfo job = JadeJobServerFacade.getJobInfo(uid);
        // Polls every 100 ms, at most 100 times (about 10 seconds), until the job is out or in
        // error; only out passes, and the message shows the state it stopped in.
        for (int i = 0; (i < 100) && !(job.isOut() || job.isError()); i++) {
            Thread.sleep(100);
            job = JadeJobServerFacade.getJobInfo(uid);
        }
        assertTrue(job.isOut(), job.getCurrentState());
    }

    private JadeProcessStateEnum state(String id) throws Exception {
        return JadeProcessServiceLocator.getSimpleExecutionProcessService().read(id).getCsEtat();
    }

    private Map<String, SimpleEntity> entities(String id) throws Exception {
        SimpleEntitySearch search = new SimpleEntitySearch();
        search.setForIdExecuteProcess(id);
        // No size limit, so every entity of the execution is returned, keyed by idRef, the first
        // CSV column.
        search.setDefinedSearchSize(JadeAbstractSearchModel.SIZE_NOLIMIT);
        Map<String, SimpleEntity> byRef = new HashMap<String, SimpleEntity>();
        for (JadeAbstractModel model : JadeProcessServiceLocator.getSimpleEntiteService().search(search)
                .getSearchResults()) {
            byRef.put(((SimpleEntity) model).getIdRef(), (SimpleEntity) model);
        }
        return byRef;
    }

    @Test
    void aProcessRunsItsStepsEntityByEntityUntilFinished() throws Exception {
        // "abc" is not an integer, so entity 2 must end in ERROR while 1 and 3 are computed.
        String id = create("values.csv", "1;Alpha;10", "2;Beta;abc", "3;Gamma;30");
        run(id, true);
        // After the population job alone the execution is POPULATION_CREATED with one entity per
        // CSV line.
        assertEquals(JadeProcessStateEnum.POPULATION_CREATED, state(id));
        assertEquals(3, entities(id).size());

        run(id, false);
        Map<String, SimpleEntity> entities = entities(id);
        assertEquals(JadeProcessEntityStateEnum.COMPUT, entities.get("1").getCsEtat());
        assertEquals(JadeProcessEntityStateEnum.ERROR, entities.get("2").getCsEtat());
        assertEquals(JadeProcessEntityStateEnum.COMPUT, entities.get("3").getCsEtat());
        SimpleLogInfosSearch logs = new SimpleLogInfosSearch();
        logs.setForIdEntite(entities.get("2").getId());
        // The first log entry of entity 2 holds the error; translated, it names the offending
        // value.
        SimpleLogInfos log = (SimpleLogInfos) JadeProcessServiceLocator.getSimpleLogInfosService().search(logs)
                .getSearchResults()[0];
        assertEquals("La valeur 'abc' n'est pas un nombre entier",
                JadeProcessCommonUtils.translateLog(log).getTranslateMessage());
        // A step with an entity in error leaves the execution waiting for validation.
        assertEquals(JadeProcessStateEnum.WAITING_FOR_VALIDATE, state(id));

        // the entity in error is taken out by hand, then the step is validated and the second one runs
        service.updateAttributEntityIstManuel(entities.get("2").getId(), true);
        service.validerStepAndReturnTheCustomHtml(id, KEY);
        JadeThread.commitSession();
        run(id, false);
        // The second step also ends waiting for validation, and a second validation finishes the
        // process.
        assertEquals(JadeProcessStateEnum.WAITING_FOR_VALIDATE, state(id));
        service.validerStepAndReturnTheCustomHtml(id, KEY);
        JadeThread.commitSession();
        assertEquals(JadeProcessStateEnum.FINISHED, state(id));
    }

    @Test
    void anAbortedJobStopsTheStep() throws Exception {
        String id = create("aborted.csv", "1;Alpha;10", "2;Beta;20");
        run(id, true);
        // the step waits for the entities this test holds locked until the job is aborted (a pooled connection keeps
        // its transaction when closed: the lock is released by the rollback)
        try (Connection lock = DriverManager.getConnection(Jade.getInstance().getDefaultJdbcUrl());
                PreparedStatement select = lock.prepareStatement("SELECT * FROM JAPRENTI WHERE IDEXPR=? FOR UPDATE")) {
            // Auto-commit is turned off so the FOR UPDATE locks on this execution's entity rows
            // last until the rollback below.
            lock.setAutoCommit(false);
            select.setString(1, id);
            select.executeQuery();
            String uid = start(id, false);
            // Waits up to about 10 seconds for the step to be running and blocked on the locked
            // rows before aborting it.
            for (int i = 0; (i < 100) && !JadeJobServerFacade.getJobInfo(uid).isRunning(); i++) {
                Thread.sleep(100);
            }
            JadeJobServerFacade.abortJob(uid);
            // The rollback frees the rows, so the blocked step can go on and see the abort.
            lock.rollback();
        }
        // The state is written asynchronously after the abort, so it is polled for up to about 10
        // seconds.
        for (int i = 0; (i < 100) && (state(id) != JadeProcessStateEnum.ABORTED); i++) {
            Thread.sleep(100);
        }
        assertEquals(JadeProcessStateEnum.ABORTED, state(id));
    }

    @Test
    void anExecutionHasErrorsWhenItsEntitiesAreInError() throws Exception {
        // One execution with only valid values and one whose two values are both not integers,
        // each run through population and one step.
        String ok = create("ok.csv", "1;Alpha;10");
        String errors = create("errors.csv", "1;Alpha;x", "2;Beta;y");
        for (String id : new String[] { ok, errors }) {
            run(id, true);
            run(id, false);
        }
        assertFalse(JadeProcessServiceLocator.getSimpleExecutionProcessService().read(ok).getHasError());
        assertTrue(JadeProcessServiceLocator.getSimpleExecutionProcessService().read(errors).getHasError());
        // Both entities of the second file are counted as in error.
        assertEquals(2, JadeProcessServiceLocator.getJadeProcessInfoServiceService().getInfos(errors)
                .getNbEntiteOnError());
    }

    @Test
    void theEntitiesInErrorAreFoundForARerun() throws Exception {
        String id = create("rerun.csv", "1;Alpha;10", "2;Beta;abc");
        run(id, true);
        run(id, false);
        // Of the two entities only "2;Beta;abc" failed, so searching for entities in error finds
        // exactly one.
        assertEquals(1, JadeProcessImplServiceLocator.getJadeEntityService().findEntity(id, true, null)
                .getSearchResults().length);
    }

    @Test
    void aFileIsTakenByOneProcessOnly() throws Exception {
        assertNotNull(create("once.csv", "1;Alpha;10"));
        // The same path a second time is refused: create returns null and a level-3 message with
        // the isNotUnique id is logged.
        assertNull(create("once.csv", "1;Alpha;10"));
        assertEquals("brisaren.jade.process.isNotUnique", JadeThread.logMessagesOfLevel(3)[0].getMessageId());
    }

    @Test
    void aMissingFileEndsThePopulationInError() throws Exception {
        String id = create("gone.csv", "1;Alpha;10");
        // The file is deleted after the execution is created but before the population job reads
        // it.
        Files.delete(dir.resolve("gone.csv"));
        run(id, true);
        // The job still ends normally (run asserts it is out), but the execution is
        // EXCEPTION_ERROR and has no entities.
        assertEquals(JadeProcessStateEnum.EXCEPTION_ERROR, state(id));
        assertTrue(entities(id).isEmpty());
    }

    @Test
    void aManualStepIsExecuted() throws Exception {
        JadeProcessConfManager.registerFile("JadeProcessManualStep.xml");
        // Switches this test to the process of the second file; the instance field is reset for
        // the next test.
        key = "ManualStepProcess";
        String id = create("manual.csv", "1;Alpha;10", "2;Beta;abc");
        run(id, true);
        run(id, false);
        // With one entity in error, the executed manual step waits for validation.
        assertEquals(JadeProcessStateEnum.WAITING_FOR_VALIDATE, state(id));
    }

    @Test
    void anExecutedManualStepIsValidated() throws Exception {
        JadeProcessConfManager.registerFile("JadeProcessManualStep.xml");
        key = "ManualStepProcess";
        String id = create("manualValidated.csv", "1;Alpha;10");
        run(id, true);
        run(id, false);
        // With no entity in error, validating the executed manual step finishes the process.
        service.validerStepAndReturnTheCustomHtml(id, key);
        JadeThread.commitSession();
        assertEquals(JadeProcessStateEnum.FINISHED, state(id));
    }
}
