/*
 * Declares a create, read, update, delete, count and search contract for SimpleExecutionProcess
 * models, with SimpleExecutionProcessSearch as the criteria type. Every method may throw
 * ExecutionProcessException or JadePersistenceException. Unlike the entity and step services, it
 * has no delete that takes a search model.
 */
package ch.brisaren.jade.process.business.service.models;

import ch.brisaren.jade.process.business.exceptions.ExecutionProcessException;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcessSearch;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;

public interface SimpleExecutionProcessService extends JadeApplicationService {

    int count(SimpleExecutionProcessSearch searchModel) throws ExecutionProcessException, JadePersistenceException;

    /**
     * Returns a SimpleExecutionProcess, which callers use as the created model.
     */
    SimpleExecutionProcess create(SimpleExecutionProcess simpleModel) throws ExecutionProcessException, JadePersistenceException;

    SimpleExecutionProcess delete(SimpleExecutionProcess simpleModel) throws ExecutionProcessException,
            JadePersistenceException;

    /**
     * The id parameter is named idEntity even though it reads an execution process.
     */
    SimpleExecutionProcess read(String idEntity) throws ExecutionProcessException, JadePersistenceException;

    SimpleExecutionProcessSearch search(SimpleExecutionProcessSearch searchModel) throws ExecutionProcessException,
            JadePersistenceException;

    SimpleExecutionProcess update(SimpleExecutionProcess simpleModel) throws ExecutionProcessException,
            JadePersistenceException;
}
