/*
 * Values of JadeProcessHandler's steps map: for one step, this ties together its
 * JadeProcessStepInterface implementation, its JadeProcessStepBean and its SimpleStep model, so
 * all three can be reached from one entry. Each field starts null and changes only through its
 * setter.
 */
package ch.brisaren.jade.process.business.handler;

import ch.brisaren.jade.process.business.conf.JadeProcessStepBean;
import ch.brisaren.jade.process.business.interfaceProcess.step.JadeProcessStepInterface;
import ch.brisaren.jade.process.business.models.step.SimpleStep;

public class JadeProcessStepHandler {

    private JadeProcessStepInterface jadeProcessStep = null;

    /* Variables internes */
    private JadeProcessStepBean jadeProcessStepBean = null;

    private SimpleStep simpleStep = null;

    public JadeProcessStepInterface getJadeProcessStep() {
        return jadeProcessStep;
    }

    public JadeProcessStepBean getJadeProcessStepBean() {
        return jadeProcessStepBean;
    }

    public SimpleStep getSimpleStep() {
        return simpleStep;
    }

    public void setJadeProcessStep(JadeProcessStepInterface jadeProcessStep) {
        this.jadeProcessStep = jadeProcessStep;
    }

    public void setJadeProcessStepBean(JadeProcessStepBean jadeProcessStepBean) {
        this.jadeProcessStepBean = jadeProcessStepBean;
    }

    public void setSimpleStep(SimpleStep simpleStep) {
        this.simpleStep = simpleStep;
    }

}
