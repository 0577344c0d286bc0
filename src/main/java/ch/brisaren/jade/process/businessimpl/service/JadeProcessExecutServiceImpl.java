/*
 * Drives the life cycle of a persisted execution process: creating the record and its steps,
 * computing and storing its entity population, running the current step, validating it and moving
 * to the next step. Each phase reads or updates the SimpleExecutionProcess record and sets its
 * state. It commits the thread-bound JadeThread session at chosen points so that states such as
 * COMPUTING_POPULATION or RUNNING_STEP are stored before long work starts. Errors reported through
 * the JadeThread message log steer the state, and those messages are copied into stored log
 * records and then cleared. On an exception the session is rolled back and the record is marked
 * EXCEPTION_ERROR.
 */
package ch.brisaren.jade.process.businessimpl.service;

import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.bean.JadeProcessEntity;
import ch.brisaren.jade.process.business.conf.JadeProcessConfManager;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessLogInfoTypeEnum;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessStateEnum;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessStepStateEnum;
import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.exceptions.ExecutionProcessException;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.exceptions.LogInfosException;
import ch.brisaren.jade.process.business.exceptions.ProprieteException;
import ch.brisaren.jade.process.business.exceptions.StepException;
import ch.brisaren.jade.process.business.handler.JadeProcessStepHandler;
import ch.brisaren.jade.process.business.interfaceProcess.population.JadeProcessPopulationByFile;
import ch.brisaren.jade.process.business.interfaceProcess.population.JadeProcessPopulationInterface;
import ch.brisaren.jade.process.business.interfaceProcess.population.JadeProcessPopulationNeedProperties;
import ch.brisaren.jade.process.business.interfaceProcess.population.JadeProcessPopulationPropertySavable;
import ch.brisaren.jade.process.business.models.entity.SimpleEntitySearch;
import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfos;
import ch.brisaren.jade.process.business.models.process.ProcessStep;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.business.models.step.SimpleStep;
import ch.brisaren.jade.process.business.service.JadeProcessExecutService;
import ch.brisaren.jade.process.businessimpl.JadeProcessImplServiceLocator;
import ch.brisaren.jade.process.businessimpl.models.JadeProcess;
import ch.brisaren.jade.process.businessimpl.models.JadeProcessExecut;

import brisaren.globall.util.JACalendar;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUUIDGenerator;
import brisaren.jade.context.JadeThread;
import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.log.business.JadeBusinessMessage;
import brisaren.jade.log.business.JadeBusinessMessageLevels;
import brisaren.jade.persistence.util.JadePersistenceUtil;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class declares no fields, so everything shared between calls lives in the stored records,
 * the JadeThread session and its message log.
 */
public class JadeProcessExecutServiceImpl implements JadeProcessExecutService {

