/*
 * Declares the step operations of the process engine: building step handlers from a process
 * definition, creating the persisted SimpleStep records of an execution, finding and executing the
 * current step, injecting entities into it, and deciding whether a step can run or be validated.
 * Handlers come back as maps keyed by string. Running steps are passed as a JadeProcess rather
 * than addressed by id.
 */
package ch.brisaren.jade.process.business.service;

import ch.brisaren.jade.process.business.bean.JadeProcessStep;
import ch.brisaren.jade.process.business.conf.JadeProcessDefinitionBean;
import ch.brisaren.jade.process.business.conf.JadeProcessStepBean;
import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.exceptions.ExecutionProcessException;
import ch.brisaren.jade.process.business.exceptions.StepException;
import ch.brisaren.jade.process.business.handler.JadeProcessStepHandler;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.business.models.step.SimpleStep;
import ch.brisaren.jade.process.businessimpl.models.JadeProcess;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface JadeProcessStepService extends JadeApplicationService {

    JadeProcessStep convert(SimpleStep simpleStep);

    /**
     * Returns the created steps as an array. The entetes map is keyed by any enum type, like the
     * properties map of JadeProcessExecutService.createProcess.
     */
    SimpleStep[] createAllSimpleSteps(String idExecutionProcess, JadeProcessDefinitionBean processDef,
            Map<Enum<?>, String> entetes) throws StepException, JadePersistenceException, JadeApplicationException;

    /**
     * Needs only the process definition, unlike getSteps, which starts from a stored execution.
     */
    HashMap<String, JadeProcessStepHandler> createSetps(JadeProcessDefinitionBean process) throws StepException;

    JadeProcess executeStep(JadeProcess process) throws Exception;

    JadeProcessStepHandler getCurrentJadeProcessStepDef(JadeProcess process);

    Map<String, JadeProcessStepHandler> getSteps(SimpleExecutionProcess simpleProcess) throws StepException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException, ExecutionProcessException;

    void injectEntity(JadeProcess process, List<String> idsEntity) throws JadeApplicationException,
            JadePersistenceException;

    /**
     * Declares no checked exceptions and returns a primitive boolean, unlike isStepValidable,
     * which returns a boxed Boolean and may throw persistence and service errors.
     */
    boolean isCurrentStepExecutable(SimpleStep currentStep, JadeProcessStepBean step);

    Boolean isStepValidable(SimpleStep simpleStep) throws EntiteException, JadeApplicationServiceNotAvailableException,
            JadePersistenceException;

    /**
     * Valide l'étape en cours d'un process
     * 
     * @param process
     * @throws JadeApplicationException
     */
    SimpleStep validerCurrentStep(JadeProcess process) throws JadeApplicationException;

}
