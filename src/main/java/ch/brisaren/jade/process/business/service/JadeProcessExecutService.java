/*
 * Declares the operations that drive one process execution: creating it with its properties,
 * filling it with entities from a population, preparing and executing it, injecting entities into
 * the current step, validating a step and rolling back on failure. Executions are addressed either
 * by an id string or through the JadeProcess and JadeProcessExecut models these methods return.
 */
package ch.brisaren.jade.process.business.service;

import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.exceptions.ExecutionProcessException;
import ch.brisaren.jade.process.business.exceptions.ProprieteException;
import ch.brisaren.jade.process.business.exceptions.StepException;
import ch.brisaren.jade.process.business.interfaceProcess.population.JadeProcessPopulationInterface;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.business.models.step.SimpleStep;
import ch.brisaren.jade.process.businessimpl.models.JadeProcess;
import ch.brisaren.jade.process.businessimpl.models.JadeProcessExecut;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.util.List;
import java.util.Map;

public interface JadeProcessExecutService extends JadeApplicationService {

    /**
     * Takes the population source that supplies the entities, and any exception from it may reach
     * the caller.
     */
    void createEntitysAndSaveNumberOfEntity(SimpleExecutionProcess simpleProcess, JadeProcessPopulationInterface pop)
            throws Exception;

    /**
     * Builds an execution from a process key, a property map keyed by any enum, a business key and
     * a description.
     */
    public JadeProcessExecut createProcess(String keyProcess, Map<Enum<?>, String> properties,
            String businessKey, String description) throws JadePersistenceException, ProprieteException,
            EntiteException, JadeApplicationException, ExecutionProcessException, StepException;

    JadeProcess executeProcesse(JadeProcess processToExecute) throws ExecutionProcessException;

    public JadeProcessExecut initializeWithOutEntitySearch(String idExecutionProcess)
            throws ExecutionProcessException;

    public JadeProcess injectEntityInCurrentStep(JadeProcess jadeProcess, List<String> idsEntity)
            throws ExecutionProcessException, JadeApplicationServiceNotAvailableException, JadeApplicationException,
            JadePersistenceException;

    /**
     * Takes the same idsSelected and entityOnError pair that JadeProcessEntityService.findEntity
     * accepts.
     */
    JadeProcessExecut prepareProcessExecuteForExecution(String idExecutionProcess, List<String> idsSelected,
            boolean entityOnError) throws ExecutionProcessException;

    /**
     * Receives the exception that caused the failure alongside the process to mark.
     */
    public SimpleExecutionProcess rollBackAndSetProcessOnError(SimpleExecutionProcess process, Exception e)
            throws ExecutionProcessException;

    public SimpleStep validerStep(JadeProcess process) throws JadePersistenceException, JadeApplicationException;

}
