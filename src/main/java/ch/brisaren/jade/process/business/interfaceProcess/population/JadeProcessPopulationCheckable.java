/*
 * Declares checker, which receives properties keyed by enum constants T, returns nothing and may
 * throw persistence or application exceptions.
 */
package ch.brisaren.jade.process.business.interfaceProcess.population;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;

import java.util.Map;

public interface JadeProcessPopulationCheckable<T extends Enum<?>> {

    void checker(Map<T, String> properties) throws JadePersistenceException, JadeApplicationException;
}
