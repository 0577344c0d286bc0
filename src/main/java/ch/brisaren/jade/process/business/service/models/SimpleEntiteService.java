/*
 * Declares a create, read, update, delete, count and search contract for SimpleEntity models, with
 * SimpleEntitySearch as the criteria type. Every method may throw EntiteException or
 * JadePersistenceException.
 */
package ch.brisaren.jade.process.business.service.models;

import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.models.entity.SimpleEntity;
import ch.brisaren.jade.process.business.models.entity.SimpleEntitySearch;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;

public interface SimpleEntiteService extends JadeApplicationService {

    int count(SimpleEntitySearch searchModel) throws EntiteException, JadePersistenceException;

    SimpleEntity create(SimpleEntity simpleModel) throws EntiteException, JadePersistenceException;

    /**
     * delete is overloaded: passing a SimpleEntity returns a SimpleEntity, while passing a
     * SimpleEntitySearch returns an int.
     */
    SimpleEntity delete(SimpleEntity simpleModel) throws EntiteException, JadePersistenceException;

    int delete(SimpleEntitySearch searchModel) throws EntiteException, JadePersistenceException;

    /**
     * Looks up one entity by its string id.
     */
    SimpleEntity read(String idEntite) throws EntiteException, JadePersistenceException;

    SimpleEntitySearch search(SimpleEntitySearch searchModel) throws EntiteException, JadePersistenceException;

    SimpleEntity update(SimpleEntity simpleModel) throws EntiteException, JadePersistenceException;
}
