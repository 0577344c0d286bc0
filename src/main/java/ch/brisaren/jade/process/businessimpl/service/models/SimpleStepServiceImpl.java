/*
 * Gives persistence access for SimpleStep models. Each method refuses a null argument with
 * StepException and then calls the static JadePersistenceManager. Only update runs a checker,
 * SimpleStepChecker.checkForUpdate, and a missing application service reported there is rethrown
 * as StepException. Create, delete, read, count and search go to the manager with only the null
 * guard.
 */
package ch.brisaren.jade.process.businessimpl.service.models;

import ch.brisaren.jade.process.business.exceptions.StepException;
import ch.brisaren.jade.process.business.models.step.SimpleStep;
import ch.brisaren.jade.process.business.models.step.SimpleStepSearch;
import ch.brisaren.jade.process.business.service.models.SimpleStepService;
import ch.brisaren.jade.process.businessimpl.checkers.SimpleStepChecker;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.JadePersistenceManager;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

public class SimpleStepServiceImpl implements SimpleStepService {

    @Override
    public int count(SimpleStepSearch search) throws StepException, JadePersistenceException {

        if (search == null) {
            throw new StepException("Unable to count search, the model passed is null!");
        }
        // Returns the manager's count for the criteria unchanged.
        return JadePersistenceManager.count(search);
    }

    @Override
    public SimpleStep create(SimpleStep simpleStep) throws StepException, JadePersistenceException {

        if (simpleStep == null) {
            throw new StepException("Unable to create SimpleStep, the model passed is null!");
        }
        // Only null is refused; with no checker, any other step is added and the result is cast
        // back.
        return (SimpleStep) JadePersistenceManager.add(simpleStep);
    }

    @Override
    public SimpleStep delete(SimpleStep simpleStep) throws StepException, JadePersistenceException {

        if (simpleStep == null) {
            throw new StepException("Unable to delete SimpleStep, the model passed is null!");
        }
        // A single step is removed with no checker before it.
        return (SimpleStep) JadePersistenceManager.delete(simpleStep);
    }

    @Override
    public int delete(SimpleStepSearch simpleStepSearch) throws StepException, JadePersistenceException {
        if (simpleStepSearch == null) {
            // The message names SimpleStep, but the argument refused here is the search; the
            // manager's int result is returned.
            throw new StepException("Unable to delete SimpleStep, the model passed is null!");
        }
        return JadePersistenceManager.delete(simpleStepSearch);
    }

    @Override
    public SimpleStep read(String idSimpleStep) throws StepException, JadePersistenceException {

        if (idSimpleStep == null) {
            throw new StepException("Unable to read idSimpleStep, the model passed is null!");
        }
        // A bare SimpleStep carrying only the id is the key for the manager's read.
        SimpleStep simpleStep = new SimpleStep();
        simpleStep.setId(idSimpleStep);
        return (SimpleStep) JadePersistenceManager.read(simpleStep);
    }

    @Override
    public SimpleStepSearch search(SimpleStepSearch simpleStepSearch) throws StepException, JadePersistenceException {
        if (simpleStepSearch == null) {
            throw new StepException("Unable to search SimpleStepSearch, the model passed is null!");
        }
        // The search result is cast back to SimpleStepSearch.
        return (SimpleStepSearch) JadePersistenceManager.search(simpleStepSearch);
    }

    @Override
    public SimpleStep update(SimpleStep simpleStep) throws StepException, JadePersistenceException {
        if (simpleStep == null) {
            throw new StepException("Unable to update SimpleStep, the model passed is null!");
        }
        // checkForUpdate can throw JadeApplicationServiceNotAvailableException, which this method
        // does not declare. It is wrapped in a StepException that keeps it as the cause, so
        // callers handle one exception type.
        try {
            SimpleStepChecker.checkForUpdate(simpleStep);
        } catch (JadeApplicationServiceNotAvailableException e) {
            throw new StepException("Service step not available", e);
        }
        // Reached only after the check passes, so a failing check means no update is attempted.
        return (SimpleStep) JadePersistenceManager.update(simpleStep);
    }
}
