/*
 * Receives a JadeProcessExecut object through setInfosCurrentStep; nothing is returned.
 */
package ch.brisaren.jade.process.business.interfaceProcess.step;

import ch.brisaren.jade.process.businessimpl.models.JadeProcessExecut;

public interface JadeProcessStepInfoCurrentStep {

    void setInfosCurrentStep(JadeProcessExecut jadeProcessExecut);
}
