/*
 * Gives persistence access for SimpleEntity models by refusing a null argument with
 * EntiteException and then handing the model or search straight to the static
 * JadePersistenceManager. Create, single delete and update first pass the entity through the
 * matching SimpleEntiteChecker method, so a failing check stops the call before anything is
 * written. Count, read, search and delete by search skip the checker. The class keeps no fields,
 * so calls share no state.
 */
package ch.brisaren.jade.process.businessimpl.service.models;

import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.models.entity.SimpleEntity;
import ch.brisaren.jade.process.business.models.entity.SimpleEntitySearch;
import ch.brisaren.jade.process.business.service.models.SimpleEntiteService;
import ch.brisaren.jade.process.businessimpl.checkers.SimpleEntiteChecker;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.JadePersistenceManager;

public class SimpleEntiteServiceImpl implements SimpleEntiteService {
    @Override
    public int count(SimpleEntitySearch search) throws EntiteException, JadePersistenceException {
        if (search == null) {
            throw new EntiteException("Unable to count search, the model passed is null!");
        }
        // Returns the manager's count as is; no checker runs, so any search object, whatever its
        // filters, reaches persistence.
        return JadePersistenceManager.count(search);
    }

    @Override
    public SimpleEntity create(SimpleEntity simpleEntite) throws EntiteException, JadePersistenceException {
        if (simpleEntite == null) {
            throw new EntiteException("Unable to create simpleEntite, the model passed is null!");
        }
        // Checks run before the add, and anything the checker throws propagates unchanged, so
        // nothing is added.
        SimpleEntiteChecker.checkForCreate(simpleEntite);
        // The manager returns a general type that is cast back; a result of another class would
        // raise ClassCastException here.
        return (SimpleEntity) JadePersistenceManager.add(simpleEntite);
    }

    @Override
    public SimpleEntity delete(SimpleEntity simpleEntite) throws EntiteException, JadePersistenceException {
        if (simpleEntite == null) {
            throw new EntiteException("Unable to delete simpleEntite, the model passed is null!");
        }
        // Delete rules are checked on the single entity before removal.
        SimpleEntiteChecker.checkForDelete(simpleEntite);
        return (SimpleEntity) JadePersistenceManager.delete(simpleEntite);
    }

    @Override
    public int delete(SimpleEntitySearch simpleEntiteSearch) throws EntiteException, JadePersistenceException {
        if (simpleEntiteSearch == null) {
            throw new EntiteException("Unable to delete simpleEntiteSearch, the model passed is null!");
        }
        // Criteria-based delete goes straight through with no checker, and the manager's int
        // result is passed back to the caller.
        return JadePersistenceManager.delete(simpleEntiteSearch);
    }

    @Override
    public SimpleEntity read(String idSimpleEntite) throws EntiteException, JadePersistenceException {
        if (idSimpleEntite == null) {
            throw new EntiteException("Unable to read idSimpleEntite, the model passed is null!");
        }
        // The manager reads from a model rather than a bare id, so a new SimpleEntity carrying
        // only the id serves as the lookup key; an empty id passes the null guard.
        SimpleEntity simpleEntite = new SimpleEntity();
        simpleEntite.setId(idSimpleEntite);
        return (SimpleEntity) JadePersistenceManager.read(simpleEntite);
    }

    @Override
    public SimpleEntitySearch search(SimpleEntitySearch simpleEntiteSearch) throws EntiteException,
            JadePersistenceException {
        if (simpleEntiteSearch == null) {
            throw new EntiteException("Unable to search simpleEntiteSearch, the model passed is null!");
        }
        // The search object is handed to the manager, and the result is cast back to
        // SimpleEntitySearch before it is returned.
        return (SimpleEntitySearch) JadePersistenceManager.search(simpleEntiteSearch);
    }

    @Override
    public SimpleEntity update(SimpleEntity simpleEntite) throws EntiteException, JadePersistenceException {
        if (simpleEntite == null) {
            throw new EntiteException("Unable to update simpleEntite, the model passed is null!");
        }
        // Update rules are checked before the manager is asked to persist the changes.
        SimpleEntiteChecker.checkForUpdate(simpleEntite);
        return (SimpleEntity) JadePersistenceManager.update(simpleEntite);
    }
}
