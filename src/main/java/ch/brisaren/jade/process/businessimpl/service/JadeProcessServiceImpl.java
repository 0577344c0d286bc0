/*
 * Manages process executions: it creates them from a configured definition key, builds the
 * population class by reflection, runs its optional checks, and hands persistence and execution to
 * services found through JadeProcessImplServiceLocator. Several entry points first confirm that
 * the execution id belongs to the key. They then build a JadeProcess that pairs the stored
 * execution state (JadeProcessExecut) with a handler made from the definition (population
 * instance, steps, current user). Optional interfaces on the population (before hook, checker,
 * properties, description, delete hooks) and on steps (custom HTML, current-step info) are found
 * with isAssignableFrom and called only when implemented. Failures while filling or preparing a
 * process are turned into an error state with rollback by the execution service, and deletion
 * removes dependent rows before the execution row itself.
 */
package ch.brisaren.jade.process.businessimpl.service;

import ch.brisaren.jade.process.business.bean.JadeProcessEntity;
import ch.brisaren.jade.process.business.bean.JadeProcessStep;
import ch.brisaren.jade.process.business.conf.JadeProcessConfManager;
import ch.brisaren.jade.process.business.conf.JadeProcessDefinitionBean;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessLogInfoTypeEnum;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessStateEnum;
import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.exceptions.ExecutionProcessException;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.exceptions.LogInfosException;
import ch.brisaren.jade.process.business.exceptions.ProprieteException;
import ch.brisaren.jade.process.business.exceptions.StepException;
import ch.brisaren.jade.process.business.handler.JadeProcessHandler;
import ch.brisaren.jade.process.business.handler.JadeProcessStepHandler;
import ch.brisaren.jade.process.business.interfaceProcess.population.JadeProcessPopulationBeforable;
import ch.brisaren.jade.process.business.interfaceProcess.population.JadeProcessPopulationCheckable;
import ch.brisaren.jade.process.business.interfaceProcess.population.JadeProcessPopulationDelete;
import ch.brisaren.jade.process.business.interfaceProcess.population.JadeProcessPopulationInterface;
import ch.brisaren.jade.process.business.interfaceProcess.population.JadeProcessPopulationNeedProperties;
import ch.brisaren.jade.process.business.interfaceProcess.population.JadeProcessPopulationResolveDescription;
import ch.brisaren.jade.process.business.interfaceProcess.step.JadeProcessStepHtmlCutomable;
import ch.brisaren.jade.process.business.interfaceProcess.step.JadeProcessStepInfoCurrentStep;
import ch.brisaren.jade.process.business.models.entity.SimpleEntity;
import ch.brisaren.jade.process.business.models.entity.SimpleEntitySearch;
import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfosSearch;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcessSearch;
import ch.brisaren.jade.process.business.models.step.SimpleStep;
import ch.brisaren.jade.process.business.models.step.SimpleStepSearch;
import ch.brisaren.jade.process.business.service.JadeProcessService;
import ch.brisaren.jade.process.businessimpl.JadeProcessImplServiceLocator;
import ch.brisaren.jade.process.businessimpl.checkers.JadeProcessChecker;
import ch.brisaren.jade.process.businessimpl.models.JadeProcess;
import ch.brisaren.jade.process.businessimpl.models.JadeProcessExecut;
import ch.brisaren.jade.process.businessimpl.service.models.SimpleEntityInjectSearch;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.log.business.JadeBusinessMessageLevels;
import brisaren.jade.persistence.JadePersistenceManager;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so each call works only from its arguments, the configuration and the services
 * it looks up; shared state lives in the database and in the JadeThread context (log messages,
 * current user, session).
 */
public class JadeProcessServiceImpl implements JadeProcessService {

    /**
     * Callers test the interface with isAssignableFrom first. Because of erasure, the runtime cast
     * checks only the interface, not the Enum<?> key type of the properties map.
     */
    private JadeProcessPopulationNeedProperties<Enum<?>> castToNeedProperties(
            JadeProcessPopulationInterface jadeProcessPopulation) {
        return (JadeProcessPopulationNeedProperties<Enum<?>>) jadeProcessPopulation;
    }

    /**
     * Vérifie que l'idProcess et la clef soient bien liés
     * 
     * @param idExecutionProcess
     * @param keyProcess
     * @throws ExecutionProcessException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadePersistenceException
     */
    private void checkIdProcessAndkey(String idExecutionProcess, String keyProcess) throws ExecutionProcessException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {

        // The test is true only when exactly one execution row matches both the id and the key;
        // blank arguments throw inside that method before any search.
        if (!idExcutionPorcessBelongToPorcess(idExecutionProcess, keyProcess)) {
            throw new ExecutionProcessException("The id process does'nt match with the key process");
        }
    }