    @Override
    public void createEntitysAndSaveNumberOfEntity(SimpleExecutionProcess simpleExecutionProcess,
            JadeProcessPopulationInterface jadeProcessPopulation) throws Exception {

        // The stored record is read again by id, so the INIT check below uses the persisted state,
        // not whatever state the caller's object holds.
        SimpleExecutionProcess simpleExecutionProcessThreat = JadeProcessImplServiceLocator
                .getSimpleExecutionProcessService().read(simpleExecutionProcess.getId());
        // The state check uses the record reread from storage, not the caller's copy.
        if (!JadeProcessStateEnum.INIT.equals(simpleExecutionProcessThreat.getCsEtat())) {
            throw new JadeProcessException("Unable to compute  the entities  because it is already computed");
        } else {
            // Initialisation
            simpleExecutionProcessThreat = JadeProcessImplServiceLocator.getSimpleExecutionProcessService().read(
                    simpleExecutionProcessThreat.getId());

            // maj du currentProcess
            simpleExecutionProcessThreat.setCsEtat(JadeProcessStateEnum.COMPUTING_POPULATION);
            // The business key passed to the population replaces the one given when the process
            // was created.
            simpleExecutionProcessThreat.setBusinessKey(jadeProcessPopulation.getBusinessKey());
            JadeProcessImplServiceLocator.getSimpleExecutionProcessService().update(simpleExecutionProcessThreat);

            // Committing here stores COMPUTING_POPULATION before the population search runs, so
            // executeProcesse and injectEntityInCurrentStep can reject a run while the search is
            // in progress.
            JadeThread.commitSession();

            // recherche de la population
            List<JadeProcessEntity> entitys = findPopulation(simpleExecutionProcessThreat, jadeProcessPopulation);

            // MAJ du NB entitys
            simpleExecutionProcessThreat = JadeProcessImplServiceLocator.getSimpleExecutionProcessService().read(
                    simpleExecutionProcessThreat.getId());
            // The count is stored as text and committed before any entity row is written; for an
            // empty population it is "0".
            simpleExecutionProcessThreat.setNbEntity(String.valueOf(entitys.size()));
            JadeProcessImplServiceLocator.getSimpleExecutionProcessService().update(simpleExecutionProcessThreat);
            JadeThread.commitSession();

            JadeProcessStateEnum csEtat = JadeProcessStateEnum.POPULATION_CREATED;
            // With 0 entities the state goes back to INIT and a warning is logged, so the INIT
            // check above still passes and this method can be called again; otherwise the entities
            // are created and the state becomes POPULATION_CREATED.
            if (entitys.size() > 0) {
                JadeProcessImplServiceLocator.getJadeEntityService().createEntitys(entitys, simpleExecutionProcessThreat);
            } else {
                csEtat = JadeProcessStateEnum.INIT;
                JadeThread.logWarn(this.getClass().getName(), "brisaren.jade.process.executionProces.noneEntity.fr");
            }

            // The record is read once more before setting the final state, so the update starts
            // from the stored version rather than the copy loaded before createEntitys ran.
            simpleExecutionProcessThreat = JadeProcessImplServiceLocator.getSimpleExecutionProcessService().read(
                    simpleExecutionProcessThreat.getId());
            simpleExecutionProcessThreat.setCsEtat(csEtat);
            // This update is not committed here; it stays in the session that the caller commits
            // or rolls back.
            JadeProcessImplServiceLocator.getSimpleExecutionProcessService().update(simpleExecutionProcessThreat);

            // isAssignableFrom on the runtime class acts like instanceof; only populations that
            // implement the savable interface get their computed values stored under the execution
            // process id.
            if (JadeProcessPopulationPropertySavable.class.isAssignableFrom(jadeProcessPopulation.getClass())) {
                JadeProcessImplServiceLocator.getPropertiesService().savePropertiesComputed(
                        simpleExecutionProcessThreat.getIdExecutionProcess(),
                        ((JadeProcessPopulationPropertySavable) jadeProcessPopulation).getValueToSave());
            }
        }
    }

    /**
     * Builds one PROCESS_ERROR log row from an exception, made of a readable message plus, when
     * there is one, the text of its cause after an HTML line break.
     */
    private void createLog(String idExecutionProcess, Exception exception) throws LogInfosException,
            JadePersistenceException, JadeApplicationServiceNotAvailableException {
        SimpleLogInfos simpleLogInfos = new SimpleLogInfos();
        simpleLogInfos.setIdExecutionProcess(idExecutionProcess);
        String cause = "";
        if (exception.getCause() != null) {
            cause = "<br />" + exception.getCause().toString();
        }
        // The message is used only if it is not null, not blank after trimming and not the literal
        // text "null"; otherwise exception.toString() is used, so a NullPointerException with no
        // message is logged as "java.lang.NullPointerException".
        String message = exception.getMessage() != null
                && !JadeStringUtil.isEmpty(exception.getMessage().trim())
                && !exception.getMessage().trim().equals("null") ? exception.getMessage() : exception
                .toString();
        simpleLogInfos.setInfosLog(message + cause);
        simpleLogInfos.setCsType(JadeProcessLogInfoTypeEnum.PROCESS_ERROR);
        JadeProcessImplServiceLocator.getSimpleLogInfosService().create(simpleLogInfos);
    }

