/*
 * Combines one entity and one step into a single model, so a search can return both together. The
 * identity of the combined model comes from the entity half: getId, setId, getSpy and setSpy all
 * pass straight through to the contained SimpleEntity. The step half takes no part in identity.
 */
package ch.brisaren.jade.process.business.models.entity;

import ch.brisaren.jade.process.business.models.step.SimpleStep;

import brisaren.jade.persistence.model.JadeComplexModel;

public class EntiteStep extends JadeComplexModel {

    private SimpleEntity simpleEntite = null;
    private SimpleStep simpleStep = null;

    /**
     * Both parts are created at construction, so the delegating id and spy methods work at once.
     * If setSimpleEntite is later given null, those four methods throw NullPointerException.
     */
    public EntiteStep() {
        super();
        simpleEntite = new SimpleEntity();
        simpleStep = new SimpleStep();
    }

    @Override
    public String getId() {
        return simpleEntite.getId();
    }

    public SimpleEntity getSimpleEntite() {
        return simpleEntite;
    }

    public SimpleStep getSimpleStep() {
        return simpleStep;
    }

    @Override
    public String getSpy() {
        return simpleEntite.getSpy();
    }

    @Override
    public void setId(String id) {
        simpleEntite.setId(id);
    }

    /**
     * Replaces the entity object itself, so the id and spy of the combined model then come from
     * the new object.
     */
    public void setSimpleEntite(SimpleEntity simpleEntite) {
        this.simpleEntite = simpleEntite;
    }

    public void setSimpleStep(SimpleStep simpleStep) {
        this.simpleStep = simpleStep;
    }

    @Override
    public void setSpy(String spy) {
        simpleEntite.setSpy(spy);
    }

}
