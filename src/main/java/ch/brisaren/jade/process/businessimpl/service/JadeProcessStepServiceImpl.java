/*
 * Builds, runs and validates the steps of a process execution. createAllSimpleSteps persists one
 * step record per defined step in definition order, while createSetps and getSteps pair each step
 * definition with a step class instantiated by reflection. executeStep drives one step through its
 * run: the record is saved as RUNNING, optional hooks (init, checker, before, after) run according
 * to the interfaces the step class implements, entities are executed, and the final state,
 * duration and end date are stored. validerCurrentStep moves a finished step to VALIDATE and then
 * runs its validate hook. ERROR messages logged on JadeThread decide whether later phases of a run
 * go ahead.
 */
package ch.brisaren.jade.process.businessimpl.service;

import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.bean.JadeProcessStep;
import ch.brisaren.jade.process.business.conf.JadeProcessConfManager;
import ch.brisaren.jade.process.business.conf.JadeProcessDefinitionBean;
import ch.brisaren.jade.process.business.conf.JadeProcessStepBean;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessEntityStateEnum;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessStepStateEnum;
import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.exceptions.ExecutionProcessException;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.exceptions.LogInfosException;
import ch.brisaren.jade.process.business.exceptions.ProprieteException;
import ch.brisaren.jade.process.business.exceptions.StepException;
import ch.brisaren.jade.process.business.handler.JadeProcessStepHandler;
import ch.brisaren.jade.process.business.interfaceProcess.entity.JadeProcessEntityDataFind;
import ch.brisaren.jade.process.business.interfaceProcess.step.JadeProcessStepAfterable;
import ch.brisaren.jade.process.business.interfaceProcess.step.JadeProcessStepBeforable;
import ch.brisaren.jade.process.business.interfaceProcess.step.JadeProcessStepCheckable;
import ch.brisaren.jade.process.business.interfaceProcess.step.JadeProcessStepEnable;
import ch.brisaren.jade.process.business.interfaceProcess.step.JadeProcessStepInfoCurrentStep;
import ch.brisaren.jade.process.business.interfaceProcess.step.JadeProcessStepInit;
import ch.brisaren.jade.process.business.interfaceProcess.step.JadeProcessStepInterface;
import ch.brisaren.jade.process.business.interfaceProcess.step.JadeProcessStepValidable;
import ch.brisaren.jade.process.business.models.entity.SimpleEntity;
import ch.brisaren.jade.process.business.models.entity.SimpleEntitySearch;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.business.models.step.SimpleStep;
import ch.brisaren.jade.process.business.models.step.SimpleStepSearch;
import ch.brisaren.jade.process.business.service.JadeProcessStepService;
import ch.brisaren.jade.process.businessimpl.JadeProcessImplServiceLocator;
import ch.brisaren.jade.process.businessimpl.checkers.SimpleStepChecker;
import ch.brisaren.jade.process.businessimpl.models.JadeProcess;
import ch.brisaren.jade.process.businessimpl.models.JadeProcessExecut;

import brisaren.jade.context.JadeThread;
import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.log.business.JadeBusinessMessageLevels;
import brisaren.jade.persistence.model.JadeAbstractModel;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields; every method works on the process objects it is given and on services reached
 * through the locators.
 */
public class JadeProcessStepServiceImpl implements JadeProcessStepService {
    /**
     * Returns a LinkedHashMap whose iteration order follows the comparator applied to the values,
     * so callers can walk entries in value order. The input map is not modified. For example, keys
     * a→order 3 and b→order 1 come back iterated as b, then a.
     */
    public static <T, E> Map<T, E> sortMap(Map<T, E> input, Comparator<E> comparator) {
        // step 1 get from input map a map of intances
        Map<T, E> tempMap = new HashMap<T, E>();
        // Copies into one working map so that the key list and the value list below come from the
        // same snapshot and share one iteration order, which lets a value's index locate its key.
        for (T key : input.keySet()) {
            tempMap.put(key, input.get(key));
        }

        // get a list of keys
        List<T> mapKeys = new ArrayList<T>(tempMap.keySet());
        // get a list of values
        List<E> mapValues = new ArrayList<E>(tempMap.values());
        // prepare a map for sorted result
        HashMap<T, E> sortedMap = new LinkedHashMap<T, E>();

        // A copy is sorted so that mapValues keeps its original positions for the key lookup in
        // the loop below.
        List<E> sortedList = new ArrayList<E>(mapValues);
        // sort the list of values using the comparator
        Collections.sort(sortedList, comparator);

        // For each sorted value, its position in the unsorted value list is the index of its key
        // in mapKeys; the LinkedHashMap then keeps that insertion order.
        for (int i = 0; i < sortedList.size(); i++) {
            // add to map corresponding key of sorted value
            sortedMap.put(mapKeys.get(mapValues.indexOf(sortedList.get(i))), sortedList.get(i));
        }
        return sortedMap;
    }

