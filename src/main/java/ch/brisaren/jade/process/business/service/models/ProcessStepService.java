/*
 * Declares a contract around the steps of an execution process: reading and searching ProcessStep
 * models, counting by execution-process id and key, converting a SimpleStep to a JadeProcessStep,
 * and checking whether a step can be executed or validated. getStepBean and isStepExecutable chain
 * together, because the JadeProcessStepBean returned for a ProcessStep is exactly the second
 * argument that isStepExecutable expects alongside that same step.
 */
package ch.brisaren.jade.process.business.service.models;

import ch.brisaren.jade.process.business.bean.JadeProcessStep;
import ch.brisaren.jade.process.business.conf.JadeProcessStepBean;
import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.exceptions.StepException;
import ch.brisaren.jade.process.business.models.process.ProcessStep;
import ch.brisaren.jade.process.business.models.process.ProcessStepSearch;
import ch.brisaren.jade.process.business.models.step.SimpleStep;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

public interface ProcessStepService extends JadeApplicationService {
    /**
     * Convertit un SimpleStep en un objet JadeProcessStep
     */
    JadeProcessStep convert(SimpleStep step) throws JadeApplicationServiceNotAvailableException;

    /**
     * Returns a primitive int, so the result is never null; both arguments are plain strings.
     */
    int count(String idExecutionProcess, String key) throws JadeProcessException, JadePersistenceException,
            JadeApplicationServiceNotAvailableException;

    /**
     * Takes an execution-process id, as read does below, but also declares
     * JadeApplicationServiceNotAvailableException, which read does not.
     */
    ProcessStep findByIdexecutionProcess(String idExecutionProcess) throws JadeProcessException,
            JadePersistenceException, JadeApplicationServiceNotAvailableException;

    JadeProcessStepBean getStepBean(ProcessStep processStep) throws StepException,
            JadeApplicationServiceNotAvailableException;

    boolean isStepExecutable(ProcessStep processStep, JadeProcessStepBean stepBean)
            throws JadeApplicationServiceNotAvailableException, StepException;

    /**
     * The result type is the boxed Boolean, so it admits null, and unboxing a null result into a
     * boolean would throw NullPointerException.
     */
    Boolean isStepValidable(SimpleStep valide) throws EntiteException, JadeApplicationServiceNotAvailableException,
            JadePersistenceException;

    ProcessStep read(String idProcessExecut) throws JadeProcessException, JadePersistenceException;

    /**
     * Takes a ProcessStepSearch and returns one of the same type.
     */
    ProcessStepSearch search(ProcessStepSearch searchModel) throws JadeProcessException, JadePersistenceException;
}
