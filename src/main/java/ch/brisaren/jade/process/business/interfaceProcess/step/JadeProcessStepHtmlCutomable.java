/*
 * Declares customHtml, which returns a string for a JadeProcessStep built from its enum-keyed
 * string properties and may throw application or persistence exceptions.
 */
package ch.brisaren.jade.process.business.interfaceProcess.step;

import ch.brisaren.jade.process.business.bean.JadeProcessStep;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;

import java.util.Map;

public interface JadeProcessStepHtmlCutomable {

    String customHtml(JadeProcessStep step, Map<Enum<?>, String> properties) throws JadeApplicationException,
            JadePersistenceException;
}
