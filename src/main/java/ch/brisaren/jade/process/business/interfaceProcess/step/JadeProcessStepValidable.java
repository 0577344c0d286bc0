/*
 * Declares validate for a JadeProcessStep; unlike the other step callbacks, its properties use a
 * wildcard map type, so maps keyed by one specific enum type are accepted, and the method can read
 * them but not add keys.
 */
package ch.brisaren.jade.process.business.interfaceProcess.step;

import ch.brisaren.jade.process.business.bean.JadeProcessStep;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;

import java.util.Map;

public interface JadeProcessStepValidable {

    void validate(JadeProcessStep step, Map<? extends Enum<?>, String> properties) throws JadeApplicationException,
            JadePersistenceException;
}
