/*
 * Persistence model for one parameter value. It is identified by idParameter and located by a key
 * together with a process key and a step key. Every field starts null, and the description is
 * stored under the name desription.
 */
package ch.brisaren.jade.process.business.models.parameter;

import brisaren.jade.persistence.model.JadeSimpleModel;

public class SimpleParameter extends JadeSimpleModel {

    private String desription = null;
    private String idParameter = null;
    private String key = null;
    private String keyProcess = null;
    private String keyStep = null;
    private String value = null;

    public String getDesription() {
        return desription;
    }

    /**
     * The generic id is the idParameter field, so getId and getIdParameter return the same value.
     */
    @Override
    public String getId() {
        return idParameter;
    }

    public String getIdParameter() {
        return idParameter;
    }

    public String getKey() {
        return key;
    }

    public String getKeyProcess() {
        return keyProcess;
    }

    public String getKeyStep() {
        return keyStep;
    }

    public String getValue() {
        return value;
    }

    public void setDesription(final String desription) {
        this.desription = desription;
    }

    /**
     * Writes idParameter, so setId and setIdParameter overwrite each other.
     */
    @Override
    public void setId(final String id) {
        idParameter = id;
    }

    public void setIdParameter(final String idParameter) {
        this.idParameter = idParameter;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public void setKeyProcess(final String keyProcess) {
        this.keyProcess = keyProcess;
    }

    public void setKeyStep(final String keyStep) {
        this.keyStep = keyStep;
    }

    public void setValue(final String value) {
        this.value = value;
    }

}