    @Override
    public void createEntitysAndSaveNumberOfEntity(String idProcess, String keyProcess) throws JadeProcessException {
        // Declared outside the try so the catch can hand it to the rollback; if read itself fails
        // it is still null when the rollback is called.
        SimpleExecutionProcess simpleExecutionProcess = null;
        try {
            simpleExecutionProcess = JadeProcessImplServiceLocator.getSimpleExecutionProcessService().read(idProcess);

            // The definition is looked up by the name stored on the execution row, not by
            // keyProcess, so the population class follows the row that was read.
            JadeProcessPopulationInterface jadeProcessPopulation = createInstancePopulation(JadeProcessConfManager
                    .getDefinitionPorcess(simpleExecutionProcess.getName()).getClassNamePopulation());

            // The before hook runs ahead of this call's properties lookup and setProperties, so
            // properties have not been set by this method when it runs.
            if (JadeProcessPopulationBeforable.class.isAssignableFrom(jadeProcessPopulation.getClass())) {
                ((JadeProcessPopulationBeforable) jadeProcessPopulation).before();
            }
            // Properties are loaded once by execution id and reused both for the population and
            // for the business-key check.
            Map<Enum<?>, String> properties = JadeProcessImplServiceLocator.getPropertiesService()
                    .findPropertiesProvided(simpleExecutionProcess.getIdExecutionProcess());
            if (JadeProcessPopulationNeedProperties.class.isAssignableFrom(jadeProcessPopulation.getClass())) {
                JadeProcessPopulationNeedProperties<Enum<?>> process = (JadeProcessPopulationNeedProperties<Enum<?>>) jadeProcessPopulation;
                process.setProperties(properties);
            }
            // Passes the existing idProcess, where createProcess passes null because no execution
            // row exists yet.
            JadeProcessChecker.checkBusinessKey(keyProcess, idProcess, jadeProcessPopulation, properties);

            // Entity creation and the stored count are left to the execution service, which
            // receives the loaded row and the prepared population.
            JadeProcessImplServiceLocator.getJadeProcessExecutService().createEntitysAndSaveNumberOfEntity(
                    simpleExecutionProcess, jadeProcessPopulation);

        } catch (Exception e) {
            // Any failure, checked or runtime, ends in an error state with rollback instead of
            // propagating; only a failure of that rollback reaches the caller, as
            // JadeProcessException.
            setProcessOnErrorAndRollBack(simpleExecutionProcess, e);
        }
    }

    /**
     * Instanciation de la classe qui définit la population
     * 
     * @param name
     * @return
     * @throws JadeProcessException
     */
    @SuppressWarnings("rawtypes")
    private JadeProcessPopulationInterface createInstancePopulation(String name) throws JadeProcessException {
        try {
            // Class.newInstance needs an accessible no-argument constructor. Exceptions thrown by
            // that constructor are not among the three caught here and propagate unchanged, and a
            // class that does not implement JadeProcessPopulationInterface fails the cast with
            // ClassCastException.
            return (JadeProcessPopulationInterface) Class.forName(name).newInstance();
        } catch (InstantiationException e) {
            throw new JadeProcessException("Unable to instantiate the class for the population (" + name + ")");

        } catch (IllegalAccessException e) {
            throw new JadeProcessException("Illegal access for ther class population (" + name + ")");
        } catch (ClassNotFoundException e) {
            throw new JadeProcessException("Class not found for the population (" + name + ")");
        }

    }

    @Override
    public <T> JadeProcessExecut createProcess(String key, Map<T, String> properties)
            throws ExecutionProcessException, JadeApplicationException, JadePersistenceException, StepException,
            ProprieteException, JadeProcessException, EntiteException {

        // The key selects the definition whose population class is instantiated; the checker then
        // runs before anything is persisted.
        JadeProcessPopulationInterface jadeProcessPopulation = createInstancePopulation(JadeProcessConfManager
                .getDefinitionPorcess(key).getClassNamePopulation());
        // A checker may throw, or it may add messages to the thread log; the log level is tested
        // right after.
        executeCheckerIfImplemented(jadeProcessPopulation, properties);

        // Stays null when the thread log already holds an ERROR-level message, so callers must
        // handle a null result; in that case nothing is created.
        JadeProcessExecut processExecut = null;

        // si il n'y a pas de logs info d'erreur alors on crée le process
        if (!JadeThread.logHasMessagesOfLevel(JadeBusinessMessageLevels.ERROR)) {

            if (JadeProcessPopulationNeedProperties.class.isAssignableFrom(jadeProcessPopulation.getClass())) {
                JadeProcessPopulationNeedProperties<Enum<?>> process = castToNeedProperties(jadeProcessPopulation);
                // Unchecked cast: the map is passed on as is, whatever its declared key type T.
                process.setProperties((Map<Enum<?>, String>) properties);

            }
            // Null id because the execution does not exist yet.
            JadeProcessChecker.checkBusinessKey(key, null, jadeProcessPopulation, properties);

            String description = null;
            // The description stays null unless the population can resolve one from the
            // properties.
            if (hasResolveDesignation(jadeProcessPopulation)) {
                JadeProcessPopulationResolveDescription resolver = (JadeProcessPopulationResolveDescription) jadeProcessPopulation;
                description = resolver.resolveDescriptionProcess(properties);

            }

            // The raw Map cast lets the generic properties reach the execution service. The
            // business key is read from the population after setProperties and the key check, so
            // it can be derived from those properties.
            processExecut = JadeProcessImplServiceLocator.getJadeProcessExecutService().createProcess(key,
                    (Map) properties, jadeProcessPopulation.getBusinessKey(), description);

        }

        return processExecut;

    }

