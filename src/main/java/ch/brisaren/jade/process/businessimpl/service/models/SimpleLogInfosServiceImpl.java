/*
 * Gives persistence access for SimpleLogInfos models, with each method refusing a null argument
 * with LogInfosException before any work. Create and update cut the log text to at most 3800
 * characters before running SimpleLogInfosChecker and writing. Because of this order, the checker
 * and the database always see the shortened text. Single delete is checked; count, read, search
 * and delete by search call JadePersistenceManager directly.
 */
package ch.brisaren.jade.process.businessimpl.service.models;

import ch.brisaren.jade.process.business.exceptions.LogInfosException;
import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfos;
import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfosSearch;
import ch.brisaren.jade.process.business.service.models.SimpleLogInfosService;
import ch.brisaren.jade.process.businessimpl.checkers.SimpleLogInfosChecker;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.JadePersistenceManager;

public class SimpleLogInfosServiceImpl implements SimpleLogInfosService {

    @Override
    public int count(SimpleLogInfosSearch search) throws LogInfosException, JadePersistenceException {
        if (search == null) {
            throw new LogInfosException("Unable to count search, the model passed is null!");
        }
        // The count comes from the manager without any check on the criteria.
        return JadePersistenceManager.count(search);
    }

    @Override
    public SimpleLogInfos create(SimpleLogInfos simpleLogInfos) throws LogInfosException, JadePersistenceException {
        if (simpleLogInfos == null) {
            throw new LogInfosException("Unable to create SimpleLogInfos, the model passed is null!");
        }
        // Log text longer than 3800 characters is cut in place on the caller's object, so the
        // caller also sees the shorter value afterwards. For example, 5000 characters become the
        // first 3800. Text of 3800 or fewer characters, or a null value, is left unchanged.
        if ((simpleLogInfos.getInfosLog() != null) && (simpleLogInfos.getInfosLog().length() > 3800)) {
            simpleLogInfos.setInfosLog((simpleLogInfos.getInfosLog()).substring(0, 3800));
        }

        // The check runs after the cut, so length rules in the checker are applied to the
        // shortened text.
        SimpleLogInfosChecker.checkForCreate(simpleLogInfos);
        return (SimpleLogInfos) JadePersistenceManager.add(simpleLogInfos);
    }

    @Override
    public SimpleLogInfos delete(SimpleLogInfos simpleLogInfos) throws LogInfosException, JadePersistenceException {
        if (simpleLogInfos == null) {
            throw new LogInfosException("Unable to delete SimpleLogInfos, the model passed is null!");
        }
        SimpleLogInfosChecker.checkForDelete(simpleLogInfos);
        // The manager's result is cast back to SimpleLogInfos and returned.
        return (SimpleLogInfos) JadePersistenceManager.delete(simpleLogInfos);
    }

    /**
     * This delete returns void, so the caller cannot learn from it how many records the criteria
     * removed.
     */
    @Override
    public void delete(SimpleLogInfosSearch logInfosSearch) throws LogInfosException, JadePersistenceException {
        if (logInfosSearch == null) {
            throw new LogInfosException("Unable to delete logInfosSearch, the model passed is null!");
        }
        // The search goes straight to the manager with no checker.
        JadePersistenceManager.delete(logInfosSearch);

    }

    @Override
    public SimpleLogInfos read(String idSimpleLogInfos) throws LogInfosException, JadePersistenceException {
        if (idSimpleLogInfos == null) {
            throw new LogInfosException("Unable to read idSimpleLogInfos, the model passed is null!");
        }
        // A model carrying only the id is built as the lookup key for the read.
        SimpleLogInfos simpleLogInfos = new SimpleLogInfos();
        simpleLogInfos.setId(idSimpleLogInfos);
        return (SimpleLogInfos) JadePersistenceManager.read(simpleLogInfos);
    }

    @Override
    public SimpleLogInfosSearch search(SimpleLogInfosSearch simpleLogInfosSearch) throws LogInfosException,
            JadePersistenceException {
        if (simpleLogInfosSearch == null) {
            throw new LogInfosException("Unable to search SimpleLogInfosSearch, the model passed is null!");
        }
        // Returns the manager's search result cast to the concrete search type.
        return (SimpleLogInfosSearch) JadePersistenceManager.search(simpleLogInfosSearch);
    }

    @Override
    public SimpleLogInfos update(SimpleLogInfos simpleLogInfos) throws LogInfosException, JadePersistenceException {
        if (simpleLogInfos == null) {
            throw new LogInfosException("Unable to update SimpleLogInfos, the model passed is null!");
        }
        // The same 3800-character cut as in create, applied before the update check. For example,
        // text of 3801 characters loses its last character.
        if ((simpleLogInfos.getInfosLog() != null) && (simpleLogInfos.getInfosLog().length() > 3800)) {
            simpleLogInfos.setInfosLog((simpleLogInfos.getInfosLog()).substring(0, 3800));
        }

        SimpleLogInfosChecker.checkForUpdate(simpleLogInfos);
        // The update is persisted only after the check has passed.
        return (SimpleLogInfos) JadePersistenceManager.update(simpleLogInfos);
    }
}