    /**
     * Méthode les propriétés pour les enregistrement sur lesquelles, on applique l'étape. Cette méthode et accompagné
     * par une interface car ce n'est pas le cas pour autre étapes
     *
     */
    private void addDataEntitiesIfImplementClass(JadeProcessExecut jadeProcessExecut, JadeProcessStepHandler step)
            throws JadeApplicationServiceNotAvailableException, JadeProcessException, JadePersistenceException,
            JadeApplicationException {
        // Runs only when the step's entity handler implements JadeProcessEntityDataFind; otherwise
        // the execution object is left untouched.
        if (JadeProcessEntityDataFind.class.isAssignableFrom(step.getJadeProcessStep().getEntityHandler().getClass())) {
            // The properties enum class is resolved from the process name and tells the properties
            // service which data to load.
            Class classEnum = JadeProcessServiceLocator.getJadeProcesService().getClassPropertiesEnum(
                    jadeProcessExecut.getSimpleExecutionProcess().getName());
            List<String> idsEntity = new ArrayList<String>();
            // Collects the ids of the entities currently selected by the execution's entity
            // search; with no results, the service is asked for an empty id list.
            for (JadeAbstractModel model : jadeProcessExecut.getSimpleEntiteSearch().getSearchResults()) {
                idsEntity.add(model.getId());
            }

            jadeProcessExecut.setPropertiesEntities(JadeProcessImplServiceLocator.getPropertiesService()
                    .findDataEntity(idsEntity, classEnum));
        }
    }

    /**
     * Hands the execution object to the step instance when it implements
     * JadeProcessStepInfoCurrentStep, so the step can read the current execution state; other
     * steps are left alone.
     */
    private void addInfoStepIfImplementClass(JadeProcessExecut jadeProcess, JadeProcessStepHandler step) {
        if (JadeProcessStepInfoCurrentStep.class.isAssignableFrom(step.getJadeProcessStep().getClass())) {
            JadeProcessStepInfoCurrentStep stepInfos = (JadeProcessStepInfoCurrentStep) step.getJadeProcessStep();
            stepInfos.setInfosCurrentStep(jadeProcess);
        }
    }

    /**
     * Copies the persisted step fields (state, ids, key, entity counts, order, time) into the bean
     * that step hooks receive; the execution and end dates are not copied.
     */
    @Override
    public JadeProcessStep convert(SimpleStep simpleStep) {
        JadeProcessStep step = new JadeProcessStep();
        step.setCsState(simpleStep.getCsState());
        step.setIdExecutionProcess(simpleStep.getIdExecutionProcess());
        step.setIdStep(simpleStep.getIdStep());
        step.setKeyStep(simpleStep.getKeyStep());
        step.setNbEntite(simpleStep.getNbEntite());
        step.setNbEntiteSeleced(simpleStep.getNbEntiteSeleced());
        step.setOrdre(simpleStep.getOrdre());
        step.setTime(simpleStep.getTime());
        return step;
    }

