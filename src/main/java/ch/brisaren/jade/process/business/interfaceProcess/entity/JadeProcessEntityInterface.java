/*
 * Declares an entity handler: setCurrentEntity supplies the JadeProcessEntity to work on, and run
 * performs the work and may throw application or persistence exceptions.
 */
package ch.brisaren.jade.process.business.interfaceProcess.entity;

import ch.brisaren.jade.process.business.bean.JadeProcessEntity;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;

public interface JadeProcessEntityInterface {

    void run() throws JadeApplicationException, JadePersistenceException;

    void setCurrentEntity(JadeProcessEntity jadeProcessEntity);
}
