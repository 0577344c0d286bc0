package brisaren.jade.persistence.sql;

/**
 * Représente la définition d'un élément en SQL.
 * 
 */
public class JadeAbstractSqlDefinition {

    /**
     * Constructeur de JadeAbstractSqlDefinition.
     */
    protected JadeAbstractSqlDefinition() {
    }

}
