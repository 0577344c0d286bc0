/*
 * Declares a create, read, update, delete, count and search contract for SimpleStep models, with
 * SimpleStepSearch as the criteria type. Every method may throw StepException or
 * JadePersistenceException.
 */
package ch.brisaren.jade.process.business.service.models;

import ch.brisaren.jade.process.business.exceptions.StepException;
import ch.brisaren.jade.process.business.models.step.SimpleStep;
import ch.brisaren.jade.process.business.models.step.SimpleStepSearch;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;

public interface SimpleStepService extends JadeApplicationService {

    int count(SimpleStepSearch searchModel) throws StepException, JadePersistenceException;

    SimpleStep create(SimpleStep simpleModel) throws StepException, JadePersistenceException;

    SimpleStep delete(SimpleStep simpleModel) throws StepException, JadePersistenceException;

    /**
     * Deleting by search model returns an int, while deleting a single SimpleStep returns a
     * SimpleStep.
     */
    int delete(SimpleStepSearch searchModel) throws StepException, JadePersistenceException;

    SimpleStep read(String idEntity) throws StepException, JadePersistenceException;

    /**
     * Takes a SimpleStepSearch and returns one of the same type.
     */
    SimpleStepSearch search(SimpleStepSearch search) throws StepException, JadePersistenceException;

    SimpleStep update(SimpleStep simpleModel) throws StepException, JadePersistenceException;
}
