/*
 * Models one property record as a key and value pair, tagged with a property type and linked by id
 * to an execution process, a step and an entity. The generic id accessors alias idPropertie, so
 * setId and setIdPropertie write the same field.
 */
package ch.brisaren.jade.process.business.models.property;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessPropertieTypeEnum;

import brisaren.jade.persistence.model.JadeSimpleModel;

public class SimplePropriete extends JadeSimpleModel {

    private JadeProcessPropertieTypeEnum csType = null;
    /**
     * The three link ids are independent fields; setting one does not fill or clear the others, so
     * a property may carry any combination of them.
     */
    private String idEntite = null;
    private String idExecutionProcess = null;
    private String idPropertie = null;
    private String idStep = null;
    /**
     * Key and value are plain strings stored exactly as given.
     */
    private String key = null;
    private String value = null;

    public JadeProcessPropertieTypeEnum getCsType() {
        return csType;
    }

    @Override
    public String getId() {
        return idPropertie;
    }

    public String getIdEntite() {
        return idEntite;
    }

    public String getIdExecutionProcess() {
        return idExecutionProcess;
    }

    public String getIdPropertie() {
        return idPropertie;
    }

    public String getIdStep() {
        return idStep;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setCsType(final JadeProcessPropertieTypeEnum csType) {
        this.csType = csType;
    }

    @Override
    public void setId(final String id) {
        idPropertie = id;
    }

    public void setIdEntite(final String idEntite) {
        this.idEntite = idEntite;
    }

    public void setIdExecutionProcess(final String idExecutionProcess) {
        this.idExecutionProcess = idExecutionProcess;
    }

    public void setIdPropertie(final String idPropertie) {
        this.idPropertie = idPropertie;
    }

    public void setIdStep(final String idStep) {
        this.idStep = idStep;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