    /**
     * Builds a new handler on each call: a fresh population instance, the steps built from the
     * definition by the step service, and the id of the current thread user.
     */
    private JadeProcessHandler createProcessHandler(JadeProcessDefinitionBean porcessDefinitionBean)
            throws JadeProcessException, JadeApplicationServiceNotAvailableException, StepException {

        JadeProcessHandler process = new JadeProcessHandler();
        process.setPopulation(createInstancePopulation(porcessDefinitionBean.getClassNamePopulation()));
        process.setSteps(JadeProcessImplServiceLocator.getJadeProcessStepService().createSetps(porcessDefinitionBean));
        process.setIdUser(JadeThread.currentUserId());

        return process;
    }

    /**
     * Suppression seulement des logs d'erreur et d'avertissement
     * 
     * @param idExecutionProcess
     *            ,id du executionProcess.
     * @throws LogInfosException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadePersistenceException
     */
    private void deleteLogProcess(String idExecutionProcess) throws LogInfosException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {

        // Only null is rejected here; an empty id reaches the search as is.
        if (idExecutionProcess == null) {
            throw new LogInfosException("Unable to deleteLogProcess , the idExecutionProcess passed is null!");
        }
        SimpleLogInfosSearch simpleLogInfosSearch = new SimpleLogInfosSearch();

        List<String> list = new ArrayList<>();

        // Only these two log types are removed, and other log types of the execution remain;
        // deleteTupleProcess, by contrast, removes all logs of the execution.
        list.add(JadeProcessLogInfoTypeEnum.PROCESS_ERROR.toString());
        list.add(JadeProcessLogInfoTypeEnum.PROCESS_WARNING.toString());

        simpleLogInfosSearch.setForInCsType(list);
        simpleLogInfosSearch.setForIdExecutionProcess(idExecutionProcess);

        JadeProcessImplServiceLocator.getSimpleLogInfosService().delete(simpleLogInfosSearch);

    }

    /**
     * Initialization is used here to obtain a population instance for the delete hooks.
     * beforeDelete runs before any row is removed and afterDelete after all of them; if initialize
     * fails, nothing is deleted and no hook runs.
     */
    @Override
	public void deleteProcess(SimpleExecutionProcess simpleExecutionProcess)
            throws JadeApplicationServiceNotAvailableException, JadeProcessException, JadePersistenceException {
		JadeProcess jadeProcess = null;
		try {
			jadeProcess = initialize(simpleExecutionProcess.getIdExecutionProcess());
		} catch (ExecutionProcessException e) {
            throw new JadeProcessException("Unbale to initialize the process", e);
        } catch (StepException e) {
            throw new JadeProcessException("Unbale to initialize the process due to a step exception", e);
        }
		// Appel de la méthode beforeDelete si il y a l'interface
        if (JadeProcessPopulationDelete.class.isAssignableFrom(jadeProcess.getJadeProcessHandler().getPopulation().getClass())) {
            ((JadeProcessPopulationDelete) jadeProcess.getJadeProcessHandler().getPopulation()).beforeDelete();

        }

        // If this throws, afterDelete is not called.
        deleteTupleProcess(simpleExecutionProcess);

        // Appel de la méthode afterDelete si il y a l'interface
        if (JadeProcessPopulationDelete.class.isAssignableFrom(jadeProcess.getJadeProcessHandler().getPopulation().getClass())) {
            ((JadeProcessPopulationDelete) jadeProcess.getJadeProcessHandler().getPopulation()).afterDelete();

        }

    }

