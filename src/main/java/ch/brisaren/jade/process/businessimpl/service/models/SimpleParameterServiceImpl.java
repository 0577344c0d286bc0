/*
 * Gives persistence access for SimpleParameter models. Each method refuses a null argument with
 * ParameterException and then calls the static JadePersistenceManager directly. No checker is
 * called for any operation, so a non-null model or search reaches persistence as given.
 * Single-model results are cast back to SimpleParameter, and the class keeps no state.
 */
package ch.brisaren.jade.process.businessimpl.service.models;

import ch.brisaren.jade.process.business.exceptions.ParameterException;
import ch.brisaren.jade.process.business.models.parameter.SimpleParameter;
import ch.brisaren.jade.process.business.models.parameter.SimpleParameterSearch;
import ch.brisaren.jade.process.business.service.models.SimpleParameterService;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.JadePersistenceManager;

public class SimpleParameterServiceImpl implements SimpleParameterService {
    @Override
    public int count(SimpleParameterSearch search) throws JadePersistenceException, ParameterException {
        if (search == null) {
            throw new ParameterException("Unable to count search, the model passed is null!");
        }
        // The manager's count for the criteria is returned unchanged.
        return JadePersistenceManager.count(search);
    }

    @Override
    public SimpleParameter create(SimpleParameter simpleParameter) throws JadePersistenceException, ParameterException {
        if (simpleParameter == null) {
            throw new ParameterException("Unable to create simpleParameter, the model passed is null!");
        }
        // With no checker before it, any non-null parameter is handed to add, and the result is
        // cast back.
        return (SimpleParameter) JadePersistenceManager.add(simpleParameter);
    }

    @Override
    public SimpleParameter delete(SimpleParameter simpleParameter) throws JadePersistenceException, ParameterException {
        if (simpleParameter == null) {
            throw new ParameterException("Unable to delete simpleParameter, the model passed is null!");
        }
        // Removes the given model and returns the manager's result cast to SimpleParameter.
        return (SimpleParameter) JadePersistenceManager.delete(simpleParameter);
    }

    @Override
    public int delete(SimpleParameterSearch simpleParameterSearch) throws JadePersistenceException, ParameterException {
        if (simpleParameterSearch == null) {
            throw new ParameterException("Unable to delete simpleParameterSearch, the model passed is null!");
        }
        // Criteria-based delete passes on the int the manager returns.
        return JadePersistenceManager.delete(simpleParameterSearch);
    }

    @Override
    public SimpleParameter read(String idSimpleParameter) throws JadePersistenceException, ParameterException {
        if (idSimpleParameter == null) {
            throw new ParameterException("Unable to read idSimpleParameter, the model passed is null!");
        }
        // An empty SimpleParameter carrying only the id is the key the manager reads by; only a
        // null id is refused.
        SimpleParameter simpleParameter = new SimpleParameter();
        simpleParameter.setId(idSimpleParameter);
        return (SimpleParameter) JadePersistenceManager.read(simpleParameter);
    }

    @Override
    public SimpleParameterSearch search(SimpleParameterSearch simpleEntiteSearch) throws JadePersistenceException,
            ParameterException {
        if (simpleEntiteSearch == null) {
            throw new ParameterException("Unable to search simpleEntiteSearch, the model passed is null!");
        }
        // The search argument is named simpleEntiteSearch, but it is a SimpleParameterSearch, and
        // the result is cast to that type.
        return (SimpleParameterSearch) JadePersistenceManager.search(simpleEntiteSearch);
    }

    @Override
    public SimpleParameter update(SimpleParameter simpleParameter) throws JadePersistenceException, ParameterException {
        if (simpleParameter == null) {
            throw new ParameterException("Unable to update simpleParameter, the model passed is null!");
        }
        // The update is persisted directly, with nothing checked beyond the null guard.
        return (SimpleParameter) JadePersistenceManager.update(simpleParameter);
    }
}
