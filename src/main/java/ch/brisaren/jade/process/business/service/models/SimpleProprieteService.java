/*
 * Declares a create, read, update, delete, count and search contract for SimplePropriete models,
 * with SimpleProprieteSearch as the criteria type. Every method may throw ProprieteException or
 * JadePersistenceException.
 */
package ch.brisaren.jade.process.business.service.models;

import ch.brisaren.jade.process.business.exceptions.ProprieteException;
import ch.brisaren.jade.process.business.models.property.SimplePropriete;
import ch.brisaren.jade.process.business.models.property.SimpleProprieteSearch;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;

public interface SimpleProprieteService extends JadeApplicationService {

    int count(SimpleProprieteSearch searchModel) throws ProprieteException, JadePersistenceException;

    SimplePropriete create(SimplePropriete simpleModel) throws ProprieteException, JadePersistenceException;

    SimplePropriete delete(SimplePropriete simpleModel) throws ProprieteException, JadePersistenceException;

    /**
     * Deleting by search model returns void, so callers get no count of the properties that
     * matched.
     */
    void delete(SimpleProprieteSearch searchModel) throws JadePersistenceException, ProprieteException;

    SimplePropriete read(String idEntity) throws ProprieteException, JadePersistenceException;

    /**
     * Takes a SimpleProprieteSearch and returns one of the same type.
     */
    SimpleProprieteSearch search(SimpleProprieteSearch search) throws ProprieteException, JadePersistenceException;

    SimplePropriete update(SimplePropriete simpleModel) throws ProprieteException, JadePersistenceException;
}
