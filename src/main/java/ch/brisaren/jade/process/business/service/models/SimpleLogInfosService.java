/*
 * Declares a create, read, update, delete, count and search contract for SimpleLogInfos models,
 * with SimpleLogInfosSearch as the criteria type. Every method may throw LogInfosException or
 * JadePersistenceException.
 */
package ch.brisaren.jade.process.business.service.models;

import ch.brisaren.jade.process.business.exceptions.LogInfosException;
import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfos;
import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfosSearch;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;

public interface SimpleLogInfosService extends JadeApplicationService {
    int count(SimpleLogInfosSearch searchModel) throws LogInfosException, JadePersistenceException;

    SimpleLogInfos create(SimpleLogInfos simpleModel) throws LogInfosException, JadePersistenceException;

    SimpleLogInfos delete(SimpleLogInfos simpleModel) throws LogInfosException, JadePersistenceException;

    /**
     * Deleting by search model returns void here, so callers get no count, unlike the entity,
     * parameter and step services, whose delete by search returns an int.
     */
    void delete(SimpleLogInfosSearch searchModel) throws LogInfosException, JadePersistenceException;

    /**
     * Reads one record by its string id.
     */
    SimpleLogInfos read(String idEntity) throws LogInfosException, JadePersistenceException;

    SimpleLogInfosSearch search(SimpleLogInfosSearch searchModel) throws LogInfosException, JadePersistenceException;

    SimpleLogInfos update(SimpleLogInfos simpleModel) throws LogInfosException, JadePersistenceException;
}