    /**
     * Creates and persists one step record per defined step, each in state INIT, in ascending
     * definition order. An optional step is created only when its class implements
     * JadeProcessStepEnable and isEnabled returns true for the given properties; an optional step
     * whose class lacks that interface is always created. The ordre field is renumbered over
     * created steps only: with steps A(1), B(2, optional, disabled) and C(3), A gets ordre 1 and C
     * gets ordre 2.
     */
    @Override
    public SimpleStep[] createAllSimpleSteps(String idExecutionProcess, JadeProcessDefinitionBean definitionBean,
            Map<Enum<?>, String> properties) throws StepException, JadeApplicationException, JadePersistenceException {
        SimpleStep simpleStep = null;
        JadeProcessStepBean stepBean = null;
        Boolean createStep = true;

        // Sized for every defined step; when optional steps are skipped, the trailing slots stay
        // null, so callers cannot assume every entry is set.
        SimpleStep[] steps = new SimpleStep[definitionBean.getSteps().size()];
        int i = 0;

        // sortMap returns a LinkedHashMap, so the loop below sees the steps in ascending
        // getOrder() sequence.
        Map<String, JadeProcessStepBean> mapSorted = sortMap(definitionBean.getSteps(),
                new Comparator<JadeProcessStepBean>() {

                    @Override
                    public int compare(JadeProcessStepBean o1, JadeProcessStepBean o2) {
                        return o1.getOrder().compareTo(o2.getOrder());
                    }
                });
        for (Map.Entry<String, JadeProcessStepBean> entry : mapSorted.entrySet()) {
            // Reset for each entry, because a previous disabled optional step leaves it false.
            createStep = true;
            stepBean = entry.getValue();
            simpleStep = new SimpleStep();
            simpleStep.setIdExecutionProcess(idExecutionProcess);
            simpleStep.setCsState(JadeProcessStepStateEnum.INIT);
            simpleStep.setKeyStep(entry.getKey());

            // isEnabled receives a bean built from the still unsaved record, so it carries no id
            // and no order yet.
            JadeProcessStep step = convert(simpleStep);

            if (stepBean.getIsOptional()) {
                // A step instance is created only for optional steps, solely to call isEnabled,
                // and it is not kept.
                JadeProcessStepHandler jadeProcessStepDef = createStepDefintion(stepBean);
                if (JadeProcessStepEnable.class.isAssignableFrom(jadeProcessStepDef.getJadeProcessStep().getClass())) {
                    createStep = ((JadeProcessStepEnable) jadeProcessStepDef.getJadeProcessStep()).isEnabled(step,
                            properties);
                }
            }
            if (createStep) {
                // i counts created steps only, so it serves both as the array index and as the
                // 1-based order value.
                simpleStep.setOrdre(String.valueOf(i + 1));
                JadeProcessImplServiceLocator.getSimpleStepService().create(simpleStep);
                steps[i] = simpleStep;
                i++;
            }
        }
        for (int j = 0; j < definitionBean.getSteps().size(); j++) {

        }
        return steps;
    }

    /**
     * Instantiates the named class through its public no-argument constructor and wraps each
     * reflection failure in a StepException that carries the class name.
     */
    private Object createInstance(String name) throws StepException {

        try {
            return Class.forName(name).newInstance();
        } catch (InstantiationException e) {
            throw new StepException("Unable to instantiat the class: " + name, e);
        } catch (IllegalAccessException e) {
            throw new StepException("IllegalAccess to the class: " + name, e);
        } catch (ClassNotFoundException e) {
            throw new StepException("Class not found (" + name + ")", e);
        }
    }

    /**
     * Builds a handler for every defined step, keyed by the step key used in the definition. Each
     * call creates new step instances, so state held by a step class is not shared between calls.
     * Any class that can't be created aborts the whole build with a StepException.
     */
    @Override
    public HashMap<String, JadeProcessStepHandler> createSetps(JadeProcessDefinitionBean porcessDefinitionBean)
            throws StepException {
        porcessDefinitionBean.getSteps().size();
        HashMap<String, JadeProcessStepHandler> steps = new HashMap<String, JadeProcessStepHandler>();
        for (String key : porcessDefinitionBean.getSteps().keySet()) {
            steps.put(key, createStepDefintion(porcessDefinitionBean.getSteps().get(key)));
        }
        return steps;
    }

    /**
     * Creates a handler that holds both the configuration bean and a new instance of the
     * configured step class; the cast throws ClassCastException if the class does not implement
     * JadeProcessStepInterface.
     */
    private JadeProcessStepHandler createStepDefintion(JadeProcessStepBean stepBean) throws StepException {
        JadeProcessStepHandler step = new JadeProcessStepHandler();
        step.setJadeProcessStepBean(stepBean);
        // Every step gets its class instantiated, a manual one too: its hooks (before, validate,
        // custom html) still run, only its entities are not executed.
        JadeProcessStepInterface istep = (JadeProcessStepInterface) createInstance(stepBean.getClassNameStep());
        step.setJadeProcessStep(istep);
        return step;
    }

