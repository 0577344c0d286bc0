/*
 * Declares a create, read, update, delete, count and search contract for SimpleParameter models,
 * with SimpleParameterSearch as the criteria type. Every method may throw JadePersistenceException
 * or ParameterException.
 */
package ch.brisaren.jade.process.business.service.models;

import ch.brisaren.jade.process.business.exceptions.ParameterException;
import ch.brisaren.jade.process.business.models.parameter.SimpleParameter;
import ch.brisaren.jade.process.business.models.parameter.SimpleParameterSearch;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;

public interface SimpleParameterService extends JadeApplicationService {

    int count(SimpleParameterSearch searchModel) throws JadePersistenceException, ParameterException;

    SimpleParameter create(SimpleParameter simpleModel) throws JadePersistenceException, ParameterException;

    SimpleParameter delete(SimpleParameter simpleModel) throws JadePersistenceException, ParameterException;

    /**
     * Deleting by search model returns an int, while deleting a single model returns that
     * SimpleParameter.
     */
    int delete(SimpleParameterSearch searchModel) throws JadePersistenceException, ParameterException;

    /**
     * Reads one parameter by its string id.
     */
    SimpleParameter read(String idEntity) throws JadePersistenceException, ParameterException;

    SimpleParameterSearch search(SimpleParameterSearch searchModel) throws JadePersistenceException, ParameterException;

    SimpleParameter update(SimpleParameter simpleModel) throws JadePersistenceException, ParameterException;
}