    /**
     * Creates the INIT record, then its steps and properties, and returns a JadeProcessExecut that
     * wraps the record and the given properties.
     */
    @Override
    public JadeProcessExecut createProcess(String keyProcess, Map<Enum<?>, String> properties, String buisnessKey,
            String description) throws ExecutionProcessException, StepException, JadeApplicationException,
            JadePersistenceException, ProprieteException, EntiteException {
        SimpleExecutionProcess simpleExecutionProcess = null;
        JadeProcessExecut processExecut = new JadeProcessExecut();
        SimpleStep[] steps = null;
        simpleExecutionProcess = createSimpleProcess(keyProcess, buisnessKey, description);
        // Any ERROR message already in the thread log skips step and property creation; the record
        // created just before is still returned, with no current step set.
        if (!JadeThread.logHasMessagesOfLevel(JadeBusinessMessageLevels.ERROR)) {
            steps = JadeProcessImplServiceLocator.getJadeProcessStepService().createAllSimpleSteps(
                    simpleExecutionProcess.getId(), JadeProcessConfManager.getDefinitionPorcess(keyProcess), properties);
            JadeProcessImplServiceLocator.getPropertiesService().saveProperties(
                    simpleExecutionProcess.getIdExecutionProcess(), properties);
            // The first element of the step array becomes the current step, so the process
            // definition must yield at least one step.
            simpleExecutionProcess.setIdCurrentStep(steps[0].getId());
            JadeProcessImplServiceLocator.getSimpleExecutionProcessService().update(simpleExecutionProcess);
        }
        processExecut.setProperties(properties);
        processExecut.setSimpleExecutionProcess(simpleExecutionProcess);
        return processExecut;

    }

    /**
     * Builds and persists a new record in state INIT for the current thread user with today's
     * date; service and persistence failures become ExecutionProcessException.
     */
    private SimpleExecutionProcess createSimpleProcess(String keyProcess, String buisnessKey, String description)
            throws ExecutionProcessException {
        SimpleExecutionProcess simpleExecutionTraitement = new SimpleExecutionProcess();
        simpleExecutionTraitement.setCsEtat(JadeProcessStateEnum.INIT);
        simpleExecutionTraitement.setIdUser(JadeThread.currentUserId());
        simpleExecutionTraitement.setName(keyProcess);
        simpleExecutionTraitement.setDate(JACalendar.todayJJsMMsAAAA());
        simpleExecutionTraitement.setBusinessKey(buisnessKey);
        // A null description leaves both description fields unset; otherwise the search copy is
        // the description passed through JadeStringUtil.convertSpecialChars and upper-cased.
        if (description != null) {
            simpleExecutionTraitement.setDescription(description);
            simpleExecutionTraitement.setDescriptionSearch(JadeStringUtil.convertSpecialChars(description)
                    .toUpperCase());
        }

        try {
            simpleExecutionTraitement = JadeProcessImplServiceLocator.getSimpleExecutionProcessService().create(
                    simpleExecutionTraitement);
        } catch (JadeApplicationServiceNotAvailableException e) {
            throw new ExecutionProcessException("The servic for create the simple process is not availbale");
        } catch (JadePersistenceException e) {
            throw new ExecutionProcessException("Unable to create the simpleExecutionProcess persistenceError", e);
        }
        return simpleExecutionTraitement;
    }

