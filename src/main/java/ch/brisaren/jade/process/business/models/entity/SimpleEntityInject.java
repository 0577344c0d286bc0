/*
 * Models the link between an entity and an inject step within one process execution, with its own
 * state. Its identity is idEntityInject: the inherited getId/setId pair and
 * getIdEntityInject/setIdEntityInject share that one field. The class only stores values and
 * validates none of them.
 */
package ch.brisaren.jade.process.business.models.entity;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessEntityStateEnum;

import brisaren.jade.persistence.model.JadeSimpleModel;

public class SimpleEntityInject extends JadeSimpleModel {

    /**
     * Unlike SimpleEntity, these fields have no initializer. They all start at the Java default of
     * null, including csEtat.
     */
    private JadeProcessEntityStateEnum csEtat;
    private String idEntity;
    private String idEntityInject;
    private String idExecutionProcess;
    private String idInjectStep;
    private String idStepEntity;

    public JadeProcessEntityStateEnum getCsEtat() {
        return csEtat;
    }

    /**
     * Backed by idEntityInject, so it always returns the same value as getIdEntityInject.
     */
    @Override
    public String getId() {
        return idEntityInject;
    }

    public String getIdEntity() {
        return idEntity;
    }

    public String getIdEntityInject() {
        return idEntityInject;
    }

    public String getIdExecutionProcess() {
        return idExecutionProcess;
    }

    public String getIdInjectStep() {
        return idInjectStep;
    }

    public String getIdStepEntity() {
        return idStepEntity;
    }

    public void setCsEtat(JadeProcessEntityStateEnum csEtat) {
        this.csEtat = csEtat;
    }

    /**
     * Writes the same field as setIdEntityInject, so the later of the two calls wins.
     */
    @Override
    public void setId(String id) {
        idEntityInject = id;
    }

    public void setIdEntity(String idEntity) {
        this.idEntity = idEntity;
    }

    public void setIdEntityInject(String idEntityInject) {
        this.idEntityInject = idEntityInject;
    }

    public void setIdExecutionProcess(String idExecutionProcess) {
        this.idExecutionProcess = idExecutionProcess;
    }

    public void setIdInjectStep(String idInjectStep) {
        this.idInjectStep = idInjectStep;
    }

    public void setIdStepEntity(String idStepEntity) {
        this.idStepEntity = idStepEntity;
    }

}
