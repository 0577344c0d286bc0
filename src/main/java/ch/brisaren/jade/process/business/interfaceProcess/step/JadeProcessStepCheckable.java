/*
 * Declares checker, which receives a JadeProcessStep and its string properties keyed by any enum
 * constant, returns nothing and may throw application or persistence exceptions.
 */
package ch.brisaren.jade.process.business.interfaceProcess.step;

import ch.brisaren.jade.process.business.bean.JadeProcessStep;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;

import java.util.Map;

public interface JadeProcessStepCheckable {

    void checker(JadeProcessStep step, Map<Enum<?>, String> properties) throws JadeApplicationException,
            JadePersistenceException;
}