    /**
     * Runs the current step in this order: state guard, initProcess commits RUNNING_STEP, the step
     * service executes the step, prepareForCloseProcess picks the final state, and the finally
     * block stores the logs and the record and commits.
     */
    @Override
    public JadeProcess executeProcesse(JadeProcess jadeProcess) throws ExecutionProcessException {
        JadeProcess jadeProcessReturn = jadeProcess;
        try {
            // The guard uses the state held in memory by the caller's object. Because it throws
            // inside the try, a rejected run also goes through the catch below and ends in
            // EXCEPTION_ERROR.
            if (JadeProcessStateEnum.RUNNING_STEP.equals(jadeProcess.getJadeProcessExecut().getSimpleExecutionProcess()
                    .getCsEtat())
                    || JadeProcessStateEnum.COMPUTING_POPULATION.equals(jadeProcess.getJadeProcessExecut()
                            .getSimpleExecutionProcess().getCsEtat())) {
                throw new ExecutionProcessException("Unable to execute the process because another one is runnig");
            }

            initProcess(jadeProcess.getJadeProcessExecut());

            jadeProcessReturn = JadeProcessImplServiceLocator.getJadeProcessStepService().executeStep(jadeProcess);

            jadeProcessReturn.setJadeProcessExecut(prepareForCloseProcess(jadeProcess.getJadeProcessExecut()));
        } catch (Exception e) {

            // On any exception the session is rolled back, the exception is logged, and the stored
            // record is marked EXCEPTION_ERROR and committed; that reloaded record replaces the
            // one held in the returned object.
            jadeProcessReturn.getJadeProcessExecut().setSimpleExecutionProcess(
                    rollBackAndSetProcessOnError(jadeProcess.getJadeProcessExecut().getSimpleExecutionProcess(), e));

            return jadeProcessReturn;

        } finally {
            // The finally block runs on both paths, including after the return in the catch, so
            // pending thread messages are saved and the current record is updated and committed
            // each time.
            updateProcessAndCommit(jadeProcess.getJadeProcessExecut());
        }

        return jadeProcessReturn;
    }

    /**
     * Delegates the entity search to the entity service, passing the selected ids and the
     * entities-on-error flag through, and turns its persistence and service failures into
     * EntiteException.
     */
    private SimpleEntitySearch findEntite(String idProcess, List<String> idsSelected, boolean entitiyOnError)
            throws EntiteException {
        try {
            return JadeProcessImplServiceLocator.getJadeEntityService().findEntity(idProcess, entitiyOnError,
                    idsSelected);
        } catch (JadePersistenceException e) {
            throw new EntiteException("Unable to execute the sql for find entitys", e);
        } catch (JadeApplicationServiceNotAvailableException e) {
            throw new EntiteException("Unable to find entity ther service is not available", e);
        }
    }

    /**
     * Looks up the handler of the next step to run: the step rows of this execution process still
     * in INIT whose order differs from the current one, keeping only the lowest such order.
     */
    private JadeProcessStepHandler findNextStep(JadeProcess jadeProcess) throws JadePersistenceException,
            JadeProcessException, StepException, JadeApplicationServiceNotAvailableException {
        String nextOrdre = String.valueOf((Integer.valueOf(jadeProcess.getJadeProcessExecut().getCurrentStep()
                .getOrdre()) + 1));
        String keyStep = null;

        StringBuffer sql = new StringBuffer("SELECT KEYSTP as KEYSTP FROM ").append(JadePersistenceUtil.getDbSchema())
                .append(".JAPRSTEP ");
        sql.append("WHERE IDEXPR = ")
                .append(jadeProcess.getJadeProcessExecut().getSimpleExecutionProcess().getIdExecutionProcess())
                .append(" AND ordre <> ").append(jadeProcess.getJadeProcessExecut().getCurrentStep().getOrdre())
                .append(" AND CSSTAT = '").append(JadeProcessStateEnum.INIT).append("'");
        // The subquery repeats the same filters to find the minimum order. For example, with
        // current order 2, step 1 done and steps 3 and 4 in INIT, it yields 3 and the outer query
        // returns the key of step 3.
        sql.append(" AND ordre = (SELECT min(ORDRE) as ORDRE FROM ")
                .append(JadePersistenceUtil.getDbSchema())
                .append(".JAPRSTEP ");
        sql.append("WHERE IDEXPR = ")
                .append(jadeProcess.getJadeProcessExecut().getSimpleExecutionProcess().getIdExecutionProcess())
                .append(" AND ordre <> ").append(jadeProcess.getJadeProcessExecut().getCurrentStep().getOrdre())
                .append(" AND CSSTAT = '").append(JadeProcessStateEnum.INIT).append("')");
        ArrayList<HashMap<String, Object>> results = JadeProcessSqlUtil.executeQuery(sql.toString(), this.getClass());
        // Only the first row is used, and its KEYSTP value is mapped to a handler through the
        // handler's step map; an empty result raises JadeProcessException.
        if (!results.isEmpty()) {
            keyStep = String.valueOf(results.get(0).get("KEYSTP"));
            return jadeProcess.getJadeProcessHandler().getSteps().get(keyStep);
        } else {
            throw new JadeProcessException("Any step found when search the nextStep");
        }
    }