    /**
     * Entry point for running the current step of a process. It refuses a rerun when none of the
     * rerun conditions holds, and it does nothing when the entity search has no results.
     */
    @Override
    public JadeProcess executeStep(JadeProcess jadeProcess) throws Exception {

        JadeProcessExecut jadeProcessExecut = jadeProcess.getJadeProcessExecut();
        JadeProcessStepHandler currentStep = getCurrentJadeProcessStepDef(jadeProcess);
        // The step is rejected only when all three tests fail: the process is not flagged to run
        // entities on error, the step's state and rollback flag do not allow a rerun, and at least
        // one selected entity is not in ERROR. For example, a DONE step without rollback is rerun
        // only if every selected entity is in ERROR or the flag is set.
        if (!jadeProcess.isExecutentityOnError()
                && !isCurrentStepExecutable(jadeProcessExecut.getCurrentStep(), currentStep.getJadeProcessStepBean())
                && !hasOnlyEntityOnError(jadeProcess.getJadeProcessExecut().getSimpleEntiteSearch())) {
            throw new StepException(
                    "Is not possible to rexecute this step. Beacause it specified in the xml definiton of this process");
        } else {
            // With zero selected entities, the step is not run and its state is left unchanged.
            if (jadeProcessExecut.getSimpleEntiteSearch().getSearchResults().length > 0) {
                jadeProcessExecut = executeStep(jadeProcessExecut, getCurrentJadeProcessStepDef(jadeProcess));
                jadeProcess.setJadeProcessExecut(jadeProcessExecut);
            }
        }
        return jadeProcess;
    }

    /**
     * Runs one step and returns the execution object with the step record updated. An ERROR logged
     * after the checker or after before() gives BUSINESS_ERROR, and a manual step ends DONE.
     * Otherwise, entities run and the step ends DONE, or DONE_WITH_ENTITY_LOG when the error count
     * is above zero. If entity execution leaves the step ABORTED, after() is skipped and ABORTED
     * is kept. In all these cases, duration and end date are saved.
     */
    private JadeProcessExecut executeStep(JadeProcessExecut jadeProcess, JadeProcessStepHandler step) throws Exception {
        JadeProcessStep currentStep;
        // Start time in milliseconds; the stored time covers init, all hooks and entity execution.
        long currentTime = System.currentTimeMillis();
        // initStep returns the same execution object it receives, with the current step already
        // saved as RUNNING.
        JadeProcessExecut jadeProcessExecut = initStep(jadeProcess, step);
        // Hooks get a bean converted after the RUNNING update; later state changes to the record
        // do not show in this copy.
        currentStep = convert(jadeProcessExecut.getCurrentStep());

        addDataEntitiesIfImplementClass(jadeProcessExecut, step);
        if (JadeProcessStepInfoCurrentStep.class.isAssignableFrom(step.getJadeProcessStep().getClass())) {
            JadeProcessStepInfoCurrentStep stepInfos = (JadeProcessStepInfoCurrentStep) step.getJadeProcessStep();
            stepInfos.setInfosCurrentStep(jadeProcess);
        }

        // The checker itself does not stop the run; only the ERROR check that follows decides
        // whether execution goes on.
        if (JadeProcessStepCheckable.class.isAssignableFrom(step.getJadeProcessStep().getClass())) {
            ((JadeProcessStepCheckable) step.getJadeProcessStep()).checker(currentStep,
                    jadeProcessExecut.getProperties());
        }

        // Errors are read from the thread log, so ERROR messages logged earlier in the same thread
        // count as well.
        if (!JadeThread.logHasMessagesOfLevel(JadeBusinessMessageLevels.ERROR)) {

            if (JadeProcessStepBeforable.class.isAssignableFrom(step.getJadeProcessStep().getClass())) {
                ((JadeProcessStepBeforable) step.getJadeProcessStep()).before(currentStep,
                        jadeProcessExecut.getProperties());
                // Commits what before() wrote before entities are executed, so that work is
                // durable even if entity execution fails later.
                JadeThread.commitSession();
            }

            // Checked again because before() may have logged errors; the resulting BUSINESS_ERROR
            // is set in the matching else branch.
            if (!JadeThread.logHasMessagesOfLevel(JadeBusinessMessageLevels.ERROR)) {
                // Manual steps execute no entity and end DONE, so they can be validated.
                if (!step.getJadeProcessStepBean().getIsManual()) {
                    // A vérifier si en mode single thread
                    JadeProcessImplServiceLocator.getJadeEntityService().executeAllEntity(step, jadeProcessExecut);

                    // Compte tous les entité en erreurs y compris les bloqué
                    int nbEntityError = JadeProcessImplServiceLocator.getJadeProcessInfoServiceService()
                            .countNbEntiteOnError(
                                    jadeProcessExecut.getSimpleExecutionProcess().getIdExecutionProcess());
                    // Si on a pas d'abrot durant l'execution sinon pas d'appel les méthodes on after sinon, on
                    // n'indique pas dans le status de l'étape, cela ne l'est pas fait pas la méthode "abort()"
                    if (!jadeProcessExecut.getCurrentStep().getCsState().equals(JadeProcessStepStateEnum.ABORTED)) {
                        // Reached only when entity execution did not set ABORTED. The error count
                        // used below was taken by execution process id, not by step id.
                        if (JadeProcessStepAfterable.class.isAssignableFrom(step.getJadeProcessStep().getClass())) {
                            ((JadeProcessStepAfterable) step.getJadeProcessStep()).after(currentStep,
                                    jadeProcessExecut.getProperties());
                        }

                        // For example, 10 entities with 2 on error give DONE_WITH_ENTITY_LOG, and
                        // 0 errors give DONE; isStepValidable accepts both states.
                        if (nbEntityError > 0) {
                            jadeProcessExecut.getCurrentStep().setCsState(JadeProcessStepStateEnum.DONE_WITH_ENTITY_LOG);
                        } else {
                            jadeProcessExecut.getCurrentStep().setCsState(JadeProcessStepStateEnum.DONE);
                        }

                    }
                } else {
                    jadeProcessExecut.getCurrentStep().setCsState(JadeProcessStepStateEnum.DONE);
                }
            } else {
                jadeProcessExecut.getCurrentStep().setCsState(JadeProcessStepStateEnum.BUSINESS_ERROR);
            }
        } else {
            jadeProcessExecut.getCurrentStep().setCsState(JadeProcessStepStateEnum.BUSINESS_ERROR);
        }

        // Elapsed milliseconds since this method started, followed by the end timestamp in epoch
        // milliseconds; both are stored as strings.
        jadeProcessExecut.getCurrentStep().setTime(String.valueOf(System.currentTimeMillis() - currentTime));
        jadeProcessExecut.getCurrentStep().setDateEndExecution(String.valueOf(System.currentTimeMillis()));
        // Persists the final state; this also runs for the BUSINESS_ERROR and ABORTED outcomes.
        JadeProcessImplServiceLocator.getSimpleStepService().update(jadeProcessExecut.getCurrentStep());

        return jadeProcessExecut;
    }

