/*
 * Declares a contract for querying entities and their log records. The search method takes an
 * EntiteStepSearch and returns one of the same type, and searchEntityLogs returns a List of
 * EntityLogs for an EntityLogInfoSearch. Three generic methods return lists of
 * EntityLogsProperties typed by an enum T that the caller fixes only through the call's type
 * context, since no Class argument is passed. Two of them take paging arguments, named as a page
 * number with a page size in one case and as an offset with a size in the other.
 */
package ch.brisaren.jade.process.business.service.models;

import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.exceptions.ProprieteException;
import ch.brisaren.jade.process.business.models.entity.EntiteStepSearch;
import ch.brisaren.jade.process.business.models.logInfo.EntityLogInfoSearch;
import ch.brisaren.jade.process.business.models.logInfo.EntityLogs;
import ch.brisaren.jade.process.business.models.logInfo.EntityLogsProperties;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;

import java.util.List;

public interface EntityService extends JadeApplicationService {

    EntiteStepSearch search(final EntiteStepSearch searchModel) throws EntiteException, JadePersistenceException;

    /**
     * The result is a List of EntityLogs rather than a search model, unlike search above; both
     * declared exceptions are checked and must be handled or rethrown by callers.
     */
    List<EntityLogs> searchEntityLogs(EntityLogInfoSearch search) throws EntiteException, JadePersistenceException;

    <T extends Enum<T>> List<EntityLogsProperties<T>> searchEntityLogsAndProperties(String idProcessExecute)
            throws EntiteException, JadePersistenceException, JadeProcessException;

    <T extends Enum<T>> List<EntityLogsProperties<T>> searchEntityLogsAndProperties(String idProcessExecute,
                                                                                    int currentPage, int nbrElements)
            throws EntiteException, JadePersistenceException, JadeProcessException;

    <T extends Enum<T>> List<EntityLogsProperties<T>> searchEntityWithProperties(String idExecutionProcess,
                                                                                 int offset, int definedSearchSize)
            throws EntiteException, JadePersistenceException, JadeProcessException, ProprieteException;
}
