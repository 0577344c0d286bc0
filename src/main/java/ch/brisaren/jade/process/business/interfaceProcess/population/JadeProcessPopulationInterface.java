/*
 * Defines a population source: searchPopulation returns a list of JadeProcessEntity objects,
 * getParametersForUrl turns one entity into a string, and getBusinessKey returns a string key.
 */
package ch.brisaren.jade.process.business.interfaceProcess.population;

import ch.brisaren.jade.process.business.bean.JadeProcessEntity;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;

import java.util.List;

public interface JadeProcessPopulationInterface {

    String getBusinessKey();

    String getParametersForUrl(JadeProcessEntity entity) throws JadePersistenceException, JadeApplicationException;

    List<JadeProcessEntity> searchPopulation() throws JadePersistenceException, JadeApplicationException;
}