    /**
     * Calls the validate hook of the current step class when it implements
     * JadeProcessStepValidable, passing a bean converted from the current step record together
     * with the execution properties.
     */
    private void executeTheDefindedValidateMethode(JadeProcess jadeProcess) throws JadeApplicationException,
            JadePersistenceException {
        JadeProcessStepHandler currentStep = null;

        currentStep = getCurrentJadeProcessStepDef(jadeProcess);
        JadeProcessStep step = convert(jadeProcess.getJadeProcessExecut().getCurrentStep());
        if (JadeProcessStepValidable.class.isAssignableFrom(currentStep.getJadeProcessStep().getClass())) {
            ((JadeProcessStepValidable) currentStep.getJadeProcessStep()).validate(step, jadeProcess
                    .getJadeProcessExecut().getProperties());
        }
    }

    /**
     * Looks up the handler by the key of the current step record; Map.get returns null when that
     * key is absent from the handler's steps.
     */
    @Override
    public JadeProcessStepHandler getCurrentJadeProcessStepDef(JadeProcess jadeProcess) {
        return jadeProcess.getJadeProcessHandler().getSteps()
                .get(jadeProcess.getJadeProcessExecut().getCurrentStep().getKeyStep());
    }

    /**
     * Rebuilds handlers for the steps persisted for an execution, keyed by step key in the order
     * the search returns them. Each handler gets a new step instance, its stored record and its
     * configuration bean from the process definition named by the execution. One execution object,
     * loaded without an entity search, is shared with every step that implements
     * JadeProcessStepInfoCurrentStep.
     */
    @Override
    public Map<String, JadeProcessStepHandler> getSteps(SimpleExecutionProcess simpleExecutionProcess)
            throws StepException, JadeApplicationServiceNotAvailableException, JadePersistenceException,
            ExecutionProcessException {

        SimpleStepSearch search = new SimpleStepSearch();
        search.setForiIdExecutionProcess(simpleExecutionProcess.getId());
        search = JadeProcessImplServiceLocator.getSimpleStepService().search(search);

        HashMap<String, JadeProcessStepHandler> map = new LinkedHashMap<String, JadeProcessStepHandler>();
        Map<String, JadeProcessStepBean> beanSteps = JadeProcessConfManager.getDefinitionPorcess(
                simpleExecutionProcess.getName()).getSteps();
        SimpleStep simpleStep;
        JadeProcessStepHandler jadeProcessStepDef;
        JadeProcessStepBean jadeProcessStepBean;
        JadeProcessExecut jadeInfo = JadeProcessImplServiceLocator.getJadeProcessExecutService()
                .initializeWithOutEntitySearch(simpleExecutionProcess.getIdExecutionProcess());
        for (JadeAbstractModel model : search.getSearchResults()) {
            simpleStep = (SimpleStep) model;
            jadeProcessStepBean = beanSteps.get(simpleStep.getKeyStep());
            jadeProcessStepDef = createStepDefintion(jadeProcessStepBean);
            addInfoStepIfImplementClass(jadeInfo, jadeProcessStepDef);
            jadeProcessStepDef.setSimpleStep(simpleStep);
            jadeProcessStepDef.setJadeProcessStepBean(jadeProcessStepBean);

            map.put(simpleStep.getKeyStep(), jadeProcessStepDef);
        }
        return map;
    }

