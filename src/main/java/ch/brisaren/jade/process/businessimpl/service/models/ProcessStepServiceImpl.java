/*
 * Answers questions about the steps of a process execution: counting, reading and searching them
 * through JadePersistenceManager, and resolving a stored step against its configured definition.
 * getStepBean and isCurrentStepInjectable rebuild the step-handler map from the process definition
 * named by the execution on every call, then look the step up by its key. The executability and
 * validation checks delegate to the step service from the service locator. read, search and
 * findByIdexecutionProcess reject a null argument with JadeProcessException before any query.
 */
package ch.brisaren.jade.process.businessimpl.service.models;

import ch.brisaren.jade.process.business.bean.JadeProcessStep;
import ch.brisaren.jade.process.business.conf.JadeProcessConfManager;
import ch.brisaren.jade.process.business.conf.JadeProcessStepBean;
import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.exceptions.StepException;
import ch.brisaren.jade.process.business.handler.JadeProcessStepHandler;
import ch.brisaren.jade.process.business.models.process.ProcessStep;
import ch.brisaren.jade.process.business.models.process.ProcessStepSearch;
import ch.brisaren.jade.process.business.models.step.SimpleStep;
import ch.brisaren.jade.process.business.service.models.ProcessStepService;
import ch.brisaren.jade.process.businessimpl.JadeProcessImplServiceLocator;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.JadePersistenceManager;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.util.HashMap;

public class ProcessStepServiceImpl implements ProcessStepService {

    @Override
    public JadeProcessStep convert(SimpleStep simpleStep) throws JadeApplicationServiceNotAvailableException {
        return JadeProcessImplServiceLocator.getJadeProcessStepService().convert(simpleStep);
    }

    @Override
    public int count(String idExecutionProcess, String key) throws JadeProcessException, JadePersistenceException,
            JadeApplicationServiceNotAvailableException {
        // Both arguments go through JadeStringUtil.isBlankOrZero, so anything it rejects fails
        // here before a search is built.
        if (JadeStringUtil.isBlankOrZero(idExecutionProcess)) {
            throw new JadeProcessException("Unable to count the step, the idExecutionProcess passed is null!");
        }

        if (JadeStringUtil.isBlankOrZero(key)) {
            throw new JadeProcessException("Unable to count the step, the key passed is null!");
        }

        // Counts the steps that match both the execution id and the key, which is applied as the
        // process-name filter.
        ProcessStepSearch search = new ProcessStepSearch();
        search.setForIdExecutionProcess(idExecutionProcess);
        search.setForNameProcess(key);
        return JadePersistenceManager.count(search);
    }

    @Override
    public ProcessStep findByIdexecutionProcess(String idExecutionProcess) throws JadeProcessException,
            JadePersistenceException, JadeApplicationServiceNotAvailableException {
        ProcessStepSearch search = new ProcessStepSearch();
        // Only null is rejected here, unlike count, so a blank id still reaches the query.
        if (idExecutionProcess == null) {
            throw new JadeProcessException(
                    "Unable to findByIdexecutionProcess idExecutionProcess, the idExecutionProcess is null!");
        }
        search.setForIdExecutionProcess(idExecutionProcess);
        // Selects the search's "withCurrentStep" where-clause variant in addition to the
        // execution-id filter.
        search.setWhereKey("withCurrentStep");

        search = search(search);
        // Only the first result is returned. An empty result makes the index access throw instead
        // of returning null.
        return (ProcessStep) search.getSearchResults()[0];
    }

    @SuppressWarnings("rawtypes")
    @Override
    public JadeProcessStepBean getStepBean(ProcessStep processStep) throws StepException,
            JadeApplicationServiceNotAvailableException {
        // Rebuilds the handler map, keyed by step key, from the configured definition of the
        // execution's process name.
        HashMap<String, JadeProcessStepHandler> steps = JadeProcessImplServiceLocator.getJadeProcessStepService()
                .createSetps(
                        JadeProcessConfManager.getDefinitionPorcess(processStep.getSimpleExecutionProcess().getName()));

        // A step key that is absent from the definition gives null from the map, and the chained
        // call then throws a NullPointerException.
        return steps.get(processStep.getSimpleStep().getKeyStep()).getJadeProcessStepBean();

    }

    /**
     * Resolves the configured bean for the step itself, using the same lookup as getStepBean, and
     * then asks the step service whether the stored step is executable against it.
     * isStepExecutable instead takes the bean from the caller.
     */
    public boolean isCurrentStepInjectable(ProcessStep processStep) throws JadeApplicationServiceNotAvailableException,
            StepException {

        HashMap<String, JadeProcessStepHandler> steps = JadeProcessImplServiceLocator.getJadeProcessStepService()
                .createSetps(
                        JadeProcessConfManager.getDefinitionPorcess(processStep.getSimpleExecutionProcess().getName()));

        JadeProcessStepBean currentStep = steps.get(processStep.getSimpleStep().getKeyStep()).getJadeProcessStepBean();

        return JadeProcessImplServiceLocator.getJadeProcessStepService()
                .isCurrentStepExecutable(processStep.getSimpleStep(), currentStep);
    }

    @Override
    public boolean isStepExecutable(ProcessStep processStep, JadeProcessStepBean processStepBean)
            throws JadeApplicationServiceNotAvailableException, StepException {
        return JadeProcessImplServiceLocator.getJadeProcessStepService().isCurrentStepExecutable(
                processStep.getSimpleStep(), processStepBean);
    }

    @Override
    public Boolean isStepValidable(SimpleStep step) throws EntiteException, JadeApplicationServiceNotAvailableException,
            JadePersistenceException {
        return JadeProcessImplServiceLocator.getJadeProcessStepService().isStepValidable(step);
    }

    @Override
    public ProcessStep read(String idStep) throws JadeProcessException, JadePersistenceException {
        if (idStep == null) {
            throw new JadeProcessException("Unable to read, the id passed is null!");
        }

        // The new ProcessStep carries only the step id, which the persistence manager uses as the
        // key for the read.
        ProcessStep processStep = new ProcessStep();
        processStep.getSimpleStep().setIdStep(idStep);

        return (ProcessStep) JadePersistenceManager.read(processStep);
    }

    @Override
    public ProcessStepSearch search(ProcessStepSearch processStepSearch) throws JadeProcessException,
            JadePersistenceException {
        if (processStepSearch == null) {
            throw new JadeProcessException("Unable to search processStepSearch, the model passed is null!");
        }

        // The manager's result is cast back to ProcessStepSearch, so callers receive a search
        // whose results have been filled.
        return (ProcessStepSearch) JadePersistenceManager.search(processStepSearch);
    }
}
