/*
 * Holds the search criteria for SimpleEntityInject records: four string filters, each null until
 * its setter is called. The framework base class reads them through the getters and setters, and
 * whichModelClass links the search to its model type.
 */
package ch.brisaren.jade.process.businessimpl.service.models;

import ch.brisaren.jade.process.business.models.entity.SimpleEntityInject;

import brisaren.jade.persistence.model.JadeSearchSimpleModel;

public class SimpleEntityInjectSearch extends JadeSearchSimpleModel {
    /**
     * Filter on the entity id.
     */
    private String forIdEntity = null;
    private String forIdExecuteProcess = null;
    private String forIdStep = null;
    /**
     * Filter on the step inject id, kept separate from forIdStep.
     */
    private String forIdStepInject = null;

    public String getForIdEntity() {
        return forIdEntity;
    }

    public String getForIdExecuteProcess() {
        return forIdExecuteProcess;
    }

    public String getForIdStep() {
        return forIdStep;
    }

    public String getForIdStepInject() {
        return forIdStepInject;
    }

    public void setForIdEntity(String forIdEntity) {
        this.forIdEntity = forIdEntity;
    }

    public void setForIdExecuteProcess(String forIdExecuteProcess) {
        this.forIdExecuteProcess = forIdExecuteProcess;
    }

    public void setForIdStep(String forIdStep) {
        this.forIdStep = forIdStep;
    }

    public void setForIdStepInject(String forIdStepInject) {
        this.forIdStepInject = forIdStepInject;
    }

    /**
     * Tells the JadeSearchSimpleModel base which model class this search targets; it must match
     * the type the search results are cast to.
     */
    @Override
    public Class<SimpleEntityInject> whichModelClass() {
        return SimpleEntityInject.class;
    }

}
