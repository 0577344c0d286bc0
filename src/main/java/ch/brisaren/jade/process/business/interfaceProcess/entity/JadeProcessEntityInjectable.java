/*
 * Declares onInjectable, which receives a process entity together with a
 * JadeProcessEntityStateEnum state, returns nothing and may throw application or persistence
 * exceptions.
 */
package ch.brisaren.jade.process.business.interfaceProcess.entity;

import ch.brisaren.jade.process.business.bean.JadeProcessEntity;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessEntityStateEnum;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;

public interface JadeProcessEntityInjectable {

    void onInjectable(JadeProcessEntity currentEntity, JadeProcessEntityStateEnum stateEntity)
            throws JadeApplicationException, JadePersistenceException;

}