    /**
     * Permts de détruirer tous les tuples de la base de données liés au process.
     * 
     * @param simpleExecutionProcess
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadePersistenceException
     * @throws JadeProcessException 
     */
    private void deleteTupleProcess(SimpleExecutionProcess simpleExecutionProcess)
            throws JadeApplicationServiceNotAvailableException, JadePersistenceException, JadeProcessException {

        // Dependent rows go first and the execution row last. Each service failure is rewrapped as
        // JadeProcessException and stops the sequence, leaving the later tables untouched; nothing
        // here undoes the deletions already made.
        try {
			SimpleLogInfosSearch simpleLogInfosSearch = new SimpleLogInfosSearch();
			// Logs and injected entities are filtered by getIdExecutionProcess, while properties,
			// steps and entities below are filtered by getId of the same row.
			simpleLogInfosSearch.setForIdExecutionProcess(simpleExecutionProcess.getIdExecutionProcess());
			JadeProcessImplServiceLocator.getSimpleLogInfosService().delete(simpleLogInfosSearch);
		} catch (LogInfosException e3) {
		    throw new JadeProcessException("Unbale to delete the logs", e3);
		}

		try {
			JadeProcessImplServiceLocator.getPropertiesService().deleteAllPropertiesForTheProcess(
			        simpleExecutionProcess.getId());
		} catch (ProprieteException e2) {
		    throw new JadeProcessException("Unbale to delete the properties", e2);
		}

		try {
			SimpleStepSearch search = new SimpleStepSearch();
			search.setForiIdExecutionProcess(simpleExecutionProcess.getId());
			JadeProcessImplServiceLocator.getSimpleStepService().delete(search);
		} catch (StepException e1) {
		    throw new JadeProcessException("Unbale to delete the step", e1);
		}

		// Injected entities are deleted through JadePersistenceManager directly, so a failure here
		// surfaces as JadePersistenceException instead of being wrapped.
		SimpleEntityInjectSearch simpleEntityInjectSearch = new SimpleEntityInjectSearch();
		simpleEntityInjectSearch.setForIdExecuteProcess(simpleExecutionProcess.getIdExecutionProcess());
		JadePersistenceManager.delete(simpleEntityInjectSearch);

		try {
			SimpleEntitySearch simpleEntiteSearch = new SimpleEntitySearch();
			simpleEntiteSearch.setForIdExecuteProcess(simpleExecutionProcess.getId());
			JadeProcessImplServiceLocator.getSimpleEntiteService().delete(simpleEntiteSearch);

		} catch (EntiteException e) {
		    throw new JadeProcessException("Unbale to delete the entity", e);
            
		}
		try {
            // Runs last, after every dependent row has been removed.
            JadeProcessImplServiceLocator.getSimpleExecutionProcessService().delete(simpleExecutionProcess);
        } catch (ExecutionProcessException e) {
            throw new JadeProcessException("Unbale to delete the executionProcess", e);
        }
    }

    /**
     * Execution du code contenu dans la méthode checker si la classe l'implémente
     * 
     * @param population
     * @param properties
     * @throws JadePersistenceException
     * @throws JadeApplicationException
     */
    private <T> void executeCheckerIfImplemented(JadeProcessPopulationInterface population, Map<T, String> properties)
            throws JadePersistenceException, JadeApplicationException {
        // Populations without the interface skip checking entirely; the properties map is passed
        // with its generic key type.
        if (JadeProcessPopulationCheckable.class.isAssignableFrom(population.getClass())) {

            ((JadeProcessPopulationCheckable) population).checker(properties);
        }
    }

    @Override
    public JadeProcess executeEntiteOnError(String idExecutionProcess, String keyProcess) throws JadeProcessException {
        // The on-error mode is passed to preparation through entityOnError true and is then also
        // set on the prepared process before it runs.
        JadeProcess process = prepareProcessForExecutionWithEntityOnError(idExecutionProcess, keyProcess);
        process.setExecutentityOnError(true);

        process = executeProcesse(process);
        return process;
    }

    @Override
    public JadeProcess executeEntiteSelected(String idExecutionProcess, String keyProcess, String ids)
            throws JadeProcessException {

        // Each argument is checked only for null; empty strings pass these tests.
        if (ids == null) {
            throw new JadeProcessException("Unable to execute entity selected, the ids is empty");
        }
        if (idExecutionProcess == null) {
            throw new JadeProcessException("Unable to execute entity selected, the idExecutionProcess is empty");
        }
        if (keyProcess == null) {
            throw new JadeProcessException("Unable to execute entity selected, the keyProcess is empty");
        }
        // Ids are separated by '-': "12-15-20" gives ["12","15","20"], an empty string gives one
        // empty element, and the list from Arrays.asList has a fixed size.
        List<String> idsSelected = Arrays.asList(ids.split("-"));
        JadeProcess jadeProcess = prepareProcessForExecutionWithSelectedIds(idExecutionProcess, keyProcess,
                idsSelected);

        jadeProcess = executeProcesse(jadeProcess);
        return jadeProcess;
    }

    /**
     * Execution du processus.
     * 
     * @param jadeProcess
     * @return
     * @throws JadeProcessException
     */
    private JadeProcess executeProcesse(JadeProcess jadeProcess) throws JadeProcessException {
        // Checked failures of the execution service are rewrapped with a message; runtime
        // exceptions pass through.
        try {
            return JadeProcessImplServiceLocator.getJadeProcessExecutService().executeProcesse(
                    jadeProcess);
        } catch (ExecutionProcessException e) {
            throw new JadeProcessException("Unable to execute the process", e);

        } catch (JadeApplicationServiceNotAvailableException e) {
            throw new JadeProcessException("The service for execute the process is not avilable", e);
        }
    }

    @Override
    public JadeProcess executeProcesse(String idExecutionProcess, String keyProcess) throws JadeProcessException {

        // Plain run: no selected ids and entityOnError false.
        return executeProcesse(prepareProcessForExecution(idExecutionProcess, keyProcess));
    }

    /**
     * Genere les steps de la population avec leurs rôles
     * 
     * @param keyProcess
     * @return
     * @throws JadeProcessException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws StepException
     */
    @Override
    public JadeProcessHandler generateProcessHandler(String keyProcess) throws JadeProcessException,
            JadeApplicationServiceNotAvailableException, StepException {
        // The key is resolved in the configuration on each call; no handler is cached.
        return createProcessHandler(getDefinitionProcess(keyProcess));
    }

