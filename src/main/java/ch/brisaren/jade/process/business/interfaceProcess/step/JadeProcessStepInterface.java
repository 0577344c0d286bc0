/*
 * Exposes, through getEntityHandler, the JadeProcessEntityInterface handler whose setCurrentEntity
 * and run do the entity work.
 */
package ch.brisaren.jade.process.business.interfaceProcess.step;

import ch.brisaren.jade.process.business.interfaceProcess.entity.JadeProcessEntityInterface;

public interface JadeProcessStepInterface {

    JadeProcessEntityInterface getEntityHandler();

}
