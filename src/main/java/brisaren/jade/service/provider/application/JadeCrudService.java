/*
 * Generic create, read, update, delete and search contract for an application service, where T is
 * the entity type and S a search model. count and search both take the search model, search
 * returns a model of the same type, and read takes a string id.
 */
package brisaren.jade.service.provider.application;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;

public interface JadeCrudService <T, S> extends JadeApplicationService{

    public int count(S searchModel) throws JadeApplicationException,
    JadePersistenceException;

    public T create(T entity) throws JadeApplicationException, JadePersistenceException;

    public T delete(T entity) throws JadeApplicationException,
    JadePersistenceException;

    public T read(String entityId) throws JadeApplicationException,
    JadePersistenceException;
    
    public S search(S searchModel) throws JadeApplicationException,
    JadePersistenceException;
    
    public T update(T entity) throws JadeApplicationException,
    JadePersistenceException;

}
