/*
 * Declares isEnabled, which returns a Boolean for a JadeProcessStep given its enum-keyed string
 * properties; the boxed type lets an implementation return null besides true and false.
 */
package ch.brisaren.jade.process.business.interfaceProcess.step;

import ch.brisaren.jade.process.business.bean.JadeProcessStep;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;

import java.util.Map;

public interface JadeProcessStepEnable {

    Boolean isEnabled(JadeProcessStep step, Map<Enum<?>, String> properties) throws JadeApplicationException,
            JadePersistenceException;
}
