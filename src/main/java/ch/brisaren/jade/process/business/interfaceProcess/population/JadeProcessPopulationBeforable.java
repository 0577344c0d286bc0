package ch.brisaren.jade.process.business.interfaceProcess.population;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;

/**
 * Unlike the JadeProcessPopulationDelete hooks, before may throw checked application and
 * persistence exceptions.
 */
public interface JadeProcessPopulationBeforable {

    /**
     * Method will run befor delete BD BIT from the table
     * 
     * @throws JadeApplicationException
     * @throws JadePersistenceException
     */
    public void before() throws JadeApplicationException, JadePersistenceException;
}
