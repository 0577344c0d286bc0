/*
 * Declares a contract for saving, reading and deleting string properties keyed by enum constants
 * and tied to execution processes and entities. Maps keyed by Enum<?> can hold constants of
 * several enum types in one map. The generic lookups instead fix a single enum type T through a
 * Class<T> argument and return outer maps keyed by string, with an inner map per key. Two
 * saveProperties overloads differ in target: one takes an entity id with a JadeProcessExecut, the
 * other only an execution-process id.
 */
package ch.brisaren.jade.process.business.service.models;

import ch.brisaren.jade.process.business.exceptions.ProprieteException;
import ch.brisaren.jade.process.business.models.property.SimpleProprieteSearch;
import ch.brisaren.jade.process.businessimpl.models.JadeProcessExecut;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface PropertiesService extends JadeApplicationService {

    /**
     * Takes only the execution-process id and returns nothing.
     */
    void deleteAllPropertiesForTheProcess(String idExecutionProcess) throws ProprieteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException;

    Map<Enum<?>, String> findAllProperties(String idExecutionProcess) throws ProprieteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException;

    <T extends Enum<T>> Map<String, Map<T, String>> findDataEntity(List<String> entityIds, Class<T> properties)
            throws JadePersistenceException, JadeApplicationException;

    /**
     * Single-id counterpart of the generic list lookup: it takes one entity id and a Class
     * argument and returns a map keyed by Enum<?> instead of a map of maps.
     */
    Map<Enum<?>, String> findDataEntity(String idEntity, Class properties) throws ProprieteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException;

    /**
     * Unlike the other finders, returns a SimpleProprieteSearch model rather than a map.
     */
    SimpleProprieteSearch findPropertiesComputed(String idExecutionProcess) throws ProprieteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException;

    <T extends Enum<T>> Map<String, HashMap<Enum<T>, String>> findPropertiesProcess(List<String> ids,
                                                                                    Class<T> classEnum)
            throws ProprieteException, JadeApplicationServiceNotAvailableException, JadePersistenceException;

    Map<Enum<?>, String> findPropertiesProvided(String idExecutionProcess) throws ProprieteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException;

    /**
     * The Enum<?> keyed map may mix constants of different enum types in one call.
     */
    void saveProperties(Map<Enum<?>, String> properties, String idEntite, JadeProcessExecut jadeProcessExecut)
            throws ProprieteException, JadeApplicationServiceNotAvailableException, JadePersistenceException;

    void saveProperties(String idProcessExecution, Map<Enum<?>, String> properties) throws ProprieteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException;

    /**
     * Has the same parameter shape as the two-argument saveProperties above.
     */
    void savePropertiesComputed(String idProcessExecution, Map<Enum<?>, String> properties) throws ProprieteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException;
}