    /**
     * Loads the stored properties, gives them to populations that declare they need them, and runs
     * the population search, choosing the file-based variant when the population implements
     * JadeProcessPopulationByFile.
     */
    private List<JadeProcessEntity> findPopulation(SimpleExecutionProcess simpleExecutionProcess,
            JadeProcessPopulationInterface jadeProcessPopulation) throws JadePersistenceException,
            JadeApplicationException {
        Map<? extends Enum<?>, String> properties = JadeProcessImplServiceLocator.getPropertiesService()
                .findPropertiesProvided(simpleExecutionProcess.getId());
        if (JadeProcessPopulationNeedProperties.class.isAssignableFrom(jadeProcessPopulation.getClass())) {
            ((JadeProcessPopulationNeedProperties) jadeProcessPopulation).setProperties(properties);
        }

        List<JadeProcessEntity> list;
        // si la population se fait par un fichier
        if (JadeProcessPopulationByFile.class.isAssignableFrom(jadeProcessPopulation.getClass())) {
            // The properties enum class is resolved from the process name, so each process defines
            // its own enum of property keys.
            @SuppressWarnings({ "unchecked", "rawtypes" })
            Class classEnum = JadeProcessServiceLocator.getJadeProcesService().getClassPropertiesEnum(
                    simpleExecutionProcess.getName());

            // Enum.valueOf throws IllegalArgumentException if that enum has no
            // FILE_PATH_FOR_POPULATION constant; if the property was never given, the file name
            // passed on is null.
            @SuppressWarnings("unchecked")
            String fileName = properties.get(Enum.valueOf(classEnum, "FILE_PATH_FOR_POPULATION"));
            ((JadeProcessPopulationByFile) jadeProcessPopulation).setFileName(fileName);
            list = ((JadeProcessPopulationByFile) jadeProcessPopulation).searchPopulation();
        } else {
            list = jadeProcessPopulation.searchPopulation();
        }
        return list;
    }

