/*
 * Base for the nodes of a WHERE tree, each of which renders its own SQL fragment from the search
 * model.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;

public abstract class JadeSqlSearchEntityDefinition extends JadeAbstractSqlDefinition {

    public abstract String writeSqlWhere(JadeAbstractSearchModel model) throws JadePersistenceException;
}
