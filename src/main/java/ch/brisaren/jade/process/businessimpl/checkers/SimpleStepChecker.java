/*
 * Validates steps through checkForValidation, which runs two checks before a step is validated. It
 * first asks the step service whether the step can be validated, then reads the stored step by id
 * and requires its state to be DONE or DONE_WITH_ENTITY_LOG. Both failures are logged on the
 * JadeThread and the method carries on, so both messages can appear together.
 */
package ch.brisaren.jade.process.businessimpl.checkers;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessStepStateEnum;
import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.exceptions.StepException;
import ch.brisaren.jade.process.business.models.step.SimpleStep;
import ch.brisaren.jade.process.businessimpl.JadeProcessImplServiceLocator;

import brisaren.jade.context.JadeThread;
import brisaren.jade.context.exception.JadeNoBusinessLogSessionError;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

public class SimpleStepChecker {

    public static void checkForCreate(final SimpleStep simpleStep) throws StepException, JadePersistenceException,
            JadeNoBusinessLogSessionError {

    }

    public static void checkForDelete(final SimpleStep simpleStep) {

    }

    public static void checkForUpdate(final SimpleStep simpleStep) throws StepException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {

    }

    public static void checkForValidation(final SimpleStep simpleStep) throws JadeApplicationServiceNotAvailableException,
            JadePersistenceException, JadeNoBusinessLogSessionError, StepException {

        try {
            if (!JadeProcessImplServiceLocator.getJadeProcessStepService().isStepValidable(simpleStep)) {
                JadeThread.logError(simpleStep.getClass().getName(), "brisaren.jade.simpleStep.csEtat.hasErrorWithNotManual");
            }
        } catch (EntiteException e) {
            // The cause is kept, so the original entity error stays on the stack trace of the
            // StepException.
            throw new StepException("Unalbe to count the entity on error", e);
        }

        // The stored state is checked, not the one carried by the incoming step
        SimpleStep simpleStepOld = JadeProcessImplServiceLocator.getSimpleStepService().read(simpleStep.getId());

        // Either finished state passes. Any other stored state, including null, logs the
        // notExecuted error.
        if (!JadeProcessStepStateEnum.DONE.equals(simpleStepOld.getCsState())
                && !JadeProcessStepStateEnum.DONE_WITH_ENTITY_LOG.equals(simpleStepOld.getCsState())) {
            JadeThread.logError(simpleStep.getClass().getName(), "brisaren.jade.simpleStep.csEtat.notExecuted");
        }

    }

}
