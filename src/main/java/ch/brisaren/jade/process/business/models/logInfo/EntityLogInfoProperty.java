/*
 * Holds one key/value property attached to an entity log entry, with a description. The id and spy
 * of the base model are stored in the wrapped SimpleEntity. All three text fields start empty
 * rather than null.
 */
package ch.brisaren.jade.process.business.models.logInfo;

import ch.brisaren.jade.process.business.models.entity.SimpleEntity;

import brisaren.jade.persistence.model.JadeComplexModel;

public class EntityLogInfoProperty extends JadeComplexModel {

    private String descriptionLog = null;
    private String keyProperty = null;
    /**
     * The target of the id and spy overrides. If it is replaced with null, those four methods
     * throw NullPointerException.
     */
    private SimpleEntity simpleEntite = null;
    private String valueProperty = null;

    /**
     * The empty-string defaults mean getKeyProperty, getValueProperty and getDescriptionLog return
     * non-null values until a setter stores null.
     */
    public EntityLogInfoProperty() {
        super();
        simpleEntite = new SimpleEntity();
        descriptionLog = "";
        valueProperty = "";
        keyProperty = "";
    }

    public String getDescriptionLog() {
        return descriptionLog;
    }

    @Override
    public String getId() {
        return simpleEntite.getId();
    }

    public String getKeyProperty() {
        return keyProperty;
    }

    public SimpleEntity getSimpleEntite() {
        return simpleEntite;
    }

    @Override
    public String getSpy() {
        return simpleEntite.getSpy();
    }

    public String getValueProperty() {
        return valueProperty;
    }

    public void setDescriptionLog(final String descriptionLog) {
        this.descriptionLog = descriptionLog;
    }

    @Override
    public void setId(final String id) {
        simpleEntite.setId(id);
    }

    public void setKeyProperty(final String keyProperty) {
        this.keyProperty = keyProperty;
    }

    /**
     * Swapping the entity discards any id or spy set earlier, because they lived in the old
     * entity.
     */
    public void setSimpleEntite(final SimpleEntity simpleEntite) {
        this.simpleEntite = simpleEntite;
    }

    @Override
    public void setSpy(final String spy) {
        simpleEntite.setSpy(spy);
    }

    public void setValueProperty(final String valueProperty) {
        this.valueProperty = valueProperty;
    }

}