    /**
     * Rebuilds a JadeProcessExecut from storage with its record, current step and all properties,
     * but without the entity search that prepareProcessExecuteForExecution adds.
     */
    @Override
    public JadeProcessExecut initializeWithOutEntitySearch(String idExecutionProcess) throws ExecutionProcessException {
        JadeProcessExecut processExecut = null;

        if (idExecutionProcess == null) {
            throw new ExecutionProcessException(
                    "Unable to getExecutePorcess idExecutionProcess, the idExecutionProcess is null!");
        }

        processExecut = new JadeProcessExecut();

        // Recherche du process
        try {
            // A single lookup by execution process id returns both the process record and its
            // current step.
            ProcessStep processStep = JadeProcessImplServiceLocator.getProcessStepService().findByIdexecutionProcess(
                    idExecutionProcess);
            processExecut.setSimpleExecutionProcess(processStep.getSimpleExecutionProcess());

            // initialisation du currentStep
            processExecut.setCurrentStep(processStep.getSimpleStep());

            Map<Enum<?>, String> p = JadeProcessImplServiceLocator.getPropertiesService().findAllProperties(
                    processExecut.getSimpleExecutionProcess().getId());
            processExecut.setProperties(p);

            return processExecut;
        } catch (JadeApplicationServiceNotAvailableException e) {
            // Each checked failure from the lookups is wrapped in ExecutionProcessException, with
            // a message that names the kind of failure.
            throw new ExecutionProcessException("Service not ready", e);
        } catch (JadePersistenceException e) {
            throw new ExecutionProcessException("Problemen with the persistence", e);
        } catch (ProprieteException e) {
            throw new ExecutionProcessException("Unable to find ther properties", e);
        } catch (JadeProcessException e) {
            throw new ExecutionProcessException("Unable to init the process", e);
        }

    }

    /**
     * Refuses a FINISHED process, then clears the error flag, sets RUNNING_STEP with a fresh UUID
     * token for the current step, and stores the record.
     */
    private JadeProcessExecut initProcess(JadeProcessExecut jadeProcessExecut) throws Exception {
        if (JadeProcessStateEnum.FINISHED.equals(jadeProcessExecut.getSimpleExecutionProcess().getCsEtat())) {
            throw new StepException("Unable to execute the step beacause the proces is finished");
        }

        // Init process
        jadeProcessExecut.getSimpleExecutionProcess().setHasError(false);
        jadeProcessExecut.getSimpleExecutionProcess().setCsEtat(JadeProcessStateEnum.RUNNING_STEP);
        jadeProcessExecut.getSimpleExecutionProcess().setTockenCurrentStep(JadeUUIDGenerator.createStringUUID());
        JadeProcessImplServiceLocator.getSimpleExecutionProcessService()
                .update(jadeProcessExecut.getSimpleExecutionProcess());

        // Commit
        JadeThread.commitSession();

        return jadeProcessExecut;
    }

    /**
     * Applies the same RUNNING_STEP or COMPUTING_POPULATION guard as executeProcesse, but the
     * exception reaches the caller directly and nothing is rolled back or stored.
     */
    @Override
    public JadeProcess injectEntityInCurrentStep(JadeProcess jadeProcess, List<String> idsEntity)
            throws JadeApplicationServiceNotAvailableException, JadeApplicationException, JadePersistenceException {
        JadeProcess jadeProcessReturn = jadeProcess;
        if (JadeProcessStateEnum.RUNNING_STEP.equals(jadeProcess.getJadeProcessExecut().getSimpleExecutionProcess()
                .getCsEtat())
                || JadeProcessStateEnum.COMPUTING_POPULATION.equals(jadeProcess.getJadeProcessExecut()
                        .getSimpleExecutionProcess().getCsEtat())) {
            throw new ExecutionProcessException("Unable to execute the process because another one is runnig");
        }
        JadeProcessImplServiceLocator.getJadeProcessStepService().injectEntity(jadeProcessReturn, idsEntity);
        return jadeProcessReturn;
    }