    /**
     * Returns true when every selected entity is in ERROR; an entity with no state counts as not
     * in error, and an empty result list yields true.
     */
    private boolean hasOnlyEntityOnError(SimpleEntitySearch simpleEntiteSearch) {
        for (JadeAbstractModel model : simpleEntiteSearch.getSearchResults()) {
            SimpleEntity entity = (SimpleEntity) model;
            if (entity.getCsEtat() == null || !entity.getCsEtat().equals(JadeProcessEntityStateEnum.ERROR)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prepares the current step for a run. It saves the step as RUNNING, lets a
     * JadeProcessStepInit step load entity data and run init, and prepares entities for execution.
     * It then commits, so the RUNNING state and the init work are durable before the checker and
     * before() run.
     */
    private JadeProcessExecut initStep(JadeProcessExecut jadeProcessExecut, JadeProcessStepHandler step)
            throws ExecutionProcessException, JadeApplicationServiceNotAvailableException, JadePersistenceException,
            EntiteException, StepException, LogInfosException, ProprieteException, Exception {

        SimpleStep simpleStep = saveCurrentStep(jadeProcessExecut);
        jadeProcessExecut.setCurrentStep(simpleStep);

        if (JadeProcessStepInit.class.isAssignableFrom(step.getJadeProcessStep().getClass())) {
            // This way, init receives the execution with its entity data already attached.
            addDataEntitiesIfImplementClass(jadeProcessExecut, step);
            ((JadeProcessStepInit) step.getJadeProcessStep()).init(jadeProcessExecut);
        }
        JadeProcessImplServiceLocator.getJadeEntityService().initEntityBeforExcutingStep(jadeProcessExecut);
        JadeThread.commitSession();
        return jadeProcessExecut;
    }

    /**
     * Permet d'injector des identifiants configurées au préalable et qui doivent être repris ou par les méthodes on
     * before() et on after()
     *
     * @param idsEntity.
     */
    @Override
    public void injectEntity(JadeProcess jadeProcess, List<String> idsEntity) throws JadeApplicationException,
            JadePersistenceException {
        // Injection is allowed only when the current step's configuration marks it as entity
        // injectable; otherwise a StepException is thrown. The update is scoped to the current
        // record's execution process id and step id, and it passes the step instance and execution
        // properties to the entity service.
        JadeProcessStepHandler setpHandler = getCurrentJadeProcessStepDef(jadeProcess);
        if (setpHandler.getJadeProcessStepBean().getIsEntityInjectable()) {

            JadeProcessStepHandler step = getCurrentJadeProcessStepDef(jadeProcess);
            JadeProcessImplServiceLocator.getJadeEntityService().updateEntityForInject(
                    jadeProcess.getJadeProcessExecut().getCurrentStep().getIdExecutionProcess(), idsEntity,
                    jadeProcess.getJadeProcessExecut().getCurrentStep().getIdStep(), step.getJadeProcessStep(),
                    jadeProcess.getJadeProcessExecut().getProperties());

        } else {
            throw new StepException(
                    "Unable to inject entity for in the current step, because this step does not allow ");
        }
    }

    /**
     * A step may be run when its definition allows rollback, or when its record is still INIT or
     * ended in BUSINESS_ERROR. For example, a DONE step without rollback gives false.
     */
    @Override
    public boolean isCurrentStepExecutable(SimpleStep simpleStepCurrent, JadeProcessStepBean currentStep) {

        return (currentStep.getHasRollback() == true
                || simpleStepCurrent.getCsState().equals(JadeProcessStepStateEnum.INIT) || (simpleStepCurrent
                .getCsState().equals(JadeProcessStepStateEnum.BUSINESS_ERROR)));
    }

    /**
     * A step is ready for validation when its state is DONE or DONE_WITH_ENTITY_LOG and the entity
     * service reports no non-validable entity for its execution process. Any other state, such as
     * RUNNING or BUSINESS_ERROR, gives false.
     */
    @Override
    public Boolean isStepValidable(SimpleStep step) throws EntiteException, JadeApplicationServiceNotAvailableException,
            JadePersistenceException {
        Boolean hasEntityNoValidable = (JadeProcessImplServiceLocator.getJadeEntityService()
                .hasEntityNoValidable(step.getIdExecutionProcess()));
        if (!hasEntityNoValidable
                && (JadeProcessStepStateEnum.DONE.equals(step.getCsState()) || JadeProcessStepStateEnum.DONE_WITH_ENTITY_LOG
                        .equals(step.getCsState()))) {
            return true;
        }
        return false;
    }

    /**
     * Marks the current step record RUNNING and persists it before any hook runs. The selected
     * count is refreshed on every run, while the total count is set only while the state is still
     * INIT, so the total keeps the size of the first run. For example, 10 entities at first and
     * then a rerun on 3 gives a total of 10 and a selected count of 3.
     */
    private SimpleStep saveCurrentStep(JadeProcessExecut jadeProcessExecut) throws StepException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {

        SimpleStep simpleStep = jadeProcessExecut.getCurrentStep();
        simpleStep.setNbEntiteSeleced(String.valueOf(jadeProcessExecut.getSimpleEntiteSearch().getSearchResults().length));
        if (JadeProcessStepStateEnum.INIT.equals(simpleStep.getCsState())) {
            simpleStep.setNbEntite(String.valueOf(jadeProcessExecut.getSimpleEntiteSearch().getSearchResults().length));
        }
        // Clears the end date so that a record being run again shows no end until executeStep
        // stores one.
        simpleStep.setDateEndExecution("");
        simpleStep.setCsState(JadeProcessStepStateEnum.RUNNING);
        // Start time as epoch milliseconds, stored in a string.
        simpleStep.setDateExecution(String.valueOf(System.currentTimeMillis()));

        JadeProcessImplServiceLocator.getSimpleStepService().update(simpleStep);
        return simpleStep;
    }

    /** ********* VALIDER BEGIN */

    @Override
    public SimpleStep validerCurrentStep(JadeProcess jadeProcess) throws JadeApplicationException {
        // If the checker throws, nothing has been changed yet. The record is saved as VALIDATE
        // before the validate hook runs, so the hook sees that state. Persistence and
        // service-availability failures are rethrown as StepException.
        try {
            SimpleStepChecker.checkForValidation(jadeProcess.getJadeProcessExecut().getCurrentStep());
            jadeProcess.getJadeProcessExecut().getCurrentStep().setCsState(JadeProcessStepStateEnum.VALIDATE);
            JadeProcessImplServiceLocator.getSimpleStepService().update(
                    jadeProcess.getJadeProcessExecut().getCurrentStep());
            executeTheDefindedValidateMethode(jadeProcess);
            return jadeProcess.getJadeProcessExecut().getCurrentStep();

        } catch (JadePersistenceException e) {
            throw new StepException(e.toString(), e);
        } catch (JadeApplicationServiceNotAvailableException e) {
            throw new StepException("Service not available", e);
        }

    }

    /** ********* VALIDER END */
}