    @SuppressWarnings("rawtypes")
    @Override
    public <T extends Enum<?>> Class<T> getClassPropertiesEnum(String keyProcess)
            throws JadeApplicationServiceNotAvailableException, JadeProcessException {

        // Keys that JadeStringUtil.isBlank flags are rejected before any configuration lookup.
        if (JadeStringUtil.isBlank(keyProcess)) {
            throw new JadeProcessException("Unable to getClassPropertiesEnum, the keyProcess passed is null!");
        }

        JadeProcessHandler jadeProcess;
        try {
            // A whole handler, steps included, is built only to reach its population.
            jadeProcess = createProcessHandler(JadeProcessConfManager.getDefinitionPorcess(keyProcess));
        } catch (StepException e) {
            throw new JadeProcessException("Unable to getClassPropertiesEnum, a step exception is occurred!", e);
        }
        Class<T> enumProperties = null;
        // The cast requires the population to implement JadeProcessPopulationNeedProperties,
        // otherwise it throws ClassCastException.
        enumProperties = (Class<T>) ((JadeProcessPopulationNeedProperties) jadeProcess.getPopulation())
                .getEnumForProperties();
        // A null enum class is returned as null; only a non-null class that is not an enum is
        // rejected.
        if (enumProperties != null && !enumProperties.isEnum()) {
            throw new JadeProcessException("The class given for the enum is not a enum");
        }

        return enumProperties;

    }

    @Override
    public String getCustomHtmlFromCurrentStep(String idExecutionProcess, String keyProcess)
            throws JadePersistenceException, JadeApplicationException {

        // Stays empty when the current step has no custom HTML.
        String customHtml = "";
        checkIdProcessAndkey(idExecutionProcess, keyProcess);

        JadeProcess jadeProcess = initialize(idExecutionProcess);
        // The handler's steps are replaced with those read for the stored execution, so the
        // current step is resolved against persisted steps rather than the ones initialize built
        // from the definition.
        jadeProcess.getJadeProcessHandler().setSteps(
                JadeProcessImplServiceLocator.getJadeProcessStepService().getSteps(
                        jadeProcess.getJadeProcessExecut().getSimpleExecutionProcess()));

        JadeProcessStepHandler processCurrentStepHandler = JadeProcessImplServiceLocator
                .getJadeProcessStepService().getCurrentJadeProcessStepDef(jadeProcess);
        // Converted before the capability test, whereas htmlAfterExecute converts only when the
        // step can produce HTML.
        JadeProcessStep step = JadeProcessImplServiceLocator.getJadeProcessStepService().convert(
                processCurrentStepHandler.getSimpleStep());
        if (JadeProcessStepHtmlCutomable.class.isAssignableFrom(processCurrentStepHandler.getJadeProcessStep()
                .getClass())) {

            customHtml = ((JadeProcessStepHtmlCutomable) processCurrentStepHandler.getJadeProcessStep()).customHtml(
                    step, jadeProcess.getJadeProcessExecut().getProperties());
        }
        return customHtml;
    }

    /**
     * Retourne la définition du processs
     * 
     * @param keyProcess
     * @return
     */
    private JadeProcessDefinitionBean getDefinitionProcess(String keyProcess) {
        return JadeProcessConfManager.getDefinitionPorcess(keyProcess);
    }

    @Override
    public String getParamtersForUrl(SimpleEntity simpleEntite, String keyProcess) throws InstantiationException,
            IllegalAccessException, ClassNotFoundException, JadePersistenceException, JadeApplicationException {
        // Only the population class of the definition is used; no execution row is read.
        JadeProcessDefinitionBean porcessDefinitionBean = JadeProcessConfManager.getDefinitionPorcess(keyProcess);
        JadeProcessPopulationInterface population = createInstancePopulation(porcessDefinitionBean
                .getClassNamePopulation());
        JadeProcessEntity entity = JadeProcessImplServiceLocator.getJadeEntityService().convertToJadeProcessEntity(
                simpleEntite);
        // The population decides the URL parameters from the entity converted by the entity
        // service.
        return population.getParametersForUrl(entity);
    }

    @Override
    public Map<String, JadeProcessStepHandler> getSteps(SimpleExecutionProcess simpleExecutionProcess)
            throws StepException, JadeApplicationServiceNotAvailableException, JadePersistenceException,
            ExecutionProcessException {

        return JadeProcessImplServiceLocator.getJadeProcessStepService().getSteps(simpleExecutionProcess);
    }

    /**
     * Verifie si la classe implémente l'interface qui permet de résoudre la description.
     * 
     * @param jadeProcessPopulation
     * @return
     */
    private boolean hasResolveDesignation(JadeProcessPopulationInterface jadeProcessPopulation) {

        return JadeProcessPopulationResolveDescription.class
                .isAssignableFrom(jadeProcessPopulation.getClass());
    }