    /**
     * Sets the state after a step has run, in memory only; updateProcessAndCommit stores it later.
     */
    private JadeProcessExecut prepareForCloseProcess(JadeProcessExecut processExecut) throws EntiteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException, JadeProcessException,
            ExecutionProcessException {

        // An ABORTED step gives an ABORTED process; otherwise an ERROR message in the thread log
        // gives EXCEPTION_ERROR, and no such message gives WAITING_FOR_VALIDATE.
        if (!processExecut.getCurrentStep().getCsState().equals(JadeProcessStepStateEnum.ABORTED)) {
            if (!JadeThread.logHasMessagesOfLevel(JadeBusinessMessageLevels.ERROR)) {
                processExecut.getSimpleExecutionProcess().setCsEtat(JadeProcessStateEnum.ABORTED);
                processExecut.getSimpleExecutionProcess().setCsEtat(JadeProcessStateEnum.WAITING_FOR_VALIDATE);
                // The error flag follows the count of entities on error, so 3 failing entities set
                // hasError to true and 0 sets it to false.
                int nbError = JadeProcessImplServiceLocator.getJadeProcessInfoServiceService().countNbEntiteOnError(
                        processExecut.getSimpleExecutionProcess().getIdExecutionProcess());
                if (nbError > 0) {
                    processExecut.getSimpleExecutionProcess().setHasError(true);
                } else {
                    processExecut.getSimpleExecutionProcess().setHasError(false);
                }
            } else {
                processExecut.getSimpleExecutionProcess().setCsEtat(JadeProcessStateEnum.EXCEPTION_ERROR);
            }
        } else {
            processExecut.getSimpleExecutionProcess().setCsEtat(JadeProcessStateEnum.ABORTED);
        }

        return processExecut;
    }

    /**
     * Loads the process as initializeWithOutEntitySearch does, then attaches the entity search for
     * the selected ids, limited to entities on error when entityOnError is true.
     */
    @Override
    public JadeProcessExecut prepareProcessExecuteForExecution(String idExecutionProcess, List<String> idsSelected,
            boolean entityOnError) throws ExecutionProcessException {
        JadeProcessExecut processExecut = null;

        try {

            // The null-id exception is thrown inside the try, but the catch only handles
            // EntiteException, so it reaches the caller unchanged.
            if (idExecutionProcess == null) {
                throw new ExecutionProcessException("Unable to getExecutePorcess, the key passed is null!");
            }

            processExecut = initializeWithOutEntitySearch(idExecutionProcess);
            processExecut.setSimpleEntiteSearch(findEntite(processExecut.getSimpleExecutionProcess().getId(),
                    idsSelected, entityOnError));

            return processExecut;
        } catch (EntiteException e) {
            throw new ExecutionProcessException("Unable to find the entity", e);
        }

    }

    /**
     * Recovers from a failed run: rollback, store the pending thread messages and the exception
     * text, reload the record, mark it EXCEPTION_ERROR with hasError true, store it and commit.
     */
    @Override
    public SimpleExecutionProcess rollBackAndSetProcessOnError(SimpleExecutionProcess simpleExecutionProcess,
            Exception exception) throws ExecutionProcessException {
        try {
            // The rollback comes first so the work of the failed run is discarded, and only the
            // log rows and the error state below are committed.
            JadeThread.rollbackSession();
            saveLogsIfExist(simpleExecutionProcess);
            createLog(simpleExecutionProcess.getId(), exception);

            // mise a jour du process en erreur
            simpleExecutionProcess = JadeProcessServiceLocator.getSimpleExecutionProcessService().read(
                    simpleExecutionProcess.getIdExecutionProcess());
            simpleExecutionProcess.setHasError(true);
            simpleExecutionProcess.setCsEtat(JadeProcessStateEnum.EXCEPTION_ERROR);

            JadeProcessServiceLocator.getSimpleExecutionProcessService().update(simpleExecutionProcess);

            JadeThread.commitSession();

            return simpleExecutionProcess;

        } catch (Exception e) {
            throw new ExecutionProcessException("Unable to create the log", e);
        }

    }

