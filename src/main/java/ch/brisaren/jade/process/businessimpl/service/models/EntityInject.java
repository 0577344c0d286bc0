/*
 * Persistence model that pairs a SimpleEntity with a SimpleEntityInject. The constructor creates
 * both empty, so the getters return non-null parts until a setter replaces one. Id and spy are
 * read from and written to the SimpleEntityInject part only; the SimpleEntity part is never
 * consulted for them.
 */
package ch.brisaren.jade.process.businessimpl.service.models;

import ch.brisaren.jade.process.business.models.entity.SimpleEntity;
import ch.brisaren.jade.process.business.models.entity.SimpleEntityInject;

import brisaren.jade.persistence.model.JadeComplexModel;

public class EntityInject extends JadeComplexModel {
    private SimpleEntity simpleEntity = null;
    private SimpleEntityInject simpleEntityInject = null;

    public EntityInject() {
        simpleEntity = new SimpleEntity();
        simpleEntityInject = new SimpleEntityInject();
    }

    /**
     * Because of this delegation, replacing simpleEntityInject through its setter also changes the
     * id this model reports.
     */
    @Override
    public String getId() {
        return simpleEntityInject.getId();
    }

    public SimpleEntity getSimpleEntity() {
        return simpleEntity;
    }

    public SimpleEntityInject getSimpleEntityInject() {
        return simpleEntityInject;
    }

    @Override
    public String getSpy() {
        return simpleEntityInject.getSpy();
    }

    @Override
    public void setId(String id) {
        simpleEntityInject.setId(id);
    }

    public void setSimpleEntity(SimpleEntity simpleEntity) {
        this.simpleEntity = simpleEntity;
    }

    public void setSimpleEntityInject(SimpleEntityInject simpleEntityInject) {
        this.simpleEntityInject = simpleEntityInject;
    }

    @Override
    public void setSpy(String spy) {
        simpleEntityInject.setSpy(spy);
    }

}
