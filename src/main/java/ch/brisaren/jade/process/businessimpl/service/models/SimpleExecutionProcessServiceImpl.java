/*
 * Gives persistence access for SimpleExecutionProcess models through six operations, each first
 * refusing a null argument with ExecutionProcessException. Create, delete and update run the
 * matching SimpleExecutionProcessChecker method before calling JadePersistenceManager, so a
 * failing check prevents the write. Count, read and search call the manager directly. Every model
 * result is cast back to the concrete type, and the class keeps no fields.
 */
package ch.brisaren.jade.process.businessimpl.service.models;

import ch.brisaren.jade.process.business.exceptions.ExecutionProcessException;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcessSearch;
import ch.brisaren.jade.process.business.service.models.SimpleExecutionProcessService;
import ch.brisaren.jade.process.businessimpl.checkers.SimpleExecutionProcessChecker;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.JadePersistenceManager;

public class SimpleExecutionProcessServiceImpl implements SimpleExecutionProcessService {

    @Override
    public int count(SimpleExecutionProcessSearch search) throws ExecutionProcessException, JadePersistenceException {
        if (search == null) {
            throw new ExecutionProcessException("Unable to count search, the model passed is null!");
        }
        // Hands the search to the manager and returns its count; the search is not checked, so any
        // filters set on it are used as they are.
        return JadePersistenceManager.count(search);
    }

    @Override
    public SimpleExecutionProcess create(SimpleExecutionProcess simpleExecutionTraitement)
            throws ExecutionProcessException, JadePersistenceException {
        if (simpleExecutionTraitement == null) {
            throw new ExecutionProcessException(
                    "Unable to create simpleExecutionTraitement, the model passed is null!");
        }
        // Checker exceptions are not caught here; they abort the create before the add.
        SimpleExecutionProcessChecker.checkForCreate(simpleExecutionTraitement);
        // The add result is cast to SimpleExecutionProcess, which raises ClassCastException if the
        // manager returns another class.
        return (SimpleExecutionProcess) JadePersistenceManager.add(simpleExecutionTraitement);
    }

    @Override
    public SimpleExecutionProcess delete(SimpleExecutionProcess simpleExecutionTraitement)
            throws ExecutionProcessException, JadePersistenceException {
        if (simpleExecutionTraitement == null) {
            throw new ExecutionProcessException(
                    "Unable to delete simpleExecutionTraitement, the model passed is null!");
        }
        // Deleting one process record is checked first, while reading and searching are not.
        SimpleExecutionProcessChecker.checkForDelete(simpleExecutionTraitement);
        return (SimpleExecutionProcess) JadePersistenceManager.delete(simpleExecutionTraitement);
    }

    @Override
    public SimpleExecutionProcess read(String idSimpleExecutionTraitement) throws ExecutionProcessException,
            JadePersistenceException {
        if (idSimpleExecutionTraitement == null) {
            throw new ExecutionProcessException("Unable to read idSimpleExecutionTraitement, the model passed is null!");
        }
        // A new model with only the id set is the key for the manager's read; the caller's id
        // string is used as given, and only null is refused.
        SimpleExecutionProcess simpleExecutionTraitement = new SimpleExecutionProcess();
        simpleExecutionTraitement.setId(idSimpleExecutionTraitement);
        return (SimpleExecutionProcess) JadePersistenceManager.read(simpleExecutionTraitement);
    }

    @Override
    public SimpleExecutionProcessSearch search(SimpleExecutionProcessSearch simpleExecutionTraitementSearch)
            throws ExecutionProcessException, JadePersistenceException {
        if (simpleExecutionTraitementSearch == null) {
            throw new ExecutionProcessException(
                    "Unable to search simpleExecutionTraitementSearch, the model passed is null!");
        }
        // The manager fills or returns the search model; the cast gives the caller the concrete
        // search type.
        return (SimpleExecutionProcessSearch) JadePersistenceManager.search(simpleExecutionTraitementSearch);
    }

    @Override
    public SimpleExecutionProcess update(SimpleExecutionProcess simpleExecutionTraitement)
            throws ExecutionProcessException, JadePersistenceException {
        if (simpleExecutionTraitement == null) {
            throw new ExecutionProcessException(
                    "Unable to update simpleExecutionTraitement, the model passed is null!");
        }
        // Update checks must pass before JadePersistenceManager.update is called.
        SimpleExecutionProcessChecker.checkForUpdate(simpleExecutionTraitement);
        return (SimpleExecutionProcess) JadePersistenceManager.update(simpleExecutionTraitement);
    }

}