    /**
     * Copies the ERROR and WARN messages of the thread log into stored log rows of the matching
     * type, ERROR as PROCESS_ERROR and WARN as PROCESS_WARNING.
     */
    private void saveLogsIfExist(SimpleExecutionProcess simpleExecutionProcess) throws LogInfosException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {

        JadeBusinessMessage[] logsErrors = JadeThread.logMessagesOfLevel(JadeBusinessMessageLevels.ERROR);
        JadeBusinessMessage[] logsWarn = JadeThread.logMessagesOfLevel(JadeBusinessMessageLevels.WARN);
        // Clearing the log right after reading it means a second call, such as the one in
        // executeProcesse's finally block after rollBackAndSetProcessOnError, writes no duplicate
        // rows. It also means later ERROR-level checks on the thread log see none of these
        // messages.
        JadeThread.logClear();

        // A null or empty array for either level skips that level.
        if ((logsErrors != null) && (logsErrors.length > 0)) {
            JadeProcessImplServiceLocator.getLogInfosService().createLogs(logsErrors, simpleExecutionProcess,
                    JadeProcessLogInfoTypeEnum.PROCESS_ERROR);
        }

        if ((logsWarn != null) && (logsWarn.length > 0)) {
            JadeProcessImplServiceLocator.getLogInfosService().createLogs(logsWarn, simpleExecutionProcess,
                    JadeProcessLogInfoTypeEnum.PROCESS_WARNING);
        }
    }

    /**
     * Stores pending thread messages, then the record, then commits; each failure type gets its
     * own message, and the commit is in a separate try so its failures are reported apart.
     */
    private void updateProcessAndCommit(JadeProcessExecut processExecut) throws ExecutionProcessException {
        try {

            saveLogsIfExist(processExecut.getSimpleExecutionProcess());

            JadeProcessImplServiceLocator.getSimpleExecutionProcessService().update(
                    processExecut.getSimpleExecutionProcess());

        } catch (ExecutionProcessException e) {
            throw new ExecutionProcessException("Unable to update the process", e);
        } catch (JadeApplicationServiceNotAvailableException e) {
            throw new ExecutionProcessException("Unable to update the process the service is nto avilable", e);
        } catch (JadePersistenceException e) {
            throw new ExecutionProcessException("Unable to update the process persistenceError", e);
        } catch (LogInfosException e) {
            throw new ExecutionProcessException("Unable to create the logs", e);
        }

        try {
            JadeThread.commitSession();
        } catch (Exception e) {
            throw new ExecutionProcessException("Unable to commit in the updateProcessAndCommit", e);
        }

    }

    /**
     * Validates the current step and moves the process on: FINISHED when this is the last step,
     * otherwise WAITING_TO_EXECUTE_STEP with the next step as current. The record is updated but
     * not committed here.
     */
    @Override
    public SimpleStep validerStep(JadeProcess jadeProcess) throws JadePersistenceException, JadeApplicationException {
        // Changement du status du process.
        jadeProcess.getJadeProcessExecut().getSimpleExecutionProcess()
                .setCsEtat(JadeProcessStateEnum.WAITING_TO_EXECUTE_STEP);
        // The current step counts as last when its order equals the number of step handlers. With
        // 3 steps, order "3" gives FINISHED, while order "2" looks up the next INIT step.
        if ((jadeProcess.getJadeProcessHandler().getSteps().size()) == Integer.valueOf(jadeProcess
                .getJadeProcessExecut().getCurrentStep().getOrdre())) {
            jadeProcess.getJadeProcessExecut().getSimpleExecutionProcess().setCsEtat(JadeProcessStateEnum.FINISHED);
        } else {
            JadeProcessStepHandler nextStep = findNextStep(jadeProcess);
            jadeProcess.getJadeProcessExecut().getSimpleExecutionProcess()
                    .setIdCurrentStep(nextStep.getSimpleStep().getId());
        }
        // validerCurrentStep runs after the current step id has been moved, and its return value
        // is what this method returns.
        SimpleStep simpleStep = JadeProcessImplServiceLocator.getJadeProcessStepService()
                .validerCurrentStep(jadeProcess);
        JadeProcessImplServiceLocator.getSimpleExecutionProcessService().update(
                jadeProcess.getJadeProcessExecut().getSimpleExecutionProcess());
        return simpleStep;
    }
}
