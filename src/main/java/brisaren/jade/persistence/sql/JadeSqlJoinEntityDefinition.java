/*
 * Common base that lets a join group render single conditions and nested groups alike.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.exception.JadePersistenceException;

public abstract class JadeSqlJoinEntityDefinition extends JadeAbstractSqlDefinition {

    protected abstract String writeSqlSelect() throws JadePersistenceException;

}
