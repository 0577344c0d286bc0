/*
 * Holds the main table of a query's FROM clause together with the reference class name registered
 * with it. One of the registerTableDefinition overloads must run before writeSqlSelect, which
 * delegates to that table definition. Each registration replaces the previous table and the
 * reference name, and setFromRefClassName can change the name alone afterwards.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.exception.JadePersistenceException;

/**
 * Sql from definition generique.
 */
public class JadeSqlFromDefinition extends JadeAbstractSqlDefinition {
    private String fromRefClassName = null;

    /**
     * Table principale de la définition.
     */
    private JadeSqlTableDefinition tableDefinition = null;

    /**
     * Sql from definition generique.
     */
    protected JadeSqlFromDefinition() {
    }

    /**
     * Retourne la valeur de fromRefClassName.
     * 
     * @return
     */
    public final String getFromRefClassName() {
        return fromRefClassName;
    }

    /**
     * Retourne la table SQL principale.
     * 
     * @return brisaren.jade.persistence.sql.JadeSqlTableDefinition la table SQL
     */
    public final JadeSqlTableDefinition getTableDefinition() {
        return tableDefinition;
    }

    /**
     * Enregistrement de la table principale.
     * 
     * @param name
     *            java.lang.String nom de la table SQL
     * @param description
     *            java.lang.String description de la table SQL
     * @param refClassName
     *            java.lang.String nom de la classe de référence
     */
    protected final JadeSqlTableDefinition registerTableDefinition(String name, String description, String refClassName) {
        fromRefClassName = refClassName;
        // Overwrites any table registered before and returns the new definition to the caller.
        tableDefinition = new JadeSqlTableDefinition(name, description);
        return tableDefinition;
    }

    /**
     * Enregistrement de la table principale avec un alias SQL.
     * 
     * @param name
     *            java.lang.String nom de la table SQL
     * @param description
     *            java.lang.String description de la table SQL
     * @param alias
     *            java.lang.String
     * @param refClassName
     *            java.lang.String nom de la classe de référence
     */
    protected final JadeSqlTableDefinition registerTableDefinition(String name, String description, String alias,
            String refClassName) {
        fromRefClassName = refClassName;
        // Same as the overload above, but passes the given alias to the new table definition.
        tableDefinition = new JadeSqlTableDefinition(name, description, alias);
        return tableDefinition;
    }

    /**
     * Définit la valeur de fromRefClassName.
     * 
     * @param fromRefClassName
     *            java.lang.String nom de la classe de référence
     */
    public final void setFromRefClassName(String fromRefClassName) {
        this.fromRefClassName = fromRefClassName;
    }

    /**
     * Écriture de la commande SQL FROM.
     * <p>
     * Retourne la table principale.
     * </p>
     * 
     * @exception JadePersistenceException
     *                une exception
     * 
     * @return java.lang.String une commande SQL de type FROM
     */
    public String writeSqlSelect() throws JadePersistenceException {
        // Throws a NullPointerException if no table has been registered yet. The method is not
        // final, so subclasses may build a different FROM clause.
        return tableDefinition.writeSqlSelect();
    }
}
