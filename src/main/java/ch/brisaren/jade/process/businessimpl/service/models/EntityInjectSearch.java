/*
 * Search model whose results the persistence layer builds as EntityInject instances, as declared
 * by whichModelClass.
 */
package ch.brisaren.jade.process.businessimpl.service.models;

import brisaren.jade.persistence.model.JadeSearchComplexModel;

import java.util.List;

public class EntityInjectSearch extends JadeSearchComplexModel {

    private List<String> forInIds = null;

    @Override
    public Class<EntityInject> whichModelClass() {
        return EntityInject.class;
    }

}
