/*
 * Holds one logged entry for an entity: a description text, an optional parameter text, and a
 * wrapped SimpleEntity. The id and spy values that the base model exposes are read from and
 * written to that wrapped entity, never stored here.
 */
package ch.brisaren.jade.process.business.models.logInfo;

import ch.brisaren.jade.process.business.models.entity.SimpleEntity;

import brisaren.jade.persistence.model.JadeComplexModel;

public class EntityLogInfo extends JadeComplexModel {
    private String descriptionLog = null;
    private String paramLog = null;
    /**
     * Created by the constructor, so id and spy access works at once. Passing null to
     * setSimpleEntite makes getId, getSpy, setId and setSpy throw NullPointerException.
     */
    private SimpleEntity simpleEntite = null;

    /**
     * descriptionLog starts as an empty string, while paramLog stays null until it is set.
     */
    public EntityLogInfo() {
        super();
        simpleEntite = new SimpleEntity();
        descriptionLog = "";
    }

    public String getDescriptionLog() {
        return descriptionLog;
    }

    @Override
    public String getId() {
        return simpleEntite.getId();
    }

    public String getParamLog() {
        return paramLog;
    }

    public SimpleEntity getSimpleEntite() {
        return simpleEntite;
    }

    @Override
    public String getSpy() {
        return simpleEntite.getSpy();
    }

    public void setDescriptionLog(final String descriptionLog) {
        this.descriptionLog = descriptionLog;
    }

    @Override
    public void setId(final String id) {
        simpleEntite.setId(id);
    }

    public void setParamLog(final String paramLog) {
        this.paramLog = paramLog;
    }

    /**
     * Replacing the entity also changes what getId and getSpy return, since both read from this
     * field.
     */
    public void setSimpleEntite(final SimpleEntity simpleEntite) {
        this.simpleEntite = simpleEntite;
    }

    @Override
    public void setSpy(final String spy) {
        simpleEntite.setSpy(spy);
    }

}
