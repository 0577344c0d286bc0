/*
 * Declares init, which receives a JadeProcessExecut object and returns nothing.
 */
package ch.brisaren.jade.process.business.interfaceProcess.step;

import ch.brisaren.jade.process.businessimpl.models.JadeProcessExecut;

public interface JadeProcessStepInit {

    void init(JadeProcessExecut jadeProcessExecut);

}