    @Override
    public String htmlAfterExecute(String idExecutionProcess) throws JadePersistenceException,
            JadeApplicationException {

        // Same flow as getCustomHtmlFromCurrentStep but without the id and key check, so any
        // execution id is accepted.
        String customHtml = "";

        JadeProcess jadeProcess = initialize(idExecutionProcess);
        jadeProcess.getJadeProcessHandler().setSteps(
                JadeProcessImplServiceLocator.getJadeProcessStepService().getSteps(
                        jadeProcess.getJadeProcessExecut().getSimpleExecutionProcess()));

        JadeProcessStepHandler processStepHandler = JadeProcessImplServiceLocator.getJadeProcessStepService()
                .getCurrentJadeProcessStepDef(jadeProcess);

        if (JadeProcessStepHtmlCutomable.class.isAssignableFrom(processStepHandler.getJadeProcessStep().getClass())) {
            JadeProcessStep step = JadeProcessImplServiceLocator.getJadeProcessStepService().convert(
                    processStepHandler.getSimpleStep());

            customHtml = ((JadeProcessStepHtmlCutomable) processStepHandler.getJadeProcessStep()).customHtml(step,
                    jadeProcess.getJadeProcessExecut().getProperties());
        }
        return customHtml;
    }

    /**
     * Blank key or id throws ExecutionProcessException; otherwise the result is true only when the
     * search yields exactly one row, so no match and duplicate matches both give false.
     */
    public boolean idExcutionPorcessBelongToPorcess(String idExecutionProcess, String keyProcess)
            throws ExecutionProcessException, JadeApplicationServiceNotAvailableException, JadePersistenceException {
        if (JadeStringUtil.isBlank(keyProcess)) {
            throw new ExecutionProcessException("Unable to checkIdProcessAndkey, the keyProcess passed is null!");
        }
        if (JadeStringUtil.isBlank(idExecutionProcess)) {

            throw new ExecutionProcessException("Unable to checkIdProcessAndkey, the idExecutionProcess passed is null!");
        }
        SimpleExecutionProcessSearch simpleExecutionTraitementSearch = new SimpleExecutionProcessSearch();
        simpleExecutionTraitementSearch.setForKeyProcess(keyProcess);
        simpleExecutionTraitementSearch.setForIdExecutionProcess(idExecutionProcess);
        simpleExecutionTraitementSearch = JadeProcessImplServiceLocator.getSimpleExecutionProcessService().search(
                simpleExecutionTraitementSearch);

        if (simpleExecutionTraitementSearch.getSize() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Prépares le processus pour l'execution
     * 
     * @param idExecutionProcess
     * @return
     * @throws ExecutionProcessException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadeProcessException
     * @throws StepException
     */
    private JadeProcess initialize(String idExecutionProcess) throws ExecutionProcessException,
            JadeApplicationServiceNotAvailableException, JadeProcessException, StepException {

        // Combines the execution state read from the database, without the entity search, with a
        // handler generated from the name stored on that execution.
        JadeProcess jadeProcess = new JadeProcess();

        jadeProcess.setJadeProcessExecut(JadeProcessImplServiceLocator.getJadeProcessExecutService()
                .initializeWithOutEntitySearch(idExecutionProcess));
        // The stored process name serves as the definition key.
        jadeProcess.setJadeProcessHandler(generateProcessHandler(jadeProcess.getJadeProcessExecut()
                .getSimpleExecutionProcess().getName()));

        return jadeProcess;

    }

    @Override
    public void initTheProcessBeforeTheExecution(String idExecutionProcess, String keyProcess) throws Exception {

        // Order: id/key check, initialize, optional checker, then the state test; the session is
        // committed only on the non-running path.
        checkIdProcessAndkey(idExecutionProcess, keyProcess);

        JadeProcess jadeProcess = initialize(idExecutionProcess);

        executeCheckerIfImplemented(jadeProcess.getJadeProcessHandler().getPopulation(), jadeProcess
                .getJadeProcessExecut().getProperties());

        // RUNNING_STEP and COMPUTING_POPULATION block a new start with an exception; any other
        // state goes on.
        if (JadeProcessStateEnum.RUNNING_STEP.equals(jadeProcess.getJadeProcessExecut()
                .getSimpleExecutionProcess().getCsEtat())
                || JadeProcessStateEnum.COMPUTING_POPULATION.equals(jadeProcess.getJadeProcessExecut()
                        .getSimpleExecutionProcess().getCsEtat())) {

            throw new ExecutionProcessException("Unable to execute the process because another one is runnig");

        } else {
            // Si il n'est pas en init c'est qu'il a été mit sur erreur on le remet dans son état de base pour
            // la suite.

            if (JadeProcessStateEnum.INIT.equals(jadeProcess.getJadeProcessExecut()
                    .getSimpleExecutionProcess().getCsEtat())) {

                // Si la population à besoinn des propriété on set les propriété
                JadeProcessPopulationInterface population = jadeProcess.getJadeProcessHandler()
                        .getPopulation();
                // In INIT, properties are set on the population and the business key is checked
                // against this execution; the row is not updated on this path.
                if (JadeProcessPopulationNeedProperties.class.isAssignableFrom(population.getClass())) {

                    ((JadeProcessPopulationNeedProperties) jadeProcess.getJadeProcessHandler()
                            .getPopulation()).setProperties(jadeProcess.getJadeProcessExecut().getProperties());
                }
                // Both the population and the properties come from the same initialized
                // JadeProcess.
                JadeProcessChecker.checkBusinessKey(keyProcess, idExecutionProcess, jadeProcess
                        .getJadeProcessHandler().getPopulation(), jadeProcess.getJadeProcessExecut()
                        .getProperties());

            } else {
                // Si on rententi l'execution on remet l'execution en waiting to run au cas elle doit être rejouée
                // avec un setProperties
                jadeProcess.getJadeProcessExecut().getSimpleExecutionProcess()
                        .setCsEtat(JadeProcessStateEnum.WAITING_TO_RUN);
                // Any state other than INIT and the two running ones is reset to WAITING_TO_RUN
                // with the current step token set to NONE, and the row returned by update replaces
                // the one held in memory.
                jadeProcess.getJadeProcessExecut().getSimpleExecutionProcess().setTockenCurrentStep("NONE");
                jadeProcess.getJadeProcessExecut().setSimpleExecutionProcess(
                        JadeProcessImplServiceLocator.getSimpleExecutionProcessService().update(
                                jadeProcess.getJadeProcessExecut().getSimpleExecutionProcess()));
            }
            // Suppression des logs
            deleteLogProcess(jadeProcess.getJadeProcessExecut().getSimpleExecutionProcess().getIdExecutionProcess());
            // Commits the state reset and the log deletion on the thread session; on the running
            // path the exception is thrown before this point.
            JadeThread.commitSession();
        }

    }

    @Override
    public JadeProcess injectEntitype(String idExecutionProcess, String keyProcess, List<String> idsEntity)
            throws JadePersistenceException, JadeApplicationException {
        try {
            // A zero value is rejected alongside blank ones, before the id and key check.
            if (JadeStringUtil.isBlankOrZero(idExecutionProcess)) {
                throw new JadeProcessException("Unable to inject the entitys the idExecutionProcess is empty");
            }
            if (JadeStringUtil.isBlankOrZero(keyProcess)) {
                throw new JadeProcessException("Unable to inject the entitys the keyProcess is empty");
            }

            checkIdProcessAndkey(idExecutionProcess, keyProcess);

            JadeProcess jadeProcess = initialize(idExecutionProcess);

            // The execution service injects idsEntity into the current step of the initialized
            // process and returns the resulting process.
            return JadeProcessImplServiceLocator.getJadeProcessExecutService()
                    .injectEntityInCurrentStep(jadeProcess, idsEntity);
        } catch (ExecutionProcessException e) {
            // Only these two checked exceptions are wrapped; JadePersistenceException and the
            // other JadeApplicationException types propagate as declared.
            throw new JadeProcessException("Unable to Inject entity", e);

        } catch (JadeApplicationServiceNotAvailableException e) {
            throw new JadeProcessException("The service for execute the process is not avilable", e);
        }

    }

    private JadeProcess prepareProcessForExecution(String idExecutionProcess, String keyProcess)
            throws JadeProcessException {

        // No selected ids and entityOnError false.
        return prepareProcessForExecution(idExecutionProcess, keyProcess, null, false);

    }

    private JadeProcess prepareProcessForExecution(String idExecutionProcess, String keyProcess,
            List<String> idsSelected, boolean entityOnError) throws JadeProcessException {

        // Created before the try so the catch can tell whether the execution part was already set.
        JadeProcess jadeProcess = new JadeProcess();
        try {
            try {
                // Persistence failures of the check are wrapped here; a failed check throws
                // ExecutionProcessException, which is handled by the outer catch.
                checkIdProcessAndkey(idExecutionProcess, keyProcess);
            } catch (JadePersistenceException e) {
                throw new JadeProcessException("Unable to check the processs", e);
            }

            if (idExecutionProcess == null && JadeStringUtil.isEmpty(idExecutionProcess)) {
                throw new JadeProcessException(
                        "Unable to prepareProcessForExecution , the idExecutionProcess passed is null!");
            }

            // Selected ids and the on-error flag are forwarded as given; null ids means no
            // selection.
            jadeProcess.setJadeProcessExecut(JadeProcessImplServiceLocator
                    .getJadeProcessExecutService().prepareProcessExecuteForExecution(idExecutionProcess,
                            idsSelected, entityOnError));

            // The handler is built from keyProcess, which the check above tied to this execution.
            jadeProcess.setJadeProcessHandler(generateProcessHandler(keyProcess));
        } catch (ExecutionProcessException e) {
            // When the failure came before the execution part was set, for example from the id and
            // key check, there is nothing to mark, so it is rethrown. Otherwise the process is
            // marked on error and rolled back, and the partly built JadeProcess is still returned.
            if (jadeProcess.getJadeProcessExecut() == null) {
                throw new JadeProcessException("Unable to prepare the process", e);
            }
            setProcessOnErrorAndRollBack(jadeProcess.getJadeProcessExecut().getSimpleExecutionProcess(), e);
        } catch (JadeApplicationServiceNotAvailableException e) {
            throw new JadeProcessException("The service for prapre the process is not avialabe", e);
        } catch (StepException e) {
            throw new JadeProcessException("Unable to prpare the process a step exception occured", e);
        }
        return jadeProcess;
    }

    /**
     * Prépare le processus pour execution avec des entitées en erreur.
     * 
     * @param idExecutionProcess
     * @param keyProcess
     * @return
     * @throws JadeProcessException
     */
    private JadeProcess prepareProcessForExecutionWithEntityOnError(String idExecutionProcess, String keyProcess)
            throws JadeProcessException {
        // Same preparation with entityOnError true and no selected ids.
        return prepareProcessForExecution(idExecutionProcess, keyProcess, null, true);
    }

    private JadeProcess prepareProcessForExecutionWithSelectedIds(String idExecutionProcess, String keyProcess,
            List<String> idsSelected) throws JadeProcessException {

        // Same preparation with the given ids and entityOnError false.
        return prepareProcessForExecution(idExecutionProcess, keyProcess, idsSelected, false);

    }

    /**
     * Passes the original exception to the execution service, which performs both the rollback and
     * the error state; only that service's own failures are wrapped.
     */
    private void setProcessOnErrorAndRollBack(SimpleExecutionProcess simpleExecutionProcess, Exception e)
            throws JadeProcessException {

        try {
            JadeProcessImplServiceLocator.getJadeProcessExecutService().rollBackAndSetProcessOnError(
                    simpleExecutionProcess, e);
        } catch (JadeApplicationServiceNotAvailableException e1) {
            throw new JadeProcessException("The service to set process on error is not available", e1);
        } catch (ExecutionProcessException e1) {
            throw new JadeProcessException("Unable to the set the process on error", e1);
        }
    }

    @Override
    public void updateAttributEntityIstManuel(String idEntity, boolean isManuel) throws EntiteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException, ExecutionProcessException,
            JadeProcessException, StepException {

        // The entity's own execution id drives initialization, so no key check is made here.
        SimpleEntity simplEntite = JadeProcessImplServiceLocator.getSimpleEntiteService().read(idEntity);

        JadeProcess jadeProcess = initialize(simplEntite.getIdExecutionProcess());

        // The current step definition is resolved before the flag changes and is passed along with
        // the entity.
        JadeProcessStepHandler stepHandeler = JadeProcessImplServiceLocator.getJadeProcessStepService()
                .getCurrentJadeProcessStepDef(jadeProcess);

        // The flag is set only on the entity read above; storing it is left to
        // updateAttributManuel.
        simplEntite.setIsManual(isManuel);
        JadeProcessImplServiceLocator.getJadeEntityService().updateAttributManuel(simplEntite, stepHandeler);

    }

    @Override
    public String validerStepAndReturnTheCustomHtml(String idExecutionProcess, String keyProcess)
            throws JadePersistenceException, JadeApplicationException {

        String customHtml = "";
        // Throws unless the id belongs to the key, before any step is validated.
        checkIdProcessAndkey(idExecutionProcess, keyProcess);
        JadeProcess jadeProcess = initialize(idExecutionProcess);

        // Persisted steps replace the definition steps so the current step matches the stored
        // execution.
        jadeProcess.getJadeProcessHandler().setSteps(
                JadeProcessImplServiceLocator.getJadeProcessStepService().getSteps(
                        jadeProcess.getJadeProcessExecut().getSimpleExecutionProcess()));

        // Captured before validation, so the step info and HTML below come from the step being
        // validated, not from the one that follows.
        JadeProcessStepHandler processStepValiderHandler = JadeProcessImplServiceLocator
                .getJadeProcessStepService().getCurrentJadeProcessStepDef(jadeProcess);

        // The returned SimpleStep is the one converted for the HTML call below.
        SimpleStep simpleStep = JadeProcessImplServiceLocator.getJadeProcessExecutService().validerStep(jadeProcess);

        // Il faut refaire appel au service de jadeProcess pour avoir sont état à jour
        jadeProcess.setJadeProcessExecut(JadeProcessImplServiceLocator.getJadeProcessExecutService()
                .initializeWithOutEntitySearch(idExecutionProcess));

        // The step info receives the reloaded execution, which reflects the state after
        // validation.
        if (JadeProcessStepInfoCurrentStep.class.isAssignableFrom(processStepValiderHandler.getJadeProcessStep()
                .getClass())) {

            JadeProcessStepInfoCurrentStep stepInfos = (JadeProcessStepInfoCurrentStep) processStepValiderHandler
                    .getJadeProcessStep();
            stepInfos.setInfosCurrentStep(jadeProcess.getJadeProcessExecut());
        }
        JadeProcessStep step = JadeProcessImplServiceLocator.getJadeProcessStepService().convert(simpleStep);

        // The HTML is built from the validated step and the properties of the reloaded execution;
        // it stays empty if the step has no custom HTML.
        if (JadeProcessStepHtmlCutomable.class.isAssignableFrom(processStepValiderHandler.getJadeProcessStep()
                .getClass())) {

            customHtml = ((JadeProcessStepHtmlCutomable) processStepValiderHandler.getJadeProcessStep()).customHtml(
                    step, jadeProcess.getJadeProcessExecut().getProperties());
        }
        return customHtml;
    }

}
