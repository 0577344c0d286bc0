/*
 * Gives persistence access for SimplePropriete models, with each method refusing a null argument
 * with ProprieteException. Create, single delete and update run the matching
 * SimpleProprieteChecker method before JadePersistenceManager writes, so a failing check leaves
 * persistence untouched. Count, read, search and delete by search call the manager directly. Model
 * results are cast back to their concrete types, and the class keeps no fields.
 */
package ch.brisaren.jade.process.businessimpl.service.models;

import ch.brisaren.jade.process.business.exceptions.ProprieteException;
import ch.brisaren.jade.process.business.models.property.SimplePropriete;
import ch.brisaren.jade.process.business.models.property.SimpleProprieteSearch;
import ch.brisaren.jade.process.business.service.models.SimpleProprieteService;
import ch.brisaren.jade.process.businessimpl.checkers.SimpleProprieteChecker;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.JadePersistenceManager;

public class SimpleProprieteServiceImpl implements SimpleProprieteService {

    @Override
    public int count(SimpleProprieteSearch search) throws ProprieteException, JadePersistenceException {
        if (search == null) {
            throw new ProprieteException("Unable to count search, the model passed is null!");
        }
        // Returns the manager's count for the criteria; the search is not checked.
        return JadePersistenceManager.count(search);
    }

    @Override
    public SimplePropriete create(SimplePropriete simpleValeurTraitee) throws ProprieteException,
            JadePersistenceException {
        if (simpleValeurTraitee == null) {
            throw new ProprieteException("Unable to create simpleValeurTraitee, the model passed is null!");
        }
        // Create rules must pass before the add; any checker exception propagates to the caller.
        SimpleProprieteChecker.checkForCreate(simpleValeurTraitee);
        // The manager's result is cast to SimplePropriete, which raises ClassCastException on
        // another class.
        return (SimplePropriete) JadePersistenceManager.add(simpleValeurTraitee);
    }

    @Override
    public SimplePropriete delete(SimplePropriete simpleValeurTraitee) throws ProprieteException,
            JadePersistenceException {
        if (simpleValeurTraitee == null) {
            throw new ProprieteException("Unable to delete simpleValeurTraitee, the model passed is null!");
        }
        // A single property is checked before it is removed.
        SimpleProprieteChecker.checkForDelete(simpleValeurTraitee);
        return (SimplePropriete) JadePersistenceManager.delete(simpleValeurTraitee);
    }

    /**
     * Unlike the other operations, delete by search returns nothing.
     */
    @Override
    public void delete(SimpleProprieteSearch search) throws JadePersistenceException, ProprieteException {
        if (search == null) {
            throw new ProprieteException("Unable to delete, the model passed is null!");
        }
        // No checker runs for criteria-based deletes, and whatever the manager returns is not
        // passed back.
        JadePersistenceManager.delete(search);
    }

    @Override
    public SimplePropriete read(String idSimpleValeurTraitee) throws ProprieteException, JadePersistenceException {
        if (idSimpleValeurTraitee == null) {
            throw new ProprieteException("Unable to read idSimpleValeurTraitee, the model passed is null!");
        }
        // A new SimplePropriete holding only the id serves as the read key; any non-null id, empty
        // included, is forwarded.
        SimplePropriete simpleValeurTraitee = new SimplePropriete();
        simpleValeurTraitee.setId(idSimpleValeurTraitee);
        return (SimplePropriete) JadePersistenceManager.read(simpleValeurTraitee);
    }

    @Override
    public SimpleProprieteSearch search(SimpleProprieteSearch simpleValeurTraiteeSearch) throws ProprieteException,
            JadePersistenceException {
        if (simpleValeurTraiteeSearch == null) {
            throw new ProprieteException("Unable to search simpleValeurTraiteeSearch, the model passed is null!");
        }
        // The returned search is cast back to SimpleProprieteSearch.
        return (SimpleProprieteSearch) JadePersistenceManager.search(simpleValeurTraiteeSearch);
    }

    @Override
    public SimplePropriete update(SimplePropriete simpleValeurTraitee) throws ProprieteException,
            JadePersistenceException {
        if (simpleValeurTraitee == null) {
            throw new ProprieteException("Unable to update simpleValeurTraitee, the model passed is null!");
        }
        // Update rules are checked before the manager persists the model.
        SimpleProprieteChecker.checkForUpdate(simpleValeurTraitee);
        return (SimplePropriete) JadePersistenceManager.update(simpleValeurTraitee);
    }

}
